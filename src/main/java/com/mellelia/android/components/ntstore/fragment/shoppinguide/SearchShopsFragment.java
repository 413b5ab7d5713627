/*
 * Searches shops by keyword and category id and shows them in a list. It loads one page in
 * onCreate and further pages when the list is scrolled to its end. Pages are appended to
 * tbk_shops, which backs the adapter. The flags isRunning and noData gate the scroll loader, and
 * page_index is advanced before each extra request and stepped back when one fails. Tapping a row
 * opens the shop details activity with that shop's seller nickname, and the action bar title shows
 * the search key.
 */
package com.mellelia.android.components.ntstore.fragment.shoppinguide;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.activity.shoppinguide.ShopDetailsActivityV2;
import com.mellelia.android.components.ntstore.adapter.shoppinguide.SearchShopAdapter;
import com.mellelia.android.components.ntstore.fragment.BaseFragment;
import com.mellelia.android.components.ntstore.model.taobao.TbkShop;
import com.mellelia.android.components.ntstore.processor.ProcessorCallback;
import com.mellelia.android.components.ntstore.processor.TBK_shop_get_v2;
import com.mellelia.android.components.ntstore.processor.TB_shops_list_get;

import java.util.ArrayList;
import java.util.List;

public class SearchShopsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private SearchShopAdapter mAdapter;
    private ListView mListView;
    private ProgressBar mProgressBar;
    private TextView mTvNoCommodity;
    private View mLoadingMore;

    boolean noData;
    boolean isRunning;
    boolean isMore;
    /**
     * Grows page by page and is never cleared, so rows keep their positions for onItemClick.
     */
    List<TbkShop> tbk_shops = new ArrayList<TbkShop>();
    String search_key;
    boolean hasRetry = false;
    /**
     * Category id passed with every request; read back from the arguments as 0 when the key is
     * absent.
     */
    int cid;
    /**
     * Pages are 1-based. The first request uses 1, and each scroll-triggered load increments the
     * page before requesting it; a failed load takes the increment back.
     */
    int page_index =1;

    TextView footView;

    public SearchShopsFragment() {
    }

    /**
     * Both values go into the arguments so a recreated instance gets them back in onCreate.
     */
    public SearchShopsFragment(String search_key, int cid) {
        this.search_key = search_key;
        this.cid = cid;
        Bundle args = new Bundle();
        args.putString("search_key", search_key);
        args.putInt("cid", cid);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            search_key = getArguments().getString("search_key");
            cid = getArguments().getInt("cid");
        }
        mAdapter = new SearchShopAdapter(getActivity(), WIDTH_ONE_FOURTH, WIDTH_ONE_FOURTH, tbk_shops);

        // With a null or empty key no request is sent here.
        if (search_key != null&&!search_key.equals("")) {
            tbk_shop_get = new TBK_shop_get_v2(getActivity(), search_key, cid, tbk_callback, TbkShop.class, page_index);
            // This first request leaves isRunning and isMore false, so a failure of it keeps
            // page_index at 1.
            tbk_shop_get.process();
        }
    }

    private void setTitle(){
        try {
            ActionBar actionBar = getSherlockActivity().getSupportActionBar();
            // A null or empty key falls back to the generic list title.
            if (TextUtils.isEmpty(search_key)) {
                actionBar.setTitle(R.string.ntstore_action_bar_title_commodity_list);
            }else{
                actionBar.setTitle(search_key);
            }
        }catch (Exception e){
            // Any exception while getting the action bar or setting the title is printed and the
            // title left unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recommended_shop_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.list);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mTvNoCommodity = (TextView) view.findViewById(R.id.tv_no_commodity);
        mLoadingMore = view.findViewById(R.id.more);
        // The loading-more indicator shows only while a later page is being requested.
        mLoadingMore.setVisibility(View.GONE);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the end of the list is reached
                if (firstVisibleItem + visibleItemCount == totalItemCount && visibleItemCount > 0 && !isRunning && !noData) {
                    
                    // Example: first visible 12, 8 visible and 20 total give 12 + 8 == 20, so page
                    // 1 becomes 2 and is requested. visibleItemCount > 0 keeps an empty list (0 +
                    // 0 == 0) from firing, and !isRunning keeps it to one request at a time.
                    page_index ++;
                    getMoreData();
                }
            }
        });

        mTvNoCommodity.setVisibility(View.GONE);
    }

    private void getMoreData() {
        isMore = true;
        // Set before the request so further scroll events skip loading until a callback clears the
        // flag.
        isRunning = true;
        // A new processor is built per page with the current page_index; the field keeps only the
        // latest one, for onDetach.
        tbk_shop_get = new TBK_shop_get_v2(getActivity(), search_key, cid, tbk_callback, TbkShop.class, page_index);
        tbk_shop_get.process();
        mLoadingMore.setVisibility(View.VISIBLE);
    }

    private ProcessorCallback<TbkShop> tbk_callback = new ProcessorCallback<TbkShop>() {
        @Override
        public void onSucess(int statusCode, List<TbkShop> tbks) {
            // A page under ten shops sets noData, which stops the scroll loader from then on.
            if (tbks.size() < 10) {
                noData = true;
            }
            for (TbkShop shop : tbks) {
                // Each page is appended in order, so page A, B after existing X gives X, A, B.
                tbk_shops.add(shop);
            }
            // Clearing isRunning only after appending lets the next end-of-list scroll ask for the
            // following page.
            isRunning = false;
            hasRetry = true;
            mProgressBar.setVisibility(View.GONE);
            mLoadingMore.setVisibility(View.GONE);
            mTvNoCommodity.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFail(String err_msg) {
            mProgressBar.setVisibility(View.GONE);
            mLoadingMore.setVisibility(View.GONE);
            // The empty text shows only when no earlier page delivered shops.
            if (tbk_shops.size() == 0) {
                mTvNoCommodity.setVisibility(View.VISIBLE);
            }
            // A failed next page is asked for again on the next scroll to the end.
            if (isMore) page_index--;
            // Example: page 3 fails, page_index goes back to 2, and the next end-of-list scroll
            // raises it to 3 again.
            isRunning = false;
        }

        @Override
        public void onSucess(int statusCode, TbkShop tb_shop) {
            
        }
    };
    TBK_shop_get_v2 tbk_shop_get;
    TB_shops_list_get shops_get;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Called here because the action bar comes from the activity, which is created by now.
        setTitle();
        getSherlockActivity().getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        }
        // Every item is reported handled.
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (shops_get != null) shops_get.cancelRequests(true);
        // Only holders that were created are cancelled.
        if (tbk_shop_get != null) tbk_shop_get.cancelRequests(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter, whose list is tbk_shops; only the nickname is passed
        // on, with no store extra.
        TbkShop shop = mAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), ShopDetailsActivityV2.class);
        intent.putExtra("nickname", shop.getSeller_nick());
        startActivity(intent);
    }
}
