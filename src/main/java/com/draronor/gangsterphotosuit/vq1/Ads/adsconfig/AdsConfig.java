package com.draronor.gangsterphotosuit.vq1.Ads.adsconfig;

public class AdsConfig {

    // Positions of the next house ad to show in each rotation
    public static int blinkAdsCountnew = 0;
    public static int qctbannerAdsCount = 0;
    public static int qctRandomCount = 0;
}
