/*
 * Drives the PixelEffect activity under Robolectric through one long scenario: dragging and
 * pinching the frame image, picking items from the 3D, shape and effect trays, tinting it from the
 * colour palette, closing the colour tab with a second tap, and pressing done. Helpers build
 * multi-pointer touch events, read a tab button's highlight from the background of its grandparent
 * view, and tap a tray item after disturbing the frame's transform so the test can check that the
 * pick resets it. The field a holds the activity and frame its frame image. The test sets both at
 * its start and every helper reads them, so the helpers work only after that setup.
 */
package com.draronor.gangsterphotosuit.vq1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.draronor.gangsterphotosuit.vq1.glitter.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.draronor.gangsterphotosuit.vq1.PixelEffectActivityTest.idle;
import static com.draronor.gangsterphotosuit.vq1.PixelEffectActivityTest.photo;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PixelEffectTest {

    PixelEffect a;
    ImageView frame;

    // A touch event with one pointer per (x, y) pair.
    static MotionEvent ev(int action, float... xy) {
        // Pairs are read in order, so an odd trailing value is ignored; each pointer's id equals
        // its pair index, starting at 0.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both 0 and precision is 1 on both axes, with all other
        // fields 0; action carries any pointer index the caller packed into it.
        return MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    int highlight(int buttonId) {
        // The highlight colour sits on the view two levels above the button; a missing background
        // gives 0, and a background that is not a ColorDrawable throws ClassCastException.
        ColorDrawable d = (ColorDrawable) ((View) a.findViewById(buttonId).getParent().getParent()).getBackground();
        return d == null ? 0 : d.getColor();
    }

    void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    // Taps item pos of a tray after the frame was moved; the frame must show res, unmoved.
    void tapItem(int recyclerId, int pos, int res) {
        // Gives the frame a position, scale and rotation that differ from the defaults, so the
        // assertions below can show that the tap resets every one of them.
        frame.setX(7);
        frame.setY(8);
        frame.setScaleX(2);
        frame.setScaleY(2);
        frame.setRotation(9);
        ((RecyclerView) a.findViewById(recyclerId)).findViewHolderForAdapterPosition(pos).itemView.performClick();
        DisplayMetrics m = a.getResources().getDisplayMetrics();
        // The expected picture is the resource passed through resizeBitmap with the screen width
        // and the screen height less 100 dp.
        Bitmap want = Constants.resizeBitmap(BitmapFactory.decodeResource(a.getResources(), res),
                m.widthPixels, m.heightPixels - ImageUtils.dpToPx(a, 100));
        // sameAs compares size, config and pixels, so any other scaling or a different picture
        // fails here.
        assertTrue(((BitmapDrawable) frame.getDrawable()).getBitmap().sameAs(want));
        assertEquals(0, frame.getX(), 0);
        assertEquals(0, frame.getY(), 0);
        assertEquals(1, frame.getScaleX(), 0);
        assertEquals(1, frame.getScaleY(), 0);
        assertEquals(0, frame.getRotation(), 0);
    }

    @Test
    public void traysFillAndTintTheFrameAndDoneHandsOnTheCanvas() throws Exception {
        photo(200, 200, 100);
        a = Robolectric.buildActivity(PixelEffect.class).setup().get();
        idle();
        frame = a.findViewById(R.id.frame_image);
        assertEquals(View.VISIBLE, a.findViewById(R.id.effect_container).getVisibility());
        // 0x64000000 is black at alpha 100; the effect tab is the one highlighted at start.
        assertEquals(0x64000000, highlight(R.id.btn_effect));

        // one finger drags the frame; a two-finger twist that doubles the spread scales it but
        // must not rotate it
        frame.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 10, 10));
        frame.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 30, 25));
        // The finger moved by (30 - 10, 25 - 10) = (20, 15), and the frame's X and Y follow that
        // delta.
        assertEquals(20, frame.getX(), 0.01);
        assertEquals(15, frame.getY(), 0.01);
        // The second pointer goes down at index 1, and the two fingers start 100 px apart along a
        // horizontal line.
        frame.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 110, 10));
        frame.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 10, 10, 10, 210));
        // After the move the fingers are at (10, 10) and (10, 210): 200 px apart, twice the
        // starting spread, so the scale is 2, while the line between them turned 90 degrees and
        // the rotation still stays 0.
        assertEquals(2, frame.getScaleX(), 0.01);
        assertEquals(0, frame.getRotation(), 0);

        click(R.id.btn_threed);
        tapItem(R.id.threed_recyclerview, 1, R.drawable.bg_3d_2);
        click(R.id.btn_shape);
        tapItem(R.id.shapes_recyclerview, 2, R.drawable.shape3);
        click(R.id.btn_effect);
        tapItem(R.id.effect_recyclerview, 1, R.drawable.effect2);

        // a palette tap (third swatch, #7641b6) tints the frame
        click(R.id.btn_color);
        // Opening the colour tab moves the highlight off the effect tab.
        assertEquals(0x64000000, highlight(R.id.btn_color));
        assertEquals(0, highlight(R.id.btn_effect));
        View list = a.findViewById(R.id.color_listview1);
        // Aims 5 px inside the third child's left edge, so the down and up events land on that
        // swatch.
        float x = ((android.view.ViewGroup) list).getChildAt(2).getLeft() + 5;
        list.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, x, 5));
        list.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, x, 5));
        // PorterDuffColorFilter equality compares colour and mode, so this checks both the tint
        // and SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#7641b6"), PorterDuff.Mode.SRC_ATOP), frame.getColorFilter());

        // a second tap on the open tab closes it
        click(R.id.btn_color);
        assertEquals(View.GONE, a.findViewById(R.id.color_container).getVisibility());
        assertEquals(0, highlight(R.id.btn_color));

        // Cleared first so the size checks below can only pass on a bitmap produced by this done
        // press.
        PixelEffect.bitmap = null;
        click(R.id.btn_done);
        View rel = a.findViewById(R.id.main_rel);
        // main_rel is as wide as the screen, and the bitmap handed on is a square of that width.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, rel.getWidth());
        assertEquals(rel.getWidth(), PixelEffect.bitmap.getWidth());
        assertEquals(rel.getWidth(), PixelEffect.bitmap.getHeight());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isPixelEffect", false));
    }
}
