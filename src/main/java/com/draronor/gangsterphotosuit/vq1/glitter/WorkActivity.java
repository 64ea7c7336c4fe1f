/*
 * Reads the photo from MainActivity.pixelImageUri, sized using the screen's pixel dimensions, and
 * shows it beneath DrawView, which is handed five decoded glitter bitmaps. The buttons switch
 * DrawView between paint and erase or clear it. Done merges the photo with DrawView's overlay at
 * alpha 255 into the static bitmap, which EditPhotoActivity picks up because of the isGlitter
 * extra. The erase-size seek bar is also published through a public static field.
 */
package com.draronor.gangsterphotosuit.vq1.glitter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draronor.gangsterphotosuit.vq1.EditPhotoActivity;
import com.draronor.gangsterphotosuit.vq1.MainActivity;
import com.draronor.gangsterphotosuit.vq1.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Glitter screen: paints glitter clusters over the picked photo with DrawView and hands the
 * merged picture to EditPhotoActivity through the static bitmap field.
 */
public class WorkActivity extends AppCompatActivity implements View.OnClickListener {

    public static SeekBar resize_EraseSeek;
    /**
     * Set when Done is pressed and read by EditPhotoActivity after this screen starts it.
     */
    public static Bitmap bitmap = null;

    private DrawView drawView;
    private Bitmap photo;

    /**
     * Five glitter shapes, decoded once in onCreate and handed to DrawView together as a list.
     */
    private final int glitterArr[] = {R.drawable.sh1, R.drawable.sh5, R.drawable.sh10, R.drawable.sh15, R.drawable.sh20};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
        // initUI runs first so that drawView is found before setBitmap is called on it below.
        initUI();

        DisplayMetrics metric = new DisplayMetrics();
        // The screen's pixel width and height are passed as the size to decode the photo for.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        try {
            photo = Constants.getBitmapFromUri(this, MainActivity.pixelImageUri, metric.widthPixels, metric.heightPixels);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A photo that cannot be opened or decoded closes the editor
        if (photo == null) {
            finish();
            // The return is needed because finish does not end onCreate; without it the code would
            // go on to show a null photo and decode the shapes.
            return;
        }
        ((ImageView) findViewById(R.id.image)).setImageBitmap(photo);

        ArrayList<Bitmap> shapes = new ArrayList<>();
        for (int resID : glitterArr) {
            shapes.add(BitmapFactory.decodeResource(getResources(), resID));
        }
        drawView.setBitmap(shapes);

        TextView logo = findViewById(R.id.headertext);
        logo.setTypeface(Constants.getHeaderTypeface(this));
    }

    private void initUI() {
        drawView = findViewById(R.id.drawView);
        resize_EraseSeek = findViewById(R.id.resize_EraseSeek);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.btn_paint).setOnClickListener(this);
        findViewById(R.id.btn_erase).setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);
        ((SeekBar) findViewById(R.id.brushSeek)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // For example, progress 2 passes 10 and progress 8 passes 4.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // DrawView divides its width by this value, so more progress gives a larger brush
                drawView.setPenBrushSize(12 - progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_paint:
                drawView.selectedMode = DrawView.Mode.PAINT;
                break;
            case R.id.btn_erase:
                drawView.selectedMode = DrawView.Mode.ERASE;
                break;
            case R.id.btn_clear:
                drawView.clearAll();
                break;
            case R.id.btn_done:
                // Alpha 255 is full opacity for the overlay. The merged picture travels in the
                // static field, not in the intent.
                bitmap = Constants.merge(photo, drawView.bitmapOverlay, 255);
                Intent intent = new Intent(WorkActivity.this, EditPhotoActivity.class);
                intent.putExtra("isGlitter", true);
                // This screen is not finished, so going back from EditPhotoActivity returns here.
                startActivity(intent);
                break;
        }
    }
}
