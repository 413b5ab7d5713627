/*
 * Builds and refreshes grid cells for Commodity items from the pinterest_item layout, each showing
 * a picture and one price. createView inflates a cell, caches its views in a ViewHolder tag, sizes
 * the picture to width×height, then fills it through updateView. updateView is also the refresh
 * path. The shared finish callback later resizes each picture's height to match the loaded
 * bitmap's shape.
 */
package com.mellelia.android.components.ntstore.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.mellelia.android.api.image.ImageWorker.OnFinishCallback;
import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.model.commodity.Commodity;
import com.mellelia.android.components.ntstore.util.ImageUtils;
import com.mellelia.android.components.ntstore.util.ViewUtils;
import com.lurencun.android.adapter.ViewBuilder;

public class PinterestAdapterBuilder extends ViewBuilder<Commodity>{

    private Context context;
    private int width;
    private int height;

    /**
     * Width and height give the picture's starting size, and the height is replaced once an image
     * loads.
     */
    public PinterestAdapterBuilder(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    @Override
    public View createView(LayoutInflater layoutInflater, int position, Commodity item) {
        View view = layoutInflater.inflate(R.layout.pinterest_item,null);
        ViewHolder holder = new ViewHolder();
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.price = (TextView)view.findViewById(R.id.price);

        view.setTag(holder);
        ViewUtils.resizeView(holder.image, width, height);
        // Routes the first fill through the same code that later refreshes, so both paths look the
        // same.
        updateView(view, position, item);
        return view;
    }

    @Override
    public void updateView(View view, int position, Commodity item) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Placeholder look is restored before each load, since the cell may show a previous item's
        // stretched picture.
        holder.image.setScaleType(ScaleType.CENTER_INSIDE);
        holder.image.setBackgroundResource(R.color.place_holder);

        // The fetcher is fetched from ImageUtils on every update instead of being held in a field,
        // and it loads at 100×100.
        ImageUtils.getImageFetcherForTaobao(context)
                .loadImage(item.getImage(),100,100,holder.image,null,finishCallback);
        // A null promotion price means no promotion, so the regular price is shown instead.
        if(item.getPromotion_price()!=null){
        holder.price.setText(context.getString(R.string.rmb)+item.getPromotion_price());
        }
        else{
            holder.price.setText(context.getString(R.string.rmb)+item.getPrice());
        }
    }

    private static class ViewHolder{
        public ImageView image;
        public TextView price;
    }

    /**
     * Created when the builder is constructed and shared by every cell this builder fills.
     */
    private OnFinishCallback finishCallback = new OnFinishCallback() {
        @Override
        public void onFinish(ImageView mImageView, Bitmap result) {
            if(mImageView != null && result != null) {
                mImageView.setBackgroundResource(R.color.transparent);
                ViewGroup.LayoutParams params = mImageView.getLayoutParams();
                // Keeps the bitmap's aspect ratio at the current width, with integer division
                // truncating; for example, width 300 and a 400×600 bitmap give 300*600/400 = 450.
                params.height = params.width * result.getHeight() / result.getWidth();
                mImageView.setLayoutParams(params);
                // FIT_XY then stretches the bitmap exactly over the box that now has its
                // proportions.
                mImageView.setScaleType(ScaleType.FIT_XY);
            }
        }

    };
}
