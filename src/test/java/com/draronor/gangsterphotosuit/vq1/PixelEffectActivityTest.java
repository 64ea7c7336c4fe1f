package com.draronor.gangsterphotosuit.vq1;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PixelEffectActivityTest {

    // A w x h photo, red left of x = split and blue from there on, made the editor's photo.
    static Uri photo(int w, int h, int split) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        for (int x = 0; x < split; x++) for (int y = 0; y < h; y++) b.setPixel(x, y, Color.RED);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + w + ".png");
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return MainActivity.pixelImageUri = Uri.fromFile(f);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void stroke(View v, float x, float y, float x2, float y2) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    static Bitmap bmp(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    // Pixels of colour c (or, with c == 0, any not fully transparent) in the given area.
    static int count(Bitmap b, int c, int l, int t, int r, int bo) {
        int n = 0;
        for (int x = l; x < r; x++)
            for (int y = t; y < bo; y++) {
                int p = b.getPixel(x, y);
                if (c == 0 ? Color.alpha(p) > 0 : (p | 0xff000000) == c && Color.alpha(p) > 200) n++;
            }
        return n;
    }

    static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        idle();
        // undo/redo replay the strokes on an AsyncTask that shows progress_bar until it ends
        for (int i = 0; i < 500 && a.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    static String counters(Activity a) {
        return ((TextView) a.findViewById(R.id.txt_undo)).getText() + "/" + ((TextView) a.findViewById(R.id.txt_redo)).getText();
    }

    @Test
    public void strokeUndoRedoAndDone() throws Exception {
        photo(100, 160, 100);
        PixelEffectActivity a = Robolectric.buildActivity(PixelEffectActivity.class).setup().get();
        idle();
        stroke(a.findViewById(R.id.overlay_img0), 50, 80, 50, 80);
        assertEquals("1/0", counters(a));
        Bitmap first = bmp(a, R.id.overlay_img1).copy(Bitmap.Config.ARGB_8888, false);
        assertTrue(count(first, Color.RED, 0, 0, 100, 160) > 100);

        click(a, R.id.btn_undo);
        assertEquals("0/1", counters(a));
        assertEquals(0, count(bmp(a, R.id.overlay_img1), 0, 0, 0, 100, 160));
        assertEquals(0, count(bmp(a, R.id.overlay_img0), 0, 0, 0, 100, 160));

        click(a, R.id.btn_redo);
        assertEquals("1/0", counters(a));
        assertTrue(bmp(a, R.id.overlay_img1).sameAs(first));

        // a new stroke after an undo drops the undone one, so redo has nothing left
        click(a, R.id.btn_undo);
        stroke(a.findViewById(R.id.overlay_img0), 30, 60, 30, 60);
        click(a, R.id.btn_redo);
        assertEquals("1/0", counters(a));

        PixelEffectActivity.bitmap = null;
        click(a, R.id.btn_done);
        Bitmap done = PixelEffectActivity.bitmap;
        assertEquals(100, done.getWidth());
        assertEquals(160, done.getHeight());
        assertEquals(Color.RED, done.getPixel(5, 155));
        assertEquals(EditPhotoActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void piecesAtTheEdgeAreCutFromUnderTheTouch() throws Exception {
        // Red up to x 50, blue after. Pressed at x 90 the right column of pieces runs past the
        // edge; it must be cut from the blue right end, not from the red left side.
        photo(100, 160, 50);
        PixelEffectActivity a = Robolectric.buildActivity(PixelEffectActivity.class).setup().get();
        stroke(a.findViewById(R.id.overlay_img0), 90, 100, 50, 150);
        // piece 1 (top right) is pasted alone at x 50..86, y 54..90
        Bitmap o = bmp(a, R.id.overlay_img1);
        assertTrue(count(o, Color.BLUE, 50, 54, 86, 90) > 0);
        assertEquals(0, count(o, Color.RED, 50, 54, 86, 90));

        // a photo narrower than two pieces (30 px each) still takes a stroke
        photo(40, 40, 20);
        a = Robolectric.buildActivity(PixelEffectActivity.class).setup().get();
        stroke(a.findViewById(R.id.overlay_img0), 20, 20, 20, 20);
        assertEquals("1/0", counters(a));
        assertTrue(count(bmp(a, R.id.overlay_img1), 0, 0, 0, 40, 40) > 0);

        // a photo that cannot be opened closes the editor
        MainActivity.pixelImageUri = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.png"));
        assertTrue(Robolectric.buildActivity(PixelEffectActivity.class).setup().get().isFinishing());
    }
}
