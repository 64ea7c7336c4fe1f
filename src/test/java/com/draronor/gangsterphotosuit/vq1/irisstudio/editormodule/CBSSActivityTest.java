/*
 * Checks CBSSActivity, which takes its picture from PhotoEditor.edBitmap. Holding the compare view
 * shows the original image view, and the four sliders apply contrast, brightness, saturation and
 * sharpen in turn. Done writes a new bitmap of the same size back to PhotoEditor.edBitmap and
 * finishes the activity.
 */
package com.draronor.gangsterphotosuit.vq1.irisstudio.editormodule;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.draronor.gangsterphotosuit.vq1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CBSSActivityTest {

    /**
     * Replays a user drag: start tracking, set each progress value in turn, then stop tracking.
     * The listener comes from the Robolectric shadow, so it is the one the activity registered.
     */
    private static void drag(CBSSActivity a, int id, int... steps) {
        SeekBar bar = a.findViewById(id);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        for (int p : steps) bar.setProgress(p);
        l.onStopTrackingTouch(bar);
    }

    private static void assertRgb(int r, int g, int b, int c) {
        // A tolerance of 1 per channel absorbs rounding in the colour math.
        assertEquals(r, Color.red(c), 1);
        assertEquals(g, Color.green(c), 1);
        assertEquals(b, Color.blue(c), 1);
    }

    @Test
    public void slidersBakeIntoPictureAndCompareShowsOriginal() {
        Bitmap src = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.rgb(100, 100, 100));
        // The right half (x 10..19) gets a saturated colour and the left half stays mid grey, so
        // saturation has something to act on and there is an edge for sharpen.
        for (int x = 10; x < 20; x++) for (int y = 0; y < 10; y++) src.setPixel(x, y, Color.rgb(200, 60, 100));
        PhotoEditor.edBitmap = src;
        CBSSActivity a = Robolectric.buildActivity(CBSSActivity.class).setup().get();

        View compare = a.findViewById(R.id.compare);
        View original = a.findViewById(R.id.image1);
        assertEquals(View.GONE, original.getVisibility());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, original.getVisibility());
        // Releasing at event time 10 hides the original again.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.GONE, original.getVisibility());

        // each slider bakes the one before: contrast 75 -> 1.5, brightness 60 -> +0.2,
        // saturation 25 -> 0.5, sharpen moved and left at 50 -> 0
        drag(a, R.id.coseek, 75);
        drag(a, R.id.brseek, 60);
        drag(a, R.id.saseek, 25);
        // Moves to 60 and then back to 50, so the slider fires but ends at zero sharpness.
        drag(a, R.id.shseek, 60, 50);
        a.findViewById(R.id.done).performClick();

        Bitmap out = PhotoEditor.edBitmap;
        assertNotSame(src, out);
        assertEquals(20, out.getWidth());
        assertEquals(10, out.getHeight());
        // (c - 127.5) * 1.5 + 127.5 + 51, clamped: grey 137, colour (255, 77, 137);
        // then halfway to luminance 119.2 (grey keeps its value); sharpen 0 leaves the edge alone
        for (int x : new int[] {2, 9}) assertRgb(137, 137, 137, out.getPixel(x, 5));
        // Red 200 gives 1.5*72.5 + 178.5 = 287, which clamps to 255; 60 gives 77 and 100 gives
        // 137. Luminance 0.2125*255 + 0.7154*77 + 0.0721*137 = 119.2, and halfway gives
        // (255+119.2)/2 = 187, 98 and 128.
        for (int x : new int[] {10, 17}) assertRgb(187, 98, 128, out.getPixel(x, 5));
        assertTrue(a.isFinishing());
    }
}
