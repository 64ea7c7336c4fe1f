/*
 * Shows one entry from the shared full-screen ad list as a full-screen page, picking it by a
 * static counter in AdsConfig that each launch advances and wraps. onCreate reads the caller's
 * result code, takes the current entry and fills the icon, name, banner, rating and installs, then
 * routes clicks on those views, the root and the close button to onClick. Tapping ad content
 * passes the entry's package to RequestUtils.selectRateUs and closes; the close button just
 * closes.
 */
package com.draronor.gangsterphotosuit.vq1.Ads.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.draronor.gangsterphotosuit.vq1.Ads.adsconfig.AdsConfig;
import com.draronor.gangsterphotosuit.vq1.Ads.rest.model.HomeAdsData;
import com.draronor.gangsterphotosuit.vq1.Ads.utils.RequestUtils;
import com.draronor.gangsterphotosuit.vq1.Ads.utils.UpdateUtils;
import com.draronor.gangsterphotosuit.vq1.Ads.views.CircleImageView;
import com.draronor.gangsterphotosuit.vq1.R;

@SuppressLint("ClickableViewAccessibility")
public class FullScreenAdGradient extends AppCompatActivity implements View.OnClickListener {

    /**
     * Entry picked in onCreate; onClick needs its package, so when it is null an ad tap does
     * nothing.
     */
    private HomeAdsData.FullAdsSubData fullSubAdData;
    private Activity localActivity;

    /**
     * Echoed back unchanged through setResult on both closing paths; stays 0 when the intent
     * carries no extras.
     */
    private int resultCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_ad_gradient);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        localActivity = this;

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                resultCode = extras.getInt("resultCode", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Show the next ad in rotation, wrapping back to the first one
        fullSubAdData = UpdateUtils.fullAdData.get(AdsConfig.qctRandomCount);
        AdsConfig.qctRandomCount = AdsConfig.qctRandomCount + 1;
        // Example: with 3 entries and the counter at 2, entry 2 is shown, the counter becomes 3,
        // which exceeds 2, so it resets to 0.
        if (AdsConfig.qctRandomCount > UpdateUtils.fullAdData.size() - 1) {
            AdsConfig.qctRandomCount = 0;
        }

        View rootView = findViewById(R.id.rootView);
        rootView.setOnClickListener(this);

        CircleImageView imgAppIcon = findViewById(R.id.imgAppIcon);
        imgAppIcon.setOnClickListener(this);
        TextView txtAppName = findViewById(R.id.txtAppName);
        txtAppName.setOnClickListener(this);
        ImageView imgAppBanner = findViewById(R.id.imgAppBanner);
        imgAppBanner.setOnClickListener(this);
        TextView txtRating = findViewById(R.id.txtRating);
        txtRating.setOnClickListener(this);
        TextView txtInstalls = findViewById(R.id.txtInstalls);
        txtInstalls.setOnClickListener(this);
        TextView btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        if (fullSubAdData != null) {

            // Icon and banner values are relative paths joined to a fixed host; empty values leave
            // whatever the layout already shows.
            if (!fullSubAdData.getAppIcon().isEmpty()) {
                String url = "http://ads.example/" + fullSubAdData.getAppIcon();
                Glide.with(getApplicationContext()).load(url).into(imgAppIcon);
            }

            if (!fullSubAdData.getAppName().isEmpty()) {
                txtAppName.setText(fullSubAdData.getAppName());
            }

            if (!fullSubAdData.getAppBanner().isEmpty()) {
                String url = "http://ads.example/" + fullSubAdData.getAppBanner();
                Glide.with(getApplicationContext()).load(url).into(imgAppBanner);
            }

            // Rating and installs get no empty check, unlike the name.
            txtRating.setText(fullSubAdData.getAppRating());
            txtInstalls.setText(fullSubAdData.getAppDownload());

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgAppIcon:
            case R.id.txtAppName:
            case R.id.imgAppBanner:
            case R.id.txtRating:
            case R.id.txtInstalls:
            case R.id.rootView:

                // With no package the tap is ignored and the page stays open; otherwise setResult
                // runs before finish so the caller receives the code.
                if (fullSubAdData != null && fullSubAdData.getAppPackage() != null) {
                    RequestUtils.selectRateUs(localActivity, fullSubAdData.getAppPackage());
                    setResult(resultCode);
                    finish();
                }

                break;

            case R.id.btnClose:

                // Closes regardless of the ad's data, returning the same code as an ad tap.
                setResult(resultCode);
                finish();

                break;
        }
    }

}
