/*
 * The array passed in is kept by reference and indexed for binding, counting and clicks, so its
 * length fixes the item count. Each item is a bare ImageView built in code. One click listener per
 * holder looks up the current adapter position at the moment of the tap.
 */
package com.draronor.gangsterphotosuit.vq1;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows a list of drawable resources as 60dp square thumbnails and reports taps with the
 * position and resource id.
 */
public class RecyclerResAdapter extends RecyclerView.Adapter<RecyclerResAdapter.ViewHolder> {

    private final Context context;
    private final int[] resIds;
    /**
     * This may stay null; taps are then ignored.
     */
    private OnItemClickListener listener;

    public RecyclerResAdapter(Context context, int[] resIds) {
        this.context = context;
        this.resIds = resIds;
    }

    /**
     * It can be set before or after items are shown, since the click handler reads the field on
     * each tap.
     */
    public void setListner(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Sizes are converted from dp so thumbnails keep the same physical size on every density;
        // 60dp at density 3 is 180px.
        int size = ImageUtils.dpToPx(context, 60);
        int margin = ImageUtils.dpToPx(context, 4);
        ImageView imageView = new ImageView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.imageView.setImageResource(resIds[position]);
    }

    @Override
    public int getItemCount() {
        return resIds.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured in the constructor,
                    // because holders are reused for different positions. NO_POSITION means the
                    // item was removed or layout is pending.
                    int pos = getAdapterPosition();
                    if (listener != null && pos != RecyclerView.NO_POSITION) {
                        listener.onImageClick(pos, resIds[pos]);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onImageClick(int pos, int resID);
    }
}
