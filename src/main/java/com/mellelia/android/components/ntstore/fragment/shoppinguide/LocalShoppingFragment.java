/*
 * A fragment that lists commodities for the user's current city in a staggered grid and loads them
 * one page at a time. When the activity is created, it shows a locating dialog and asks the
 * location client for a fix. The city name, with its suffix removed, is set on a processor, and
 * pages come back to processorCallback. Scrolling to the end asks for the next page, keyed by the
 * id of the last commodity shown. A page with fewer than 20 items ends paging. isLoading stops
 * requests from overlapping, and the refresh menu item either reloads from the first page or
 * locates again.
 */
package com.mellelia.android.components.ntstore.fragment.shoppinguide;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.mellelia.android.components.ntlogin.model.Location;
import com.mellelia.android.components.ntlogin.util.LocationUtils;
import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.activity.CommodityProfileActivity;
import com.mellelia.android.components.ntstore.adapter.PinterestAdapterBuilder;
import com.mellelia.android.components.ntstore.fragment.BaseFragment;
import com.mellelia.android.components.ntstore.model.commodity.Commodity;
import com.mellelia.android.components.ntstore.processor.AbsProcessor;
import com.mellelia.android.components.ntstore.processor.ProcessorCallback;
import com.mellelia.android.components.ntstore.processor.ProcessorFactory;
import com.mellelia.android.components.ntstore.util.ImageUtils;
import com.mellelia.android.components.ntstore.widget.StaggeredGridView;
import com.lurencun.android.adapter.AbstractAdapter;
import com.lurencun.android.adapter.CommonAdapter;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

public class LocalShoppingFragment extends BaseFragment {
	private StaggeredGridView mPinterestView;
	private TextView mTvNoCommodity;
	private List<Commodity> commodityList = new ArrayList<Commodity>();
	/**
	 * True from the moment a request starts until processorCallback reports success or failure.
	 */
	private boolean isLoading;
	private boolean isMore;
	/**
	 * Set when a short page arrives. After that, no more pages are requested and refreshData only
	 * shows a message.
	 */
	private boolean noData;
	private AbstractAdapter<Commodity> mAdapter;
	private AbsProcessor absProcessor;
	private ProgressBar mProgressBar;
	private Dialog mLocationDialog;
	private View mLoadingMore;
	/**
	 * City name with the R.string.city text removed. It stays null until a location fix is parsed.
	 */
	private String location;

