/*
 * A custom view that stamps glitter patterns onto a transparent overlay bitmap as the user touches
 * or drags, or clears overlay pixels along the finger path in erase mode. onTouchEvent sends
 * touches to plotPattern, which creates the overlay and stamps shapes through addShape, or to
 * erase. Both draw through the shared canvas field, which plotPattern and clearAll bind to
 * bitmapOverlay. onDraw shows the overlay and, while erasing, a circle outline at the finger.
 * setBitmap must supply a non-empty list before painting, and the erase width is read from
 * WorkActivity.resize_EraseSeek on each touch-down.
 */
package com.draronor.gangsterphotosuit.vq1.glitter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.draronor.gangsterphotosuit.vq1.ImageUtils;

import java.util.ArrayList;
import java.util.Random;

public class DrawView extends View {

    Paint paint_circle;
    /**
     * Has no bitmap until plotPattern or clearAll binds it to bitmapOverlay; erase draws through
     * it as well.
     */
    Canvas canvas = new Canvas();
    enum Mode {
        PAINT, ERASE, FALSE
    }

    Mode selectedMode = Mode.PAINT;
    boolean isTouched = false;


    Path tPath = new Path();
    float mX;
    float mY;
    /**
     * Reset to radius on each plotPattern call; the size of every stamped shape is a random
     * fraction of it.
     */
    double maxEffectSize = 50;
    Paint paint = new Paint();
    Paint paint_Er = new Paint();
    /**
     * Divisor of the view width used to get radius, so a larger value gives a smaller pattern. It
     * must not be zero, or the integer division in plotPattern throws.
     */
    int brushSize = 5;
    /**
     * Erase stroke width in dp. The cursor circle uses half of it with integer division, so 25
     * gives a 12 dp radius.
     */
    int brushSizeErase = 25;
    /**
     * Stays 0 until the first plotPattern call, which a PAINT touch-down always makes before any
     * move event is checked.
     */
    int radius = 0;
    Random random = new Random();
    ArrayList<Bitmap> arr_btm = new ArrayList<>();
    Bitmap bitmapOverlay, shapebitmap;

