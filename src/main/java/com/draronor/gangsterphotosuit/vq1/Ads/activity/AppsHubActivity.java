/*
 * Shows a full-screen store of promoted apps as tabbed pages, with a rotating banner ad and a
 * pulsing circular ad on top. onCreate requests the store data over Retrofit, parses it with Gson
 * into the static storeAdsData and writes the raw body to a cache file. When offline, or on an
 * empty body, parse error or request failure, checkAdsInLocal reads that file instead; both paths
 * end in setupViewPager or showNoDataView. onResume reads the shared UpdateUtils ad data and
 * advances the AdsConfig rotation counters, so each resume shows the next banner and circle ad.
 * Taps on the header, banner or circle ad go through RequestUtils.selectRateUs with a package name
 * or link.
 */
package com.draronor.gangsterphotosuit.vq1.Ads.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.draronor.gangsterphotosuit.vq1.Ads.adsconfig.AdsConfig;
import com.draronor.gangsterphotosuit.vq1.Ads.fragment.AppsHubFragment;
import com.draronor.gangsterphotosuit.vq1.Ads.receiver.ConnectivityChangeReceiver;
import com.draronor.gangsterphotosuit.vq1.Ads.rest.ApiClient;
import com.draronor.gangsterphotosuit.vq1.Ads.rest.ApiInterface;
import com.draronor.gangsterphotosuit.vq1.Ads.rest.model.HomeAdsData;
import com.draronor.gangsterphotosuit.vq1.Ads.rest.model.StoreAdsData;
import com.draronor.gangsterphotosuit.vq1.Ads.utils.FileUtil;
import com.draronor.gangsterphotosuit.vq1.Ads.utils.RequestUtils;
import com.draronor.gangsterphotosuit.vq1.Ads.utils.UpdateUtils;
import com.draronor.gangsterphotosuit.vq1.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppsHubActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Last parsed store data, from either the network or the cached file; being static, it
     * outlives this activity instance.
     */
    public static StoreAdsData storeAdsData;

    /**
     * Tab titles in creation order; index i is both the adapter position and the title passed to
     * the page at i.
     */
    private final ArrayList<String> fragmentTitle = new ArrayList<>();
    /**
     * Total tab count: fixed tabs (Home/Top/New) plus one per category, accumulated in
     * setupViewPager.
     */
    private int fragmentCount;
    private Activity localActivity;


    private RelativeLayout llAdView;
    private ImageView imgAppIcon2, imgAd;
    private TextView txtAppName2, txtRatingbanner, txtInstallsbanner, txtDescription2;
    /**
     * Banner ad chosen by showQCTBannerAds; it stays null until onResume finds homeAdsData, so
     * banner clicks do nothing before that.
     */
    private HomeAdsData.FullAdsSubData fullSubAdData;
    private RelativeLayout qctbanner;
    private ProgressBar progressBar;
    private TextView textNoData;
    private ViewPager viewpagerApps;
    private TabLayout tabViewPagerApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_hub);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        localActivity = AppsHubActivity.this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        findViewById(R.id.img_home).setOnClickListener(this);
        findViewById(R.id.img_likeApp).setOnClickListener(this);


        // The two listeners below start each other's animation when one ends, so llAdView
        // alternates zoom in and zoom out for as long as the screen lives.
        final Animation zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out_img_animation);
        final Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in_img_animation);
        llAdView = findViewById(R.id.llAdView);
        imgAd = findViewById(R.id.imgAd);
        imgAd.setOnClickListener(this);
        llAdView.startAnimation(zoomIn);
        zoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llAdView.startAnimation(zoomOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llAdView.startAnimation(zoomIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        progressBar = findViewById(R.id.progressBar);
        textNoData = findViewById(R.id.textNoData);
        viewpagerApps = findViewById(R.id.viewpagerApps);
        tabViewPagerApps = findViewById(R.id.tabViewPagerApps);

        // Store data is fetched asynchronously; the callbacks run later and build the pager or the
        // no-data view, while the rest of onCreate continues.
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        // When offline, no request is made and the cached copy is used straight away.
        if (ConnectivityChangeReceiver.isConnected()) {
            Call<ResponseBody> call = apiService.getStoreAdsData();
            if (call != null) {
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        try {
                            if (response.body() != null) {
                                // The body can be read only once, so the same string is parsed
                                // here and also written to the cache file for later offline runs.
                                String data = response.body().string();
                                // Gson yields null for an empty document, which leads to the
                                // no-data view rather than an empty pager.
                                storeAdsData = new Gson().fromJson(data, StoreAdsData.class);
                                if (storeAdsData != null) {
                                    setupViewPager(viewpagerApps);
                                } else showNoDataView();

                                //Create a file to store ads response in sdcard to use in next app runs
                                FileUtil.saveFileToSdCard(FileUtil.getStoreAdFile(localActivity), data);
                            } else checkAdsInLocal();
                        } catch (Exception e) {
                            // Any exception here, such as a malformed JSON body or a failed read,
                            // falls back to the cached file.
                            e.printStackTrace();
                            checkAdsInLocal();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        // Network or transport failures also fall back to the cached file.
                        checkAdsInLocal();
                    }
                });
            }
        } else checkAdsInLocal();

        // Tabs are linked before the callback sets an adapter; TabLayout refreshes its tabs when
        // the pager's adapter is later set.
        tabViewPagerApps.setupWithViewPager(viewpagerApps);


        imgAppIcon2 = findViewById(R.id.imgAppIconbanner);
        imgAppIcon2.setOnClickListener(this);
        txtAppName2 = findViewById(R.id.txtAppNamebanner);
        txtAppName2.setOnClickListener(this);
        txtDescription2 = findViewById(R.id.txtDescriptionbanner);
        txtDescription2.setOnClickListener(this);
        Button btnInstall2 = findViewById(R.id.btnInstall2);
        btnInstall2.setOnClickListener(this);
        txtRatingbanner = findViewById(R.id.txtRatingbanner);
        txtRatingbanner.setOnClickListener(this);
        txtInstallsbanner = findViewById(R.id.txtInstallsbanner);
        txtInstallsbanner.setOnClickListener(this);
        qctbanner = findViewById(R.id.qctbanner);
        qctbanner.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        // Each resume advances the banner and circle-ad indexes, so returning to this screen shows
        // different ads.
        super.onResume();
        try {
            if (UpdateUtils.homeAdsData != null) {
                showQCTBannerAds();
                // With no circle ads the pulsing view is hidden instead of indexing into an empty
                // list.
                if (UpdateUtils.homeAdsData.getAdvDetailCircleAds().size() != 0) {
                    showBlinkingAds();
                } else {
                    llAdView.setVisibility(View.GONE);
                }
            } else {
                llAdView.setVisibility(View.GONE);
                qctbanner.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the store data from the cache file written by an earlier successful request, then
     * builds the pager or shows the no-data view.
     */
    private void checkAdsInLocal() {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(FileUtil.getStoreAdFile(localActivity)));
            StringBuilder storeBuilder = new StringBuilder();

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined back with newlines; JSON treats them as whitespace, so parsing
                // is unaffected.
                storeBuilder.append(line).append("\n");
            }

            storeAdsData = new Gson().fromJson(storeBuilder.toString(), StoreAdsData.class);
            if (storeAdsData != null) setupViewPager(viewpagerApps);
            else showNoDataView();
        } catch (FileNotFoundException e) {
            // No cache file exists yet, for example on a first run while offline.
            e.printStackTrace();
            showNoDataView();
        } catch (IOException | JsonSyntaxException e) {
            // Unreadable file or invalid JSON in the cache shows the no-data view.
            e.printStackTrace();
            showNoDataView();
        } finally {
            // The reader is closed in finally so it is released on every path, including parse
            // errors.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one tab per non-empty fixed list, then one per category. Example: Home and New
     * non-empty, Top empty, three categories gives titles [Home, New, c1, c2, c3], fragmentCount 5
     * and storeType 2.
     */
    private void setupViewPager(ViewPager viewPager) {
        int storeType = 0;
        if (storeAdsData != null) {

            if (storeAdsData.getStoreHomeList() != null && storeAdsData.getStoreHomeList().size() != 0) {
                fragmentTitle.add("Home");
                ++fragmentCount;
            }
            if (storeAdsData.getStoreTopList() != null && storeAdsData.getStoreTopList().size() != 0) {
                fragmentTitle.add("Top");
                ++fragmentCount;
            }
            if (storeAdsData.getStoreNewList() != null && storeAdsData.getStoreNewList().size() != 0) {
                fragmentTitle.add("New");
                ++fragmentCount;
            }
            // storeType records how many fixed tabs come first, so a page can tell whether its
            // position is a fixed list or a category offset by this count.
            storeType = fragmentCount;
            if (storeAdsData.getCategoryList() != null && storeAdsData.getCategoryList().size() != 0) {
                for (int index = 0; index < storeAdsData.getCategoryList().size(); ++index) {
                    fragmentTitle.add(storeAdsData.getCategoryList().get(index).getCatName());
                }
                fragmentCount += storeAdsData.getCategoryList().size();
            }

        }

        // Zero tabs means every list was null or empty, which is treated like missing data.
        if (fragmentCount != 0) {
            CustomViewPagerAdapter adapter = new CustomViewPagerAdapter(getSupportFragmentManager());
            for (int i = 0; i < fragmentCount; i++) {
                // Each page gets its position, its title and the fixed-tab count; page and title
                // share index i.
                adapter.addCustomFragment(AppsHubFragment.newInstance(i, fragmentTitle.get(i), storeType), fragmentTitle.get(i));
            }
            viewPager.setAdapter(adapter);
            // The loader and message are hidden only once an adapter with at least one page is
            // set.
            progressBar.setVisibility(View.GONE);
            textNoData.setVisibility(View.GONE);
        } else {
            showNoDataView();
        }
    }

    /**
     * Replaces the loader, tabs and pager with the no-data message; used for missing, empty or
     * unparsable data on both the network and cache paths.
     */
    private void showNoDataView() {
        progressBar.setVisibility(View.GONE);
        textNoData.setVisibility(View.VISIBLE);
        tabViewPagerApps.setVisibility(View.GONE);
        viewpagerApps.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_home: {
                // The home icon simply closes this screen, as onBackPressed finishes it.
                onBackPressed();
            }
            break;
            case R.id.img_likeApp: {
                // Rates this app itself, using its own package name.
                RequestUtils.selectRateUs(localActivity, getPackageName());
            }
            break;
            case R.id.btnInstall2:
            case R.id.qctbanner:
            case R.id.imgAppIconbanner:
            case R.id.txtAppNamebanner:
            case R.id.txtRatingbanner:
            case R.id.txtInstallsbanner:
            case R.id.txtDescriptionbanner: {
                // All banner parts open the current banner app; without a banner ad or package
                // nothing happens.
                if (fullSubAdData != null) {
                    if (fullSubAdData.getAppPackage() != null) {
                        RequestUtils.selectRateUs(localActivity, fullSubAdData.getAppPackage());
                    }
                }
            }
            break;
            case R.id.imgAd: {
                try {
                    // Opens the circle ad at the current index, which is the one showBlinkingAds
                    // last displayed, then advances with wrap-around; with 3 ads, index 2 opens ad
                    // 2 and resets to 0. Failures, such as no circle data, are only logged.
                    RequestUtils.selectRateUs(localActivity, UpdateUtils.homeAdsData.getAdvDetailCircleAds().get(AdsConfig.blinkAdsCountnew).getAppLink());
                    AdsConfig.blinkAdsCountnew++;
                    if (AdsConfig.blinkAdsCountnew == UpdateUtils.homeAdsData.getAdvDetailCircleAds().size()) {
                        AdsConfig.blinkAdsCountnew = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * Holds pages and titles in two parallel lists; position i in one matches position i in the
     * other.
     */
    class CustomViewPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> mFragmentList = new ArrayList<>();
        private final ArrayList<String> mFragmentTitleList = new ArrayList<>();

        CustomViewPagerAdapter(FragmentManager manager) {
            super(manager);

        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Pages and titles are appended together so both lists keep the same length and
         * getPageTitle matches getItem.
         */
        void addCustomFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Back always finishes this activity rather than using the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Takes the ad at the shared index and then advances it with wrap-around; with 3 ads,
     * successive resumes show 0, 1, 2, 0. The index lives in AdsConfig, so rotation continues
     * across screens and instances.
     */
    private void showQCTBannerAds() {
        fullSubAdData = UpdateUtils.fullAdData.get(AdsConfig.qctbannerAdsCount);
        AdsConfig.qctbannerAdsCount++;
        if (AdsConfig.qctbannerAdsCount == UpdateUtils.fullAdData.size()) {
            AdsConfig.qctbannerAdsCount = 0;
        }

        // An empty icon name hides the whole banner, although its texts are still filled below.
        if (!fullSubAdData.getAppIcon().isEmpty()) {
            String imgurl = "http://media.example/" + fullSubAdData.getAppIcon();
            Glide.with(getApplicationContext()).load(imgurl).into(imgAppIcon2);
        } else qctbanner.setVisibility(View.GONE);

        if (!fullSubAdData.getAppName().isEmpty()) {
            txtAppName2.setText(fullSubAdData.getAppName());
        }
        txtRatingbanner.setText(fullSubAdData.getAppRating());
        txtInstallsbanner.setText(fullSubAdData.getAppDownload());
        if (!fullSubAdData.getAppDescription().isEmpty()) {
            // split takes a regex, so the dot is escaped to split on a literal period; "Best
            // editor. Try now" shows "Best editor".
            String[] sentences = fullSubAdData.getAppDescription().split("\\.");
            if (!sentences[0].isEmpty()) {
                txtDescription2.setText(sentences[0]);
            }
        }
    }

    /**
     * Advances the shared index before loading, so the shown ad is the one after the previous;
     * with 3 ads and index 0, ad 1 is shown. onClick then opens that same index.
     */
    private void showBlinkingAds() {
        AdsConfig.blinkAdsCountnew++;
        if (AdsConfig.blinkAdsCountnew == UpdateUtils.homeAdsData.getAdvDetailCircleAds().size()) {
            AdsConfig.blinkAdsCountnew = 0;
        }
        llAdView.setVisibility(View.VISIBLE);

        String imgurl = "http://media.example/" + UpdateUtils.homeAdsData.getAdvDetailCircleAds().get(AdsConfig.blinkAdsCountnew).getAppIcon();
        Glide.with(getApplicationContext()).load(imgurl).into(imgAd);
    }
}
