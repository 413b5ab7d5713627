/*
 * Shows a shop page in a WebView from the URL given in the arguments and restyles it after each
 * load. newInstance must be used so onCreate finds the URL. onViewCreated then sets up the WebView
 * client before loading, so the first page already drives the progress bar and the style
 * injection. The menu offers home, which closes the activity, and share, which sends the same URL
 * as plain text.
 */
package com.mellelia.android.components.ntstore.fragment.shoppinguide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.fragment.BaseFragment;

public class ShopDetailsFragmentV2 extends BaseFragment {

    /**
     * Argument key for the URL; newInstance stores it and onCreate reads it.
     */
    public static final String EXTRA_SHOP_CLICK_URL = "extra_shop_click_url";

    private WebView mWebView;
    private ProgressBar mProgress;
    private String mClickUrl;
    boolean favored;
    private Menu mMenu;

    public static ShopDetailsFragmentV2 newInstance(String clickUrl) {
        ShopDetailsFragmentV2 fragment = new ShopDetailsFragmentV2();
        Bundle args = new Bundle(1);
        args.putString(EXTRA_SHOP_CLICK_URL, clickUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is expected to be non-null here, which newInstance ensures.
        mClickUrl = getArguments().getString(EXTRA_SHOP_CLICK_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shop_details_v2, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = (WebView) view.findViewById(R.id.webview);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);

        // The client must be set before loadUrl so the first page's callbacks reach it.
        initWebView();
        loadUrl(mClickUrl);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getSherlockActivity().getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
    }

    private void initWebView() {
        // runHackJS works through a javascript: URL, which needs JavaScript enabled.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("taobao", String.format("Page finished - %s", url));
                super.onPageFinished(view, url);
                // Runs after every finished page, including navigations inside the page, so each
                // one gets its own style element; the progress bar is hidden afterwards.
                runHackJS();
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("taobao", String.format("Page shouldOverrideUrlLoading - %s", url));
                // Defers to the default behaviour and only logs the URL.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("taobao", String.format("Page started - %s", url));
                super.onPageStarted(view, url, favicon);
                // Shown on each page start and hidden again by onPageFinished.
                mProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadUrl(String url) {
        Log.d("taobao", String.format("load url - %s", url));
        mWebView.loadUrl(url);
    }

    // hides the shop page's own navigation, footer and ad elements
    private void runHackJS() {
        // A javascript: URL runs the script in the current page rather than navigating; the script
        // appends a style element setting display:none !important on the listed selectors.
        mWebView.loadUrl("javascript:var style = document.createElement('style');style.innerHTML=\"" +
                ".js-nav-back, .navbar > ul > li:nth-child(2), .s-header .back, .s-header .more, .s-footer, .taoplus, .smartad, #J_footer {" +
                "display:none !important" +
                "}\";" +
                "document.body.appendChild(style)");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.shop_details, menu);
        // Kept after inflating the shop_details menu.
        mMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getActivity().finish();
        } else if (id == R.id.share) {
            share();
        }
        // Every item is reported handled, whether or not it matched.
        return true;
    }

    private void share() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The shared text is the original click URL, not whatever page is loaded after navigation.
        shareIntent.putExtra(Intent.EXTRA_TEXT, mClickUrl);
        startActivity(shareIntent);
    }
}
