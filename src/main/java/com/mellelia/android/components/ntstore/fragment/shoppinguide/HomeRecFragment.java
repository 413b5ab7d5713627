/*
 * A home page fragment with a swipeable banner pager, a grid of up to six entry images and two
 * fixed tiles. Every onStart fetches a list of recommendations from a processor. The list is split
 * by type: banners fill the pager pages and entries fill the grid cells. If the fetch fails,
 * recommendations stored in the local database are shown instead. Each filled view gets a click
 * listener that opens a screen chosen by its jump target's type. A daemon timer posts to a handler
 * every five seconds to move the pager forward one page, going back to the first page after the
 * last. The setup order matters: onCreate builds the adapter with one placeholder page,
 * onViewCreated finds and sizes the views, and onActivityCreated binds the adapter.
 */
package com.mellelia.android.components.ntstore.fragment.shoppinguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mellelia.android.api.database.DatabaseUtil;
import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.activity.CommodityProfileActivity;
import com.mellelia.android.components.ntstore.activity.WebViewActivity;
import com.mellelia.android.components.ntstore.activity.shoppinguide.CommodityListActivity;
import com.mellelia.android.components.ntstore.activity.shoppinguide.LocalShoppingActivity;
import com.mellelia.android.components.ntstore.activity.shoppinguide.RecommendedShopsActivity;
import com.mellelia.android.components.ntstore.activity.shoppinguide.SearchActivity;
import com.mellelia.android.components.ntstore.activity.shoppinguide.ShopDetailsActivityV2;
import com.mellelia.android.components.ntstore.adapter.PagerAdapter;
import com.mellelia.android.components.ntstore.callback.CenterCropCallback;
import com.mellelia.android.components.ntstore.callback.FitXYCallback;
import com.mellelia.android.components.ntstore.db.DatabaseHelper;
import com.mellelia.android.components.ntstore.fragment.BaseFragment;
import com.mellelia.android.components.ntstore.model.Jump;
import com.mellelia.android.components.ntstore.model.JumpContext;
import com.mellelia.android.components.ntstore.model.commodity.Recommendation;
import com.mellelia.android.components.ntstore.processor.AbsProcessor;
import com.mellelia.android.components.ntstore.processor.ProcessorCallback;
import com.mellelia.android.components.ntstore.processor.ProcessorFactory;
import com.mellelia.android.components.ntstore.qrcode.activity.CaptureActivity;
import com.mellelia.android.components.ntstore.util.ImageUtils;
import com.mellelia.android.components.ntstore.util.TaobaoUtils;
import com.mellelia.android.components.ntstore.util.ViewUtils;
import com.mellelia.android.components.ntstore.widget.CustomViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeRecFragment extends BaseFragment {
    private View mContentView;
    private CustomViewPager mPager;
    private PagerAdapter mAdapter;
    /**
     * The list handed to the adapter in onCreate; handleRecommendation adds and removes pages here
     * and then calls notifyDataSetChanged.
     */
    private List<View> mPagerViews = new ArrayList<View>();
    private CirclePageIndicator mIndicator;

    /**
     * The timer starts as soon as the fragment is constructed, before any view or adapter exists,
     * and stops when the fragment is destroyed. The task's null checks make the early ticks do
     * nothing.
     */
    public HomeRecFragment() {
        super();
        // rotate the banner every 5 seconds
        this.timer.schedule(timerTask, 0, 5000);
    }


    /**
     * Returns null when the fragment has no activity. Otherwise it inflates one banner page at
     * full screen width and banner height. Callers cast the result to ImageView, so the layout's
     * root must be an ImageView.
     */
    private View initBannerItem() {
        LayoutInflater inflater = null;
        View view = null;
        Activity context=getActivity();
        if(context!=null) {
            inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.rec_banner_item, null);
            ViewUtils.resizeView(view, WIDTH_FULL_SCREEN, REC_BANNER_IMG_HEIGHT_SHOPPINGUIDE);
        }
        return view;
    }

    /**
     * A null view is ignored. The target screen depends on the jump type: "url", "collection",
     * "taobao_commodity" or "taobao_store". Any other type, or a recommendation with no target,
     * makes the click do nothing.
     */
    private void setOnRecClickListener(View view, final Recommendation rec) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Jump jump = rec.getTarget();
                    if (jump != null) {
                        JumpContext jumpContext = jump.getContext();
                        if (jump.getType().equals("url")) {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("link", jumpContext.getUrl());
                            startActivity(intent);
                        } else if (jump.getType().equals("collection")) {
                            Intent intent = new Intent(getActivity(), CommodityListActivity.class);
                            intent.putExtra("commodity_list_name", jumpContext.getName());
                            intent.putExtra("commodity_list_param", jumpContext.getId());
                            intent.putExtra("type", 0);
                            startActivity(intent);
                        } else if (jump.getType().equals("taobao_commodity")) {
                            Intent intent = new Intent(getActivity(), CommodityProfileActivity.class);
                            intent.putExtra(CommodityProfileActivity.EXTRA_TAOBAO_COMMODITY_ID, jumpContext.getTaobao_id());
                            // The commodity screen gets both the raw Taobao id and a detail link
                            // built from that same id.
                            intent.putExtra(CommodityProfileActivity.EXTRA_LINK, TaobaoUtils.getTBDetailUrl(jumpContext.getTaobao_id()));
                            startActivity(intent);
                        } else if (jump.getType().equals("taobao_store")) {
                            Intent intent = new Intent(getActivity(), ShopDetailsActivityV2.class);
                            intent.putExtra("nickname", jumpContext.getNickname());
                            startActivity(intent);
                        }
                    }
                }

            });
        }
    }

    /**
     * Only recommendations of type "banner" or "entry" are used; other types are dropped. When
     * there are no banners, the pager is left as it was.
     */
    private void handleRecommendation(List<Recommendation> list) {
        int i;
        List<Recommendation> banners = new ArrayList<Recommendation>();
        List<Recommendation> entrys = new ArrayList<Recommendation>();

        for (Recommendation rec : list) {
            if ("banner".equals(rec.getType())) {
                banners.add(rec);
            } else if ("entry".equals(rec.getType())) {
                entrys.add(rec);
            }
        }
        ImageView image = null;
        Recommendation rec=null;
        if (!banners.isEmpty()) {
            // Banner i reuses existing page i if it exists and appends a new page if it does not.
            // For example, with one placeholder page and three banners, page 0 is reset and
            // reused, and pages 1 and 2 are inflated and added.
            for (i = 0; i < banners.size(); i++) {
                try {
                    image = (ImageView) mPagerViews.get(i);
                    image.setBackgroundResource(R.color.place_holder);
                    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } catch (IndexOutOfBoundsException e) {
                    image = (ImageView) initBannerItem();
                    if (image != null) {
                        mPagerViews.add(image);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                mAdapter.notifyDataSetChanged();
                rec = banners.get(i);
                ImageUtils.getImageFetcherByWidth(getActivity()).loadImage(rec.getImage(), WIDTH_FULL_SCREEN, 0, image, null, new FitXYCallback());
                setOnRecClickListener(image, rec);
            }
            // Pages left over from an earlier, longer list are dropped.
            while (mPagerViews.size() > banners.size()) {
                mPagerViews.remove(mPagerViews.size() - 1);
            }
            mAdapter.notifyDataSetChanged();
        }
        // The grid has six cells (sixCellResIds), so at most six entries are shown. With fewer
        // entries, the remaining cells keep whatever they showed before.
        for (i = 0; i < Math.min(6, entrys.size()); i++) {
            rec = entrys.get(i);
            // This reads mContentView, so it needs onViewCreated to have run first.
            image = (ImageView) mContentView.findViewById(sixCellResIds[i]);
            image.setBackgroundResource(R.color.place_holder);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageUtils.getImageFetcherByWidth(getActivity()).loadImage(rec.getImage(), WIDTH_ONE_THRID_WITH_SMALL_PADDING, 0, image, null, new CenterCropCallback());
            setOnRecClickListener(image, rec);
        }

    }

    /**
     * The two arrays pair up by index: cell i goes with mask i. Both have six ids, which matches
     * the six-step loops.
     */
    private final int[] sixCellResIds = new int[]{R.id.image1, R.id.image2, R.id.image3,
            R.id.image4, R.id.image5, R.id.image6,};
    private final int[] sixImageMasks = new int[]{R.id.mask1, R.id.mask2, R.id.mask3,
            R.id.mask4, R.id.mask5, R.id.mask6,};

    /**
     * Only the list form of onSucess changes the screen. The single-item form just writes a log
     * line, and a null list is ignored.
     */
    private ProcessorCallback<Recommendation> processorCallback = new ProcessorCallback<Recommendation>() {

        @Override
        public void onSucess(int statusCode, Recommendation recommendation) {

            Log.d(this.getClass().getSimpleName(), "on success");

        }

        @Override
        public void onSucess(int statusCode, List<Recommendation> recommendations) {
            if (recommendations != null) {
                handleRecommendation(recommendations);
            }
        }

        @Override
        public void onFail(String message) {
            // On failure, Recommendation rows are read from the local database and go through the
            // same handling as fetched data.
            DatabaseHelper helper = new DatabaseHelper(getActivity());
            List<Recommendation> recList = DatabaseUtil.query(helper, Recommendation.class);
            handleRecommendation(recList);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing first means a recreated fragment starts with exactly one placeholder page, so
        // the pager is never empty before data arrives.
        mPagerViews.clear();
        mPagerViews.add(initBannerItem());
        mAdapter = new PagerAdapter(mPagerViews);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shopinguide_rec, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentView = view;
        mPager = (CustomViewPager) view.findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

        View recMidLeft = view.findViewById(R.id.rec_mid_left);
        View recMidRight = view.findViewById(R.id.rec_mid_right);
        View recMaskMidLeft = view.findViewById(R.id.mask_left);
        View recMaskMidRight = view.findViewById(R.id.mask_right);

        ViewUtils.resizeView(recMidLeft, WIDTH_HALF_WITH_PADDING, REC_MID_HEIGHT);
        ViewUtils.resizeView(recMidRight, WIDTH_HALF_WITH_PADDING, REC_MID_HEIGHT);
        ViewUtils.resizeView(recMaskMidLeft, WIDTH_HALF_WITH_PADDING, REC_MID_HEIGHT);
        ViewUtils.resizeView(recMaskMidRight, WIDTH_HALF_WITH_PADDING, REC_MID_HEIGHT);
        recMidLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), LocalShoppingActivity.class);
                startActivity(intent);
            }
        });

        recMidRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), RecommendedShopsActivity.class);
                startActivity(intent);
            }
        });

        ViewUtils.resizeView(mPager, mScreenWidth, REC_BANNER_IMG_HEIGHT_SHOPPINGUIDE);

        // All six grid cells and their masks get the same one-third width and grid height.
        for (int i = 0; i < 6; i++) {
            ViewUtils.resizeView(view.findViewById(sixCellResIds[i]), WIDTH_ONE_THRID_WITH_SMALL_PADDING, REC_GRID_HEIGHT);
            View mask = mContentView.findViewById(sixImageMasks[i]);
            ViewUtils.resizeView(mask, WIDTH_ONE_THRID_WITH_SMALL_PADDING, REC_GRID_HEIGHT);
        }
        // A single tap on the pager is passed on as a click on the current page's view. That runs
        // the listener set by setOnRecClickListener, if there is one.
        mPager.setOnSingleTouchListener(new CustomViewPager.OnSingleTouchListener() {

            @Override
            public void onSingleTouch() {
                mAdapter.getView(mPager.getCurrentItem()).performClick();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate has built mAdapter and onViewCreated has found mPager. The indicator
        // is attached only after the pager has its adapter.
        mPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPager);
        mIndicator.setSnap(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so coming back to the fragment fetches again. Results arrive
        // in processorCallback.
        AbsProcessor absProcessor = ProcessorFactory.getAbsProcessor(getActivity(), null, 259, processorCallback, Recommendation.class);
        absProcessor.process(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled Timer takes no new tasks, and scheduling happens only in the constructor, so
        // rotation ends for good for this instance.
        timer.cancel();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ntstore_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        } else if (item.getItemId() == R.id.qrcode) {
            startActivity(new Intent(getActivity(), CaptureActivity.class));
        }
        // Every item counts as handled, including items that match neither id.
        return true;
    }

    /**
     * Page index of the last automatic move. It changes only inside the posted Runnable. It is not
     * updated when the user swipes, so the next tick goes on from the last automatic position.
     */
    int index;
    /**
     * Created when the field is set up, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    Handler handler = new Handler();
    /**
     * Passing true makes the timer thread a daemon, so it does not keep the process alive.
     */
    Timer timer = new Timer(true);
    /**
     * Runs on the timer's own thread. The index is advanced and the pager touched only inside the
     * posted Runnable, on the thread that owns the pages.
     */
    TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            if (mAdapter != null && mPager != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        index++;
                        // Example with three pages: index 2 becomes 3, which is at least
                        // getCount(), so it wraps to 0 and the pager moves to the first page.
                        if (index >= mAdapter.getCount()) {
                            index = 0;
                        }
                        mPager.setCurrentItem(index, true);
                    }
                });
            }
        }

    };


}
