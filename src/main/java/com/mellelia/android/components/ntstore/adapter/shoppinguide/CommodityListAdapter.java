/*
 * Binds Commodity items to shopping-guide rows showing a picture, the name, a price, an optional
 * crossed-out original price, a fixed location label and a monthly sales count. Rows are inflated
 * from shoppinguide_commodity_list_item and reused through a ViewHolder tag, so lookups and
 * picture sizing happen once per inflated row. Each bind shows the placeholder look, then loads
 * the picture at 100×100 through one Taobao fetcher with a CenterCropCallback. When a promotion
 * price exists it becomes the main price and the original moves to the struck-through field.
 * Otherwise the original is the main price and that field is hidden.
 */
package com.mellelia.android.components.ntstore.adapter.shoppinguide;

import android.content.Context;
import android.graphics.Paint;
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
import com.mellelia.android.components.ntstore.callback.CenterCropCallback;
import com.mellelia.android.components.ntstore.model.commodity.Commodity;
import com.mellelia.android.components.ntstore.util.ImageUtils;
import com.mellelia.android.components.ntstore.util.ViewUtils;

import java.util.List;

public class CommodityListAdapter extends ArrayAdapter<Commodity>{
	/**
	 * Size of the picture box, set once when a row is inflated.
	 */
	private int width;
	private int height;
	private List<Commodity> data;
	private Context context;
    private ImageFetcher imageFetcher;
    private OnFinishCallback finishCallback;
	
	public CommodityListAdapter(Context context, int w,int h,List<Commodity> data) {
		// Resource 0 is passed because getView inflates the rows itself, and the ArrayAdapter
		// default is never used.
		super(context, 0, data);
		this.width = w;
		this.height = h;
		this.data = data;
		this.context = context;
        this.imageFetcher = ImageUtils.getImageFetcherForTaobao(context);
        this.finishCallback = new CenterCropCallback();
	}
	
	@Override
	public int getCount() {
		// Reads the caller's list directly, so its current size is what the list shows.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.shoppinguide_commodity_list_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.discount_price = (TextView)convertView.findViewById(R.id.discount_price);
			holder.location = (TextView)convertView.findViewById(R.id.location);
			holder.sales_count = (TextView)convertView.findViewById(R.id.sales_count);
			ViewUtils.resizeView(holder.image, width, height);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
        // Reset on each bind because a recycled row may keep the crop from an earlier load.
        holder.image.setScaleType(ScaleType.CENTER_INSIDE);
        holder.image.setBackgroundResource(R.color.place_holder);
		Commodity commodity = getItem(position);
        imageFetcher.loadImage(commodity.getImage(),100,100,holder.image,null,finishCallback);
		holder.title.setText(commodity.getName());
        // Example: original 99 with no promotion shows only the currency string plus 99; promotion
        // 79 shows 79 as the price and 99 struck through below.
        if(commodity.getPromotion_price()==null){
            holder.price.setText(context.getString(R.string.rmb)+commodity.getOriginal_price());
            // The strike-through is added to the paint's flags, keeping anti-aliasing and the rest.
            holder.discount_price.setPaintFlags(holder.discount_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
            // Hidden explicitly because a recycled row may have shown a discount before.
            holder.discount_price.setVisibility(View.GONE);
        }
        else{
            holder.price.setText(context.getString(R.string.rmb)+commodity.getPromotion_price());
            // Shown again explicitly because a recycled row may have been hidden for a
            // non-promotional item.
            holder.discount_price.setVisibility(View.VISIBLE);
            // OR-ing the flag is idempotent, so rebinding the same view many times leaves one
            // strike-through.
            holder.discount_price.setPaintFlags(holder.discount_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
            holder.discount_price.setText(context.getString(R.string.rmb)+commodity.getOriginal_price());
        }


		// Every row gets the same string resource, and nothing here is read from the commodity.
		holder.location.setText(context.getString(R.string.shop_location));
		// The label is joined with the volume as plain text, with no separator added here.
		holder.sales_count.setText(context.getString(R.string.sales_count_per_month)+commodity.getVolume());
		return convertView;
	}
	
	private static class ViewHolder{
		public ImageView image;
		public TextView title;
		public TextView price;
        public TextView discount_price;
		public TextView location;
		public TextView sales_count;
	}
}
