/*
 * Binds TbkShop entries to recommended_shop_item rows showing the shop logo, the shop title and
 * the seller nick after a label. A list of TaobaoStore items is passed alongside and read at the
 * same position as each shop. Picture boxes are 80% of the given size, and logos load at 160×160
 * through the Taobao fetcher, with a default shop icon while loading and centre-crop once loaded.
 * The constructor reads two favour icons from the theme, and the credit star views are hidden when
 * rows are inflated. Private helpers can set the star views, check whether a shop is favoured in
 * the local database, and insert or delete that favourite record.
 */
package com.mellelia.android.components.ntstore.adapter.shoppinguide;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.mellelia.android.api.database.DatabaseUtil;
import com.mellelia.android.api.image.ImageFetcher;
import com.mellelia.android.api.image.ImageWorker.OnFinishCallback;
import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.callback.SetTransparentCallback;
import com.mellelia.android.components.ntstore.db.DatabaseHelper;
import com.mellelia.android.components.ntstore.model.commodity.FavoredTaobaoStore;
import com.mellelia.android.components.ntstore.model.commodity.TaobaoStore;
import com.mellelia.android.components.ntstore.model.taobao.TB_shop;
import com.mellelia.android.components.ntstore.model.taobao.TbkShop;
import com.mellelia.android.components.ntstore.util.ImageUtils;
import com.mellelia.android.components.ntstore.util.ViewUtils;

import java.util.List;

public class RecommendedShopAdapter extends ArrayAdapter<TbkShop>{
	private int width;
	private int height;
	private List<TbkShop> data;
    /**
     * Parallel to data: entry i must belong to the shop at position i, and the list must be at
     * least as long.
     */
    List<TaobaoStore> tb_stores;
	private Context context;
    private ImageFetcher imageFetcher;
    private OnFinishCallback finishCallback;
    /**
     * Index 0 holds the not-favoured icon and index 1 the favoured icon, both taken from the
     * theme.
     */
    private int[] favorResIds = new int[2];
    /**
     * Ids of the five credit star views in display order, which setCredit also indexes.
     */
    private int[] creditResIds = new int[]{R.id.credit_1,R.id.credit_2,R.id.credit_3,R.id.credit_4,R.id.credit_5};

