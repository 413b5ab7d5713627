/*
 * Binds a list of shop search results into rows that show a logo, a title, a seller label and a
 * favourite toggle. Each getView call reuses the row's cached view holder. It asks the local
 * favourites table whether the shop is stored, writes that answer onto the shop object and picks
 * the matching favourite drawable. Tapping the favourite area flips that flag and inserts or
 * deletes a favourites record, so the drawable, the shop flag and the table change together.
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
import android.widget.TextView;

import com.mellelia.android.api.database.DatabaseUtil;
import com.mellelia.android.api.image.ImageFetcher;
import com.mellelia.android.api.image.ImageWorker;
import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.callback.SetTransparentCallback;
import com.mellelia.android.components.ntstore.db.DatabaseHelper;
import com.mellelia.android.components.ntstore.model.commodity.FavoredTaobaoStore;
import com.mellelia.android.components.ntstore.model.commodity.TaobaoStore;
import com.mellelia.android.components.ntstore.model.taobao.TbkShop;
import com.mellelia.android.components.ntstore.util.ImageUtils;
import com.mellelia.android.components.ntstore.util.ViewUtils;

import java.util.List;

public class SearchShopAdapter extends ArrayAdapter<TbkShop> {
    private Context context;
    private List<TbkShop> data;
    private int width;
    private int height;
    private ImageFetcher imageFetcher;
    private ImageWorker.OnFinishCallback finishCallback;
    /**
     * Index 0 holds the not-favoured drawable and index 1 the favoured one; both are filled from
     * the theme in the constructor.
     */
    private int[] favorResIds = new int[2];
    private int[] creditResIds = {R.id.credit_1, R.id.credit_2, R.id.credit_3, R.id.credit_4, R.id.credit_5};

    public SearchShopAdapter(Context context, int width, int height, List<TbkShop> data) {
        super(context, 0, data);
        // The logo is sized to 80% of the given size, truncated by the int cast: a width of 201
        // gives 160.8, which is stored as 160.
        this.width = (int) (width * 0.8F);
        this.height = (int) (height * 0.8F);
        this.data = data;
        this.context = context;
        this.imageFetcher = ImageUtils.getImageFetcherForTaobao(context);
        imageFetcher.setLoadingImage(R.drawable.shop_icon_default);
        // When a logo bitmap arrives, the superclass callback runs first, then the image switches
        // to CENTER_CROP in place of the CENTER_INSIDE that getView sets for the placeholder.
        finishCallback = new SetTransparentCallback() {
            @Override
            public void onFinish(ImageView imageView, Bitmap bitmap) {
                super.onFinish(imageView, bitmap);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        };

        // The theme may override both favourite drawables; an attribute missing from the theme
        // falls back to the bundled like and liked drawables.
        TypedArray array = context.obtainStyledAttributes(R.styleable.RecommendedShopFavoredStatus);
        if (array != null) {
            favorResIds[0] = array.getResourceId(0, R.drawable.like);
            favorResIds[1] = array.getResourceId(1, R.drawable.liked);
            array.recycle();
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
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            // A row is inflated only when no recycled view is offered. Its lookups run once here:
            // the credit views are hidden and the holder is stored as the view's tag.
            view = LayoutInflater.from(context).inflate(R.layout.recommended_shop_item, null);

            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.like = (TextView) view.findViewById(R.id.like);
            holder.likeLayout = view.findViewById(R.id.like_layout);
            for (int id : creditResIds) {
                view.findViewById(id).setVisibility(View.GONE);
            }

            ViewUtils.resizeView(holder.image, width, height);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // This is reset on every bind because a recycled row may still carry CENTER_CROP and the
        // bitmap of the shop it showed before. The placeholder background shows until the new logo
        // loads.
        holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.image.setBackgroundResource(R.color.place_holder);

        final TbkShop shop = getItem(position);
        // The favourites table, not the incoming shop object, decides the state. Writing it back
        // onto the shop lets the click listener below toggle from the stored value.
        if (isFavored(shop, null)) {
            shop.setFavourite(true);
            holder.like.setBackgroundResource(favorResIds[1]);
        } else {
            shop.setFavourite(false);
            holder.like.setBackgroundResource(favorResIds[0]);
        }

        // An absolute http or https address is loaded as given, and any other value is appended as
        // a path to a fixed logo host prefix. Both requests ask for a 160 by 160 bitmap.
        if (shop.getPic_url() != null && (shop.getPic_url().startsWith("http://") || shop.getPic_url().startsWith("https://"))) {
            imageFetcher.loadImage(shop.getPic_url(), 160, 160, holder.image, null, finishCallback);
        } else {
            imageFetcher.loadImage("http://logo.taobao.com/shop-logo" + shop.getPic_url(), 160, 160, holder.image, null, finishCallback);
        }

        holder.title.setText(shop.getShop_title());
        holder.name.setText(context.getString(R.string.tb_shop_manager) + shop.getSeller_nick());

        // The listener is replaced on every bind so it always acts on the shop now shown.
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawable changes before the database write, so the row shows the tap at
                // once.
                if (shop.isFavourite()) {
                    shop.setFavourite(false);
                    holder.like.setBackgroundResource(favorResIds[0]);
                    deleteOrInsertFavorShop(shop, null, false);
                } else {
                    shop.setFavourite(true);
                    holder.like.setBackgroundResource(favorResIds[1]);
                    deleteOrInsertFavorShop(shop, null, true);
                }
            }
        });

        return view;
    }

    private void setCredit(View view, int res, int count) {
        for (int i = 0; i < creditResIds.length; i++) {
            view.findViewById(creditResIds[i]).setVisibility(View.GONE);
        }
        for (int i = 0; i < count; i++) {
            view.findViewById(creditResIds[i]).setVisibility(View.VISIBLE);
            view.findViewById(creditResIds[i]).setBackgroundResource(res);
        }
    }

    /**
     * 根据 isFavor 将店铺加入或移出本地收藏数据库
     */
    private void deleteOrInsertFavorShop(TbkShop tb_shop, TaobaoStore taobaoStore, boolean isFavor) {
        // A new helper is created on each call. The record carries the shop's user id as its sid,
        // and the store passed from this adapter's listener is null.
        DatabaseHelper dh = new DatabaseHelper(context);
        FavoredTaobaoStore favoredShop = new FavoredTaobaoStore();
        favoredShop.setSid(tb_shop.getUser_id());
        favoredShop.setTaobaostore(taobaoStore);
        if (isFavor)
            DatabaseUtil.insert(dh, FavoredTaobaoStore.class, favoredShop);
        else
            DatabaseUtil.delete(dh, FavoredTaobaoStore.class, favoredShop);
    }

    /**
     * 本地数据库是否收藏了此店铺
     */
    private boolean isFavored(TbkShop mShopItem, TaobaoStore taobaoStore) {
        // The lookup by the shop's user id is tried first. The store id is used only when no shop
        // is given, and with neither the result is false.
        DatabaseHelper db = new DatabaseHelper(context);
        if (mShopItem != null)
            return DatabaseUtil.isExist(db, FavoredTaobaoStore.class, mShopItem.getUser_id());
        else if (taobaoStore != null)
            return DatabaseUtil.isExistByField(db, FavoredTaobaoStore.class, "taobaostore_id", taobaoStore.getId());
        else return false;
    }

    /**
     * Caches one row's child views so that a rebind skips repeated findViewById calls.
     */
    private static class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView name;
        public TextView like;
        public View likeLayout;
    }
}
