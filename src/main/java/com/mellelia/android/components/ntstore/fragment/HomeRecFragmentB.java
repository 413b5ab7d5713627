/*
 * Builds a home recommendation screen with three parts: a looping 3D cover-flow banner, six fixed
 * entry tiles, and two rows of up to nine commodities, one sorted by online time and one by
 * volume. onViewCreated finds the views and sets up the gallery over the shared list
 * m3DGalleryData. onActivityCreated then starts three processor requests, and their callbacks fill
 * those views when results arrive. Banner and tile clicks go through handleClick, which turns a
 * Recommendation's Jump into an activity launch. The options menu is chosen from a manifest
 * meta-data value and its ad item can open an offer wall.
 */
package com.mellelia.android.components.ntstore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.domob.offer.wall.data.DomobOfferWallErrorInfo;
import cn.domob.offer.wall.data.DomobOfferWallManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mellelia.android.api.util.ManifestMetaData;
import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.activity.CommodityListActivity;
import com.mellelia.android.components.ntstore.activity.CommodityProfileActivity;
import com.mellelia.android.components.ntstore.activity.WebViewActivity;
import com.mellelia.android.components.ntstore.adapter.CoverFlow3DGalleryAdapter;
import com.mellelia.android.components.ntstore.callback.CenterCropCallback;
import com.mellelia.android.components.ntstore.model.Jump;
import com.mellelia.android.components.ntstore.model.JumpContext;
import com.mellelia.android.components.ntstore.model.commodity.Commodity;
import com.mellelia.android.components.ntstore.model.commodity.Recommendation;
import com.mellelia.android.components.ntstore.processor.AbsProcessor;
import com.mellelia.android.components.ntstore.processor.ProcessorCallback;
import com.mellelia.android.components.ntstore.processor.ProcessorFactory;
import com.mellelia.android.components.ntstore.util.AdUtils;
import com.mellelia.android.components.ntstore.util.GlobalConstant;
import com.mellelia.android.components.ntstore.util.ImageUtils;
import com.mellelia.android.components.ntstore.util.TaobaoUtils;
import com.mellelia.android.components.ntstore.util.ViewUtils;
import com.mellelia.android.components.ntstore.widget.CoverFlow3DGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself listens only for the two "view more" labels; every other click listener is
 * attached per view as tiles and the gallery are set up.
 */
public class HomeRecFragmentB extends BaseFragment implements View.OnClickListener {

    private ViewGroup m3DGalleryHolder;
    private CoverFlow3DGallery m3DGallery;
    private CoverFlow3DGalleryAdapter m3DGalleryAdapter;
    /**
     * The same reference is handed to the gallery adapter and read by the gallery click handler;
     * the recommendation callback clears and refills it in place rather than assigning a new list.
     */
    private List<Recommendation> m3DGalleryData = new ArrayList<>();

    private ViewGroup mHotCommodityGroup;
    private ViewGroup mNewCommodityGroup;
    private View mViewMoreHotCommodity;
    private View mViewMoreNewCommodity;

    private View mContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeding one empty Recommendation keeps the list non-empty before any data arrives, which
        // matters because the start selection multiplies by size and the click handler takes
        // position % size, which would throw on a size of 0.
        m3DGalleryData.clear();
        m3DGalleryData.add(new Recommendation());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rec_b, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentView = view;
        m3DGalleryHolder = (ViewGroup) view.findViewById(R.id.gallery_holder);
        mHotCommodityGroup = (ViewGroup) view.findViewById(R.id.gallery_hot_commodity);
        mNewCommodityGroup = (ViewGroup) view.findViewById(R.id.gallery_new_commodity);
        mViewMoreHotCommodity = view.findViewById(R.id.tv_view_more_hot_commodity);
        mViewMoreNewCommodity = view.findViewById(R.id.tv_view_more_new_commodity);

