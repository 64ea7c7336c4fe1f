/*
 * Builds a Retrofit client whose callbacks run on the main looper through a Handler. Its base URL
 * comes from the system property ads.server.url, falling back to the constant.
 */
package com.draronor.gangsterphotosuit.vq1.Ads.rest;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;

public class ApiClient {

    // The ads server; the system property "ads.server.url" points it elsewhere
    private static final String BASE_URL = "http://127.0.0.1:8089/";

    public static Retrofit getClient() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("ads.server.url", BASE_URL))
                .callbackExecutor(mainHandler::post)
                .build();
    }
}
