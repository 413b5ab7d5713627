/*
 * Fetches a list of stores through a processor chosen by whether a search key was given. It takes
 * up to ten store nicknames from each response and sends a second request for details on those
 * nicknames, which are then shown in the list. The store list tb_stores grows with every list
 * response, while the displayed detail list mData is replaced by each details response. Tapping a
 * row pairs the detail and the store at the same position and opens the shop details activity. The
 * first request starts in onViewCreated, once the views the callbacks update exist.
 */
package com.mellelia.android.components.ntstore.fragment.shoppinguide;

import android.content.Intent;
import android.os.Bundle;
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
import com.mellelia.android.components.ntstore.adapter.shoppinguide.RecommendedShopAdapter;
import com.mellelia.android.components.ntstore.fragment.BaseFragment;
import com.mellelia.android.components.ntstore.model.commodity.TaobaoStore;
import com.mellelia.android.components.ntstore.model.taobao.TbkShop;
import com.mellelia.android.components.ntstore.processor.AbsProcessor;
import com.mellelia.android.components.ntstore.processor.GetTbkShopDetails;
import com.mellelia.android.components.ntstore.processor.ProcessorCallback;
import com.mellelia.android.components.ntstore.processor.ProcessorFactory;
import com.mellelia.android.components.ntstore.processor.TB_shops_list_get;

import java.util.ArrayList;
import java.util.List;

public class RecommendedShopsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private RecommendedShopAdapter mAdapter;
    private ListView mListView;
    private ProgressBar mProgressBar;
    private TextView mTvNoCommodity;
    /**
     * Backing list of the adapter; each successful details response clears it and refills it.
     */
    private List<TbkShop> mData = new ArrayList<TbkShop>();

    AbsProcessor absProcessor;
    boolean noData;
    boolean isRunning;
    boolean isMore;
    /**
     * Stores from every list response, appended and never cleared; onItemClick indexes it by list
     * position.
     */
    List<TaobaoStore> tb_stores = new ArrayList<TaobaoStore>();
    String search_key;
    boolean hasRetry = false;
    TextView footView;

    public RecommendedShopsFragment() {
    }

    /**
     * The key also goes into the arguments, so an instance recreated through the empty constructor
     * gets it back in onCreate.
     */
    public RecommendedShopsFragment(String search_key) {
        this.search_key = search_key;
        Bundle args = new Bundle();
        args.putString("search_key", search_key);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) search_key = getArguments().getString("search_key");
        // Built with the still-empty lists; rows appear only after a details response calls
        // notifyDataSetChanged.
        mAdapter = new RecommendedShopAdapter(getActivity(), WIDTH_ONE_FOURTH, WIDTH_ONE_FOURTH, mData, tb_stores);

        // 274: recommended shops, 288: shop search
        if (search_key==null||search_key.equals("")) {
            absProcessor = ProcessorFactory.getAbsProcessor(getActivity(), null, 
                274, callback, TaobaoStore.class);
        } else {
            absProcessor = ProcessorFactory.getAbsProcessor(getActivity(), null, 
                288, callback, TaobaoStore.class);
            // Only the search branch gets the key as its search condition; a null or empty key
            // takes the other request code.
            absProcessor.setSearchCondition(search_key);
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

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        mTvNoCommodity.setVisibility(View.GONE);

        // Runs here rather than in onCreate because the callbacks change mProgressBar and
        // mTvNoCommodity, which exist only from this point.
        absProcessor.process(null);
    }

    private void setPages(String last_commodity_id) {
        absProcessor.setPage(last_commodity_id);
    }

    private void getMoreData() {
        isMore = true;
        isRunning = true;
        absProcessor.process(null);
    }


    private ProcessorCallback<TaobaoStore> callback = new ProcessorCallback<TaobaoStore>() {
        @Override
        public void onSucess(int statusCode, List<TaobaoStore> stores) {
            // A response under ten stores sets noData; for example seven stores set it, ten do
            // not.
            if (stores.size() < 10) {
                noData = true;
            }

            List<String> shops = new ArrayList<String>();
            for (TaobaoStore store : stores) {
                // Stores keep the response order, matching the shown shops. The size check comes
                // after the add, so at most 10 stores and 10 nicknames are taken from one response.
                tb_stores.add(store);
                shops.add(store.taobao_nickname);
                if (shops.size() > 9) {
                    break;
                }
            }

            // With 15 stores, ten nicknames go to the details request; with none, the branch below
            // ends loading without a second request.
            if (shops.size()>0) {
                // Kept in a field so onDetach can cancel it.
                getDetails = new GetTbkShopDetails<TbkShop>(getActivity(), shops, 
                    taobaoProcessorCallback, TbkShop.class);
                getDetails.process();
            } else{
                mProgressBar.setVisibility(View.GONE);
                // The empty-state text shows only when no store has arrived from any response.
                if (tb_stores.size() == 0) {
                    mTvNoCommodity.setVisibility(View.VISIBLE);
                }
                // getResources needs an attached fragment, and the footer may be unset, so both
                // are checked first.
                if(isAdded()&&footView!=null){
                    footView.setText(getResources().getString(R.string.no_shop_recommended));
                }

                isRunning = false;
                /// 没有数据时footer不显示，但不移除
                if(footView!=null&& tb_stores.size() == 0){
                    footView.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onFail(String err_msg) {
            mProgressBar.setVisibility(View.GONE);
            if (tb_stores.size() == 0) {
                mTvNoCommodity.setVisibility(View.VISIBLE);
            }
            isRunning = false;
        }

        @Override
        public void onSucess(int statusCode, TaobaoStore store) {
            
        }
    };
    TB_shops_list_get shops_get;
    GetTbkShopDetails<TbkShop> getDetails;
    ProcessorCallback<TbkShop> taobaoProcessorCallback = new ProcessorCallback<TbkShop>() {
        @Override
        public void onSucess(int statusCode, List<TbkShop> tb_shops) {
            // Clearing isRunning and hiding the empty text happen before the refill; afterwards
            // mData holds exactly this response's shops.
            isRunning = false;
            hasRetry = true;
            mProgressBar.setVisibility(View.GONE);
            mTvNoCommodity.setVisibility(View.GONE);
            mData.clear();
            for (TbkShop tbk_shop : tb_shops) {
                mData.add(tbk_shop);
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFail(String err_msg) {
            mProgressBar.setVisibility(View.GONE);
            // As in the list failure, the empty text stays hidden if earlier stores already
            // arrived.
            if (tb_stores.size() == 0) {
                mTvNoCommodity.setVisibility(View.VISIBLE);
            }
            isRunning = false;
        }

        @Override
        public void onSucess(int statusCode, TbkShop tb_shop) {
            
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Shows the up arrow, whose home item is handled in onOptionsItemSelected.
        getSherlockActivity().getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        }
        // Every item is reported handled, including ones other than home.
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Each request holder is cancelled only if it was created.
        if (absProcessor != null) absProcessor.cancelRequests(true);
        if (shops_get != null) shops_get.cancelRequests(true);
        if (getDetails != null) getDetails.cancelRequests(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TbkShop shop = mAdapter.getItem(position);
        // The same position indexes tb_stores, so the store sent along must line up with the shop
        // shown at that row.
        TaobaoStore store = tb_stores.get(position);
        Intent intent = new Intent(getActivity(), ShopDetailsActivityV2.class);
        intent.putExtra("nickname", shop.getSeller_nick());
        intent.putExtra(ShopDetailsActivityV2.EXTRA_STORE_ITEM, store);
        startActivity(intent);
    }
}
