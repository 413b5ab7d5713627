/*
 * Gives a grid one square image cell per commodity. One fetcher is made per adapter from
 * ImageUtils and used for every cell. Each load asks for a real_pic_size square bitmap while the
 * cell is laid out at img_size, and the callback switches the cell to a centre crop once the
 * bitmap arrives.
 */
package com.mellelia.android.components.ntstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.mellelia.android.api.image.ImageFetcher;
import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.callback.CenterCropCallback;
import com.mellelia.android.components.ntstore.model.commodity.Commodity;
import com.mellelia.android.components.ntstore.util.ImageUtils;

import java.util.List;

/**
 * Square image cells of commodities for a grid. The cell is img_size wide and high, while bitmaps
 * are requested at real_pic_size.
 */
public class TaobaoGalleryAdapter extends ArrayAdapter<Commodity> {
    private int real_pic_size;
    private int img_size;
    private ImageFetcher imageFetcher;

    public TaobaoGalleryAdapter(Context context, int real_pic_size, int img_size, List<Commodity> data) {
        // The layout resource id is 0 because getView below builds its own views and never
        // inflates one.
        super(context, 0, data);
        this.real_pic_size = real_pic_size;
        this.img_size = img_size;
        this.imageFetcher = ImageUtils.getImageFetcherForTaobao(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any view passed back here was made by this method, so the cast holds.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(getContext());
            image.setLayoutParams(new AbsListView.LayoutParams(img_size, img_size));
        }
        // reset on every bind: a recycled cell may still show the last item's cropped image
        image.setScaleType(ScaleType.CENTER_INSIDE);
        image.setBackgroundResource(R.color.place_holder);
        image.setImageDrawable(null);
        // Example: with real_pic_size 300 and img_size 150, the bitmap is requested at 300 by 300,
        // then scaled and cropped to fill the 150 by 150 cell.
        imageFetcher.loadImage(getItem(position).getImage(), real_pic_size, real_pic_size, image, null,
                new CenterCropCallback());
        return image;
    }
}
