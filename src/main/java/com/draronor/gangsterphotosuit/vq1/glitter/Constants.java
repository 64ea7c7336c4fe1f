/*
 * Static bitmap and UI helpers. merge blends one bitmap over another at a chosen opacity, and
 * resizeBitmap scales an image to fit a width and height box. getBitmapFromUri decodes a content
 * URI at roughly screen size and applies the EXIF rotation. The rest load a header font from
 * assets and the slide-up and slide-down animations from resources, creating a new object on each
 * call.
 */
package com.draronor.gangsterphotosuit.vq1.glitter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.draronor.gangsterphotosuit.vq1.ExifUtils;
import com.draronor.gangsterphotosuit.vq1.ImageUtils;
import com.draronor.gangsterphotosuit.vq1.R;

import java.io.FileDescriptor;
import java.io.IOException;

public class Constants {

    /**
     * Both layers share the bounds of a new ARGB_8888 bitmap the size of base, so an overlay of a
     * different size is stretched to fill it. progress is the Drawable alpha from 0 (overlay
     * invisible) to 255 (fully opaque), so 128 draws it at about half opacity.
     */
    public static Bitmap merge(Bitmap base, Bitmap overlay, int progress) {

        Drawable bottom_drawable = new BitmapDrawable(base);
        Drawable top_drawable = new BitmapDrawable(overlay);
        top_drawable.setAlpha(progress);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                bottom_drawable,
                top_drawable
        });

        Bitmap manipulatedBitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(manipulatedBitmap);
        layerDrawable.setBounds(0, 0, canvas2.getWidth(), canvas2.getHeight());
        layerDrawable.draw(canvas2);
        return manipulatedBitmap;
    }

    /**
     * Returns the text of stringResId as a CharSequence copied from a SpannableStringBuilder; no
     * span is added, and typeface is not applied.
     */
    public static CharSequence getSpannableString(Context c, Typeface typeface, int stringResId) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString ss1 = new SpannableString(c.getResources().getString(stringResId));
        ssb.append(ss1);
        return ssb.subSequence(0, ssb.length());
    }

    /**
     * Keeps the aspect ratio and truncates the final size to whole pixels. For example, 2000x1000
     * in an 800x600 box takes the first branch: width 800, height 800 * 0.5 = 400, and 400 fits
     * under 600, giving 800x400.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int wr, int hr) {
        float wd = bitmap.getWidth();
        float he = bitmap.getHeight();
        float rat1 = wd / he;
        float rat2 = he / wd;
        if (wd > wr) {
            wd = wr;
            he = wr * rat2;
            Log.i("testings", "if (wd > wr) " + wd + "  " + he);
            if (he > hr) {
                he = hr;
                wd = hr * rat1;
                Log.i("testings", "  if (he > hr) " + wd + "  " + he);
            } else {
                Log.i("testings", " in else " + wd + "  " + he);
            }
        } else if (he > hr) {
            he = hr;
            wd = hr * rat1;
            Log.i("testings", "  if (he > hr) " + wd + "  " + he);
            if (wd > wr) {
                wd = wr;
                he = wr * rat2;
            } else {
                Log.i("testings", " in else " + wd + "  " + he);
            }
        } else {
            // Reached only when the image already fits the box, so it is enlarged. For example,
            // 300x400 in 800x600 has rat1 0.75 and rat2 about 1.33, so it reaches the last else:
            // width 800 gives height about 1067, which is over 600, so the result is 450x600.
            if (rat1 > .75f) {
                wd = wr;
                he = wr * rat2;
                Log.i("testings", " if (rat1 > .75f) ");
                if (he > hr) {
                    he = hr;
                    wd = hr * rat1;
                }
            } else if (rat2 > 1.5f) {
                he = hr;
                wd = hr * rat1;
                Log.i("testings", " if (rat2 > 1.5f) ");
            } else {
                wd = wr;
                he = wr * rat2;
                Log.i("testings", " in else ");
                if (he > hr) {
                    he = hr;
                    wd = hr * rat1;
                    Log.i("testings", "  if (he > hr) " + wd + "  " + he);
                } else {
                    Log.i("testings", " in else " + wd + "  " + he);
                }
            }
        }

        return Bitmap.createScaledBitmap(bitmap, (int) wd, (int) he, false);
    }

    /**
     * Returns null if decoding fails or memory runs out. An IOException from opening the URI
     * propagates, and try-with-resources closes the descriptor on every path.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri, float screenWidth, float screenHeight) throws IOException {
        try (ParcelFileDescriptor parcelFileDescriptor =
                     context.getContentResolver().openFileDescriptor(uri, "r")) {
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image dimensions without allocating pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            BitmapFactory.Options options1 = new BitmapFactory.Options();
            // The longer screen side is the target for both axes, so the image is not made smaller
            // than needed in either orientation.
            options1.inSampleSize = ImageUtils.getClosestResampleSize(options.outWidth, options.outHeight, screenWidth > screenHeight ? (int) screenWidth : (int) screenHeight);
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options1);
            if (image == null) return null;

            int dstw = (int) (screenWidth > screenHeight ? screenWidth : screenHeight);
            Matrix resizeMatrix = new Matrix();
            // A second, exact scale is needed only when the sampled decode still exceeds the
            // target on either side. The factors come from the out sizes that
            // ImageUtils.getResampling reports.
            if (image.getWidth() > dstw || image.getHeight() > dstw) {
                BitmapFactory.Options ops = ImageUtils.getResampling(image.getWidth(), image.getHeight(), dstw);
                float resizeAmtWidth = ((float) ops.outWidth) / image.getWidth();
                float resizeAmtHeight = ((float) ops.outHeight) / image.getHeight();
                resizeMatrix.postScale(resizeAmtWidth, resizeAmtHeight);
            }

            String fileName = ImageUtils.getRealPathFromURI(uri, context);

            int rotation = 0;
            if (Build.VERSION.SDK_INT > 4) {
                // The orientation is read from the file path resolved from the URI, not from the
                // stream just decoded.
                rotation = ExifUtils.getExifRotation(fileName);
            }
            // postRotate comes after postScale, so the rotation turns the already scaled image.
            // The filtered createBitmap call then applies both at once.
            if (rotation != 0) resizeMatrix.postRotate(rotation);

            return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), resizeMatrix, true);
        } catch (OutOfMemoryError OOM) {
            OOM.printStackTrace();
            return null;
        }
    }

    public static Typeface getHeaderTypeface(Activity activity) {
        return Typeface.createFromAsset(activity.getAssets(), "Adequate_ExtraLight.ttf");
    }


    public static Animation getAnimUp(Activity mActivity) {
        return AnimationUtils.loadAnimation(
                mActivity, R.anim.slide_up);
    }


    public static Animation getAnimDown(Activity mActivity) {
        return AnimationUtils.loadAnimation(
                mActivity, R.anim.slide_down);
    }
}
