/*
 * The path arrives from EditPhotoActivity as a plain file path. It is decoded for display and
 * wrapped in a content Uri for sharing. The home button goes back to MainActivity by clearing the
 * screens above it instead of stacking a new copy.
 */
package com.draronor.gangsterphotosuit.vq1;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shows the saved picture at the path given under "uri" and shares it with other apps.
 */
public class ShareImageActivity extends AppCompatActivity implements View.OnClickListener {

    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        path = getIntent().getStringExtra("uri");
        ImageView image = findViewById(R.id.image);
        // decodeFile gives null for a path it cannot read, which leaves the view empty.
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                // A content Uri, so that the app that takes it may read the file
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(path));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getString(R.string.share)));
                break;
            case R.id.btn_home:
                Intent home = new Intent(this, MainActivity.class);
                // CLEAR_TOP removes the screens above MainActivity in the task.
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                finish();
                break;
        }
    }
}