        m3DGalleryAdapter = new CoverFlow3DGalleryAdapter(getActivity(), WIDTH_FULL_SCREEN, WIDTH_HALF, m3DGalleryData);
        m3DGallery = new CoverFlow3DGallery(getActivity());
        m3DGallery.setAdapter(m3DGalleryAdapter);
        m3DGallery.setAnimationDuration(1000);
        m3DGallery.setSpacing(50);
        // Start far from position 0 so the gallery can be scrolled in both directions
        m3DGallery.setSelection(m3DGalleryData.size() * 1000000);
        // The gallery is created in code, so it must be added to the holder from the layout before
        // it can be shown and resized.
        m3DGalleryHolder.addView(m3DGallery);

        ViewUtils.resizeView(m3DGallery, WIDTH_FULL_SCREEN, REC_BANNER_IMG_HEIGHT);
        // The loop covers six cells, matching the two six-entry arrays; index i in each array
        // refers to the same cell, and each image and its mask get the same square size so the
        // mask lines up with the image.
        for (int i = 0; i < 6; i++) {
            ViewUtils.resizeView(view.findViewById(sixCellResIds[i]), WIDTH_ONE_THRID_WITH_PADDING, WIDTH_ONE_THRID_WITH_PADDING);
            View mask = mContentView.findViewById(sixImageMasks[i]);
            ViewUtils.resizeView(mask, WIDTH_ONE_THRID_WITH_PADDING, WIDTH_ONE_THRID_WITH_PADDING);
        }
        mViewMoreHotCommodity.setOnClickListener(this);
        mViewMoreNewCommodity.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Results for request id 259 are delivered to processorCallback, which sorts them into
        // banners and entry tiles.
        AbsProcessor absProcessor = ProcessorFactory.getAbsProcessor(getActivity(), null, 259, processorCallback, Recommendation.class);
        absProcessor.process(null);

        // Both commodity requests use id 257 and differ only in sort key and callback, so the
        // order of these two calls does not decide which row gets which data.
        requestNewestCommodity();
        requestHotestCommodity();

        // The listener reads m3DGalleryData at click time, so it always sees whatever list the
        // recommendation callback last filled.
        m3DGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on any item other than the currently selected one are ignored here.
                if (position == m3DGallery.getSelectedItemPosition()) {
                    // Positions run over a large repeated range, so the modulo maps them back to a
                    // real entry: with 3 banners and a start of 3000000, position 3000004 gives 4
                    // % 3 = 1, the second banner.
                    Recommendation rec = m3DGalleryData.get(position % m3DGalleryData.size());
                    handleClick(rec);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A non-null, non-empty "ad_splash_id" value selects the ad menu; a missing value or ""
        // falls back to the plain main menu.
        if (ManifestMetaData.getString(getActivity(), "ad_splash_id") != null && !ManifestMetaData.getString(getActivity(), "ad_splash_id").equals("")) {
            inflater.inflate(R.menu.ntstore_ad, menu);
        } else {
            inflater.inflate(R.menu.ntstore_main, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the ad item is acted on, but the method returns true for every item, so every
        // selection counts as handled.
        if (item.getItemId() == R.id.ad) {
            AdUtils.launchWallfallAds(getActivity(), new DomobOfferWallManager.AddWallListener() {
                @Override
                public void onAddWallSucess() {
                }

                @Override
                public void onAddWallFailed(DomobOfferWallErrorInfo domobOfferWallErrorInfo) {
                }

                @Override
                public void onAddWallClose() {
                }
            });
        }
        return true;
    }

    /**
     * Builds one commodity tile: a square image a third of the screen wide with a matching mask, a
     * price label prefixed with the currency string, and a click that opens the profile screen
     * with the item's Taobao id and its detail URL. The caller adds the returned view to its row.
     */
    private View initTaobaoGalleryItemView(final Commodity item) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.rec_gallery_item, null);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView price = (TextView) view.findViewById(R.id.price);
        View mask = view.findViewById(R.id.mask);
        ViewUtils.resizeView(image, WIDTH_ONE_THRID_WITH_PADDING, WIDTH_ONE_THRID_WITH_PADDING);
        ViewUtils.resizeView(mask, WIDTH_ONE_THRID_WITH_PADDING, WIDTH_ONE_THRID_WITH_PADDING);

        // The image is requested at 100 by 100 and handed a CenterCropCallback for display.
        ImageUtils.getImageFetcherForTaobao(getActivity()).loadImage(item.getImage(), 100, 100, image, null, new CenterCropCallback());

        price.setText(getActivity().getString(R.string.rmb) + item.getOriginal_price());
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CommodityProfileActivity.class);
                intent.putExtra(CommodityProfileActivity.EXTRA_TAOBAO_COMMODITY_ID, item.getTaobao_id());
                intent.putExtra(CommodityProfileActivity.EXTRA_LINK, TaobaoUtils.getTBDetailUrl(item.getTaobao_id()));
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Appends up to nine tiles to the newest row; views are only added, never removed, so each
     * delivery adds to whatever the row already holds.
     */
    private ProcessorCallback<Commodity> newestCommodityProcessorCallback = new ProcessorCallback<Commodity>() {

        @Override
        public void onSucess(int statusCode, List<Commodity> list) {
            if (list != null && list.size() != 0) {
                // Math.min caps the row: a list of 12 yields the first 9 tiles, a list of 4 yields
                // all 4.
                for (int i = 0; i < Math.min(9, list.size()); i++) {
                    Commodity item = list.get(i);
                    View view = null;
                    // Each tile is built inside a try, so a failure on one commodity is logged and
                    // only that item is skipped while the loop continues.
                    try {
                        view = initTaobaoGalleryItemView(item);
                    } catch (Exception ex) {
                        Log.e(getClass().getSimpleName(), "taobaoNewCommodityProcessorCallback", ex);
                    }
                    if (null != view) {
                        mNewCommodityGroup.addView(view);
                    }
                }
            }
        }

        @Override
        public void onSucess(int statusCode, Commodity result) {
        }

        @Override
        public void onFail(String exception) {
        }
    };

