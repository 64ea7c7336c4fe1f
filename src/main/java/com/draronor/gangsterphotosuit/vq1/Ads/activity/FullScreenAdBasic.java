/*
 * Shows one ad from the shared UpdateUtils.fullAdData list as a full-screen page, chosen by the
 * rotating AdsConfig.qctRandomCount index so consecutive openings show different apps. The caller
 * passes a "resultCode" extra, which is handed back unchanged through setResult when the user
 * closes the page or taps the ad. Tapping anywhere on the ad opens its package through
 * RequestUtils.selectRateUs and then finishes.
 */
package com.draronor.gangsterphotosuit.vq1.Ads.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.draronor.gangsterphotosuit.vq1.Ads.adsconfig.AdsConfig;
import com.draronor.gangsterphotosuit.vq1.Ads.rest.model.HomeAdsData;
import com.draronor.gangsterphotosuit.vq1.Ads.utils.RequestUtils;
import com.draronor.gangsterphotosuit.vq1.Ads.utils.UpdateUtils;
import com.draronor.gangsterphotosuit.vq1.R;

@SuppressLint("ClickableViewAccessibility")
public class FullScreenAdBasic extends AppCompatActivity implements View.OnClickListener {


    private Activity localActivity;
    private HomeAdsData.FullAdsSubData fullSubAdData;
    /**
     * Result returned to the caller on exit; 0 when the extra or the extras bundle is absent.
     */
    private int resultCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_ad_basic);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        localActivity = FullScreenAdBasic.this;

        try {
            Bundle localBundle = getIntent().getExtras();

            if (localBundle != null) {
                resultCode = localBundle.getInt("resultCode", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Takes the ad at the shared index, then advances it; resetting once it exceeds size - 1
        // wraps exactly after the last ad, giving 0, 1, 2, 0 for three ads.
        fullSubAdData = UpdateUtils.fullAdData.get(AdsConfig.qctRandomCount);
        AdsConfig.qctRandomCount++;
        if (AdsConfig.qctRandomCount > UpdateUtils.fullAdData.size() - 1) {
            AdsConfig.qctRandomCount = 0;
        }

        // The root view takes clicks too, so a tap anywhere on the page counts as an ad tap.
        findViewById(R.id.rootView).setOnClickListener(this);
        ImageView imgAppIcon = findViewById(R.id.imgAppIcon);
        imgAppIcon.setOnClickListener(this);
        TextView txtAppName = findViewById(R.id.txtAppName);
        txtAppName.setOnClickListener(this);
        ImageView imgAppBanner = findViewById(R.id.imgAppBanner);
        imgAppBanner.setOnClickListener(this);
        TextView txtRating = findViewById(R.id.txtRating);
        txtRating.setOnClickListener(this);
        TextView txtInstalls = findViewById(R.id.txtInstalls);
        txtInstalls.setOnClickListener(this);
        TextView txtDescription1 = findViewById(R.id.txtDescription1);
        txtDescription1.setOnClickListener(this);
        TextView txtDescription2 = findViewById(R.id.txtDescription2);
        txtDescription2.setOnClickListener(this);

        LinearLayout btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        // Text and image views are filled only for non-empty fields; empty ones keep their layout
        // defaults.
        if (fullSubAdData != null) {
            if (!fullSubAdData.getAppIcon().isEmpty()) {
                String imgurl = "http://media.example/" + fullSubAdData.getAppIcon();
                Glide.with(getApplicationContext()).load(imgurl).into(imgAppIcon);
            }
            if (!fullSubAdData.getAppName().isEmpty()) {
                txtAppName.setText(fullSubAdData.getAppName());
            }
            if (!fullSubAdData.getAppBanner().isEmpty()) {
                String imgurl = "http://media.example/" + fullSubAdData.getAppBanner();
                Glide.with(getApplicationContext()).load(imgurl).into(imgAppBanner);
            }
            txtRating.setText(fullSubAdData.getAppRating());
            txtInstalls.setText(fullSubAdData.getAppDownload());
            if (!fullSubAdData.getAppDescription().isEmpty()) {
                // String.split drops trailing empty strings, so "Fun app." gives one sentence and
                // only the first line is shown.
                String[] sentences = fullSubAdData.getAppDescription().split("\\.");
                if (sentences.length == 1) {
                    txtDescription1.setText(sentences[0]);
                    txtDescription2.setVisibility(View.GONE);
                } else {
                    // Index 0 fills the first line; every later index sets the second line from
                    // sentences[1] only. For "A. B. C" the lines read "A" and " B", and "C" is not
                    // shown.
                    for (int index = 0; index < sentences.length; ++index) {
                        if (index == 0) {
                            if (!sentences[0].isEmpty()) {
                                txtDescription1.setText(sentences[0]);
                            } else {
                                txtDescription1.setVisibility(View.GONE);
                            }
                        } else {
                            if (!sentences[1].isEmpty()) {
                                txtDescription2.setText(sentences[1]);
                            } else {
                                txtDescription2.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose: {
                // Closing hands the caller's resultCode back before finishing.
                setResult(resultCode);
                finish();
            }
            break;
            case R.id.rootView:
            case R.id.imgAppIcon:
            case R.id.txtAppName:
            case R.id.txtRating:
            case R.id.txtInstalls:
            case R.id.txtDescription1:
            case R.id.txtDescription2:
            case R.id.imgAppBanner: {
                // A tap opens the advertised package and then closes with the same result; without
                // ad data or a package the tap is ignored and the page stays open.
                if (fullSubAdData != null) {
                    if (fullSubAdData.getAppPackage() != null) {
                        RequestUtils.selectRateUs(localActivity, fullSubAdData.getAppPackage());
                        setResult(resultCode);
                        finish();
                    }
                }
            }
            break;
        }
    }


}
