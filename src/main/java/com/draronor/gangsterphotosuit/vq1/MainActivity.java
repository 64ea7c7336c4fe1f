/*
 * Serves as the home screen. Each editor button picks an image with ACTION_GET_CONTENT and uses
 * the editor's code as the request code. The returned Uri goes into the static pixelImageUri,
 * which the editors read. If house full ads have loaded, one of three full-screen ad screens runs
 * first and hands the editor code back as its result; then openEditor starts the matching editor.
 * The activity also keeps the connectivity receiver registered for its lifetime and starts the
 * home ads download.
 */
package com.draronor.gangsterphotosuit.vq1;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.draronor.gangsterphotosuit.vq1.Ads.activity.AppsHubActivity;
import com.draronor.gangsterphotosuit.vq1.Ads.activity.FullScreenAdBasic;
import com.draronor.gangsterphotosuit.vq1.Ads.activity.FullScreenAdGradient;
import com.draronor.gangsterphotosuit.vq1.Ads.activity.FullScreenAdRoundRect;
import com.draronor.gangsterphotosuit.vq1.Ads.receiver.ConnectivityChangeReceiver;
import com.draronor.gangsterphotosuit.vq1.Ads.utils.UpdateUtils;
import com.draronor.gangsterphotosuit.vq1.glitter.WorkActivity;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public static Uri pixelImageUri;

    /**
     * Request codes double as editor identifiers. For onActivityResult to route correctly, they
     * must differ from each other, from ACTION_FULL_SCREEN_AD and from
     * PixelEffect.ACTION_PIXEL_EFFECT.
     */
    public static int ACTION_PIXEL_BRUSH = 445;
    public static int ACTION_GLITTER = 446;
    private static final int ACTION_FULL_SCREEN_AD = 447;

    // The three looks of the full-screen ad, shown in turn
    private static final Class[] fullScreenAds = {FullScreenAdBasic.class, FullScreenAdGradient.class, FullScreenAdRoundRect.class};
    /**
     * This is static, so the rotation carries on across MainActivity instances in the process: 0,
     * 1, 2, 0 and so on.
     */
    private static int fullScreenAdCount = 0;

    private ConnectivityChangeReceiver connectivityChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_pixel_effect).setOnClickListener(this);
        findViewById(R.id.btn_pixel_brush).setOnClickListener(this);
        findViewById(R.id.btn_glitter).setOnClickListener(this);
        findViewById(R.id.btn_more_apps).setOnClickListener(this);

        // Constructing the receiver sets its connected flag at once, before any broadcast arrives.
        connectivityChangeReceiver = new ConnectivityChangeReceiver(this);
        registerReceiver(connectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        UpdateUtils.loadHomeAds();
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate.
        unregisterReceiver(connectivityChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pixel_effect:
                pickImage(PixelEffect.ACTION_PIXEL_EFFECT);
                break;
            case R.id.btn_pixel_brush:
                pickImage(ACTION_PIXEL_BRUSH);
                break;
            case R.id.btn_glitter:
                pickImage(ACTION_GLITTER);
                break;
            case R.id.btn_more_apps:
                startActivity(new Intent(this, AppsHubActivity.class));
                break;
        }
    }

    private void pickImage(int editorCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, editorCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is checked before resultCode, because for the ad the result code
        // carries the editor code rather than RESULT_OK.
        if (requestCode == ACTION_FULL_SCREEN_AD) {
            // The ad hands back the editor's code as its result
            openEditor(resultCode);
        } else if (resultCode == RESULT_OK && data != null) {
            pixelImageUri = data.getData();
            // loadHomeAds fills fullAdData asynchronously. Until it arrives, or when the list is
            // empty, the editor opens directly with no ad.
            if (UpdateUtils.fullAdData != null && !UpdateUtils.fullAdData.isEmpty()) {
                Intent intent = new Intent(this, fullScreenAds[fullScreenAdCount]);
                // Advances the ad style for the next pick; after index 2 it wraps to 0.
                fullScreenAdCount = (fullScreenAdCount + 1) % fullScreenAds.length;
                intent.putExtra("resultCode", requestCode);
                startActivityForResult(intent, ACTION_FULL_SCREEN_AD);
            } else {
                openEditor(requestCode);
            }
        }
    }

    private void openEditor(int editorCode) {
        // A code that matches none of the three editors starts nothing.
        if (editorCode == PixelEffect.ACTION_PIXEL_EFFECT) {
            startActivity(new Intent(this, PixelEffect.class));
        } else if (editorCode == ACTION_PIXEL_BRUSH) {
            startActivity(new Intent(this, PixelEffectActivity.class));
        } else if (editorCode == ACTION_GLITTER) {
            startActivity(new Intent(this, WorkActivity.class));
        }
    }
}