    /**
     * Fills the hot row the same way as the newest row, but without the try, so an exception while
     * building a tile leaves the callback and ends the loop at that item.
     */
    private ProcessorCallback<Commodity> hotestCommodityProcessorCallback = new ProcessorCallback<Commodity>() {

        @Override
        public void onSucess(int statusCode, List<Commodity> list) {
            if (list != null && list.size() != 0) {
                for (int i = 0; i < Math.min(9, list.size()); i++) {
                    Commodity item = list.get(i);
                    View view = initTaobaoGalleryItemView(item);
                    mHotCommodityGroup.addView(view);
                }
            }
        }

        @Override
        public void onSucess(int statusCode, Commodity result) {
        }

        @Override
        public void onFail(String exception) {
        }
    };

    /**
     * Newest items are requested sorted by online_time descending, and the result goes to
     * newestCommodityProcessorCallback.
     */
    private void requestNewestCommodity() {
        AbsProcessor processor = ProcessorFactory.getAbsProcessor(getActivity(), null, 257, newestCommodityProcessorCallback, Commodity.class);
        processor.setSortCondition(GlobalConstant.SortType.online_time.toString(), GlobalConstant.SortDirection.DESC);
        processor.process(null);
    }

    /**
     * Hottest items are requested sorted by volume descending, and the result goes to
     * hotestCommodityProcessorCallback.
     */
    private void requestHotestCommodity() {
        AbsProcessor processor = ProcessorFactory.getAbsProcessor(getActivity(), null, 257, hotestCommodityProcessorCallback, Commodity.class);
        processor.setSortCondition(GlobalConstant.SortType.volume.toString(), GlobalConstant.SortDirection.DESC);
        processor.process(null);
    }

