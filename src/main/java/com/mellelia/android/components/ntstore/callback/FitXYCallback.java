/*
 * Image-load finish hook that first clears the placeholder, then stretches the image over the
 * whole view.
 */
package com.mellelia.android.components.ntstore.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Once the image is there, it is stretched to fill its view, with no placeholder behind it.
 */
public class FitXYCallback extends SetTransparentCallback {

    @Override
    public void onFinish(ImageView imageView, Bitmap bitmap) {
        // The parent runs first, so the background is already transparent when the scale type
        // changes.
        super.onFinish(imageView, bitmap);
        imageView.setScaleType(ScaleType.FIT_XY);
    }
}
