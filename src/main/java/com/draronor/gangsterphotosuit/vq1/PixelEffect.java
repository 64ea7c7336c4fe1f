/*
 * Builds a layered photo screen: the user's photo from MainActivity.pixelImageUri sits in a
 * zoomable PhotoView under a frame layer and an overlay layer, all inside main_rel. Three
 * horizontal RecyclerViews (effects, 3D backgrounds, shapes) share RecyclerResAdapter, and each
 * one's click handler swaps the frame bitmap and resets the frame's transform, while a color list
 * and a color picker tint the frame through updateColor. onClick switches which resource panel is
 * open and, on done, draws main_rel into the static bitmap field before opening EditPhotoActivity.
 * saveBitmap writes that static bitmap to DCIM on a worker thread and opens ShareImageActivity
 * once its progress dialog is dismissed.
 */
package com.draronor.gangsterphotosuit.vq1;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.draronor.gangsterphotosuit.vq1.glitter.Constants;
import com.draronor.gangsterphotosuit.vq1.irisstudio.textmodule.ColorListAdapter;
import com.draronor.gangsterphotosuit.vq1.irisstudio.textmodule.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;

import yuku.ambilwarna.AmbilWarnaDialog;

public class PixelEffect extends AppCompatActivity implements View.OnClickListener {

    LinearLayout logo_ll;
    public static int ACTION_PIXEL_EFFECT = 444;

    /**
     * The three stacked layers: bg_image shows the picked photo, frame_image holds the chosen
     * effect, shape or 3D bitmap and receives the color tint, and overlay_image is drawn above
     * both. viewToBitmap captures all of them together through their parent main_rel.
     */
    private PhotoView bg_image;
    private ImageView frame_image;
    private ImageView overlay_image;

    private RecyclerView effect_recyclerview;
    /**
     * Target size for every decoded resource bitmap, set in initHeightWidth; the width is the
     * screen width and the height is the screen height less 100dp.
     */
    private int centerRelWidth, centerRelHeight;
    private RelativeLayout main_rel;

    private TextView txt_effect;
    private ImageButton btn_effect, btn_threed, btn_color, btn_shape;
    /**
     * Panels toggled by onClick; at most one of the four inner containers is left visible by any
     * onClick branch.
     */
    private RelativeLayout res_container_layout, effect_container, threed_container, shape_container, color_container;
    private RecyclerResAdapter effect_adapter;

    /**
     * Effect drawables in list order; the adapter hands the chosen entry back as resID, so the
     * position in this array is what the user sees.
     */
    private final int effectArr[] = {R.drawable.effect1, R.drawable.effect2, R.drawable.effect3, R.drawable.effect4, R.drawable.effect5, R.drawable.effect6, R.drawable.effect7, R.drawable.effect8, R.drawable.effect9, R.drawable.effect11
                                    ,R.drawable.effect12, R.drawable.effect13, R.drawable.effect14, R.drawable.effect15, R.drawable.effect16, R.drawable.effect17, R.drawable.effect18, R.drawable.effect19, R.drawable.effect20
                                    ,R.drawable.effect21, R.drawable.effect22, R.drawable.effect23, R.drawable.effect24, R.drawable.effect25, R.drawable.effect26, R.drawable.effect27, R.drawable.effect28, R.drawable.effect29, R.drawable.effect30
                                    ,R.drawable.effect31, R.drawable.effect32, R.drawable.effect33, R.drawable.effect34, R.drawable.effect35, R.drawable.effect36, R.drawable.effect37, R.drawable.effect38, R.drawable.effect39, R.drawable.effect40
                                    ,R.drawable.effect41, R.drawable.effect42, R.drawable.effect43, R.drawable.effect44, R.drawable.effect45, R.drawable.effect46, R.drawable.effect47, R.drawable.effect48, R.drawable.effect49, R.drawable.effect50
                                    ,R.drawable.effect51, R.drawable.effect52, R.drawable.effect53, R.drawable.effect54, R.drawable.effect55, R.drawable.effect56, R.drawable.effect57, R.drawable.effect58, R.drawable.effect59, R.drawable.effect60
                                    ,R.drawable.effect61, R.drawable.effect62, R.drawable.effect63, R.drawable.effect64, R.drawable.effect65, R.drawable.effect66, R.drawable.effect67, R.drawable.effect68, R.drawable.effect69, R.drawable.effect70
                                    ,R.drawable.effect71, R.drawable.effect72, R.drawable.effect73, R.drawable.effect74, R.drawable.effect75, R.drawable.effect76, R.drawable.effect77, R.drawable.effect78, R.drawable.effect79, R.drawable.effect80
                                    ,R.drawable.effect81, R.drawable.effect82, R.drawable.effect83, R.drawable.effect84, R.drawable.effect85, R.drawable.effect86, R.drawable.effect87, R.drawable.effect88, R.drawable.effect89, R.drawable.effect90
                                    ,R.drawable.effect91, R.drawable.effect92, R.drawable.effect93, R.drawable.effect94, R.drawable.effect95, R.drawable.effect96, R.drawable.effect97, R.drawable.effect98, R.drawable.effect99, R.drawable.effect100
                                    ,R.drawable.effect101, R.drawable.effect102, R.drawable.effect103, R.drawable.effect104, R.drawable.effect105, R.drawable.effect106, R.drawable.effect107, R.drawable.effect108};