    /**
     * Splits the recommendations by type: "banner" goes to the 3D gallery, "entry" goes to the six
     * tiles, and any other type is dropped.
     */
    private ProcessorCallback<Recommendation> processorCallback = new ProcessorCallback<Recommendation>() {

        @Override
        public void onSucess(int statusCode, List<Recommendation> recommendations) {
            if (recommendations != null) {
                Log.d(getClass().getSimpleName(), "on success");
                List<Recommendation> gallery3DData = new ArrayList<>();
                List<Recommendation> smallImages = new ArrayList<>();
                for (Recommendation rec : recommendations) {
                    if ("banner".equals(rec.getType())) {
                        gallery3DData.add(rec);
                    } else if ("entry".equals(rec.getType())) {
                        smallImages.add(rec);
                    }
                }

                // The banner list is replaced only when at least one banner came back, so an empty
                // result keeps the seed item and the list never becomes empty.
                if (!gallery3DData.isEmpty()) {
                    m3DGalleryData.clear();
                    for (Recommendation rec : gallery3DData) {
                        m3DGalleryData.add(rec);
                    }
                    m3DGalleryAdapter.notifyDataSetChanged();
                }
                // Tiles are filled in order up to six; with, say, four entries, tiles five and six
                // keep their layout state and get no click listener.
                for (int i = 0; i < Math.min(6, smallImages.size()); i++) {
                    final Recommendation rec = smallImages.get(i);
                    ImageView image = (ImageView) mContentView.findViewById(sixCellResIds[i]);
                    // The placeholder background and CENTER_INSIDE scaling are set before the
                    // image load is started.
                    image.setBackgroundResource(R.color.place_holder);
                    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    ImageUtils.getImageFetcher(getActivity()).loadImage(rec.getImage(), WIDTH_ONE_THRID, WIDTH_ONE_THRID, image, null, new CenterCropCallback());
                    setOnRecClickListener(image, rec);
                }
            }
        }

        @Override
        public void onSucess(int statusCode, Recommendation recommendation) {
            Log.d(getClass().getSimpleName(), "on success");
        }

        @Override
        public void onFail(String exception) {
            Log.d(getClass().getSimpleName(), "on fail");
        }
    };

    /**
     * A null view is skipped, so no listener is attached and nothing throws.
     */
    private void setOnRecClickListener(View view, final Recommendation rec) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick(rec);
                }
            });
        }
    }

    /**
     * Dispatches on the jump's type string. A null target, or a type other than "url",
     * "collection" or "taobao_commodity", starts nothing.
     */
    private void handleClick(Recommendation rec) {
        Jump jump = rec.getTarget();
        if (jump != null) {
            JumpContext jumpContext = jump.getContext();
            if (jump.getType().equals("url")) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("link", jumpContext.getUrl());
                startActivity(intent);
            } else if (jump.getType().equals("collection")) {
                // A collection opens the list screen by name and id with type 0, while the "view
                // more" labels pass a sort key and direction instead.
                Intent intent = new Intent(getActivity(), CommodityListActivity.class);
                intent.putExtra("commodity_list_name", jumpContext.getName());
                intent.putExtra("commodity_list_param", jumpContext.getId());
                intent.putExtra("type", 0);
                startActivity(intent);
            } else if (jump.getType().equals("taobao_commodity")) {
                Intent intent = new Intent(getActivity(), CommodityProfileActivity.class);
                intent.putExtra(CommodityProfileActivity.EXTRA_TAOBAO_COMMODITY_ID, jumpContext.getTaobao_id());
                intent.putExtra(CommodityProfileActivity.EXTRA_LINK, TaobaoUtils.getTBDetailUrl(jumpContext.getTaobao_id()));
                startActivity(intent);
            }
        }
    }

    /**
     * Instance initializers run when the fragment is constructed, before any lifecycle method, so
     * both arrays are already set when onViewCreated and the callback index them even though they
     * are declared here.
     */
    private final int[] sixCellResIds = new int[]{R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6};
    private final int[] sixImageMasks = new int[]{R.id.mask1, R.id.mask2, R.id.mask3, R.id.mask4, R.id.mask5, R.id.mask6};

    /**
     * Each label opens the commodity list with a title and the same sort key and direction that
     * its row's request used.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_view_more_hot_commodity) {
            Intent intent = new Intent(getActivity(), CommodityListActivity.class);
            intent.putExtra("commodity_list_name", getString(R.string.hot_commodity));
            intent.putExtra("commodity_list_sort_type", GlobalConstant.SortType.volume.toString());
            intent.putExtra("commodity_list_direction", GlobalConstant.SortDirection.DESC);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_view_more_new_commodity) {
            Intent intent = new Intent(getActivity(), CommodityListActivity.class);
            intent.putExtra("commodity_list_name", getString(R.string.newest_commodity));
            intent.putExtra("commodity_list_sort_type", GlobalConstant.SortType.online_time.toString());
            intent.putExtra("commodity_list_direction", GlobalConstant.SortDirection.DESC);
            startActivity(intent);
        }
    }
}
