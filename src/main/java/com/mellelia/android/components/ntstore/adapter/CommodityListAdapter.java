/*
 * Binds a list of Commodity items to rows inflated from a layout the caller chooses, each showing
 * a picture, the name, the original price after the currency string, and the volume. Rows are
 * recycled through a ViewHolder kept as the view's tag, so views are looked up and the picture box
 * is sized only once per inflated row. Each bind resets the picture to a centred placeholder look
 * and asks the Taobao image fetcher, created once per adapter, for the image. Its finish callback
 * then switches the picture to centre-crop.
 */
package com.mellelia.android.components.ntstore.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.mellelia.android.api.image.ImageFetcher;
import com.mellelia.android.api.image.ImageWorker.OnFinishCallback;
import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.callback.SetTransparentCallback;
import com.mellelia.android.components.ntstore.model.commodity.Commodity;
import com.mellelia.android.components.ntstore.util.ImageUtils;
import com.mellelia.android.components.ntstore.util.ViewUtils;

import java.util.List;

public class CommodityListAdapter extends ArrayAdapter<Commodity>{
	/**
	 * The layout must contain the image, title, price and inventory ids that getView looks up.
	 */
	private int resource;
	/**
	 * On-screen side of the square picture box, applied once per inflated row.
	 */
	private int img_size;
	/**
	 * Size passed to the fetcher for loading, separate from the box size.
	 */
	private int real_pic_size;
	private List<Commodity> data;
	private Context context;
    private ImageFetcher imageFetcher;
    private OnFinishCallback finishCallback;
	
	public CommodityListAdapter(Context context, int resource,int img_size,int real_pic_size,List<Commodity> data) {
		// The text view id 0 is never used, because getView is overridden and inflates the rows
		// itself.
		super(context, resource, 0, data);
		this.resource = resource;
		this.img_size = img_size;
		this.real_pic_size = real_pic_size;
		this.data = data;
		this.context = context;
        this.imageFetcher = ImageUtils.getImageFetcherForTaobao(context);
        // Runs SetTransparentCallback's own handling first, then crops the loaded picture to fill
        // the square box.
        this.finishCallback = new SetTransparentCallback(){
            @Override
            public void onFinish(ImageView imageView, Bitmap bitmap) {
                super.onFinish(imageView, bitmap);
                imageView.setScaleType(ScaleType.CENTER_CROP);
            }
        };
	}
	
	@Override
	public int getCount() {
		// Count and items are read straight from the caller's list, so they follow that list as it
		// changes once the adapter is notified.
		return data.size();
	}
	
	@Override
	public Commodity getItem(int position) {
		return data.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(resource, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.inventory = (TextView) convertView.findViewById(R.id.inventory);
			// Sizing happens only at inflation, and recycled rows keep the size they were given.
			ViewUtils.resizeView(holder.image, img_size, img_size);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
        // Reset on every bind because a recycled row may still be set to the centre-crop look from
        // an earlier load.
        holder.image.setScaleType(ScaleType.CENTER_INSIDE);
        holder.image.setBackgroundResource(R.color.place_holder);
		Commodity commodity = getItem(position);
        imageFetcher.loadImage(commodity.getImage(),real_pic_size,real_pic_size,holder.image,null,finishCallback);
		holder.title.setText(commodity.getName());
		holder.price.setText(context.getString(R.string.rmb)+commodity.getOriginal_price());
		// Appending "" makes the volume a string, so a numeric volume is shown as text and not
		// taken as a resource id by setText.
		holder.inventory.setText(commodity.getVolume()+"");
		return convertView;
	}
	
	private static class ViewHolder{
		public ImageView image;
		public TextView title;
		public TextView price;
		public TextView inventory;
	}
}