    /**
     * Hex text of the last tint applied by updateColor.
     */
    String hex = "";

    /**
     * Swatches shown in the horizontal color list; the click handler casts the adapter's item to
     * Integer before passing it on as a color.
     */
    String[] pallete = {"#4182b6", "#4149b6", "#7641b6", "#b741a7", "#c54657", "#d1694a", "#24352a", "#b8c847", "#67bb43", "#41b691", "#293b2f", "#1c0101", "#420a09", "#b4794b",
    "#4b86b4", "#93b6d2", "#72aa52", "#67aa59", "#fa7916", "#16a1fa", "#165efa", "#1697fa"};

    private final int shapeArr[] = {R.drawable.shape1, R.drawable.shape2, R.drawable.shape3, R.drawable.shape4, R.drawable.shape5, R.drawable.shape6, R.drawable.shape7, R.drawable.shape8, R.drawable.shape9, R.drawable.shape10, R.drawable.shape11
                                    ,  R.drawable.shape13, R.drawable.shape14, R.drawable.shape15};
    private RecyclerResAdapter three_d_adapter, shape_adapter;

    private final int threedArr[] = {
            R.drawable.bg_3d_1, R.drawable.bg_3d_2, R.drawable.bg_3d_3, R.drawable.bg_3d_4, R.drawable.bg_3d_5, R.drawable.bg_3d_6
    };


