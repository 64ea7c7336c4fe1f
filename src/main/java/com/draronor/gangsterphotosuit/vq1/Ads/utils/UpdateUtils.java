/*
 * Fetches the home ads JSON asynchronously and stores the parsed result in two static fields that
 * other screens read; MainActivity checks fullAdData to decide whether to show a full-screen ad.
 * Because the call is only enqueued, both fields stay null until a response arrives. A failed
 * call, or a body that cannot be parsed, leaves the earlier values in place.
 */
package com.draronor.gangsterphotosuit.vq1.Ads.utils;

import androidx.annotation.NonNull;

import com.draronor.gangsterphotosuit.vq1.Ads.rest.ApiClient;
import com.draronor.gangsterphotosuit.vq1.Ads.rest.ApiInterface;
import com.draronor.gangsterphotosuit.vq1.Ads.rest.model.HomeAdsData;
import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateUtils {

    public static HomeAdsData homeAdsData;
    public static ArrayList<HomeAdsData.FullAdsSubData> fullAdData;

    // Fills the house ads from the ads server's home ads response
    public static void loadHomeAds() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        apiService.getHomeAdsData().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        // string() reads the body through to its end, so it is called only once
                        // here.
                        homeAdsData = new Gson().fromJson(response.body().string(), HomeAdsData.class);
                        // This is null when the JSON has no advDetailFullAds key, which
                        // MainActivity treats the same as no ads.
                        fullAdData = homeAdsData.getAdvDetailFullAds();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
