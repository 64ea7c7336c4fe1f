package com.draronor.gangsterphotosuit.vq1.irisstudio.editormodule;

import android.graphics.Bitmap;

public class PhotoEditor {

    // The picture being edited, shared by EditPhotoActivity and CBSSActivity
    public static Bitmap edBitmap;
}
