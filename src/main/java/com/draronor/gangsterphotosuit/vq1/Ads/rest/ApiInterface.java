/*
 * Declares two GET calls on the ads server, each returning the raw, unparsed response body.
 */
package com.draronor.gangsterphotosuit.vq1.Ads.rest;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiInterface {

    @GET("store_ads.json")
    Call<ResponseBody> getStoreAdsData();

    @GET("home_ads.json")
    Call<ResponseBody> getHomeAdsData();
}
