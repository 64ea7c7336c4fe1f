/*
 * Gson fills these classes by field name from the home ads JSON fetched in UpdateUtils. There are
 * no setters or constructors, so a JSON key must match a field name exactly for its value to be
 * stored. Each getter returns the stored list or string as it is, or null when the response lacked
 * that key.
 */
package com.draronor.gangsterphotosuit.vq1.Ads.rest.model;

import java.util.ArrayList;

public class HomeAdsData {

    private ArrayList<CircleAdsSubData> advDetailCircleAds;
    /**
     * UpdateUtils copies this list into fullAdData, and MainActivity shows a full-screen ad only
     * when that copy is non-empty.
     */
    private ArrayList<FullAdsSubData> advDetailFullAds;

    public ArrayList<CircleAdsSubData> getAdvDetailCircleAds() {
        return advDetailCircleAds;
    }

    public ArrayList<FullAdsSubData> getAdvDetailFullAds() {
        return advDetailFullAds;
    }

    /**
     * One round-icon ad entry: the icon and link strings.
     */
    public static class CircleAdsSubData {
        private String appIcon;
        private String appLink;

        public String getAppIcon() {
            return appIcon;
        }

        public String getAppLink() {
            return appLink;
        }
    }

    /**
     * One full ad entry; every field is kept as the string the JSON gave, including the rating and
     * download values.
     */
    public static class FullAdsSubData {
        private String appPackage;
        private String appIcon;
        private String appName;
        private String appBanner;
        private String appRating;
        private String appDownload;
        private String appDescription;

        public String getAppPackage() {
            return appPackage;
        }

        public String getAppIcon() {
            return appIcon;
        }

        public String getAppName() {
            return appName;
        }

        public String getAppBanner() {
            return appBanner;
        }

        public String getAppRating() {
            return appRating;
        }

        public String getAppDownload() {
            return appDownload;
        }

        public String getAppDescription() {
            return appDescription;
        }
    }
}
