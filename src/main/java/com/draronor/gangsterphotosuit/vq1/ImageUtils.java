/*
 * Holds small image helpers: converting dp to pixels, the arithmetic for a sample size and a
 * target size when downscaling, and resolving a content Uri to a file path through MediaStore.
 */
package com.draronor.gangsterphotosuit.vq1;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtils {

    public static int dpToPx(Context context, int dp) {
        // The cast truncates, so 5dp at density 1.5 gives 7, not 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    // The largest sample size that still keeps the longer side at maxDim or more
    public static int getClosestResampleSize(int cx, int cy, int maxDim) {
        int max = Math.max(cx, cy);
        int resample = 1;
        // For example, 3000x2000 with maxDim 1000: resample climbs while (resample+1)*1000 <= 3000
        // and ends at 3. A picture smaller than maxDim stays at 1.
        while ((resample + 1) * maxDim <= max) {
            resample++;
        }
        return resample;
    }

    // Options whose outWidth and outHeight fit the picture into maxDim, keeping its ratio
    public static BitmapFactory.Options getResampling(int cx, int cy, int maxDim) {
        // For example, 4000x3000 with maxDim 1000 gives a scale of 0.25, so outWidth is 1000 and
        // outHeight is 750.
        float scale = maxDim / (float) Math.max(cx, cy);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = Math.round(cx * scale);
        options.outHeight = Math.round(cy * scale);
        return options;
    }

    public static String getRealPathFromURI(Uri uri, Context context) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // With no cursor the Uri's own path is returned; a cursor with no rows gives null.
        if (cursor == null) {
            return uri.getPath();
        }
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }
}
