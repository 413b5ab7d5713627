/*
 * Makes and refreshes Pinterest-style grid cells for Commodity items using the pinterest_item
 * layout. createView inflates the cell, keeps the picture and price views in a ViewHolder tag,
 * gives the picture its width×height box, and then lets updateView fill it. updateView shows the
 * placeholder look, requests the image at 100×100 from the Taobao fetcher, and prints the
 * promotion price, or the regular price when there is none. Once a bitmap arrives, the shared
 * callback sets the picture's height from the bitmap's shape.
 */
package com.mellelia.android.components.ntstore.adapter.shoppinguide;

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
     * These dimensions only seed the picture box, and the loaded image later changes its height.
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
        // Sends the first fill through updateView, keeping it identical to later refreshes.
        updateView(view, position, item);
        return view;
    }

    @Override
    public void updateView(View view, int position, Commodity item) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The placeholder look must come back on every update because the cell may still hold an
        // earlier stretched image.
        holder.image.setScaleType(ScaleType.CENTER_INSIDE);
        holder.image.setBackgroundResource(R.color.place_holder);

        // ImageUtils is asked for the fetcher on each update instead of the builder caching one.
        ImageUtils.getImageFetcherForTaobao(context)
                .loadImage(item.getImage(),100,100,holder.image,null,finishCallback);
        // The promotion price takes precedence whenever it is non-null.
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
     * A single callback instance, made with the builder, serves every cell.
     */
    private OnFinishCallback finishCallback = new OnFinishCallback() {
        @Override
        public void onFinish(ImageView mImageView, Bitmap result) {
            if(mImageView != null && result != null) {
                mImageView.setBackgroundResource(R.color.transparent);
                ViewGroup.LayoutParams params = mImageView.getLayoutParams();
                // Scales the height by the bitmap's aspect ratio at the current width; for
                // example, width 240 and a 480×720 bitmap give 240*720/480 = 360.
                params.height = params.width * result.getHeight() / result.getWidth();
                mImageView.setLayoutParams(params);
                // With the box now proportional, FIT_XY fills it without distortion.
                mImageView.setScaleType(ScaleType.FIT_XY);
            }
        }

    };
}
