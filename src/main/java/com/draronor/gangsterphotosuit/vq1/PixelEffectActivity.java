/*
 * An Android screen that loads the photo at MainActivity.pixelImageUri and, for each touch stroke,
 * cuts eight shape-masked tiles out of it around the press point and scatters them around the
 * release point. Marker shapes for the cut cells go into mBitmap, shown and tinted in
 * overlay_img0. The pasted tiles go into oBitmap, shown in overlay_img1. Each stroke is stored in
 * touchInfoList, and curIndx marks the last applied one. Undo, redo and any shape or size change
 * move or keep curIndx and then run SetShapeLongOperation, which rebuilds both layers from blank
 * by replaying strokes 0 to curIndx. Done captures the whole stack into the static bitmap for the
 * next screen.
 */
package com.draronor.gangsterphotosuit.vq1;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;

public class PixelEffectActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener{
	/**
	 * Slots 0 to 7 hold the pieces cut by the latest cutPieces or cutPiecesForReplay call. Each new
	 * cut overwrites them.
	 */
	private Bitmap bitArr[] = new Bitmap[10];
	/**
	 * The decoded photo. Every layer bitmap is created at its width, height and config, and
	 * cropPixelBit clamps against its size.
	 */
	private Bitmap orgBit;
	/**
	 * mBitmap holds the marker shapes at the cut cells and backs overlay_img0. oBitmap holds the
	 * pasted tiles and backs overlay_img1. Both are replaced with blank photo-sized bitmaps at the
	 * start of each replay.
	 */
	private Bitmap mBitmap,oBitmap;
	private ImageView main_img,overlay_img0,overlay_img1;
	private ImageButton undo_btn,redo_btn;
	private TextView txt_undo,txt_redo;
	private LinearLayout logo_ll;
	private RelativeLayout main_rel;
	/**
	 * Touch positions in overlay_img0's coordinates. Only the press point is used for cutting and
	 * only the release point for pasting.
	 */
	private float initX,initY,lastX,lastY;
	private Canvas mCanvas;
	/**
	 * Tile edge in pixels, and the diff argument of every cut and paste. The seek bar sets it to
	 * 20 plus its progress. Replay passes the current value to every stored stroke, so moving the
	 * bar resizes all strokes at once.
	 */
	int bs = 30;
	/**
	 * Tint applied to overlay_img0. It is also the starting color of the custom color picker.
	 */
	int curFilterColor = Color.WHITE;
	/**
	 * Drawable resource of the marker shape. It is decoded again on every cut, so changing it and
	 * replaying redraws every stroke with the new shape.
	 */
	int curId = R.drawable.sh1;
	private SeekBar seekBar;
	private HorizontalScrollView shape_lay,color_lay;
	private String filename;
	/**
	 * One stroke: press point (iX, iY), release point (lX, lY) and the tile size at the time of
	 * the press.
	 */
	class TouchInfo
	{
		private float iX;
		private float iY;
		private float lX;
		private float lY;
		/**
		 * The default of 50 is always overwritten: onTouch sets size to bs when the stroke is
		 * created.
		 */
		private int size = 50;		
		
		public float getiX() {
			return iX;
		}
		
		public void setiX(float iX) {
			this.iX = iX;
		}
		
		public float getiY() {
			return iY;
		}
		
		public void setiY(float iY) {
			this.iY = iY;
		}
		
		public float getlX() {
			return lX;
		}
		
		public void setlX(float lX) {
			this.lX = lX;
		}
		
		public float getlY() {
			return lY;
		}
		
		public void setlY(float lY) {
			this.lY = lY;
		}
		
		public int getSize() {
			return size;
		}
		
		public void setSize(int size) {
			this.size = size;
		}
	}
	/**
	 * The stroke being built between ACTION_DOWN and ACTION_UP.
	 */
	private TouchInfo touchInfo=null;
	/**
	 * Stroke history. Entries 0 to curIndx are applied, and any entries after curIndx are the redo
	 * tail.
	 */
	private ArrayList<TouchInfo> touchInfoList = new ArrayList<>();

