/*
 * Feeds a fixed array of colour strings to an AdapterView, one position per string, with the item
 * id equal to the position. Each string is parsed with Color.parseColor on every getItem and
 * getView call, so a malformed entry throws IllegalArgumentException only when that position is
 * read.
 */
package com.draronor.gangsterphotosuit.vq1.irisstudio.textmodule;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.draronor.gangsterphotosuit.vq1.ImageUtils;

/**
 * Palette of hex colour strings shown as 40dp square swatches. getItem gives the parsed colour as
 * an Integer.
 */
public class ColorListAdapter extends BaseAdapter {

    private final Context context;
    private final String[] colours;

    public ColorListAdapter(Context context, String[] colours) {
        this.context = context;
        this.colours = colours;
    }

    @Override
    public int getCount() {
        return colours.length;
    }

    @Override
    public Object getItem(int i) {
        return Integer.valueOf(Color.parseColor(colours[i]));
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View view = convertView;
        // A view is made only when none is recycled; a recycled view keeps its 40dp square size
        // and only gets the new background.
        if (view == null) {
            int size = ImageUtils.dpToPx(context, 40);
            view = new View(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        }
        view.setBackgroundColor(Color.parseColor(colours[i]));
        return view;
    }
}
