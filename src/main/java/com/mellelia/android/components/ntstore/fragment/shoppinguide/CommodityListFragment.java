/*
 * Shows commodities from a processor in a staggered grid. Action-bar tabs choose the sort field
 * and direction, a menu item switches between a one-column and a three-column adapter, and
 * scrolling to the end loads the next page. The constructors, or the saved state, set up the
 * processor with a collection, location, search or sort condition. onActivityCreated then builds
 * the tabs and sends the first request. processorCallback fills the shared mCommodityList and the
 * grid adapter. The onloadingMore and loadingMoreDisabled flags keep scroll-triggered page loads
 * in step with the callback.
 */
package com.mellelia.android.components.ntstore.fragment.shoppinguide;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.activity.CommodityProfileActivity;
import com.mellelia.android.components.ntstore.adapter.shoppinguide.CommodityListAdapter;
import com.mellelia.android.components.ntstore.adapter.shoppinguide.PinterestAdapterBuilder;
import com.mellelia.android.components.ntstore.fragment.BaseFragment;
import com.mellelia.android.components.ntstore.model.commodity.Commodity;
import com.mellelia.android.components.ntstore.model.commodity.CommodityCollections;
import com.mellelia.android.components.ntstore.processor.AbsProcessor;
import com.mellelia.android.components.ntstore.processor.ProcessorCallback;
import com.mellelia.android.components.ntstore.processor.ProcessorFactory;
import com.mellelia.android.components.ntstore.util.GlobalConstant;
import com.mellelia.android.components.ntstore.util.ImageUtils;
import com.mellelia.android.components.ntstore.widget.StaggeredGridView;
import com.lurencun.android.adapter.AbstractAdapter;
import com.lurencun.android.adapter.CommonAdapter;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