	/**
	 * Index of the last applied stroke. A value of -1 means none are applied, so the undo counter
	 * shows curIndx+1 and the redo counter shows size-(curIndx+1).
	 */
	private int curIndx = -1;
	/**
	 * Static hand-off of the composed image. It is filled by the done button and read by
	 * saveBitmap, which recycles it and sets it back to null after writing.
	 */
	public static Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pixel_effect2);
		initUI();		
		// Decodes the photo into orgBit before anything that reads its size.
		uriToBitmap(MainActivity.pixelImageUri);
		// A photo that cannot be opened or decoded leaves orgBit null, so the editor closes.
		if (orgBit == null) {
			finish();
			return;
		}
		// The base view shows the photo straight from the URI. The overlays stay empty until the
		// first stroke or replay.
		main_img.setImageURI(MainActivity.pixelImageUri);
		// Sizes the container to the photo's pixel width and height, the same size as every layer
		// bitmap drawn into it.
		main_rel.setLayoutParams(new RelativeLayout.LayoutParams(orgBit.getWidth(),orgBit.getHeight()));
		// Only the top overlay takes touches. Replay disables it so no stroke is added while the
		// layers are rebuilt.
		overlay_img0.setOnTouchListener(this);
		// Applies the starting tint, white, to the marker layer.
		overlay_img0.setColorFilter(curFilterColor);	
		TextView heading=findViewById(R.id.headertext);
		Typeface typeFace=Typeface.createFromAsset(getAssets(),"CoralinesCat.ttf");
		heading.setTypeface(typeFace);
		// The spinner must be found here, because onPreExecute and onPostExecute of the replay
		// task show and hide it.
		progress_bar=findViewById(R.id.progress_bar);
    }
	ProgressBar progress_bar;
	/**
	 * Decodes the URI through a read-only file descriptor into orgBit. An IOException is printed
	 * and leaves orgBit as it was, which after onCreate's call is null.
	 */
	private void uriToBitmap(Uri selectedFileUri) {

        try {
            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedFileUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // decodeFileDescriptor returns null for data it cannot decode, which onCreate then
            // treats like a failed open.
            orgBit = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	/**
	 * Binds the views used later and wires the seek bar, which is the only listener set here.
	 */
	private void initUI() {
		main_img = findViewById(R.id.main_img);
		overlay_img0 = findViewById(R.id.overlay_img0);
		overlay_img1 = findViewById(R.id.overlay_img1);
		undo_btn = findViewById(R.id.btn_undo);
		redo_btn = findViewById(R.id.btn_redo);
		txt_undo = findViewById(R.id.txt_undo);
		txt_redo = findViewById(R.id.txt_redo);
		logo_ll = findViewById(R.id.logo_ll);
		shape_lay = findViewById(R.id.shape_lay);
		color_lay = findViewById(R.id.color_lay);
		main_rel = findViewById(R.id.main_rel);		
		seekBar = findViewById(R.id.seekbar);
		// While the thumb moves, only bs changes. One replay runs when the finger lets go, so a
		// drag costs a single rebuild and not one per progress step.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				new SetShapeLongOperation().execute("");
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 gives 20 px tiles and progress 30 gives 50 px.
				bs = 20+progress;
			}
		});
	}
	
	/**
	 * Routes every button by view id. Undo and redo change curIndx and replay. Color buttons only
	 * retint. Shape buttons change curId and replay.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:			
			finish();
			break;
			
		case R.id.btn_done:
			// viewToBitmap returns null if the layout cannot be drawn, and EditPhotoActivity is
			// started even then.
			bitmap = viewToBitmap(main_rel);
			Intent st = new Intent(PixelEffectActivity.this, EditPhotoActivity.class);
			startActivity(st);	
			break;
			
		case R.id.btn_undo:
		case R.id.txt_undo:

			Log.i("testings", "Undo "+curIndx+" Size "+touchInfoList.size());
			// Nothing is applied, so there is nothing to undo. The counter is forced to 0 and no
			// replay runs.
			if(curIndx<0)
			{					
				txt_undo.setText(String.valueOf(0));
				break;
			}
			
			// The step back must come before the replay, because doInBackground replays strokes 0
			// to curIndx. For example, 3 strokes with curIndx 2 become curIndx 1, which shows undo
			// 2 and redo 1.
			curIndx--;
			new SetShapeLongOperation().execute("");
			txt_undo.setText(String.valueOf(curIndx+1));
			txt_redo.setText(String.valueOf(touchInfoList.size()-(curIndx+1)));
			
			undo_btn.setBackgroundResource(R.drawable.ic_undo);
			redo_btn.setBackgroundResource(R.drawable.ic_redo);
			
			// Grays the undo icon once the last applied stroke has been undone.
			if(curIndx<0)
			{
				undo_btn.setBackgroundResource(R.drawable.ic_undo_1);	
			}
							
			break;
			
		case R.id.btn_redo:
		case R.id.txt_redo:

			Log.i("testings", "Redo "+curIndx+" Size "+touchInfoList.size());
			// No redo tail remains. For example, with 3 strokes and curIndx 2, 2+1>=3, so the redo
			// icon is grayed and nothing changes.
			if(curIndx+1>=touchInfoList.size())
			{				
				txt_redo.setText(String.valueOf(0));
				redo_btn.setBackgroundResource(R.drawable.ic_redo_1);	
				break;				
			}			
			// Moves forward one stroke, which stays in touchInfoList until a new stroke clears the
			// tail.
			curIndx++;		
			new SetShapeLongOperation().execute("");
			txt_undo.setText(String.valueOf(curIndx+1));
			txt_redo.setText(String.valueOf(touchInfoList.size()-(curIndx+1)));
			
			undo_btn.setBackgroundResource(R.drawable.ic_undo);
			redo_btn.setBackgroundResource(R.drawable.ic_redo);
			
			// After this redo the tail is empty, so the redo icon is grayed right away.
			if(curIndx+1>=touchInfoList.size())
			{
				redo_btn.setBackgroundResource(R.drawable.ic_redo_1);				
			}			
			break;

		// Shows one picker strip, hides the other and highlights the active tab's background.
		case R.id.shapes:
			shape_lay.setVisibility(View.VISIBLE);
			color_lay.setVisibility(View.GONE);
			findViewById(R.id.shape_rel).setBackgroundColor(Color.parseColor("#64000000"));
			findViewById(R.id.color_rel).setBackgroundColor(Color.TRANSPARENT);
			break;
			
		case R.id.color:
			shape_lay.setVisibility(View.GONE);
			color_lay.setVisibility(View.VISIBLE);
			findViewById(R.id.shape_rel).setBackgroundColor(Color.TRANSPARENT);
			findViewById(R.id.color_rel).setBackgroundColor(Color.parseColor("#64000000"));
			break;
			
		// Color buttons only change the view tint. ImageView.setColorFilter(int) uses SRC_ATOP, so
		// the marker pixels in mBitmap are recolored on display without a replay, and the pasted
		// tiles in overlay_img1 keep their photo colors.
		case R.id.cl1:
			curFilterColor = Color.parseColor("#ffffff");
			overlay_img0.setColorFilter(curFilterColor);
			break;
			
		case R.id.cl2:
			curFilterColor = Color.parseColor("#4182b6");
			overlay_img0.setColorFilter(curFilterColor);
			break;
			
		case R.id.cl3:
			curFilterColor = Color.parseColor("#4149b6");
			overlay_img0.setColorFilter(curFilterColor);
			break;
			
		case R.id.cl4:
			curFilterColor = Color.parseColor("#7641b6");
			overlay_img0.setColorFilter(curFilterColor);
			break;
			
		case R.id.cl5:
			curFilterColor = Color.parseColor("#b741a7");
			overlay_img0.setColorFilter(curFilterColor);
			break;
			
		case R.id.cl6:
			curFilterColor = Color.parseColor("#c54657");
			overlay_img0.setColorFilter(curFilterColor);
			break;
			
		case R.id.cl7:
			curFilterColor = Color.parseColor("#d1694a");
			overlay_img0.setColorFilter(curFilterColor);
			break;
			
		case R.id.cl8:
			curFilterColor = Color.parseColor("#24352a");
			overlay_img0.setColorFilter(curFilterColor);
			break;
			
		case R.id.cl9:
			curFilterColor = Color.parseColor("#b8c847");
			overlay_img0.setColorFilter(curFilterColor);
			break;
			
		case R.id.cl10:
			curFilterColor = Color.parseColor("#67bb43");
			overlay_img0.setColorFilter(curFilterColor);
			break;
			
		case R.id.cl11:
			curFilterColor = Color.parseColor("#41b691");
			overlay_img0.setColorFilter(curFilterColor);
			break;
			
		case R.id.cl12:
			curFilterColor = Color.parseColor("#293b2f");
			overlay_img0.setColorFilter(curFilterColor);
			break;
			
		case R.id.cl13:
			curFilterColor = Color.parseColor("#1c0101");
			overlay_img0.setColorFilter(curFilterColor);
			break;
			
		case R.id.cl14:
			curFilterColor = Color.parseColor("#420a09");
			overlay_img0.setColorFilter(curFilterColor);
			break;
			
		case R.id.cl15:
			curFilterColor = Color.parseColor("#b4794b");
			overlay_img0.setColorFilter(curFilterColor);
			break;			
		case R.id.colo:
			// The picker opens on the current tint. Only onOk changes it, and cancel leaves
			// curFilterColor as it was.
			AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, curFilterColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			        @Override
			        public void onOk(AmbilWarnaDialog dialog, int color) {
			           curFilterColor = color;
			           overlay_img0.setColorFilter(curFilterColor);
			        }
			                
			        @Override
			        public void onCancel(AmbilWarnaDialog dialog) {

			       }
			});
			dialog.show();
			break;
			
		// Shape buttons set curId before the replay, so every applied stroke is redrawn with the
		// chosen marker.
		case R.id.sh1:
			curId = R.drawable.sh1;
			new SetShapeLongOperation().execute("");
			break;
			
		case R.id.sh2:
			curId = R.drawable.sh2;
			new SetShapeLongOperation().execute("");
			break;
			
		case R.id.sh3:
			curId = R.drawable.sh3;
			new SetShapeLongOperation().execute("");
			break;
			
		case R.id.sh4:
			curId = R.drawable.sh4;
			new SetShapeLongOperation().execute("");
			break;
			
		case R.id.sh5:
			curId = R.drawable.sh5;
			new SetShapeLongOperation().execute("");
			break;
			
		case R.id.sh6:
			curId = R.drawable.sh6;
			new SetShapeLongOperation().execute("");
			break;
			
		case R.id.sh7:
			curId = R.drawable.sh7;
			new SetShapeLongOperation().execute("");
			break;
			
		case R.id.sh8:
			curId = R.drawable.sh8;
			new SetShapeLongOperation().execute("");
			break;
			
		case R.id.sh9:
			curId = R.drawable.sh9;
			new SetShapeLongOperation().execute("");
			break;
			
		case R.id.sh10:
			curId = R.drawable.sh10;
			new SetShapeLongOperation().execute("");
			break;
			
		case R.id.sh11:
			curId = R.drawable.sh11;
			new SetShapeLongOperation().execute("");
			break;
			
		case R.id.sh12:
			curId = R.drawable.sh12;
			new SetShapeLongOperation().execute("");
			break;
			
		case R.id.sh13:
			curId = R.drawable.sh13;
			new SetShapeLongOperation().execute("");
			break;
			
		case R.id.sh14:
			curId = R.drawable.sh14;
			new SetShapeLongOperation().execute("");
			break;
			
		case R.id.sh15:
			curId = R.drawable.sh15;
			new SetShapeLongOperation().execute("");
			break;
			
		case R.id.sh16:
			curId = R.drawable.sh16;
			new SetShapeLongOperation().execute("");
			break;
			
		case R.id.sh17:
			curId = R.drawable.sh17;
			new SetShapeLongOperation().execute("");
			break;
			
		case R.id.sh18:
			curId = R.drawable.sh18;
			new SetShapeLongOperation().execute("");
			break;
			
		case R.id.sh19:
			curId = R.drawable.sh19;
			new SetShapeLongOperation().execute("");
			break;
			
		case R.id.sh20:
			curId = R.drawable.sh20;
			new SetShapeLongOperation().execute("");
			break;
		}	
	}
	
	/**
	 * Renders the layout's current view tree, the base photo and both overlays, into a new
	 * ARGB_8888 bitmap of the same size.
	 */
	private Bitmap viewToBitmap(RelativeLayout relativeLayout) {		
		try {
			// A layout not yet measured has width or height 0, and createBitmap then throws. The
			// catch below turns that into a null result.
			Bitmap bmp = Bitmap.createBitmap(relativeLayout.getWidth(),
					relativeLayout.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			relativeLayout.draw(c);
			return bmp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Writes the static bitmap as PNG or JPEG on a worker thread while a modal, non-cancelable
	 * dialog stays up. When the dialog is dismissed, it reports the path and opens the share
	 * screen.
	 */
	private void  saveBitmap(final boolean PNG){
		final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.save_image_), true);
        ringProgressDialog.setCancelable(false);
        new Thread(new Runnable() {
                public void run() {
                        try {
                        	// The target is a subfolder of the public DCIM directory, and it is
                        	// created when it is missing.
                        	File practice = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"/Glitter Pixel Effects");  
                        	if (!practice.exists() && !practice.mkdirs()) {
         					       Log.d("", "Can't create directory to save image.");
         					       Toast.makeText(getApplicationContext(), getResources().getString(R.string.create_dir_err), Toast.LENGTH_LONG).show();
         					}else
         					{
         					    	// The current millisecond time names the file, so two saves in
         					    	// different milliseconds never share a name.
         					    	final String timestamp = String.valueOf(System.currentTimeMillis());
         					    	String filout = "";
         							if(PNG)
         								filout = "Photo_"+timestamp+".png";
         							else
         								filout = "Photo_"+timestamp+".jpg";
         							
         						    // filename is a field so that the dismiss listener, which runs
         						    // later on the UI thread, can read the path written here.
         						    filename = practice.getPath()+ File.separator + filout;
         						    File file = new File(filename);		
         						    try {
         						    	if (!file.exists())
         								file.createNewFile();
         							FileOutputStream ostream = new FileOutputStream(file);   
         							if(PNG)
         								bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
         							else
         								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
         							
         							
         								ostream.flush();
         							ostream.close();
         							// The bitmap is freed as soon as it is written, so a later
         							// save needs a new capture from the done button.
         							bitmap.recycle();
                                                                bitmap = null;
         							// The media scan broadcast lets gallery apps index the new
         							// file.
         							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));   
         							
         						    } catch (Exception e) {
         							e.printStackTrace();
         						    }
         						    // The dialog stays up at least one second before it is
         						    // dismissed, and dismissing it fires the listener below.
         						    Thread.sleep(1000);
         				            ringProgressDialog.dismiss();
         					}                                             
                        } catch (Exception e) {}
                }
        }).start();
        // Opens ShareImageActivity with the saved path in the "uri" extra after the worker
        // dismisses the dialog.
        ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
               
                @Override
                public void onDismiss(DialogInterface dialog) {
                        Toast.makeText(getApplicationContext(), getString(R.string.saved)+" "+filename, Toast.LENGTH_SHORT).show();
                        Intent p = new Intent(PixelEffectActivity.this, ShareImageActivity.class);
            		p.putExtra("uri", filename);
            		startActivity(p);
                }
        });
	}
	/**
	 * ACTION_DOWN cuts pieces at the press point and ACTION_MOVE only tracks the position. A
	 * stroke is stored and pasted when the finger lifts (ACTION_UP). Any other action is ignored.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

        // Returning true below makes this view the receiver of the MOVE and UP events that follow
        // a DOWN, so the stroke always ends here.
        switch (event.getAction())
        {

        case MotionEvent.ACTION_MOVE:

                // Moving only records the position. Nothing is drawn until release.
                lastX = event.getX();
                lastY = event.getY();
  
                break;

        case MotionEvent.ACTION_DOWN:

                initX = event.getX();
                initY = event.getY();
                
        		// The stroke keeps the bs in effect at the press. Replay still uses the bs in
        		// effect when it runs.
        		touchInfo = new TouchInfo();
        		touchInfo.setiX(initX);
        		touchInfo.setiY(initY);
        		touchInfo.setSize(bs);        		      		
                		
                // The cut happens at once, so the marker shapes show under the finger and bitArr
                // is ready for the paste on release.
                cutPieces(bs,initX, initY);
                
                break;

        case MotionEvent.ACTION_UP:

                lastX = event.getX();
                lastY = event.getY();
                // Completes the stroke with its release point before it is stored.
                touchInfo.setlX(lastX);
                touchInfo.setlY(lastY);
                
                // A new stroke discards the redo tail first. For example, with 5 strokes and
                // curIndx 2, entries 3 and 4 are removed, the new stroke lands at index 3, and
                // curIndx becomes 3.
                clearNextChanges();
                touchInfoList.add(touchInfo);
                
                // Pastes the tiles from the cut at ACTION_DOWN, which are still in bitArr.
                pastePieces(bs,lastX, lastY);          	
 
                // The new stroke is now the last applied one, so redo is empty and its icon is
                // grayed.
                curIndx++;
                
    			txt_undo.setText(String.valueOf(curIndx+1));
    			txt_redo.setText(String.valueOf(0));
    			
    			undo_btn.setBackgroundResource(R.drawable.ic_undo);
    			redo_btn.setBackgroundResource(R.drawable.ic_redo_1);
                break;

 

        }
		return true;
	}
	
	/**
	 * Replays strokes 0 to curIndx on the calling thread onto fresh blank layers, the same work
	 * the replay task splits across threads.
	 */
	private void reDrawPixels()
	{
		// Both layers start blank at the photo's size and config, so strokes beyond curIndx
		// disappear.
		oBitmap = Bitmap.createBitmap(orgBit.getWidth(),orgBit.getHeight(), orgBit.getConfig());
		mBitmap = Bitmap.createBitmap(orgBit.getWidth(),orgBit.getHeight(), orgBit.getConfig());
		
		overlay_img1.setImageBitmap(oBitmap);
		overlay_img0.setImageBitmap(mBitmap);
		
		for(int i=0;i<=curIndx;i++)
		{
			TouchInfo tinfo = touchInfoList.get(i);
			cutPieces(bs, tinfo.getiX(), tinfo.getiY());
			pastePieces(bs, tinfo.getlX(), tinfo.getlY());
		}
	}
	
	// Drops the redo history after the current index
	private void clearNextChanges() {
		int size = touchInfoList.size();
		
		Log.i("testings", "ClearNextChange Curindx "+curIndx+" Size "+size);
		int indx=curIndx+1;
		// The condition reads the size again after each removal, and removing at indx shifts later
		// entries down onto it. Removing the same index repeatedly therefore clears the tail. For
		// example, size 5 and curIndx 2 remove index 3 twice, which leaves 3 entries.
		for(;indx<size;size=touchInfoList.size())
		{
			Log.i("testings", " indx "+indx);
			touchInfoList.remove(indx);
		}
	}
	
	/**
	 * Pastes the pieces from the last cutPieces call around the release point on oBitmap. It
	 * must follow the cutPieces call for the same stroke, because bitArr holds only the most
	 * recent cut.
	 */
	private void pastePieces(int diff,float toX, float toY)
	{
		// Spacing and enlargement steps are 10, 20 and 40 percent of diff, truncated to whole
		// pixels. With diff 30 they are 3, 6 and 12.
		int gap = (int) (diff*0.1);
		int gap1 = (int) (diff*0.2);
		int gap2 = (int) (diff*0.4);
		
		// x and y sit 2*diff up and left of the release point. Each tile is placed relative to
		// them or to the release point.
		float x = toX-2*diff;
		float y = toY-2*diff;
			
		// oBitmap is created lazily, so a paste before any replay still has a photo-sized layer to
		// draw on.
		if(oBitmap==null)
			oBitmap = Bitmap.createBitmap(orgBit.getWidth(),orgBit.getHeight(), orgBit.getConfig());
		
		Bitmap bit = null;
		Canvas c = new Canvas(oBitmap);
		bit = bitArr[0];
		// Tile 0 is enlarged to diff+gap2. With diff 30 and release (200, 300), it is 42x42 and
		// drawn at (110, 198), up and left of the release point.
		bit = Bitmap.createScaledBitmap(bit, diff+gap2, diff+gap2, true);
		c.drawBitmap(bit, x-diff, y-(diff+gap2), null);
		
		bit = bitArr[1];
		bit = Bitmap.createScaledBitmap(bit, diff+gap1, diff+gap1, true);
		c.drawBitmap(bit, x+2*diff, y-(diff+gap1), null);
		
		bit = bitArr[2];
		bit = Bitmap.createScaledBitmap(bit, diff+gap1, diff+gap1, true);
		c.drawBitmap(bit, (toX-diff)-3*gap1, (toY-diff)-diff, null);
		
		bit = bitArr[3];
		bit = Bitmap.createScaledBitmap(bit, diff+gap, diff+gap, true);
		c.drawBitmap(bit, (toX-diff)+2*diff, (toY-diff)-3*gap1, null);
		
		bit = bitArr[4];
		bit = Bitmap.createScaledBitmap(bit, diff+gap2, diff+gap2, true);
		c.drawBitmap(bit, x-3*gap1, toY-2*gap2, null);
		
		bit = bitArr[5];
		bit = Bitmap.createScaledBitmap(bit, diff+gap1, diff+gap1, true);
		c.drawBitmap(bit, x+2*diff, toY-2*gap2, null);
		
		bit = bitArr[6];
		bit = Bitmap.createScaledBitmap(bit, diff+gap1, diff+gap1, true);
		c.drawBitmap(bit, (toX-diff)-gap1, toY+diff, null);
		
		bit = bitArr[7];
		// Tile 7 is drawn at its cut size, diff by diff. With diff 30 and release (200, 300), it
		// goes at (230, 330).
		c.drawBitmap(bit, (toX-diff)+2*diff, toY+diff, null);
		
		// The view is set again so it shows the updated layer.
		overlay_img1.setImageBitmap(oBitmap);
		
	}
	
	/**
	 * Same drawing as pastePieces, but it returns oBitmap instead of setting a view, which is why
	 * doInBackground calls it.
	 */
	private Bitmap pastePiecesForReplay(int diff,float toX, float toY)
	{
		// Uses the same gaps and tile placement as pastePieces, so replayed strokes land exactly
		// where they were first pasted.
		int gap = (int) (diff*0.1);
		int gap1 = (int) (diff*0.2);
		int gap2 = (int) (diff*0.4);
		
		float x = toX-2*diff;
		float y = toY-2*diff;
			
		if(oBitmap==null)
			oBitmap = Bitmap.createBitmap(orgBit.getWidth(),orgBit.getHeight(), orgBit.getConfig());
		
		Bitmap bit = null;
		Canvas c = new Canvas(oBitmap);
		bit = bitArr[0];
		bit = Bitmap.createScaledBitmap(bit, diff+gap2, diff+gap2, true);
		c.drawBitmap(bit, x-diff, y-(diff+gap2), null);
		
		bit = bitArr[1];
		bit = Bitmap.createScaledBitmap(bit, diff+gap1, diff+gap1, true);
		c.drawBitmap(bit, x+2*diff, y-(diff+gap1), null);
		
		bit = bitArr[2];
		bit = Bitmap.createScaledBitmap(bit, diff+gap1, diff+gap1, true);
		c.drawBitmap(bit, (toX-diff)-3*gap1, (toY-diff)-diff, null);
		
		bit = bitArr[3];
		bit = Bitmap.createScaledBitmap(bit, diff+gap, diff+gap, true);
		c.drawBitmap(bit, (toX-diff)+2*diff, (toY-diff)-3*gap1, null);
		
		bit = bitArr[4];
		bit = Bitmap.createScaledBitmap(bit, diff+gap2, diff+gap2, true);
		c.drawBitmap(bit, x-3*gap1, toY-2*gap2, null);
		
		bit = bitArr[5];
		bit = Bitmap.createScaledBitmap(bit, diff+gap1, diff+gap1, true);
		c.drawBitmap(bit, x+2*diff, toY-2*gap2, null);
		
		bit = bitArr[6];
		bit = Bitmap.createScaledBitmap(bit, diff+gap1, diff+gap1, true);
		c.drawBitmap(bit, (toX-diff)-gap1, toY+diff, null);
		
		bit = bitArr[7];
		c.drawBitmap(bit, (toX-diff)+2*diff, toY+diff, null);
		
		// The same oBitmap object is returned on every call, already holding every stroke pasted
		// so far.
		return oBitmap;
	}
	
	/**
	 * Places the eight tiles at 10, 30, 60 and 100 percent of the way from (fromX, fromY) to (toX,
	 * toY), two tiles per step. Nothing is drawn unless the motion is purely rightward.
	 */
	private void pastePiecesAlong(int diff,float toX, float toY,float fromX, float fromY)
	{
		int gap = (int) (diff*0.1);
		int gap1 = (int) (diff*0.2);
		int gap2 = (int) (diff*0.4);
		
		// For example, from (100, 200) to (200, 200) gives lx 100 and ly 0. Tiles are anchored at
		// x 110, 130, 160 and 200.
		float lx = toX-fromX;
		float ly = toY-fromY;
		float gapx = (float) (lx*0.1);
		float gapy = (float) (ly*0.1);
		float x = fromX+gapx;
		float y = fromY+gapy;
			
		if(oBitmap==null)
			oBitmap = Bitmap.createBitmap(orgBit.getWidth(),orgBit.getHeight(), orgBit.getConfig());
		
		Bitmap bit = null;
		Canvas c = new Canvas(oBitmap);
		// Any drag with a vertical part, or with no rightward part, skips every tile. The view is
		// still set below.
		if(lx>0&&ly==0)
		{
			bit = bitArr[0];
			bit = Bitmap.createScaledBitmap(bit, diff+Math.abs(gap), diff+gap, true);
			c.drawBitmap(bit, x-diff, y-(diff+gap2), null);
			
			bit = bitArr[1];
			bit = Bitmap.createScaledBitmap(bit, diff+gap1, diff+gap1, true);
			c.drawBitmap(bit, x+2*diff, y-(diff+gap1), null);
			
			// The next pair of tiles is anchored 30 percent along the drag.
			x = fromX+(float)(lx*0.3);
			y = fromY+(float)(ly*0.3);
			
			bit = bitArr[2];
			bit = Bitmap.createScaledBitmap(bit, diff+gap1, diff+gap1, true);
			c.drawBitmap(bit, x-3*gap1, y-diff, null);
			
			bit = bitArr[3];
			bit = Bitmap.createScaledBitmap(bit, diff+gap, diff+gap, true);
			c.drawBitmap(bit, (x+2*diff), y-3*gap1, null);
			
			x = fromX+(float)(lx*0.6);
			y = fromY+(float)(ly*0.6);
			
			bit = bitArr[4];
			bit = Bitmap.createScaledBitmap(bit, diff+gap2, diff+gap2, true);
			c.drawBitmap(bit, x-3*gap1, y-2*gap2, null);
			
			bit = bitArr[5];
			bit = Bitmap.createScaledBitmap(bit, diff+gap1, diff+gap1, true);
			c.drawBitmap(bit, x+2*diff, y-2*gap2, null);
			
			// The last pair sits at the drag's end point.
			x = fromX+lx;
			y = fromY+ly;
			
			bit = bitArr[6];
			bit = Bitmap.createScaledBitmap(bit, diff+gap1, diff+gap1, true);
			c.drawBitmap(bit, x-gap1, y, null);
			
			bit = bitArr[7];
			c.drawBitmap(bit, x+2*diff, y, null);
		}
		// The layer is shown whether or not tiles were drawn.
		overlay_img1.setImageBitmap(oBitmap);	
	}
	
	/**
	 * Same cutting as cutPieces, but it returns mBitmap instead of setting overlay_img0, which
	 * is why doInBackground calls it.
	 */
	private Bitmap cutPiecesForReplay(int diff,float toX, float toY)
	{
				
		// sz is the column step. Marker cells are diff wide and 2*diff apart, which leaves a
		// diff-wide gap in each row.
		int sz = diff*2;
		
		final Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		
		Bitmap adsBit = null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inScaled = true;
		// The marker is decoded again on every call so that the current curId is used.
		adsBit = BitmapFactory.decodeResource(getResources(),
				curId,o);
		// The marker is scaled to diff x diff, the size of every cell and every cropped tile.
		adsBit = Bitmap.createScaledBitmap(adsBit, diff,diff, true);
		
		
		float x = toX-sz;
		float y = toY-sz;
		Bitmap fantBitTemp = punchShapes(orgBit, adsBit, diff, toX, toY);
		Bitmap fantBit =  maskOut(orgBit, fantBitTemp);			
		
		if(mBitmap==null)
			mBitmap = Bitmap.createBitmap(orgBit.getWidth(),orgBit.getHeight(), orgBit.getConfig());
		mCanvas = new Canvas(mBitmap);
		
		mCanvas.drawBitmap(adsBit, x, y, paint);
		x+=sz;
		mCanvas.drawBitmap(adsBit, x, y, paint);
		bitArr[0] = cropPixelBit(fantBit, (int)(x-sz),(int)y,diff,diff);
		bitArr[1] = cropPixelBit(fantBit, (int)(x-sz)+sz,(int)y,diff,diff);
		x=toX+diff-sz;
		y=toY+diff;
		mCanvas.drawBitmap(adsBit, x,y-sz, paint);
		x+=sz;
		mCanvas.drawBitmap(adsBit,x, y-sz, paint);
		bitArr[2] = cropPixelBit(fantBit, (int)(x-sz),(int)(y-sz),diff,diff);
		bitArr[3] = cropPixelBit(fantBit, (int)(x-sz)+sz,(int)(y-sz),diff,diff);
		x = toX - sz;
		y = toY;
		mCanvas.drawBitmap(adsBit, x, y, paint);
		mCanvas.drawBitmap(adsBit, x+sz, y, paint);
		bitArr[4] = cropPixelBit(fantBit, (int)x,(int)y,diff,diff);
		bitArr[5] = cropPixelBit(fantBit, (int)x+sz,(int)y,diff,diff);
		x = toX + diff - sz;
		y = toY + diff;
		mCanvas.drawBitmap(adsBit, x, y, paint);
		mCanvas.drawBitmap(adsBit, x+sz, y, paint);
		bitArr[6] = cropPixelBit(fantBit, (int)x,(int)y,diff,diff);
		bitArr[7] = cropPixelBit(fantBit, (int)x+sz,(int)y,diff,diff);	
		
		// Returns the shared mBitmap, which holds markers for every stroke replayed so far.
		return mBitmap;
	}

	
	/**
	 * Builds the shape-masked photo for the eight cells around the press point. It draws the
	 * marker shapes into mBitmap and crops the masked photo at each cell into bitArr[0] to
	 * bitArr[7] for pastePieces.
	 */
	private void cutPieces(int diff,float toX, float toY)
	{
				
		// Column step between the two cells of a row.
		int sz = diff*2;
		
		final Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		
		Bitmap adsBit = null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inScaled = true;
		adsBit = BitmapFactory.decodeResource(getResources(),
				curId,o);
		// inScaled applies the usual density scaling at decode. The scale to diff x diff then sets
		// the final marker size whatever the resource's size.
		adsBit = Bitmap.createScaledBitmap(adsBit, diff,diff, true);
		
		
		float x = toX-sz;
		float y = toY-sz;
		// punchShapes cuts the 8 shape holes out of a copy of the photo. maskOut then
		// removes everything that copy still covers, so fantBit keeps photo pixels only inside the
		// shapes.
		Bitmap fantBitTemp = punchShapes(orgBit, adsBit, diff, toX, toY);
		Bitmap fantBit =  maskOut(orgBit, fantBitTemp);			
		
		if(mBitmap==null)
			mBitmap = Bitmap.createBitmap(orgBit.getWidth(),orgBit.getHeight(), orgBit.getConfig());
		mCanvas = new Canvas(mBitmap);
		
		// Row 1 cells are at (toX-2*diff, toY-2*diff) and (toX, toY-2*diff). With diff 30 and
		// touch (200, 300), they are at x 140 and 200 on y 240.
		mCanvas.drawBitmap(adsBit, x, y, paint);
		x+=sz;
		mCanvas.drawBitmap(adsBit, x, y, paint);
		// Each crop uses the same origin as the marker just drawn, so tile k holds the photo
		// inside marker cell k.
		bitArr[0] = cropPixelBit(fantBit, (int)(x-sz),(int)y,diff,diff);
		bitArr[1] = cropPixelBit(fantBit, (int)(x-sz)+sz,(int)y,diff,diff);
		// Row 2 is offset by diff to the right, which staggers the grid. With the same numbers,
		// its cells are at x 170 and 230 on y 270.
		x=toX+diff-sz;
		y=toY+diff;
		mCanvas.drawBitmap(adsBit, x,y-sz, paint);
		x+=sz;
		mCanvas.drawBitmap(adsBit,x, y-sz, paint);
		bitArr[2] = cropPixelBit(fantBit, (int)(x-sz),(int)(y-sz),diff,diff);
		bitArr[3] = cropPixelBit(fantBit, (int)(x-sz)+sz,(int)(y-sz),diff,diff);
		x = toX - sz;
		// Row 3 starts on the touch row.
		y = toY;
		mCanvas.drawBitmap(adsBit, x, y, paint);
		mCanvas.drawBitmap(adsBit, x+sz, y, paint);
		bitArr[4] = cropPixelBit(fantBit, (int)x,(int)y,diff,diff);
		bitArr[5] = cropPixelBit(fantBit, (int)x+sz,(int)y,diff,diff);
		// Row 4 repeats row 2's columns one diff below the touch. With the same numbers, its cells
		// are at x 170 and 230 on y 330.
		x = toX + diff - sz;
		y = toY + diff;
		mCanvas.drawBitmap(adsBit, x, y, paint);
		mCanvas.drawBitmap(adsBit, x+sz, y, paint);
		bitArr[6] = cropPixelBit(fantBit, (int)x,(int)y,diff,diff);
		bitArr[7] = cropPixelBit(fantBit, (int)x+sz,(int)y,diff,diff);	
		
		// Shows the updated marker layer, which the tint then colors.
		overlay_img0.setImageBitmap(mBitmap);
	}
	
	/**
	 * Keeps bitmap1 only where bitmap2 is transparent. DST_OUT removes the destination in
	 * proportion to the source's alpha. The result is always ARGB_8888 at bitmap1's size.
	 */
	private Bitmap maskOut(Bitmap bitmap1, Bitmap bitmap2) {

        Bitmap bmOverlay = Bitmap.createBitmap(bitmap1.getWidth(),
                        bitmap1.getHeight(), Bitmap.Config.ARGB_8888);
	            Canvas canvas = new Canvas(bmOverlay);	
	            
	            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	            
	            // The full photo is drawn first as the destination.
	            canvas.drawBitmap(bitmap1, 0, 0, null);
	            // Where the punched copy is still opaque, the photo is erased. Only the eight
	            // holes survive, with soft edges where the marker's alpha is partial.
	            canvas.drawBitmap(bitmap2, 0, 0, paint);
	            
	            paint.setXfermode(null);

	    return bmOverlay;
	}
	
	/**
	 * Draws the photo, then erases the marker shape at the same 8 cells cutPieces uses. Both
	 * methods must keep these cell positions identical.
	 */
	private Bitmap punchShapes(Bitmap orig, Bitmap marker,int diff,float toX, float toY) {

        Bitmap bmOverlay = Bitmap.createBitmap(orig.getWidth(),
                        orig.getHeight(), Bitmap.Config.ARGB_8888);
	            Canvas canvas = new Canvas(bmOverlay);	
	            
	            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	            // With DST_OUT, each marker draw clears the photo wherever the marker is opaque.
	            // Transparent marker pixels leave the photo untouched.
	            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	            
	            canvas.drawBitmap(orig, 0, 0, null);
	            
	            // The four rows of two cells, at y offsets -2*diff, -diff, 0 and +diff from the
	            // touch, match cutPieces cell for cell.
	            float x = toX - 2 * diff;
	    		float y = toY - 2 * diff;
	            int l=2*diff;
	            canvas.drawBitmap(marker, x, y, paint);
				x+=l;
				canvas.drawBitmap(marker, x, y, paint);

				x = toX -  diff;
	    		y = toY -  diff;
	    		canvas.drawBitmap(marker, x, y, paint);
				x+=l;
				canvas.drawBitmap(marker, x, y, paint);
				
				x = toX -  2 * diff;
	    		y = toY;
	    		canvas.drawBitmap(marker, x, y, paint);
				x+=l;
				canvas.drawBitmap(marker, x, y, paint);
				
				x = toX -  diff;
	    		y = toY + diff;
	    		canvas.drawBitmap(marker, x, y, paint);
				x+=l;
				canvas.drawBitmap(marker, x, y, paint);
				
	            paint.setXfermode(null);

	    return bmOverlay;
	}
	
	/**
	 * Cuts a width x height region of bit at (x, y), moved as needed so the region lies inside the
	 * photo. It needs width and height no larger than the photo's, because a shifted origin would
	 * otherwise be negative.
	 */
	private Bitmap cropPixelBit(Bitmap bit,int x,int y,int width,int height)
	{	
 
		// An origin left of or above the photo is pulled to 0.
		if(x<0)
		{
			x=0;
		}
		
		if(x>orgBit.getWidth())
		{
			x = orgBit.getWidth()-1;
		}
		
		if(y<0)
		{
			y = 0;
		}
		
		if(y>orgBit.getHeight())
		{
			y = orgBit.getHeight()-1;
		}
			
				
		// A region that would run past the right or bottom edge is shifted back to end on it. For
		// example, with a 500 px wide photo, width 30 and x 480, x becomes 470.
		return Bitmap.createBitmap(bit, (x+width)>orgBit.getWidth()?orgBit.getWidth()-width:x, (y+height)>orgBit.getHeight()?(orgBit.getHeight()-height):y, width, height);
	}

	
	/**
	 * Rebuilds both layers from blank in three phases. onPreExecute resets the layers and locks
	 * touch on the UI thread, doInBackground replays the strokes off it, and onPostExecute shows
	 * the result and unlocks touch.
	 */
	private class SetShapeLongOperation extends AsyncTask<String, Void, Boolean> {	 
		/**
		 * Layer bitmaps collected in doInBackground, one entry per replayed stroke, for
		 * onPostExecute to show.
		 */
		ArrayList<Bitmap> btm_arry=null;
		ArrayList<Bitmap> btm_arry1=null;		
		     /**
		      * Runs before doInBackground on the UI thread, so the blank layers replace the old
		      * ones before any stroke is replayed.
		      */
		     @Override
		 protected void onPreExecute() {		    	 
		    	 progress_bar.setVisibility(View.VISIBLE);
		    	 // No new stroke while the replay reads the stroke list and draws the layers.
		    	 overlay_img0.setEnabled(false);
		    	 // Replacing both layers here is what makes undo work: strokes after curIndx are
		    	 // simply not replayed onto the new bitmaps.
		    	 oBitmap = Bitmap.createBitmap(orgBit.getWidth(),orgBit.getHeight(), orgBit.getConfig());
		 		mBitmap = Bitmap.createBitmap(orgBit.getWidth(),orgBit.getHeight(), orgBit.getConfig());		
		 		
		 		overlay_img1.setImageBitmap(oBitmap);
		 		overlay_img0.setImageBitmap(mBitmap);
		     }
	 
		 /**
		  * Replays each applied stroke in order, a cut at its press point then a paste at its
		  * release point. Each paste relies on the bitArr that the cut just filled.
		  */
		 @Override
		    protected Boolean doInBackground(String... params) {
			 // The lists are created fresh on every run, so results from an earlier task are never
			 // shown.
			 btm_arry = new ArrayList<Bitmap>();
		    	btm_arry1 = new ArrayList<Bitmap>();	
		    	
				// Every stroke uses the current bs and curId, not the values in effect when it was
				// drawn.
				for(int i=0;i<=curIndx;i++)
				{
					TouchInfo tinfo = touchInfoList.get(i);
					Bitmap ptc = cutPiecesForReplay(bs, tinfo.getiX(), tinfo.getiY());
					Bitmap ptc1 = pastePiecesForReplay(bs, tinfo.getlX(), tinfo.getlY());
					btm_arry.add(ptc);
					btm_arry1.add(ptc1);
				}
		   
		    return true;
		    }
	
		@Override
		protected void onPostExecute(Boolean result) {	
			// Each entry is the same mBitmap or oBitmap object, so the loop ends showing the
			// layers with all strokes. With no applied strokes, the loop is skipped and the blank
			// layers from onPreExecute stay.
			for(int i=0;i<btm_arry.size();i++)
			 {
				 overlay_img1.setImageBitmap(btm_arry1.get(i));
		    	 overlay_img0.setImageBitmap(btm_arry.get(i));
			 }
			 
			 // Hides the spinner and enables new strokes again once the layers are in place.
			 progress_bar.setVisibility(View.GONE);
			 overlay_img0.setEnabled(true);
		} 
	 }
}
