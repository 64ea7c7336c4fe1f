/*
 * Lets the user tune the contrast, brightness, saturation and sharpness of the shared
 * PhotoEditor.edBitmap with four seek bars, rendering it through a GPUImageView placed inside rel.
 * When a drag starts on a bar other than the one last released, the current render is captured, a
 * new GPUImageView showing that capture replaces the old one, and that bar's filter type is
 * switched in. Progress changes then go through the shared FilterAdjuster to whichever filter is
 * active. The four flags record which bar was released last, so that earlier adjustments are baked
 * in before a new one starts. Done writes the final render back to PhotoEditor.edBitmap, and
 * holding compare shows the unedited bitmap.
 */
package com.draronor.gangsterphotosuit.vq1.irisstudio.editormodule;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.draronor.gangsterphotosuit.vq1.R;
import com.draronor.gangsterphotosuit.vq1.irisstudio.editormodule.GPUImageFilterTools.FilterAdjuster;
import com.draronor.gangsterphotosuit.vq1.irisstudio.editormodule.GPUImageFilterTools.FilterType;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CBSSActivity extends Activity{

	GPUImageView image;
	Bitmap bitmap;
	
	SeekBar coseek, brseek, saseek, shseek;
	TextView cotext, brtext, satext, shtext, headertext;
	ImageView image1;
	Typeface ttf;
	Button done, compare;
	
	/**
	 * The filter currently set on image; switchFilterTo compares its class with a new one, and
	 * mFilterAdjuster is rebuilt around it so that seek progress drives this filter's parameter.
	 */
	private GPUImageFilter mFilter;
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	
	RelativeLayout rel;
	
	/**
	 * Only the flag of the bar released last is false. A true flag makes that bar's next drag
	 * capture the render first. For example, after contrast is released, cobool is false: dragging
	 * contrast again skips the capture and keeps tuning the same filter, while dragging brightness
	 * captures first.
	 */
	Boolean brbool = true, cobool = true, sabool = true, shbool = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_cbss);
		
		image = findViewById(R.id.gpuimage);
		rel = findViewById(R.id.rel);
		
		coseek = findViewById(R.id.coseek);
		brseek = findViewById(R.id.brseek);
		saseek = findViewById(R.id.saseek);
		shseek = findViewById(R.id.shseek);
		done = findViewById(R.id.done);
		compare = findViewById(R.id.compare);
		image1 = findViewById(R.id.image1);
		
		// The listeners are attached further down, so these calls adjust no filter; the adjuster
		// only sees a bar's value once the user moves it.
		coseek.setProgress(50);
		brseek.setProgress(50);
		saseek.setProgress(50);
		shseek.setProgress(50);
		
		headertext = findViewById(R.id.headertext);
		cotext = findViewById(R.id.cotext);
		brtext = findViewById(R.id.brtext);
		satext = findViewById(R.id.satext);
		shtext = findViewById(R.id.shtext);
		
		TextView textView = findViewById(R.id.headertext);
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "CoralinesCat.ttf");
        textView.setTypeface(custom_font);
		
		// The ratio is width over height; an 800x600 bitmap gives 1.333. image1 keeps this
		// unfiltered bitmap for the compare button.
		bitmap = PhotoEditor.edBitmap;
		image.setRatio(bitmap.getWidth() / (float) bitmap.getHeight());
		image.setImage(bitmap);
		
		image1.setImageBitmap(bitmap);
		image1.setVisibility(View.GONE);
		
		findViewById(R.id.btn_bck).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		coseek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Contrast is now the bar released last, so its next drag continues on the same
				// filter without another capture.
				cobool = false;
				brbool = true;
				sabool = true;
				shbool = true;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Bake the current adjustment into a fresh view before switching filters
				if(cobool){
					Bitmap captured = null;
						try {
							captured = image.capture();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// A fresh view is needed because setting a new filter on the old view
						// would render its original image again and lose the adjustment now held
						// in the capture.
						rel.removeAllViews();
						image = new GPUImageView(getApplicationContext());
			    		image.setRatio(captured.getWidth() / (float) captured.getHeight());
			    		image.setImage(captured);
						image.requestRender();
						
						rel.addView(image);
				}
					// If the filter already in use is of the same class, switchFilterTo keeps it
					// together with its adjuster.
					switchFilterTo(GPUImageFilterTools.createFilterForType(CBSSActivity.this, FilterType.CONTRAST));
					image.requestRender();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The adjuster stays null until a filter has first been switched in. After that,
				// progress goes to the filter most recently chosen in onStartTrackingTouch.
				if (mFilterAdjuster != null) {
					mFilterAdjuster.adjust(progress);
				}
				
				image.requestRender();
			}
		});
		
		brseek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Same bookkeeping as contrast: only brbool is cleared, so a repeated brightness
				// drag skips the capture.
				cobool = true;
				brbool = false;
				sabool = true;
				shbool = true;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Bake the current adjustment into a fresh view before switching filters
				if(brbool){
					Bitmap captured = null;
						try {
							captured = image.capture();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						rel.removeAllViews();
						image = new GPUImageView(getApplicationContext());
			    		image.setRatio(captured.getWidth() / (float) captured.getHeight());
			    		image.setImage(captured);
						image.requestRender();
						
						rel.addView(image);
				}
					// Brightness filter for this bar; replaced only if the active filter is of a
					// different class.
					switchFilterTo(GPUImageFilterTools.createFilterForType(CBSSActivity.this, FilterType.BRIGHTNESS));
					image.requestRender();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mFilterAdjuster != null) {
					mFilterAdjuster.adjust(progress);
				}
				
				image.requestRender();
				
			}
		});
		
		saseek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only sabool is cleared, marking saturation as the bar released last.
				cobool = true;
				brbool = true;
				sabool = false;
				shbool = true;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Bake the current adjustment into a fresh view before switching filters
				if(sabool){
					Bitmap captured = null;
						try {
							captured = image.capture();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						rel.removeAllViews();
						image = new GPUImageView(getApplicationContext());
			    		image.setRatio(captured.getWidth() / (float) captured.getHeight());
			    		image.setImage(captured);
						image.requestRender();
						
						rel.addView(image);
				}
					// Saturation filter for this bar, switched in after any capture above.
					switchFilterTo(GPUImageFilterTools.createFilterForType(CBSSActivity.this, FilterType.SATURATION));
					image.requestRender();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mFilterAdjuster != null) {
					mFilterAdjuster.adjust(progress);
				}
				
				image.requestRender();			
			}
		});
		
		shseek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only shbool is cleared, marking sharpen as the bar released last.
				cobool = true;
				brbool = true;
				sabool = true;
				shbool = false;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Bake the current adjustment into a fresh view before switching filters
				if(shbool){
					Bitmap captured = null;
						try {
							captured = image.capture();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						rel.removeAllViews();
						image = new GPUImageView(getApplicationContext());
			    		image.setRatio(captured.getWidth() / (float) captured.getHeight());
			    		image.setImage(captured);
						image.requestRender();
						
						rel.addView(image);
				}
					// Sharpen filter for this bar, switched in after any capture above.
					switchFilterTo(GPUImageFilterTools.createFilterForType(CBSSActivity.this, FilterType.SHARPEN));
					image.requestRender();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {				
				if (mFilterAdjuster != null) {
					mFilterAdjuster.adjust(progress);
				}
				
				image.requestRender();				
			}
		});
		
		done.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The capture includes the active filter and every earlier baked adjustment.
					// If capture is interrupted, the activity stays open and the shared bitmap is
					// left unchanged.
					PhotoEditor.edBitmap = image.capture();
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		
		compare.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					// image1 shows the original bitmap only while the button is held down.
					// Returning true consumes the DOWN event, so the matching UP arrives and hides
					// it again.
					case MotionEvent.ACTION_DOWN :
						image1.setVisibility(View.VISIBLE);
						break;
					case MotionEvent.ACTION_UP :
						image1.setVisibility(View.GONE);
						break;
				}
				return true;
			}
		});
	}
	
	private void switchFilterTo(final GPUImageFilter filter) {
		// The filter is replaced when none is set yet, or when a non-null filter of a different
		// class arrives. A null filter is ignored once mFilter exists. Each replacement builds a
		// new FilterAdjuster bound to the new filter.
		if (mFilter == null || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
			mFilter = filter;
			
			image.setFilter(mFilter);
			mFilterAdjuster = new FilterAdjuster(mFilter);
		}
	}
	
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
	      = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected; false when there
		// is none.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