    /**
     * Order matters here: views must be found in initUI before the adapters are attached and
     * before the screen size is read, and the size must be known before any bitmap is resized.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pixel_effect);
        initUI();
        initRecyclerView();
        initHeightWidth();
        // Runs the effect label's click handling; through onClick's txt_effect case this opens the
        // effect panel and highlights its button, unless that panel is already visible.
        txt_effect.performClick();


        // Loads the photo chosen on the previous screen from a static Uri held by MainActivity.
        bg_image.setImageURI(MainActivity.pixelImageUri);


        // start with one of the first ten effects, picked at random
        Bitmap b = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("effect" + (int) ((Math.random() * 10) + 1), "drawable", getPackageName()));
        // main_rel is made square, both sides equal to the screen width, so the captured image
        // from viewToBitmap is width × width.
        main_rel.getLayoutParams().width = centerRelWidth;
        main_rel.getLayoutParams().height = centerRelWidth;
        // Math.random() * 10 lies in [0, 10); adding 1 and truncating gives 1 to 10, e.g. 0.37 →
        // 4.7 → "effect4". The decoded bitmap is then passed to Constants.resizeBitmap with the
        // screen-based target size.
        b = Constants.resizeBitmap(b, centerRelWidth, centerRelHeight);

        frame_image.setBackgroundResource(0);
        if (b != null) {
            frame_image.setImageBitmap(b);
        }
        // The overlay layer gets the transprent drawable at the same target size as the frame.
        b = BitmapFactory.decodeResource(getResources(), R.drawable.transprent);
        b = Constants.resizeBitmap(b, centerRelWidth, centerRelHeight);
        overlay_image.setBackgroundResource(0);
        overlay_image.setImageBitmap(b);
        // Touch gestures on the frame layer go through MultiTouchListener with rotation turned
        // off; the adapter click handlers later put scale, rotation and position back to their
        // defaults.
        frame_image.setOnTouchListener(new MultiTouchListener().enableRotation(false));


        TextView logo = findViewById(R.id.headertext);
        logo.setTypeface(Typeface.createFromAsset(getAssets(), "CoralinesCat.ttf"));
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Reads the display size in pixels; the 100dp taken off the height is converted to pixels by
     * ImageUtils.dpToPx for this context.
     */
    private void initHeightWidth() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        this.centerRelWidth = metric.widthPixels;
        this.centerRelHeight = metric.heightPixels - ImageUtils.dpToPx(this, 100);
    }

    /**
     * Binds every view field used later; all other methods assume these lookups have run.
     */
    private void initUI() {
        logo_ll = findViewById(R.id.logo_ll);
        this.main_rel = findViewById(R.id.main_rel);
        this.res_container_layout = findViewById(R.id.res_container_layout);
        this.effect_container = findViewById(R.id.effect_container);
        this.threed_container = findViewById(R.id.threed_container);
        this.color_container = findViewById(R.id.color_container);
        this.shape_container = findViewById(R.id.shape_container);

        this.bg_image = findViewById(R.id.bg_image);
        this.frame_image = findViewById(R.id.frame_image);
        this.overlay_image = findViewById(R.id.overlay_image);

        this.txt_effect = findViewById(R.id.txt_effect);
        this.btn_effect = findViewById(R.id.btn_effect);
        this.btn_threed = findViewById(R.id.btn_threed);
        this.btn_color = findViewById(R.id.btn_color);
        this.btn_shape = findViewById(R.id.btn_shape);

        // Color swatch row: a tap passes the swatch's color to updateColor with mode 1, the only
        // mode updateColor acts on.
        final HorizontalListView hlv1 = findViewById(R.id.color_listview1);
        final ColorListAdapter colorListAdapter1 = new ColorListAdapter(this, pallete);
        hlv1.setAdapter(colorListAdapter1);
        hlv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                updateColor(((Integer) colorListAdapter1.getItem(position)).intValue(), 1);
            }
        });
        // The picker opens preset to tColor, so it shows the last applied tint; cancelling leaves
        // the tint unchanged.
        findViewById(R.id.color_picker1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new AmbilWarnaDialog(PixelEffect.this, PixelEffect.this.tColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {

                    public void onCancel(AmbilWarnaDialog ambilWarnaDialog) {
                    }

                    public void onOk(AmbilWarnaDialog ambilWarnaDialog, int color) {
                        updateColor(color, 1);
                    }
                }).show();
            }
        });
    }

    /**
     * Only mode 1 does anything; any other mode is ignored.
     */
    private void updateColor(int color, int mode) {
        Log.i("aaaa", "" + color);
        Log.i("aaaa", "" + mode);
        if (mode == 1) {
            this.tColor = color;
            // Integer.toHexString of an opaque ARGB color yields eight digits, e.g. 0xFF4149B6 →
            // "ff4149b6", which parseColor turns back into the same color.
            hex = Integer.toHexString(color);
            // SRC_ATOP paints the color only over the frame bitmap's non-transparent pixels,
            // keeping their alpha. The filter stays on the view, so a frame picked later is drawn
            // with the same tint.
            frame_image.setColorFilter(Color.parseColor("#" + hex), PorterDuff.Mode.SRC_ATOP);
            frame_image.getBackground();
        }

    }

    /**
     * Current tint, starting at the second palette color; updated by updateColor and read when the
     * picker opens.
     */
    private int tColor = Color.parseColor("#4149b6");


    /**
     * Builds the three resource lists in the same way: fixed size, a horizontal layout manager
     * each, a RecyclerResAdapter over one drawable array, then the click listener.
     */
    private void initRecyclerView() {
        this.effect_recyclerview = findViewById(R.id.effect_recyclerview);
        this.effect_recyclerview.setHasFixedSize(true);
        // Each RecyclerView gets its own layout manager from getLayoutParam.
        this.effect_recyclerview.setLayoutManager(this.getLayoutParam());
        this.effect_adapter = new RecyclerResAdapter(this, this.effectArr);
        this.effect_recyclerview.setAdapter(this.effect_adapter);
        this.set_effect_adapter();

        RecyclerView three_d_recyclerview = findViewById(R.id.threed_recyclerview);
        three_d_recyclerview.setHasFixedSize(true);
        three_d_recyclerview.setLayoutManager(this.getLayoutParam());
        this.three_d_adapter = new RecyclerResAdapter(this, this.threedArr);
        three_d_recyclerview.setAdapter(this.three_d_adapter);
        this.setthree_d_adapter();

        RecyclerView shapes_recyclerview = findViewById(R.id.shapes_recyclerview);
        shapes_recyclerview.setHasFixedSize(true);
        shapes_recyclerview.setLayoutManager(this.getLayoutParam());
        this.shape_adapter = new RecyclerResAdapter(this, this.shapeArr);
        shapes_recyclerview.setAdapter(this.shape_adapter);
        this.set_shape_adapter();
    }

    /**
     * A picked 3D background replaces the frame bitmap at the target size.
     */
    private void setthree_d_adapter() {
        this.three_d_adapter.setListner(new RecyclerResAdapter.OnItemClickListener() {

            @Override
            public void onImageClick(int pos, int resID) {
                Bitmap b = BitmapFactory.decodeResource(PixelEffect.this.getResources(), resID);
                b = Constants.resizeBitmap(b, centerRelWidth, centerRelHeight);
                // Clears any background drawable so only the new bitmap shows on the frame layer.
                frame_image.setBackgroundResource(0);
                frame_image.setImageBitmap(b);
                // Resets scale, rotation and position so the new frame does not inherit the
                // previous frame's touch transform.
                frame_image.setScaleX(1.0f);
                frame_image.setScaleY(1.0f);
                frame_image.setRotation(0);
                frame_image.setX(0);
                frame_image.setY(0);
            }
        });
    }

    /**
     * Same handling as the 3D list: the picked shape replaces the frame bitmap and the frame's
     * transform is reset.
     */
    private void set_shape_adapter() {
        this.shape_adapter.setListner(new RecyclerResAdapter.OnItemClickListener() {


            @Override
            public void onImageClick(int pos, int resID) {
                Bitmap b = BitmapFactory.decodeResource(PixelEffect.this.getResources(), resID);
                b = Constants.resizeBitmap(b, centerRelWidth, centerRelHeight);
                frame_image.setBackgroundResource(0);
                frame_image.setImageBitmap(b);
                frame_image.setScaleX(1.0f);
                frame_image.setScaleY(1.0f);
                frame_image.setRotation(0);
                frame_image.setX(0);
                frame_image.setY(0);
            }
        });
    }

    private void set_effect_adapter() {
        this.effect_adapter.setListner(new RecyclerResAdapter.OnItemClickListener() {


            @Override
            public void onImageClick(int pos, int resID) {


                // Unlike the shape and 3D handlers this one does not clear the frame's background;
                // it decodes, resizes and sets the bitmap, then resets the transform.
                Bitmap b = BitmapFactory.decodeResource(PixelEffect.this.getResources(), resID);
                frame_image.setImageBitmap(Constants.resizeBitmap(b, centerRelWidth, centerRelHeight));
                frame_image.setScaleX(1.0f);
                frame_image.setScaleY(1.0f);
                frame_image.setRotation(0);
                frame_image.setX(0);
                frame_image.setY(0);
            }
        });
    }

    /**
     * Returns a new horizontal LinearLayoutManager for each call.
     */
    private LinearLayoutManager getLayoutParam() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        return linearLayoutManager;
    }

    /**
     * Dispatches clicks by view id; back closes the screen at once. Each tab pair (button and
     * label) toggles its panel: a hidden panel is shown alone with its button highlighted, a
     * visible one is closed through unselectAll.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
            return;
        }
        switch (id) {
            case R.id.btn_done:
                // The capture is kept in the static bitmap field; the intent carries only the
                // isPixelEffect flag, and saveBitmap reads the same field. If capturing fails the
                // field is null.
                bitmap = PixelEffect.this.viewToBitmap(main_rel);

                Intent intent = new Intent(PixelEffect.this, EditPhotoActivity.class);
                intent.putExtra("isPixelEffect", true);
                startActivity(intent);
                return;
            case R.id.btn_color:
            case R.id.txt_color:
                // The outer container is shown first so the chosen panel inside it can appear.
                res_container_layout.setVisibility(View.VISIBLE);
                // The highlight is set on each button's grandparent, which must be a
                // RelativeLayout or the cast throws; 0 clears the color, the other value marks the
                // open tab.
                if (color_container.getVisibility() != View.VISIBLE) {
                    effect_container.setVisibility(View.GONE);
                    color_container.setVisibility(View.VISIBLE);
                    effect_container.setVisibility(View.GONE);
                    threed_container.setVisibility(View.GONE);
                    shape_container.setVisibility(View.GONE);
                    ((RelativeLayout) this.btn_shape.getParent().getParent()).setBackgroundColor(0);
                    ((RelativeLayout) this.btn_color.getParent().getParent()).setBackgroundColor(Color.parseColor("#64000000"));
                    ((RelativeLayout) this.btn_threed.getParent().getParent()).setBackgroundColor(0);
                    ((RelativeLayout) this.btn_effect.getParent().getParent()).setBackgroundColor(0);
                    return;
                }
                // Tapping the open tab again closes all inner panels; res_container_layout itself
                // stays visible.
                unselectAll();
                return;
            case R.id.btn_effect:
            case R.id.txt_effect:
                this.res_container_layout.setVisibility(View.VISIBLE);
                if (this.effect_container.getVisibility() != View.VISIBLE) {
                    effect_container.setVisibility(View.GONE);
                    effect_container.setVisibility(View.VISIBLE);
                    threed_container.setVisibility(View.GONE);
                    color_container.setVisibility(View.GONE);
                    shape_container.setVisibility(View.GONE);
                    ((RelativeLayout) this.btn_shape.getParent().getParent()).setBackgroundColor(0);
                    ((RelativeLayout) this.btn_color.getParent().getParent()).setBackgroundColor(0);
                    ((RelativeLayout) this.btn_threed.getParent().getParent()).setBackgroundColor(0);
                    ((RelativeLayout) this.btn_effect.getParent().getParent()).setBackgroundColor(Color.parseColor("#64000000"));
                } else {
                    unselectAll();
                }
                return;


            case R.id.btn_shape:
            case R.id.txt_shape:
                this.res_container_layout.setVisibility(View.VISIBLE);
                if (this.shape_container.getVisibility() != View.VISIBLE) {
                    effect_container.setVisibility(View.GONE);
                    color_container.setVisibility(View.GONE);
                    effect_container.setVisibility(View.GONE);
                    threed_container.setVisibility(View.GONE);
                    shape_container.setVisibility(View.VISIBLE);
                    ((RelativeLayout) this.btn_shape.getParent().getParent()).setBackgroundColor(Color.parseColor("#64000000"));
                    ((RelativeLayout) this.btn_color.getParent().getParent()).setBackgroundColor(0);
                    ((RelativeLayout) this.btn_threed.getParent().getParent()).setBackgroundColor(0);
                    ((RelativeLayout) this.btn_effect.getParent().getParent()).setBackgroundColor(0);
                } else {
                    unselectAll();
                }
                return;
            case R.id.btn_threed:
            case R.id.txt_threed:
                res_container_layout.setVisibility(View.VISIBLE);
                if (this.threed_container.getVisibility() != View.VISIBLE) {
                    effect_container.setVisibility(View.GONE);
                    this.threed_container.setVisibility(View.VISIBLE);
                    effect_container.setVisibility(View.GONE);
                    color_container.setVisibility(View.GONE);
                    shape_container.setVisibility(View.GONE);
                    ((RelativeLayout) this.btn_shape.getParent().getParent()).setBackgroundColor(0);
                    ((RelativeLayout) this.btn_color.getParent().getParent()).setBackgroundColor(0);
                    ((RelativeLayout) this.btn_threed.getParent().getParent()).setBackgroundColor(Color.parseColor("#64000000"));
                    ((RelativeLayout) this.btn_effect.getParent().getParent()).setBackgroundColor(0);
                    return;
                }

                unselectAll();
                return;
            default:
                return;
        }
    }

    /**
     * Hides all four panels and clears all four tab highlights, using the same grandparent lookup
     * as onClick.
     */
    private void unselectAll() {
        this.effect_container.setVisibility(View.GONE);
        this.threed_container.setVisibility(View.GONE);
        this.shape_container.setVisibility(View.GONE);
        this.color_container.setVisibility(View.GONE);
        ((RelativeLayout) this.btn_shape.getParent().getParent()).setBackgroundColor(0);
        ((RelativeLayout) this.btn_color.getParent().getParent()).setBackgroundColor(0);
        ((RelativeLayout) this.btn_threed.getParent().getParent()).setBackgroundColor(0);
        ((RelativeLayout) this.btn_effect.getParent().getParent()).setBackgroundColor(0);
    }

    /**
     * Draws the layout and its children onto a new ARGB_8888 canvas the size of the view. If the
     * view has not been laid out its width or height is 0 and createBitmap throws; that and
     * running out of memory both return null.
     */
    private Bitmap viewToBitmap(RelativeLayout rel) {
        try {
            Bitmap image = Bitmap.createBitmap(rel.getWidth(), rel.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            rel.draw(canvas);
            return image;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
            return null;
        }
    }

    private static final int NONE = 0;
    /**
     * Full path of the last saved file; written on the worker thread and read by the dismiss
     * listener for the toast and the share intent.
     */
    private String filename;
    /**
     * Shared hand-off for the composed image: set by onClick on done, written out and then
     * recycled and nulled by saveBitmap.
     */
    public static Bitmap bitmap = null;

    /**
     * Saves the static bitmap as PNG when bPNGFormat is true, otherwise as JPEG, while a
     * non-cancelable progress dialog is shown.
     */
    private void saveBitmap(final boolean bPNGFormat) {
        final ProgressDialog myProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.save_image_), true);
        myProgressDialog.setCancelable(false);
        // The file work runs on a separate thread; the dialog dismissal at its end fires the
        // listener registered below.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Target folder under the public DCIM directory, created on first use; if it
                    // cannot be created, an error toast is shown instead.
                    File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Glixel Photo Effects");
                    if (path.exists() || path.mkdirs()) {
                        // The name uses the current time in milliseconds, e.g. Photo_<millis>.png,
                        // so successive saves get distinct files.
                        String filename = "Photo_" + System.currentTimeMillis();
                        if (bPNGFormat) {
                            filename += ".png";
                        } else {
                            filename += ".jpg";
                        }
                        PixelEffect.this.filename = path.getPath() + File.separator + filename;
                        File file = new File(PixelEffect.this.filename);
                        try {
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            FileOutputStream fout = new FileOutputStream(file);
                            if (bPNGFormat) {
                                // Quality 100 affects only the JPEG branch; PNG compression is
                                // lossless and ignores this value.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                            } else {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                            }
                            fout.flush();
                            fout.close();

                            // After writing, the bitmap is recycled and the field set to null, so
                            // it can only be written once per capture.
                            bitmap.recycle();
                            bitmap = null;
                            // Asks the media scanner to index the new file so it shows up in
                            // gallery apps.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Waits one second after saving before dismissing the dialog; any
                        // exception in the save is printed and the dialog is still dismissed.
                        Thread.sleep(1000);
                        myProgressDialog.dismiss();

                    } else {
                        Log.d("", "Can't create directory to save image.");
                        Toast.makeText(PixelEffect.this.getApplicationContext(), PixelEffect.this.getResources().getString(R.string.create_dir_err), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {

                }

            }
        }).start();
        // Runs on dismissal: reports the saved path and opens ShareImageActivity with that path as
        // the uri extra and fromEditor set to true.
        myProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                Toast.makeText(PixelEffect.this.getApplicationContext(), PixelEffect.this.getString(R.string.saved) + " " + PixelEffect.this.filename, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(PixelEffect.this, ShareImageActivity.class);
                intent.putExtra("uri", PixelEffect.this.filename);
                intent.putExtra("fromEditor", true);
                PixelEffect.this.startActivity(intent);
            }
        });
    }
}
