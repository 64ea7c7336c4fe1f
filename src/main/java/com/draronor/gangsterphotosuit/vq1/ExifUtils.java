/*
 * Turns a file's EXIF orientation tag into a rotation in degrees.
 */
package com.draronor.gangsterphotosuit.vq1;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtils {

    // Degrees the picture is turned by its EXIF orientation, 0 when it has none
    public static int getExifRotation(String path) {
        try {
            // A missing tag reads as ORIENTATION_NORMAL. Flipped and transposed orientations also
            // fall to default and give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
