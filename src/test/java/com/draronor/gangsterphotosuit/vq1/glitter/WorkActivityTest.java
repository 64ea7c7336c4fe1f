/*
 * Tests the glitter editor WorkActivity and Constants.getBitmapFromUri under Robolectric. The
 * first test writes a solid blue 200x100 PNG, points MainActivity.pixelImageUri at it, then
 * paints, erases, clears and paints again on the DrawView overlay, counting non-transparent
 * overlay pixels per x range to locate strokes. It ends by checking that done merges the overlay
 * onto the photo. The second test builds a two-colour JPEG with an EXIF orientation tag and checks
 * the decoded size and colour layout, then checks that unreadable data yields null and makes the
 * activity finish. The app gets its input through static fields, so each test sets them before
 * building the activity.
 */
package com.draronor.gangsterphotosuit.vq1.glitter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.draronor.gangsterphotosuit.vq1.EditPhotoActivity;
import com.draronor.gangsterphotosuit.vq1.MainActivity;
import com.draronor.gangsterphotosuit.vq1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkActivityTest {

    /**
     * Writes b at quality 100 into the app cache directory and returns the file; PNG ignores the
     * quality, and JPEG stays lossy.
     */
    private static File write(String name, Bitmap b, Bitmap.CompressFormat f) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        b.compress(f, 100, out);
        out.close();
        return file;
    }

    private static void touch(View v, int action, float x, float y) {
        // A single-pointer event at (x, y) with down time and event time 0 and no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Non-transparent pixels of the layer with x in [x0, x1). */
    private static int painted(Bitmap b, int x0, int x1) {
        // Scans every row of each column in the range; x1 is exclusive, so (0, 200) covers the
        // whole 200-px-wide layer.
        int n = 0;
        for (int x = x0; x < x1; x++)
            for (int y = 0; y < b.getHeight(); y++) if (Color.alpha(b.getPixel(x, y)) != 0) n++;
        return n;
    }

    @Test
    public void paintEraseClearAndDoneMergesGlitter() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        MainActivity.pixelImageUri = Uri.fromFile(write("glitter.png", photo, Bitmap.CompressFormat.PNG));
        // Cleared so the merged bitmap read at the end can only come from this test's done press.
        WorkActivity.bitmap = null;
        WorkActivity a = Robolectric.buildActivity(WorkActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DrawView dv = a.findViewById(R.id.drawView);
        // The DrawView lays out at the photo's own 200x100 size.
        assertEquals(200, dv.getWidth());
        assertEquals(100, dv.getHeight());

        // paint: a stroke from x=50 to x=150 puts two clusters (radius w/5 = 40) on the layer
        a.findViewById(R.id.btn_erase).performClick();
        a.findViewById(R.id.btn_paint).performClick();
        touch(dv, MotionEvent.ACTION_DOWN, 50, 50);
        touch(dv, MotionEvent.ACTION_MOVE, 150, 50);
        touch(dv, MotionEvent.ACTION_UP, 150, 50);
        // Clusters of radius 40 around x=50 and x=150 span 10..90 and 110..190, and the windows
        // 20..80 and 120..180 lie inside each one.
        assertTrue(painted(dv.bitmapOverlay, 20, 80) > 0);
        assertTrue(painted(dv.bitmapOverlay, 120, 180) > 0);

        // erase a vertical band 100 px wide around x=150; the left cluster stays
        a.findViewById(R.id.btn_erase).performClick();
        WorkActivity.resize_EraseSeek.setProgress(100);
        touch(dv, MotionEvent.ACTION_DOWN, 150, 0);
        touch(dv, MotionEvent.ACTION_MOVE, 150, 100);
        touch(dv, MotionEvent.ACTION_UP, 150, 100);
        // A 100 px band centred on x=150 spans 100..200; the checked window 105..195 stays 5 px
        // inside its edges.
        assertEquals(0, painted(dv.bitmapOverlay, 105, 195));
        // The left cluster ends at x=90, short of the band's left edge at 100.
        assertTrue(painted(dv.bitmapOverlay, 20, 80) > 0);

        a.findViewById(R.id.btn_clear).performClick();
        // Clear leaves no painted pixel anywhere across the 200 px width.
        assertEquals(0, painted(dv.bitmapOverlay, 0, 200));

        // smallest brush (w/12 = 16): the cluster stays within 30 px of the touch
        a.findViewById(R.id.btn_paint).performClick();
        ((SeekBar) a.findViewById(R.id.brushSeek)).setProgress(0);
        // Radius 200/12 is about 16 around x=100; within 30 px means 70..130, so the windows below
        // are that band, [70, 131), and everything outside it.
        touch(dv, MotionEvent.ACTION_DOWN, 100, 50);
        assertEquals(0, painted(dv.bitmapOverlay, 0, 70) + painted(dv.bitmapOverlay, 131, 200));
        assertTrue(painted(dv.bitmapOverlay, 70, 131) > 0);
        a.findViewById(R.id.btn_done).performClick();
        // Idles the main looper so any work posted by done runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isGlitter", false));
        Bitmap merged = WorkActivity.bitmap;
        assertEquals(200, merged.getWidth());
        assertEquals(100, merged.getHeight());
        int glitter = 0;
        // Where the overlay is clear the merged pixel must be the photo's blue, and where it is
        // fully opaque the glitter replaces it; partly transparent pixels are not checked.
        for (int x = 0; x < 200; x++) for (int y = 0; y < 100; y++) {
            int o = dv.bitmapOverlay.getPixel(x, y), m = merged.getPixel(x, y);
            if (Color.alpha(o) == 0) assertEquals(Color.BLUE, m);
            if (Color.alpha(o) == 255) { assertEquals(o, m); glitter++; }
        }
        assertTrue(glitter > 0);
    }

    @Test
    public void getBitmapFromUriScalesAndTurnsByExifOrGivesNull() throws Exception {
        // left half red, right half green; EXIF 6 = turn 90 degrees clockwise
        Bitmap b = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.RED);
        Paint p = new Paint();
        p.setColor(Color.GREEN);
        c.drawRect(500, 0, 1000, 600, p);
        File f = write("turned.jpg", b, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        // 1000x600 sampled by 2 gives 500x300; fitting the long side to 470 gives 470 x
        // 300*470/500 = 470x282, and the quarter turn makes it 282x470.
        Bitmap out = Constants.getBitmapFromUri(RuntimeEnvironment.getApplication(), Uri.fromFile(f), 320, 470);
        // sampled by 2 to 500x300, fitted into 470, then turned
        assertEquals(282, out.getWidth());
        assertEquals(470, out.getHeight());
        // A clockwise quarter turn moves the red left half to the top and the green right half to
        // the bottom; x=141 is the centre column, and y=100 and y=370 lie well inside each half of
        // 470.
        int top = out.getPixel(141, 100), bottom = out.getPixel(141, 370);
        // Loose bounds allow for JPEG error and resampling.
        assertTrue(Color.red(top) > 200 && Color.green(top) < 60);
        assertTrue(Color.green(bottom) > 200 && Color.red(bottom) < 60);

        // a file that is no picture gives no bitmap, and the glitter editor closes on it
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        Files.write(broken.toPath(), "not a picture".getBytes("UTF-8"));
        // Plain text bytes do not decode as an image, so the method returns null.
        assertNull(Constants.getBitmapFromUri(RuntimeEnvironment.getApplication(), Uri.fromFile(broken), 320, 470));
        MainActivity.pixelImageUri = Uri.fromFile(broken);
        // setup() still completes on the broken URI, and the activity has already called finish.
        assertTrue(Robolectric.buildActivity(WorkActivity.class).setup().get().isFinishing());
    }
}
