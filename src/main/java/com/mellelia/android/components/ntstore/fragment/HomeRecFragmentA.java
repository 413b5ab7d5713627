/*
 * Builds a home recommendation screen with three parts: a banner pager that pages by itself, a
 * nine-cell grid of entry images, and two grids that show the newest and the hottest commodities.
 * onCreate creates the first banner view and two empty gallery adapters. onViewCreated looks up
 * and sizes the views, and onActivityCreated attaches the adapters, so both must run before any
 * response arrives. Each onStart sends three processor requests, and their callbacks fill
 * mPagerViews, the nine cells and the gallery adapters. A daemon Timer on its own thread posts
 * page changes through handler, and the posted code shares index with nothing else.
 */
package com.mellelia.android.components.ntstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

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
import com.mellelia.android.components.ntstore.adapter.PagerAdapter;
import com.mellelia.android.components.ntstore.adapter.TaobaoGalleryAdapter;
import com.mellelia.android.components.ntstore.callback.CenterCropCallback;
import com.mellelia.android.components.ntstore.callback.FitXYCallback;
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
import com.mellelia.android.components.ntstore.widget.CustomViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * WIDTH_FULL_SCREEN is read from BaseFragment, and the other size values used unqualified here
 * (mScreenWidth, REC_BANNER_IMG_HEIGHT, WIDTH_ONE_THRID_WITH_PADDING, WIDTH_ONE_THRID) are used as
 * inherited from it.
 */
public class HomeRecFragmentA extends BaseFragment {
    private CustomViewPager mPager;
    private CirclePageIndicator mIndicator;
    private PagerAdapter mAdapter;
    /**
     * The banner success callback edits this list in place and then calls notifyDataSetChanged on
     * mAdapter, which onCreate built from this same list.
     */
    private List<View> mPagerViews = new ArrayList<View>();

    /**
     * The root view is kept so that the recommendation callback can find the nine cell images
     * after onViewCreated has returned.
     */
    private View mContentView;

    private GridView gridHotCommodity;
    private GridView gridNewCommodity;

    // 最多接收9个热门/最新商品信息

    private TaobaoGalleryAdapter newCommodityAdapter;
    private TaobaoGalleryAdapter hotCommodityAdapter;

    /**
     * Cell ids in grid order. Entry recommendation i goes into cell i, so only the first nine
     * entries are shown. nineImageMasks uses the same order, and its views are only resized.
     */
    private final int[] nineCellResIds = new int[]{R.id.image1, R.id.image2, R.id.image3,
            R.id.image4, R.id.image5, R.id.image6, R.id.image7, R.id.image8, R.id.image9};

    private final int[] nineImageMasks = new int[]{R.id.mask1, R.id.mask2, R.id.mask3,
            R.id.mask4, R.id.mask5, R.id.mask6, R.id.mask7, R.id.mask8, R.id.mask9};

    /**
     * Returns null while the fragment has no Activity. The view is inflated without a parent and
     * sized to full width by REC_BANNER_IMG_HEIGHT. Callers cast the result to ImageView.
     */
    private View initBannerItem() {
        View content = null;
        Activity context = getActivity();
        if (context != null) {
            content = context.getLayoutInflater().inflate(R.layout.rec_banner_item, null);
            ViewUtils.resizeView(content, BaseFragment.WIDTH_FULL_SCREEN, REC_BANNER_IMG_HEIGHT);
        }
        return content;
    }