public class CommodityListFragment extends BaseFragment implements ActionBar.TabListener,
        StaggeredGridView.OnItemClickListener, StaggeredGridView.OnScrollListener {

    /**
     * Tab tag for the price tab; toString gives the lowercase direction string that
     * requestData(tab) passes to the processor as the sort direction.
     */
    public enum OrderType {
        ASC("asc"), DESC("desc");
        private String direction;

        OrderType(String direction) {
            this.direction = direction;
        }

        @Override
        public String toString() {
            return direction;
        }
    }

    /**
     * Indexed by tab position in the order onActivityCreated adds the tabs: 0 default, 1 credit, 2
     * price, 3 sales count. Reordering the tabs means reordering this array and mSortDirection
     * too.
     */
    public GlobalConstant.SortType mSortTypes[] = {GlobalConstant.SortType.empty, GlobalConstant.SortType.credit
            , GlobalConstant.SortType.price, GlobalConstant.SortType.volume};

    private String mSortType;
    private String mDirection;
    /**
     * Default direction per tab position, used only when the tab carries no OrderType tag. Index 2
     * is never read, because the price tab always has a tag.
     */
    private String mSortDirection[] = new String[]{"", GlobalConstant.SortDirection.DESC,
            GlobalConstant.SortDirection.ASC, GlobalConstant.SortDirection.DESC};
    private String mTitle;
    private String mParam;
    private AbsProcessor mProcessor;
    /**
     * 0 filters by collection id, 1 by location and 2 by search text, each using mParam in
     * onCreate; -1 marks the sort constructor, so no filter is applied.
     */
    private int mRequestType;

    private static final int MODE_SMALL = 0;
    private static final int MODE_MEDIUM = 1;
    private static final int COLUMNS_SMALL = 1;
    private static final int COLUMNS_MEDIUM = 3;
    private Menu mMenu;
    private Context mContext;
    private View mContentView;
    private View mNoCommodity;
    private View mLoadingMore;
    private ProgressBar mProgressBar;
    private StaggeredGridView mGridView;
    private AbstractAdapter<Commodity> mPinterestAdapter;
    private PinterestAdapterBuilder pinterestAdapterBuilder;
    private CommodityListAdapter mAdapter;
    /**
     * Starts at MODE_SMALL, but onActivityCreated calls changeDisplayMode once, so the first
     * layout shown is MODE_MEDIUM with three columns.
     */
    private int mDisplayMode = MODE_SMALL;
    private List<Commodity> mCommodityList = new ArrayList<Commodity>();
    /**
     * True while a page request started by loadMore is pending. The callback uses it to append
     * rather than replace, and onScroll uses it to avoid stacking requests.
     */
    private boolean onloadingMore;
    /**
     * Set after a page request returns nothing; cleared only when a tab triggers a fresh request.
     */
    private boolean loadingMoreDisabled;

    /**
     * Index 0 holds the ascending-indicator drawable and index 1 the descending one, read from the
     * theme by initActionTabOrderTypeIndicator.
     */
    private int[] actiontabOrderTypeIndicator = new int[2];

    public CommodityListFragment() {
    }

    /**
     * mContext must be set before initActionTabOrderTypeIndicator, because that method reads theme
     * attributes through it. How param is applied depends on requestType and happens in onCreate.
     */
    public CommodityListFragment(Context context, String title, String param, int requestType) {
        mContext = context;
        mTitle = title;
        mParam = param;
        mRequestType = requestType;
        mProcessor = ProcessorFactory.getAbsProcessor(context, null, 0x101, processorCallback,
                Commodity.class);
        initActionTabOrderTypeIndicator();
    }

    /**
     * Sort-only variant: the sort condition goes to the processor right away, and requestType -1
     * makes onCreate skip the filter switch.
     */
    public CommodityListFragment(Context context, String title, String sortType, String direction) {
        mContext = context;
        mTitle = title;
        mDirection = direction;
        mSortType = sortType;
        mRequestType = -1;
        mProcessor = ProcessorFactory.getAbsProcessor(context, null, 0x101, processorCallback,
                Commodity.class);
        setSortType(sortType, direction);
        initActionTabOrderTypeIndicator();
    }

    private void initActionTabOrderTypeIndicator() {
        // The defaults are used when the current theme does not define these attributes; the
        // TypedArray is recycled once both ids are read.
        TypedArray typedArray = mContext.obtainStyledAttributes(R.styleable.ActionBarTabOrderTypeIndicator);
        actiontabOrderTypeIndicator[0] = typedArray.getResourceId(0, R.drawable.selector_action_tab_order_asc_indicator);
        actiontabOrderTypeIndicator[1] = typedArray.getResourceId(1, R.drawable.selector_action_tab_order_desc_indicator);
        typedArray.recycle();
    }

    /**
     * Stores the constructor arguments, because on recreation the fragment is built through the
     * no-arg constructor and onCreate must restore them from this bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mTitle", mTitle);
        outState.putString("mParam", mParam);
        outState.putString("mSortType", mSortType);
        outState.putInt("mRequestType", mRequestType);
        outState.putString("mDirection", mDirection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore the processor is rebuilt from the activity. The sort condition is reapplied
        // only in the -1 case; the filter case gets its condition from the switch below.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("mTitle");
            mSortType = savedInstanceState.getString("mSortType");
            mDirection = savedInstanceState.getString("mDirection");

            mParam = savedInstanceState.getString("mParam");

            mRequestType = savedInstanceState.getInt("mRequestType");
            if (mRequestType != -1) {
                mProcessor = ProcessorFactory.getAbsProcessor(getActivity(), null, 0x101, processorCallback,
                        Commodity.class);
            } else {
                mProcessor = ProcessorFactory.getAbsProcessor(getActivity(), null, 0x101, processorCallback,
                        Commodity.class);
                mProcessor.setSortCondition(mSortType, mDirection);
            }
            // Must come before initActionTabOrderTypeIndicator and the adapter builder below, both
            // of which use mContext.
            mContext = getActivity();

            initActionTabOrderTypeIndicator();
        }

        // Applies mParam as a filter for request types 0 to 2; any other value, including -1,
        // leaves the processor unfiltered.
        switch (mRequestType) {
            case 0:
                setCollectionId(mParam);
                break;
            case 1:
                setLocation(mParam);
                break;
            case 2:
                setSearch(mParam);
                break;
        }

        // Both dimensions of the builder use the one-third width, so items in the three-column
        // layout are sized to a column.
        pinterestAdapterBuilder = new PinterestAdapterBuilder(mContext, WIDTH_ONE_THRID_WITH_PADDING,
                WIDTH_ONE_THRID_WITH_PADDING);
        mPinterestAdapter = new CommonAdapter<Commodity>(LayoutInflater.from(mContext),
                pinterestAdapterBuilder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the layout must contain the grid, progress bar, empty view
        // and load-more view looked up in onViewCreated.
        return inflater.inflate(R.layout.shoppinguide_commodity_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentView = view;
        mGridView = (StaggeredGridView) view.findViewById(R.id.commodity_list_gridview);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mNoCommodity = view.findViewById(R.id.no_commodity);
        mLoadingMore = view.findViewById(R.id.more);

        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(this);

        // Both views stay hidden until processorCallback decides whether there is data or whether
        // more is loading.
        mNoCommodity.setVisibility(View.GONE);
        mLoadingMore.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        setTitle();

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.transparent);
        // Removes tabs already on the shared action bar so the four below are not added twice.
        if (actionBar.getTabCount() > 0) {
            actionBar.removeAllTabs();
        }
        addTab(actionBar, R.string.ntstore_commodity_list_tab_default);
        addTab(actionBar, R.string.ntstore_commodity_list_tab_credit);
        // Only the price tab gets an OrderType tag and an ascending indicator, so only this tab
        // toggles its direction on reselect.
        addTab(actionBar, R.string.ntstore_commodity_list_tab_price, actiontabOrderTypeIndicator[0], OrderType.ASC);
        addTab(actionBar, R.string.ntstore_commodity_list_tab_sales_count);
        // Toggles from MODE_SMALL to MODE_MEDIUM, which attaches the three-column adapter. The
        // options menu may not exist yet, so the icon update is skipped when mMenu is null.
        changeDisplayMode();
        // Uses whatever conditions the processor already holds; unlike requestData(tab), it
        // neither clears the list nor resets the page.
        requestData();
    }

    @Override
    public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
        // Positions index mCommodityList, which matches the order of both adapters, since the
        // callback appends the same results to each.
        Commodity commodity = mCommodityList.get(position);
        Intent intent = new Intent(getActivity(), CommodityProfileActivity.class);
        intent.putExtra(CommodityProfileActivity.EXTRA_TAOBAO_COMMODITY_ID, commodity.getTaobao_id());
        intent.putExtra(CommodityProfileActivity.EXTRA_LINK, commodity.getLink().mobile);
        startActivity(intent);
    }

    private void addTab(ActionBar actionBar, int titleResId) {
        ActionBar.Tab tab = actionBar.newTab();
        tab.setCustomView(R.layout.custom_action_tab_layout);
        setCustomViewContent(tab.getCustomView(), titleResId, 0);
        tab.setTabListener(this);
        actionBar.addTab(tab);
    }

    /**
     * The tag holds the tab's current direction and is read by requestData(tab) and
     * onTabReselected.
     */
    private void addTab(ActionBar actionBar, int titleResId, int iconResId, OrderType orderType) {
        ActionBar.Tab tab = actionBar.newTab();
        tab.setCustomView(R.layout.custom_action_tab_layout);
        setCustomViewContent(tab.getCustomView(), titleResId, iconResId);
        tab.setTabListener(this);
        tab.setTag(orderType);
        actionBar.addTab(tab);
    }

    private void setCustomViewContent(View view, int titleResId, int iconResId) {
        TextView title = (TextView) view.findViewById(R.id.tab_title);
        if (titleResId != 0) {
            title.setText(titleResId);
        }
        // An iconResId of 0 removes the right-hand drawable. A titleResId of 0 keeps the existing
        // text, which lets onTabReselected swap only the icon.
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tabs added during onActivityCreated run before the fragment is resumed; this guard keeps
        // them from sending a request next to the one requestData() already sends.
        if (isResumed()) {
            requestData(tab);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Untagged tabs do nothing on reselect. For example, a price tab tagged ASC switches to
        // the descending icon, gets a DESC tag, and reloads with direction "desc".
        OrderType orderType = (OrderType) tab.getTag();
        if (orderType != null) {
            switch (orderType) {
                case ASC:
                    setCustomViewContent(tab.getCustomView(), 0, actiontabOrderTypeIndicator[1]);
                    tab.setTag(OrderType.DESC);
                    break;
                case DESC:
                    setCustomViewContent(tab.getCustomView(), 0, actiontabOrderTypeIndicator[0]);
                    tab.setTag(OrderType.ASC);
                    break;
            }
            requestData(tab);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;
        inflater.inflate(R.menu.shoppinguide_commodity_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including items this fragment does not handle.
        if (item.getItemId() == R.id.commodity_list_menu_change_mode) {
            changeDisplayMode();
        } else if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        }
        return true;
    }

    private void changeDisplayMode() {

        MenuItem menuItemChangeMode = null;

        if (mMenu != null)
            menuItemChangeMode = mMenu.findItem(R.id.commodity_list_menu_change_mode);

        // Alternates between the two modes; each case sets the menu icon and then swaps the column
        // count and adapter.
        switch (mDisplayMode) {
            case MODE_SMALL:
                mDisplayMode = MODE_MEDIUM;
                if (menuItemChangeMode != null) {
                    menuItemChangeMode.setIcon(R.drawable.ic_menu_pinterest);
                }
                changeLayout(COLUMNS_MEDIUM);
                break;
            case MODE_MEDIUM:
                mDisplayMode = MODE_SMALL;
                if (menuItemChangeMode != null) {
                    menuItemChangeMode.setIcon(R.drawable.menu_bt_change_mode_small);
                }
                changeLayout(COLUMNS_SMALL);
                break;
        }
    }

    /**
     * Small mode uses a CommodityListAdapter built once, lazily, over the shared mCommodityList.
     * Medium mode uses the CommonAdapter, which holds its own copy of the items.
     */
    private void changeLayout(int columnNumber) {
        mGridView.setColumnCount(columnNumber);
        switch (mDisplayMode) {
            case MODE_SMALL:
                if (mAdapter == null) {
                    mAdapter = new CommodityListAdapter(mContext, WIDTH_ONE_FOURTH_WITH_PADDING,
                            WIDTH_ONE_FOURTH_WITH_PADDING, mCommodityList);
                }
                mGridView.setAdapter(mAdapter);
                break;
            case MODE_MEDIUM:
                mGridView.setAdapter(mPinterestAdapter);
                break;
        }
    }

    private void requestData() {
        mProcessor.process(null);
        // Logs the request start time for timing; the matching end log is in processorCallback.
        Log.i("开始获取商品ID", System.currentTimeMillis() + "");
    }

    /**
     * Starts a fresh query: both data sets are emptied, paging is re-enabled, and clearPage drops
     * the last-item cursor that loadMore set.
     */
    private void requestData(ActionBar.Tab tab) {
        mProgressBar.setVisibility(View.VISIBLE);
        mGridView.notClearState(false);
        if (mPinterestAdapter != null) {
            mPinterestAdapter.clear();
            mPinterestAdapter.notifyDataSetChanged();
        }
        mCommodityList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        loadingMoreDisabled = false;
        clearPage();
        // Example: the price tab (position 2) tagged DESC gives
        // setSortCondition(mSortTypes[2].toString(), "desc"). The credit tab (position 1) has no
        // tag, so it uses mSortDirection[1].
        int position = tab.getPosition();
        String direction;
        if (tab.getTag() != null) {
            direction = tab.getTag().toString();
        } else {
            direction = mSortDirection[position];
        }
        mProcessor.setSortCondition(mSortTypes[position].toString(), direction);
        mProcessor.process(null);
    }

    /**
     * Shared by every processor this fragment creates, so initial loads, tab reloads and page
     * loads all arrive here.
     */
    private ProcessorCallback<Commodity> processorCallback = new ProcessorCallback<Commodity>() {
        @Override
        public void onSucess(int statusCode, Commodity result) {
        }

        @Override
        public void onSucess(int statusCode, List<Commodity> result) {
            Log.i("获取商品ID 结束", System.currentTimeMillis() + "");
            if (result != null && result.size() != 0) {
                mNoCommodity.setVisibility(View.GONE);

                // A normal response replaces the data and resets the grid state. A load-more
                // response keeps the state with notClearState(true) so new items are appended
                // below the current scroll position.
                if (!onloadingMore) {
                    mGridView.notClearState(false);
                    mCommodityList.clear();
                    if (mPinterestAdapter != null) {
                        mPinterestAdapter.clear();
                    }
                } else {
                    mGridView.notClearState(true);
                }

                for (Commodity commodity : result) {
                    mCommodityList.add(commodity);
                }

                if (mPinterestAdapter != null) {
                    mPinterestAdapter.add(result);
                }

                // Only the attached adapter is notified; the other adapter takes up the current
                // data when changeLayout attaches it.
                switch (mDisplayMode) {
                    case MODE_SMALL:
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();
                        break;
                    case MODE_MEDIUM:
                        if (mPinterestAdapter != null)
                            mPinterestAdapter.notifyDataSetChanged();
                        break;
                }
                onloadingMore = false;
                mLoadingMore.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mNoCommodity.setVisibility(View.GONE);
            } else {
                /**
                 * 加载更多时没有得到数据，则设定不允许加载更多
                 * */
                if (onloadingMore) {
                    // An empty page ends paging until the next tab selection resets the flag in
                    // requestData(tab).
                    loadingMoreDisabled = true;
                    onloadingMore = false;
                    mLoadingMore.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mNoCommodity.setVisibility(View.GONE);
                    Crouton.makeText(getActivity(), R.string.no_more_commodity, Style.CONFIRM)
                            .show();
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    // An empty first-page result shows the empty view only when no earlier items
                    // remain in the list.
                    if (mCommodityList.size() == 0) {
                        mNoCommodity.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onFail(String message) {
            mProgressBar.setVisibility(View.GONE);
            if (mCommodityList.size() == 0) {
                mNoCommodity.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels image loads still queued for the grid items before the fragment goes away.
        ImageUtils.getImageFetcherForTaobao(getActivity()).cancelAll();
    }


    /**
     * 取最后一个获取到的Commodity的ID,并传给Processor请求数据.
     */
    private void loadMore() {
        // The last loaded commodity's id becomes the page cursor; for example, if the last item's
        // id is 812, setPage("812") requests the items after it.
        onloadingMore = true;
        mLoadingMore.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        if (mCommodityList != null && mCommodityList.size() != 0) {
            Commodity commodity = mCommodityList.get(mCommodityList.size() - 1);
            mProcessor.setPage(commodity.getCommodity_id() + "");
            mProcessor.process(null);
        } else {
            // With an empty list there is no cursor, so the flag is reset right away and the
            // load-more view stays visible.
            Crouton.makeText(getActivity(), "Unknown Exception!", Style.CONFIRM).show();
            onloadingMore = false;
        }
    }

    @Override
    public void onScrollStateChanged(ViewGroup view, int scrollState) {
    }

    @Override
    public void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skips while a page is pending, after paging has ended, or when the list is empty.
        // Example: with 30 items, firstVisibleItem 24 and 6 visible items, 24 + 6 = 30 equals the
        // list size, so loadMore runs.
        if (!onloadingMore && !loadingMoreDisabled && mCommodityList != null) {
            if (mCommodityList.size() > visibleItemCount - firstVisibleItem) {
                int visibleLastIndex = firstVisibleItem + visibleItemCount;
                if (visibleLastIndex == mCommodityList.size()) {
                    loadMore();
                }
            }
        }
    }

    /**
     * These setters only update the processor's state; they take effect on the next process()
     * call.
     */
    private void setCollectionId(String collectionId) {
        mProcessor.setCollectionID(collectionId);
    }

    private void setLocation(String location) {
        mProcessor.setLocation(location);
    }

    private void setSearch(String search) {
        mProcessor.setSearchCondition(search);
    }

    private void setSortType(String sortType, String sortDirection) {
        mProcessor.setSortCondition(sortType, sortDirection);
    }

    private void setPages(String pages) {
        mProcessor.setPage(pages);
    }

    private void clearPage() {
        mProcessor.clearPage();
    }

    /**
     * On a single-collection result, takes the collection's name as the title and refreshes the
     * action bar; list results and failures are ignored.
     */
    private ProcessorCallback<CommodityCollections> titleProcessorCallback = new ProcessorCallback<CommodityCollections>() {
        @Override
        public void onSucess(int statusCode, CommodityCollections result) {
            if (result != null) {
                mTitle = result.getName();
                setTitle();
            }
        }

        @Override
        public void onSucess(int statusCode, List<CommodityCollections> result) {
        }

        @Override
        public void onFail(String message) {
        }
    };

    /**
     * Falls back to the default title resource when mTitle is null or empty. Any exception, such
     * as no activity being attached, is printed and ignored.
     */
    private void setTitle() {
        try {
            ActionBar actionBar = getSherlockActivity().getSupportActionBar();
            if (TextUtils.isEmpty(mTitle)) {
                actionBar.setTitle(R.string.ntstore_action_bar_title_commodity_list);
            } else {
                actionBar.setTitle(mTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
