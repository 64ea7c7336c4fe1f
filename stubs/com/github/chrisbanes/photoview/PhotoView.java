// Stand-in for PhotoView 2.x (not served under this name): hands on to the served PhotoView 1.2.4.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