    /**
     * Replaces any earlier listener, so a reused pager page or grid cell always opens its latest
     * recommendation. A null view gets no listener. A null target, or a type other than the three
     * matched strings, makes the click do nothing.
     */
    private void setOnRecClickListener(View view, final Recommendation rec) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Jump jump = rec.getTarget();
                    // 推荐的目标对象不同，做不同的处理
                    if (jump != null) {
                        JumpContext jumpContext = jump.getContext();
                        // 网页推荐
                        if (jump.getType().equals("url")) {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("link", jumpContext.getUrl());
                            startActivity(intent);
                        }
                        // 商品列表类型
                        else if (jump.getType().equals("collection")) {
                            // Opens the list screen with the collection name and id as extras and
                            // with type fixed at 0.
                            Intent intent = new Intent(getActivity(), CommodityListActivity.class);
                            intent.putExtra("commodity_list_name", jumpContext.getName());
                            intent.putExtra("commodity_list_param", jumpContext.getId());
                            intent.putExtra("type", 0);
                            startActivity(intent);
                        }
                        // 具体商品详情
                        else if (jump.getType().equals("taobao_commodity")) {
                            // Same two extras as a hot or new grid tap: the commodity id and a
                            // detail URL built from it by TaobaoUtils.
                            Intent intent = new Intent(getActivity(), CommodityProfileActivity.class);
                            intent.putExtra(CommodityProfileActivity.EXTRA_TAOBAO_COMMODITY_ID, jumpContext.getTaobao_id());
                            intent.putExtra(CommodityProfileActivity.EXTRA_LINK, TaobaoUtils.getTBDetailUrl(jumpContext.getTaobao_id()));
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    public HomeRecFragmentA() {
        // The timer and its task are field initializers, so they already exist when this body
        // runs. Paging starts at once and fires every 5000 ms until onDestroy cancels it.
        // The timer is a daemon timer, so it never keeps the process alive.
        timer.schedule(timerTask, 0, 5000);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Runs before onViewCreated, so the adapters and the first placeholder page exist before any
     * view is bound or any response arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing first means a second onCreate on this instance starts again from one
        // placeholder page instead of adding to the old ones.
        mPagerViews.clear();
        mPagerViews.add(initBannerItem());
        mAdapter = new PagerAdapter(mPagerViews);
        // Both gallery adapters start empty. The commodity callbacks fill them later.
        hotCommodityAdapter = new TaobaoGalleryAdapter(getActivity(), 100, WIDTH_ONE_THRID_WITH_PADDING, new ArrayList<Commodity>());
        newCommodityAdapter = new TaobaoGalleryAdapter(getActivity(), 100, WIDTH_ONE_THRID_WITH_PADDING, new ArrayList<Commodity>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rec, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentView = view;
        mPager = (CustomViewPager) view.findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

        gridHotCommodity = (GridView) view.findViewById(R.id.gridHotCommodity);
        gridNewCommodity = (GridView) view.findViewById(R.id.gridNewCommodity);

        // 推荐视窗尺寸自适应
        ViewUtils.resizeView(mPager, mScreenWidth, REC_BANNER_IMG_HEIGHT);
        // 九宫格实体商品推荐广告实体展示图尺寸自适应
        for (int i = 0; i < 9; i++) {
            // Each of the nine entry images and its mask becomes a square with side
            // WIDTH_ONE_THRID_WITH_PADDING.
            ViewUtils.resizeView(view.findViewById(nineCellResIds[i]), WIDTH_ONE_THRID_WITH_PADDING, WIDTH_ONE_THRID_WITH_PADDING);
            View mask = mContentView.findViewById(nineImageMasks[i]);
            ViewUtils.resizeView(mask, WIDTH_ONE_THRID_WITH_PADDING, WIDTH_ONE_THRID_WITH_PADDING);
        }

        // A single tap on the pager is forwarded as a click to the current page's view, which
        // holds the listener set by setOnRecClickListener. Before any banner response the
        // placeholder page has no listener, so the tap does nothing.
        mPager.setOnSingleTouchListener(new CustomViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                mAdapter.getView(mPager.getCurrentItem()).callOnClick();
            }
        });

        gridHotCommodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes hotCommodityAdapter because that adapter is the one
                // attached to this grid in onActivityCreated.
                Commodity commodity = hotCommodityAdapter.getItem(position);
                Intent intentToWebView = new Intent(getActivity(), CommodityProfileActivity.class);
                intentToWebView.putExtra(CommodityProfileActivity.EXTRA_TAOBAO_COMMODITY_ID, commodity.getTaobao_id());
                intentToWebView.putExtra(CommodityProfileActivity.EXTRA_LINK, TaobaoUtils.getTBDetailUrl(commodity.getTaobao_id()));
                startActivity(intentToWebView);
            }
        });

        gridNewCommodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Commodity commodity = newCommodityAdapter.getItem(position);
                Intent intentToWebView = new Intent(getActivity(), CommodityProfileActivity.class);
                intentToWebView.putExtra(CommodityProfileActivity.EXTRA_TAOBAO_COMMODITY_ID, commodity.getTaobao_id());
                intentToWebView.putExtra(CommodityProfileActivity.EXTRA_LINK, TaobaoUtils.getTBDetailUrl(commodity.getTaobao_id()));
                startActivity(intentToWebView);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager gets its adapter before the indicator is bound to it. setSnap makes the
        // indicator move only once a page has settled.
        mPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPager);
        mIndicator.setSnap(true);

        gridHotCommodity.setAdapter(hotCommodityAdapter);
        gridNewCommodity.setAdapter(newCommodityAdapter);
    }

    /**
     * The requests are sent on every start, so coming back to the screen loads everything again.
     * Results come only through the three callback fields.
     */
    @Override
    public void onStart() {
        super.onStart();
        // 请求推荐内容信息
        AbsProcessor processor = ProcessorFactory.getAbsProcessor(getActivity(), null, 259, processorCallback, Recommendation.class);
        processor.process(null);

        // 请求最新商品信息
        requestNewestCommodity();
        // 请求热门商品信息
        requestHotestCommodity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled Timer can't take new tasks, so this fragment instance never pages by itself
        // again after destroy.
        timer.cancel();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The ad menu is chosen only when the manifest meta-data ad_splash_id is present and not
        // empty. Otherwise the main menu is used.
        if (ManifestMetaData.getString(getActivity(),"ad_splash_id") != null && !ManifestMetaData.getString(getActivity(),"ad_splash_id").equals(""))
            inflater.inflate(R.menu.ntstore_ad, menu);
        else inflater.inflate(R.menu.ntstore_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the ad item acts: it opens the offer wall with a listener whose three callbacks are
        // all empty. True is returned for every item, including ids that aren't handled.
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
     * The last page index chosen by the timer. It starts at 0, changes only inside the posted
     * runnable, and doesn't follow manual swipes.
     */
    int index;
    /**
     * A Handler made with no arguments binds to the Looper of the thread that builds the fragment.
     * The posted page changes run there.
     */
    Handler handler = new Handler();
    Timer timer = new Timer(true);
    /**
     * This runs on the timer thread. It does nothing until onCreate has set mAdapter and
     * onViewCreated has set mPager. The page change is posted through handler, so the index and
     * the pager are touched only on the thread that built this fragment.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (mAdapter != null && mPager != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The index wraps to 0 at the page count. With 3 pages it goes 0, 1, 2, 0,
                        // 1, and so on. With 1 page it goes to 1, is reset to 0, and page 0 is set
                        // again.
                        index++;
                        if (index >= mAdapter.getCount()) {
                            index = 0;
                        }
                        mPager.setCurrentItem(index, true);
                    }
                });
            }
        }
    };

    /**
     * Only the list overload changes the UI. The single-object overload and onFail just log.
     */
    private ProcessorCallback<Recommendation> processorCallback = new ProcessorCallback<Recommendation>() {
        @Override
        public void onSucess(int respCode, Recommendation recommendation) {
            Log.d(getClass().getSimpleName(), "on success");
        }

        @Override
        public void onSucess(int respCode, List<Recommendation> recommendations) {
            // A null list leaves everything as it is. An empty list or a list with no banners
            // leaves the pager unchanged.
            if (recommendations != null) {
                Log.d(getClass().getSimpleName(), "on success");
                // 分类存储banner广告和九宫格实体商品广告
                List<Recommendation> bannerRecommendations = new ArrayList<Recommendation>();
                List<Recommendation> entryRecommendations = new ArrayList<Recommendation>();
                for (Recommendation recommendation : recommendations) {
                    // Items of any other type are dropped, and each list keeps the order of the
                    // response.
                    if ("banner".equals(recommendation.getType())) {
                        bannerRecommendations.add(recommendation);
                    } else if ("entry".equals(recommendation.getType())) {
                        entryRecommendations.add(recommendation);
                    }
                }
                // Pager views are reused by position. A new banner view is created only when the
                // index runs past the existing list. Pages left over from an earlier, longer
                // response are dropped.
                if (!bannerRecommendations.isEmpty()) {
                    // The list is known to be non-empty here, so the do-while body always runs at
                    // least once. Example: one placeholder page and 3 banners. Index 0 reuses the
                    // placeholder, and indexes 1 and 2 throw IndexOutOfBoundsException and append
                    // new pages, giving 3 pages.
                    int index = 0;
                    do {
                        ImageView pageItem;
                        try {
                            pageItem = (ImageView) mPagerViews.get(index);
                            // A reused page is reset to the placeholder background and
                            // centre-inside scaling before its new image loads, so the previous
                            // banner's look doesn't carry over.
                            pageItem.setBackgroundResource(R.color.place_holder);
                            pageItem.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        } catch (IndexOutOfBoundsException e) {
                            pageItem = (ImageView) initBannerItem();
                            if (pageItem != null) {
                                mPagerViews.add(pageItem);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        final Recommendation recommendation = bannerRecommendations.get(index);
                        // The image loads through the width-based fetcher at full-screen width
                        // into this page, with FitXYCallback passed as the last argument.
                        ImageUtils.getImageFetcherByWidth(getActivity()).loadImage(recommendation.getImage(), WIDTH_FULL_SCREEN, 0, pageItem, null, new FitXYCallback());
                        setOnRecClickListener(pageItem, recommendation);
                        index++;
                    } while (index < bannerRecommendations.size());
                    // Example: an earlier response left 5 pages and this one has 3 banners, so the
                    // last 2 views are removed and the adapter is notified once more.
                    while (mPagerViews.size() > bannerRecommendations.size()) {
                        mPagerViews.remove(mPagerViews.size() - 1);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                int gridEntryIndex = 0;
                // At most nine cells are filled. With 4 entries, cells 0 to 3 get new images and
                // listeners, and cells 4 to 8 keep whatever an earlier response put there.
                while (gridEntryIndex < Math.min(9, entryRecommendations.size())) {
                    final Recommendation recommendation = entryRecommendations.get(gridEntryIndex);
                    ImageView imageEntry = (ImageView) mContentView.findViewById(nineCellResIds[gridEntryIndex]);
                    imageEntry.setBackgroundResource(R.color.place_holder);
                    imageEntry.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // The image is requested at WIDTH_ONE_THRID square, with CenterCropCallback
                    // passed to the loader.
                    ImageUtils.getImageFetcher(getActivity()).loadImage(recommendation.getImage(), WIDTH_ONE_THRID, WIDTH_ONE_THRID, imageEntry, null, new CenterCropCallback());
                    setOnRecClickListener(imageEntry, recommendation);
                    gridEntryIndex++;
                }

            }
        }

        @Override
        public void onFail(String statusMsg) {
            Log.d(getClass().getSimpleName(), "on fail");
        }

    };

    /**
     * Only a non-empty list replaces the newest grid. The grid then holds the first nine items in
     * response order. A null or empty list, or a failure, keeps the previous items.
     */
    private ProcessorCallback<Commodity> newestCommodityProcessorCallback = new ProcessorCallback<Commodity>() {
        @Override
        public void onSucess(int respCode, Commodity commodity) {
        }

        @Override
        public void onSucess(int respCode, List<Commodity> response) {
            if (response != null && response.size() != 0) {
                newCommodityAdapter.clear();
                for (int index = 0; index < Math.min(9, response.size()); index++) {
                    final Commodity commodity = response.get(index);
                    newCommodityAdapter.add(commodity);
                }
                newCommodityAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFail(String statusMsg) {
        }
    };

    /**
     * Same rule as the newest callback, but for the hot grid: a non-empty list is cut to its first
     * nine items, and anything else keeps the old list.
     */
    private ProcessorCallback<Commodity> hotestCommodityProcessorCallback = new ProcessorCallback<Commodity>() {
        @Override
        public void onSucess(int respCode, Commodity commodity) {
        }

        @Override
        public void onSucess(int respCode, List<Commodity> response) {
            if (response != null && response.size() != 0) {
                hotCommodityAdapter.clear();
                for (int index = 0; index < Math.min(9, response.size()); index++) {
                    final Commodity commodity = response.get(index);
                    hotCommodityAdapter.add(commodity);
                }
                hotCommodityAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFail(String statusMsg) {
        }
    };


    /**
     * The sort key is set before process is called. This request and requestHotestCommodity both
     * pass code 257 and Commodity.class. They differ only in sort key (online_time here, volume
     * there, both descending) and in the callback that gets the result.
     */
    private void requestNewestCommodity() {
        AbsProcessor processor = ProcessorFactory.getAbsProcessor(getActivity(), null, 257, newestCommodityProcessorCallback, Commodity.class);
        processor.setSortCondition(GlobalConstant.SortType.online_time.toString(), GlobalConstant.SortDirection.DESC);
        processor.process(null);
    }

    private void requestHotestCommodity() {
        AbsProcessor processor = ProcessorFactory.getAbsProcessor(getActivity(), null, 257, hotestCommodityProcessorCallback, Commodity.class);
        processor.setSortCondition(GlobalConstant.SortType.volume.toString(), GlobalConstant.SortDirection.DESC);
        processor.process(null);
    }

}
