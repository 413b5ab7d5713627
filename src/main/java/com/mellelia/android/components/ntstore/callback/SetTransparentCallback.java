/*
 * Base finish hook for image loads. It changes only the background and ignores the bitmap;
 * subclasses extend it to set a scale type.
 */
package com.mellelia.android.components.ntstore.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.mellelia.android.api.image.ImageWorker.OnFinishCallback;
import com.mellelia.android.components.ntstore.R;

/**
 * Once the image is there, the placeholder background behind it is made transparent.
 */
public class SetTransparentCallback implements OnFinishCallback {

    @Override
    public void onFinish(ImageView imageView, Bitmap bitmap) {
        // Until this runs, the view shows the place_holder colour that the adapters set before
        // each load.
        imageView.setBackgroundResource(R.color.transparent);
    }
}
