/*
 * Locates the store ads file in the app's external files directory and writes a string to a file.
 * The write uses the platform default charset and replaces any earlier contents.
 */
package com.draronor.gangsterphotosuit.vq1.Ads.utils;

import android.app.Activity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {

    // The store response kept between app runs
    public static File getStoreAdFile(Activity activity) {
        return new File(activity.getExternalFilesDir(null), "store_ads.json");
    }

    public static void saveFileToSdCard(File file, String data) throws IOException {
        FileWriter writer = new FileWriter(file);
        writer.write(data);
        writer.close();
    }
}