    public RecommendedShopAdapter(Context context, int width, int height ,List<TbkShop> data,List<TaobaoStore> taobaoStores) {
		super(context, 0, data);
		// Scaled and truncated to an int; for example, 201 becomes (int)160.8f = 160.
		this.width = (int)(width*0.8f);
		this.height = (int)(height*0.8f);
		this.data = data;
        this.tb_stores = taobaoStores;
		this.context = context;
        this.imageFetcher = ImageUtils.getImageFetcherForTaobao(context);
        // The fetcher shows the default shop icon while each logo loads.
        imageFetcher.setLoadingImage(R.drawable.shop_icon_default);
        this.finishCallback = new SetTransparentCallback(){
            @Override
            public void onFinish(ImageView imageView, Bitmap bitmap) {
                super.onFinish(imageView, bitmap);
                // Centre-crop is set after the parent callback's handling, so the loaded logo
                // fills the box.
                imageView.setScaleType(ScaleType.CENTER_CROP);
            }
        };
        // Indices 0 and 1 follow the attribute order of the RecommendedShopFavoredStatus
        // styleable, with the like and liked drawables used when an attribute is missing.
        TypedArray typedArray = context.obtainStyledAttributes(R.styleable.RecommendedShopFavoredStatus);
        if(typedArray != null) {
            favorResIds[0] = typedArray.getResourceId(0,R.drawable.like);
            favorResIds[1] = typedArray.getResourceId(1,R.drawable.liked);
            // Recycling returns the TypedArray to the system pool, so it must not be read after
            // this line.
            typedArray.recycle();
        }
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public TbkShop getItem(int position) {
		return data.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.recommended_shop_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.like = (TextView) convertView.findViewById(R.id.like);
            holder.likeLayout = convertView.findViewById(R.id.like_layout);

            // Stars are hidden only when a row is first inflated, and rebinding leaves their state
            // untouched.
            for(int resId : creditResIds) {
                convertView.findViewById(resId).setVisibility(View.GONE);
            }
			ViewUtils.resizeView(holder.image, width, height);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
        holder.image.setScaleType(ScaleType.CENTER_INSIDE);
        // Placeholder look is restored for every bind, since the row may be recycled from a shop
        // whose logo was cropped.
        holder.image.setBackgroundResource(R.color.place_holder);


        final TbkShop shop = getItem(position);
        // Read at the same index as the shop, so a shorter tb_stores list throws
        // IndexOutOfBoundsException here.
        final TaobaoStore store = tb_stores.get(position);

        // relative logo paths are prefixed with the Taobao shop logo host
        if(shop.getPic_url()!=null&&(shop.getPic_url().startsWith("http://")||shop.getPic_url().startsWith("https://"))){
            // 160×160 is the requested load size, and the on-screen box is set separately from
            // width and height.
            imageFetcher.loadImage(shop.getPic_url(),160,160,holder.image,null,finishCallback);
        }
        else{
            imageFetcher.loadImage("http://logo.taobao.com/shop-logo"+shop.getPic_url(), 160, 160, holder.image, null, finishCallback);
        }

		holder.title.setText(shop.getShop_title());
		// The label and nick are joined directly, with no separator added here.
		holder.name.setText(context.getString(R.string.tb_shop_manager)+shop.getSeller_nick());

		return convertView;
	}

    private void setCredit(View group, int res, int count) {
        // Hides all five stars first, then shows the first count stars using res as their
        // background; count must be 0 to 5, since a larger value overruns creditResIds. For
        // example, count 3 shows stars 1 to 3.
        int i = 0;
        for(; i < creditResIds.length; i ++) {
            group.findViewById(creditResIds[i]).setVisibility(View.GONE);
        }
        for(i = 0; i < count; i ++) {
            group.findViewById(creditResIds[i]).setVisibility(View.VISIBLE);
            group.findViewById(creditResIds[i]).setBackgroundResource(res);
        }
    }

    /**
     * A given TB_shop wins and is looked up by sid; otherwise the store is matched on the
     * taobaostore_id column. With both null the result is false. A new DatabaseHelper is built on
     * every call.
     */
    private boolean isFavored(TB_shop mShopItem, TaobaoStore taobaoStore) {
        boolean favored = false;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        if(mShopItem != null) {
            favored = DatabaseUtil.isExist(databaseHelper, FavoredTaobaoStore.class, mShopItem.getSid());
        }else if(taobaoStore != null) {
            favored = DatabaseUtil.isExistByField(databaseHelper, FavoredTaobaoStore.class, "taobaostore_id", taobaoStore.getId());
        }
        return favored;
    }

    /**
     * The record takes its sid from mShopItem, so mShopItem must be non-null, and it is linked to
     * mTaobaoStore. insert chooses between adding the record and deleting a matching one.
     */
    private void deleteOrInsertFavorShop(TB_shop mShopItem, TaobaoStore mTaobaoStore, boolean insert) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        FavoredTaobaoStore favoredTaobaoStore = new FavoredTaobaoStore();
        favoredTaobaoStore.setSid(mShopItem.getSid());
        favoredTaobaoStore.setTaobaostore(mTaobaoStore);
        if(insert) {
            DatabaseUtil.insert(databaseHelper, FavoredTaobaoStore.class, favoredTaobaoStore);
        }else {
            DatabaseUtil.delete(databaseHelper, FavoredTaobaoStore.class, favoredTaobaoStore);
        }
    }
	
	/**
	 * Views found once per inflated row and reused whenever that row is recycled.
	 */
	private static class ViewHolder{
		public ImageView image;
		public TextView title;
		public TextView name;
		public TextView like;
        public View likeLayout;
	}
}
