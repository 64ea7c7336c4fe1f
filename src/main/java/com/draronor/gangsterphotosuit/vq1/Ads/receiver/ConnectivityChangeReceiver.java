/*
 * Keeps one static flag for the whole process telling whether an active network is connected. The
 * constructor sets it at once and each broadcast recomputes it, so isConnected can be read without
 * a Context, even before the first broadcast.
 */
package com.draronor.gangsterphotosuit.vq1.Ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    private static boolean connected = false;

    public ConnectivityChangeReceiver(Context context) {
        connected = checkConnected(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        connected = checkConnected(context);
    }

    public static boolean isConnected() {
        return connected;
    }

    private static boolean checkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing active network counts as disconnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