    public DrawView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.WHITE);

        paint.setAntiAlias( true );
        paint_Er.setAlpha(0);
        paint_Er.setColor(Color.TRANSPARENT);
        paint_Er.setStyle(Paint.Style.STROKE);
        paint_Er.setStrokeJoin(Paint.Join.ROUND);
        paint_Er.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR turns every pixel the stroke covers fully transparent, so erasing removes stamped
        // glitter instead of painting over it. The round cap and join keep stroke ends and corners
        // smooth.
        paint_Er.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint_Er.setAntiAlias( true );
        paint_Er.setStrokeWidth(ImageUtils.dpToPx(getContext(), brushSizeErase));

        paint_circle = new Paint();
        paint_circle.setColor(Color.BLUE);
        paint_circle.setStyle(Paint.Style.STROKE);
        paint_circle.setStrokeWidth(ImageUtils.dpToPx(getContext(), 1));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmapOverlay != null) {
            canvas.drawBitmap(bitmapOverlay, 0, 0, paint);
            if(isTouched) {
                canvas.drawCircle(mX, mY, ImageUtils.dpToPx(getContext(), brushSizeErase / 2), paint_circle);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mX = x;
                mY = y;
                // Any mode other than ERASE, including FALSE, stamps a pattern on touch-down; only
                // PAINT stamps on move and up.
                if (selectedMode == Mode.ERASE) {
                    brushSizeErase = WorkActivity.resize_EraseSeek.getProgress();
                    paint_Er.setStrokeWidth(ImageUtils.dpToPx(getContext(),brushSizeErase));
                    tPath = new Path();
                    tPath.moveTo(x, y);
                    // The one-pixel segment makes a single tap erase a dot, since a path with only
                    // a moveTo draws nothing.
                    tPath.lineTo(x + 1, y + 1);
                    erase(tPath, paint_Er);
                    isTouched = true;
                } else {
                    plotPattern(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - mX);
                float dy = Math.abs(y - mY);

                if (selectedMode == Mode.PAINT) {
                    // Stamps again only after the finger has moved twice the radius along either
                    // axis. For example, a 1080 px wide view with brushSize 5 gives radius 216, so
                    // the step is 432 px.
                    if (dx >= radius * 2 || dy >= radius * 2) {
                        mX = x;
                        mY = y;
                        plotPattern(x, y);
                    }
                } else if (selectedMode == Mode.ERASE) {
                    mX = x;
                    mY = y;
                    isTouched = true;
                    tPath.lineTo(x, y);
                    // The whole path built since touch-down is redrawn on each move; because CLEAR
                    // gives the same result on pixels already cleared, only the new segment
                    // changes anything.
                    erase(tPath, paint_Er);
                }
                break;
            case MotionEvent.ACTION_UP:
                float dx1 = Math.abs(x - mX);
                float dy1 = Math.abs(y - mY);
                if (selectedMode == Mode.PAINT) {
                    if (dx1 >= radius * 2 || dy1 >= radius * 2) {
                        mX = x;
                        mY = y;
                        plotPattern(x, y);
                    }
                } else if (selectedMode == Mode.ERASE) {
                    mX = x;
                    mY = y;
                    isTouched = false;
                    tPath.lineTo(x, y);
                    // The path is emptied before the last erase call, so that call draws nothing.
                    // It only triggers a redraw, which hides the cursor now that isTouched is
                    // false.
                    tPath.reset();
                    erase(tPath, paint_Er);
                }
                break;
            default:
                break;
        }
        // Returning true claims the gesture, so the view keeps receiving the move and up events.
        return true;
    }

    private void erase(Path path, Paint paint) {
        canvas.drawPath(path, paint);
        postInvalidate();
    }

    /**
     * The view must already be laid out with a non-zero size, or creating the overlay bitmap
     * fails. The center shape is followed by an inner ring of 3 shapes at radius/2, 120 degrees
     * apart, and an outer ring of 6 at radius, 60 degrees apart. For example, with radius 216 and
     * a start angle of 0, the first inner shape is centered 108 px to the right of the touch.
     */
    public void plotPattern(float x, float y) {
        int h = getHeight();
        int w = getWidth();
        radius = w / brushSize;
        maxEffectSize = radius;
        if (bitmapOverlay == null) {
            bitmapOverlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        canvas.setBitmap(bitmapOverlay);
        int size = (int) (maxEffectSize * this.random.nextFloat());
        addShape(size, size, ((int) x) - (size / 2), ((int) y) - (size / 2), canvas);

        // Inner ring of three shapes, then outer ring of six, each starting at a random angle
        Random angleRandom = new Random();
        int angle = angleRandom.nextInt(360);
        for (int j = 0; j < 3; j++) {
            double sizef = this.random.nextFloat();
            int size2 = (int) (maxEffectSize * sizef);
            int x3 = (int) (this.radius / 2 * (float) Math.cos(Math.toRadians(angle)) + x);
            int y3 = (int) (this.radius / 2 * (float) Math.sin(Math.toRadians(angle)) + y);
            angle += 120;
            addShape(size2, size2, x3 - (size2 / 2), y3 - (size2 / 2), canvas);
        }
        angle = angleRandom.nextInt(360);
        for (int i = 0; i < 6; i++) {
            double sizef = this.random.nextFloat();
            int size2 = (int) (maxEffectSize * sizef);
            int x3 = (int) (this.radius * (float) Math.cos(Math.toRadians(angle)) + x);
            int y3 = (int) (this.radius * (float) Math.sin(Math.toRadians(angle)) + y);
            angle += 60;
            addShape(size2, size2, x3 - (size2 / 2), y3 - (size2 / 2), canvas);
        }
        postInvalidate();
    }

    /**
     * The shape is scaled to fit a width by height box keeping its aspect ratio, moved so the
     * box's top-left corner is at (x, y), then turned a random number of degrees about the box
     * center. An empty list makes Random.nextInt throw.
     */
    public void addShape(int height, int width, int x, int y, Canvas c) {
        if(arr_btm.size()==1){
            shapebitmap = arr_btm.get(0);
        }else {
            shapebitmap = arr_btm.get(new Random().nextInt(arr_btm.size()));
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, this.shapebitmap.getWidth(), this.shapebitmap.getHeight()), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        matrix.postTranslate(x, y);
        matrix.postRotate(new Random().nextInt(360), (width / 2) + x, (height / 2) + y);
        c.drawBitmap(this.shapebitmap, matrix, this.paint);
    }

    /**
     * Keeps the caller's list itself, so later changes to that list affect which shapes addShape
     * picks.
     */
    public void setBitmap(ArrayList<Bitmap> bitmap) {
        arr_btm =bitmap;
    }

    public void setPenBrushSize(int value) {
        brushSize  = value;
    }

    /**
     * Replaces the overlay with a new transparent bitmap at the current view size. The canvas is
     * rebound so later stamps and erases reach the new bitmap and not the old one.
     */
    public void clearAll() {
        bitmapOverlay = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmapOverlay);
        postInvalidate();
    }
}
