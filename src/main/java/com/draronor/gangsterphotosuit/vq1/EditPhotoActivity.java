/*
 * Takes the finished picture from whichever editor started this screen, reading that editor's
 * static bitmap, and puts it in PhotoEditor.edBitmap. CBSSActivity also works on that field, and
 * onResume redisplays it, so adjustments show when the user returns. Saving writes the same bitmap
 * as a JPEG into a DCIM folder, asks the media scanner to index it, and passes the file path to
 * ShareImageActivity.
 */
package com.draronor.gangsterphotosuit.vq1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.draronor.gangsterphotosuit.vq1.glitter.WorkActivity;
import com.draronor.gangsterphotosuit.vq1.irisstudio.editormodule.CBSSActivity;
import com.draronor.gangsterphotosuit.vq1.irisstudio.editormodule.PhotoEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picture an editor handed on; it can be adjusted, saved and then shared.
 */
public class EditPhotoActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);
        image = findViewById(R.id.image);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_adjust).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        // The extras pick the source: isPixelEffect takes PixelEffect.bitmap, isGlitter takes
        // WorkActivity.bitmap, and with neither set the picture comes from
        // PixelEffectActivity.bitmap. WorkActivity is the caller that sets isGlitter.
        if (getIntent().getBooleanExtra("isPixelEffect", false)) {
            PhotoEditor.edBitmap = PixelEffect.bitmap;
        } else if (getIntent().getBooleanExtra("isGlitter", false)) {
            PhotoEditor.edBitmap = WorkActivity.bitmap;
        } else {
            PhotoEditor.edBitmap = PixelEffectActivity.bitmap;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CBSSActivity writes the adjusted picture back to PhotoEditor.edBitmap
        image.setImageBitmap(PhotoEditor.edBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_adjust:
                startActivity(new Intent(this, CBSSActivity.class));
                break;
            case R.id.btn_save:
                saveBitmap();
                break;
        }
    }

    private void saveBitmap() {
        // This is a fixed folder under the public DCIM directory. If mkdirs fails and the folder
        // is still absent, the save stops with a message.
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Glitter Pixel Effects");
        if (!path.exists() && !path.mkdirs()) {
            Toast.makeText(this, R.string.create_dir_err, Toast.LENGTH_LONG).show();
            return;
        }
        // The millisecond timestamp gives each save a new file name, so earlier saves are not
        // overwritten.
        File file = new File(path, "Photo_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fout = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality setting.
            PhotoEditor.edBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.close();
        } catch (IOException e) {
            // On a write error nothing is scanned, announced or shared.
            e.printStackTrace();
            return;
        }
        // Has the media scanner index the file so it shows up in the gallery
        MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
        Toast.makeText(this, getString(R.string.saved) + " " + file.getPath(), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, ShareImageActivity.class);
        // ShareImageActivity reads this plain file path back under the same key.
        intent.putExtra("uri", file.getPath());
        startActivity(intent);
    }
}