	private ProcessorCallback<Commodity> processorCallback = new ProcessorCallback<Commodity>() {

		@Override
		public void onSucess(int statusCode, Commodity commodity) {
			mProgressBar.setVisibility(View.GONE);
			mTvNoCommodity.setVisibility(View.GONE);
		}

		@Override
		public void onSucess(int statusCode, List<Commodity> commodities) {
			// Example: a page of 12 items sets noData, so scrolling to the end asks for nothing
			// more. A full page of 20 allows another request, even if that request then returns
			// nothing.
			if (commodities.size() < 20) {
				noData = true;
			}
			mProgressBar.setVisibility(View.GONE);
			mTvNoCommodity.setVisibility(View.GONE);
			mLoadingMore.setVisibility(View.GONE);
			commodityList.addAll(commodities);
			// A non-zero adapter count means this page is added after items already shown. An
			// empty adapter means it is the first page.
			if (mAdapter.getCount() > 0) {
				mPinterestView.notClearState(true);
				mAdapter.add(commodities);
				mAdapter.notifyDataSetChanged();
			} else {
				mPinterestView.notClearState(false);
				mAdapter.add(commodities);
				mAdapter.notifyDataSetChanged();
			}
			isLoading = false;
		}

		@Override
		public void onFail(String message) {
			Crouton.makeText(getActivity(), message, Style.ALERT).show();
			mProgressBar.setVisibility(View.GONE);
			// The empty message appears only when nothing is loaded, so a failed later page leaves
			// the loaded items on screen.
			if (commodityList.size() == 0) {
				mTvNoCommodity.setVisibility(View.VISIBLE);
			}
			isLoading = false;
			mLoadingMore.setVisibility(View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cells are given a one-third-screen width for both size arguments. getActivity() must be
		// non-null here.
		mAdapter = new CommonAdapter<Commodity>(getActivity().getLayoutInflater(), new PinterestAdapterBuilder(getActivity(), WIDTH_ONE_THRID, WIDTH_ONE_THRID));
		mLocationDialog = new Dialog(getActivity(), R.style.Dialog_Loadding);
		mLocationDialog.setContentView(R.layout.locating);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.local_shopping, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mPinterestView = (StaggeredGridView) view.findViewById(R.id.pinterest);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		mTvNoCommodity = (TextView) view.findViewById(R.id.tv_no_commodity);
		mLoadingMore = view.findViewById(R.id.more);
		// Both stay hidden until a fetch or the locating step fails, or until a further page is
		// being loaded.
		mTvNoCommodity.setVisibility(View.GONE);
		mLoadingMore.setVisibility(View.GONE);
		mPinterestView
				.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {

					@Override
					public void onItemClick(StaggeredGridView parent,
							View view, int position, long id) {
						// position indexes into mAdapter. The commodity screen gets the item's
						// Taobao id and its mobile link.
						Intent intent = new Intent(getActivity(),
								CommodityProfileActivity.class);
						intent.putExtra(CommodityProfileActivity.EXTRA_TAOBAO_COMMODITY_ID,
								mAdapter.getItem(position).getTaobao_id());
						intent.putExtra(CommodityProfileActivity.EXTRA_LINK, mAdapter.getItem(position)
								.getLink().mobile);
						startActivity(intent);
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		getSherlockActivity().getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		mPinterestView.setAdapter(mAdapter);
		// The dialog shown here is dismissed by the location callbacks in readLocation.
		mLocationDialog.show();
		readLocation();
		mPinterestView.setOnScrollListener(new StaggeredGridView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(ViewGroup view, int scrollState) {
			}

			@Override
			public void onScroll(ViewGroup view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This fires when the last item is on screen. The visibleItemCount check excludes
				// an empty grid, where 0 + 0 == 0.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& visibleItemCount > 0) {
					if (!isLoading && !noData) {
						// The page key comes from commodityList at the adapter's last index, which
						// relies on both lists holding the same items in the same order. getData
						// clears both, and each page is added to both. Example: with 20 items, the
						// id of item 19 is sent.
						setPages(commodityList
								.get(mAdapter.getCount() - 1).getCommodity_id() + "");
						getMoreData();
						mLoadingMore.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Reuses the current processor with its page key set, so the results are appended rather than
	 * replacing the list.
	 */
	private void getMoreData() {
		isMore = true;
		isLoading = true;
		absProcessor.process(null);
	}

	/**
	 * Resets the list, the adapter, the paging key and the flags, then asks for the first page.
	 */
	private void getData() {
		commodityList.clear();
		mAdapter.clear();
		mPinterestView.notClearState(false);
		mAdapter.notifyDataSetChanged();
		isMore = false;
		isLoading = true;
		noData = false;
		clearPages();
		absProcessor.process(null);
	}

	private void setPages(String commodity_id) {
		absProcessor.setPage(commodity_id);
	}

	private void clearPages() {
		absProcessor.clearPage();
	}

	/**
	 * Does nothing while a load is running. Otherwise it builds a new processor for the current
	 * location (null if no city was found) and loads from the first page.
	 */
	private void refreshData() {
		if (isLoading) {
			return;
		} else {
			if (noData) {
				Crouton.makeText(getActivity(), R.string.no_more_commodity,
						Style.ALERT).show();
			} else {
				absProcessor = ProcessorFactory.getAbsProcessor(getActivity(),
						null, 257,
						processorCallback, Commodity.class);
				absProcessor.setLocation(location);
				getData();
			}
		}
	}

	private void readLocation() {
		final LocationClient client = new LocationClient(getActivity());
		// A new LocationClient is made on every call, and it is stopped after a fix or a POI
		// result.
		LocationUtils.requestLocation(client, new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// The fix can arrive after the fragment is detached. Returning early keeps
				// getString and the view code from running without an activity.
				if (!isAdded()) {
					return;
				}
				// Without a fix, the locating-failed text is shown and loading still runs with
				// whatever location is already stored.
				if (location == null) {
					mLocationDialog.dismiss();
					mProgressBar.setVisibility(View.GONE);
					mTvNoCommodity.setText(R.string.locating_failed);
					mTvNoCommodity.setVisibility(View.VISIBLE);
					refreshData();
				} else {
					try {
						final Location locationObj = LocationUtils
								.parseLocation(location);
						LocalShoppingFragment.this.location = locationObj
								.getCity().replace(getString(R.string.city), "");
						ActionBar actionBar = getSherlockActivity()
								.getSupportActionBar();
						actionBar.setTitle(actionBar.getTitle()
								+ "(" + LocalShoppingFragment.this.location + ")");
						refreshData();
						// refreshData has already set the flag through getData unless a load was
						// running or noData was set. Setting it again keeps it true in those cases
						// too.
						isLoading = true;
						// A second request with no callback sends the full, unstripped city name;
						// its result is not read here.
						ProcessorFactory
								.getAbsProcessor(
										getActivity(),
										null,
										280,
										null, null)
								.setCity(locationObj.getCity()).process(null);
					} catch (NullPointerException e) {
						if (isAdded()) {
							refreshData();
						}
					}
					if (client != null && client.isStarted()) {
						client.stop();
					}
					mLocationDialog.dismiss();
				}
			}

			@Override
			public void onReceivePoi(BDLocation bdLocation) {
				if (client != null && client.isStarted()) {
					client.stop();
				}
				mLocationDialog.dismiss();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// absProcessor stays null until refreshData has built one, hence the check.
		if (absProcessor != null) {
			absProcessor.cancelRequests(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels all pending image loads of the Taobao image fetcher.
		ImageUtils.getImageFetcherForTaobao(getActivity()).cancelAll();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.refresh, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
		} else if (item.getItemId() == R.id.refresh) {
			// With a known city and no load running, this reloads from the first page. Without a
			// city, it locates again, and noData is reset so the refreshData call after the fix is
			// not blocked. With a city but a load in progress, it does nothing.
			if (location != null && !isLoading) {
				getData();
				mProgressBar.setVisibility(View.VISIBLE);
			} else if (location == null) {
				noData = false;
				mLocationDialog.show();
				readLocation();
			}
		}
		// Every item counts as handled, including items that match neither id.
		return true;
	}
}
