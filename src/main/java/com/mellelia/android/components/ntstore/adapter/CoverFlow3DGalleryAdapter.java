/*
 * Supplies banner image views for a looping gallery. Each getView call reuses or creates one
 * ImageView of fixed size and resets it to the placeholder look. It then asks the image fetcher to
 * load the banner, with a callback that switches the view to a centre crop once the bitmap
 * arrives.
 */
package com.mellelia.android.components.ntstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.callback.CenterCropCallback;
import com.mellelia.android.components.ntstore.model.commodity.Recommendation;
import com.mellelia.android.components.ntstore.util.ImageUtils;

import java.util.List;

/**
 * Banner images for the cover-flow gallery, width x height each. The gallery loops: it has
 * Integer.MAX_VALUE positions and position p shows data item p % data.size(). The list is the
 * caller's own and must not be empty.
 */
public class CoverFlow3DGalleryAdapter extends BaseAdapter {
    private Context context;
    private int width;
    private int height;
    private List<Recommendation> data;

    public CoverFlow3DGalleryAdapter(Context context, int width, int height, List<Recommendation> data) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.data = data;
    }

    @Override
    public int getCount() {
        // Looping depends on this huge count; with an empty list, getItem's remainder by zero
        // throws an ArithmeticException.
        return Integer.MAX_VALUE;
    }

    @Override
    public Recommendation getItem(int position) {
        // Example: with 3 banners, position 7 shows item 7 % 3 = 1.
        return data.get(position % data.size());
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the same banner has a different id on each loop.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(context);
            image.setLayoutParams(new Gallery.LayoutParams(width, height));
        }
        // A recycled view may still hold the last banner, cropped and with no placeholder, so its
        // look is reset before the new load.
        image.setScaleType(ScaleType.CENTER_INSIDE);
        image.setBackgroundResource(R.color.place_holder);
        image.setImageDrawable(null);
        ImageUtils.getImageFetcher(context).loadImage(getItem(position).getImage(), width, height, image, null,
                new CenterCropCallback());
        return image;
    }
}
