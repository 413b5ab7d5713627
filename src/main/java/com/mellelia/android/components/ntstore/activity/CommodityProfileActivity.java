/*
 * Shows a commodity's mobile page in a WebView and keeps a local favorite record for it. The page
 * link comes either from the intent extras or, when the link extra is empty, from an asynchronous
 * lookup by store id whose callback fills the same fields and then loads the page. The
 * WebViewClient shows progress while a page loads and injects a style that hides page elements
 * once it finishes. It reports an order once, using the commodity id or the store id plus the
 * price, when a request reaches the payment address. Favor and unfavor flip a shared flag, call
 * the server only when a looked-up commodity exists, and mirror the result in a FavoredCommodity
 * table keyed by tid.
 */
package com.mellelia.android.components.ntstore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mellelia.android.api.database.DatabaseUtil;
import com.mellelia.android.api.util.SharedPrefsUtil;
import com.mellelia.android.components.ntlogin.activity.LoginActivity;
import com.mellelia.android.components.ntlogin.model.Token;
import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.db.DatabaseHelper;
import com.mellelia.android.components.ntstore.model.commodity.Commodity;
import com.mellelia.android.components.ntstore.model.commodity.FavoredCommodity;
import com.mellelia.android.components.ntstore.processor.ProcessorCallback;
import com.mellelia.android.components.ntstore.processor.ProcessorFactory;
import com.mellelia.android.components.ntstore.util.TaobaoUtils;
import com.google.gson.Gson;

import java.util.List;

public class CommodityProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys; a non-empty EXTRA_LINK loads the page directly, otherwise only
     * EXTRA_TAOBAO_COMMODITY_ID is read and the rest comes from the lookup.
     */
    public static final String EXTRA_COMMODITY_ID = "extra_commodity_id";
    public static final String EXTRA_LINK = "extra_link";
    public static final String EXTRA_PRICE = "extra_price";
    public static final String EXTRA_TAOBAO_COMMODITY_ID = "extra_taobao_commodity_id";
    public static final String EXTRA_DESC = "extra_description";


    private ProgressBar mProgress;
    private WebView mWebView;
    private DatabaseHelper mDatabaseHelper;
    /**
     * Page state filled either by handleIntents or by the lookup callback; shouldInterceptRequest
     * reads mCommodityId, mTaobaoCommodityId and mPrice when it reports an order.
     */
    private String mCommodityId;
    private String mLink;
    private String mPrice;
    private String mTaobaoCommodityId;
    private String mDesc;
    /**
     * Chooses which server operation favor and unfavor send; when false, favoring also requires a
     * logged-in user.
     */
    private boolean isShoppinguide;

    private boolean isOrdered; //whether the order has already been reported for this page

    /**
     * Handles the single-commodity lookup started by requestCommodityByID. Null data is ignored,
     * so the WebView then loads nothing; a failure stops the progress and shows its message. Only
     * this path sets mCommodity, which the favor server calls need.
     */
    private ProcessorCallback<Commodity> mCommodityCallback = new ProcessorCallback<Commodity>() {
        @Override
        public void onSucess(int statusCode, Commodity data) {
            if (data != null) {

                mCommodity = data;

                // Takes the mobile variant of the commodity's link, which becomes the page loaded
                // below.
                mLink = data.getLink().mobile;
                // Appending to an empty string turns the id into text, e.g. id 42 becomes "42".
                mCommodityId = data.getCommodity_id() + "";
                mPrice = getPrice(data);
                mDesc = data.getName();
                loadUrl(mLink);
            }
        }

        @Override
        public void onSucess(int statusCode, List<Commodity> data) {

        }

        @Override
        public void onFail(String result) {
            mProgress.setVisibility(View.GONE);
            Toast.makeText(CommodityProfileActivity.this, result, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * TextUtils.isEmpty treats both a missing extra (null) and "" as empty. In that case
     * mCommodityId, mPrice and mDesc stay unset until the lookup callback runs.
     */
    private void handleIntents() {
        Intent intent = getIntent();
        mLink = intent.getStringExtra(EXTRA_LINK);
        mTaobaoCommodityId = intent.getStringExtra(EXTRA_TAOBAO_COMMODITY_ID);

        if (TextUtils.isEmpty(mLink)) {
            requestCommodityByID(mTaobaoCommodityId);
        } else {
            mCommodityId = intent.getStringExtra(EXTRA_COMMODITY_ID);
            mPrice = intent.getStringExtra(EXTRA_PRICE);
            mDesc = intent.getStringExtra(EXTRA_DESC);
            loadUrl(mLink);
        }
    }

    /**
     * The lookup result is delivered later to mCommodityCallback, which loads the page; nothing is
     * shown until then.
     */
    private void requestCommodityByID(String taobaoId) {
        ProcessorFactory.getAbsProcessor(this, null, 258, mCommodityCallback, Commodity.class)
                .process(taobaoId);
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commodity_profile_v2);

        // createInstance must run before any getInstance call, including the one in onPause.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        mWebView = (WebView) findViewById(R.id.webView);
        mProgress = (ProgressBar) findViewById(R.id.progress);

        mDatabaseHelper = new DatabaseHelper(this);
        // The WebView client and JavaScript must be set up before handleIntents, because
        // handleIntents can load a URL straight away.
        initWebView();
        handleIntents();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initWebView() {
        // JavaScript is needed both for the page's own scripts and for the javascript: URL that
        // runHackJS loads.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("taobao", String.format("Page finished - %s", url));
                super.onPageFinished(view, url);
                // Runs after every finished page, so pages reached by navigating inside the
                // WebView get the same hidden elements.
                runHackJS();
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("taobao", String.format("Page shouldOverrideUrlLoading - %s", url));
                // Only logs; returning the default result leaves navigation to the WebView itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Log.v("taobao", String.format("Page shouldInterceptRequest - %s", url));
                // isOrdered limits reporting to the first matching request for this activity
                // instance, even if the payment page is requested again.
                if (url.contains("http://maliprod.alipay.com/w/trade_pay.do") && !isOrdered) {
                    String orderId;
                    // Falls back to the store id when no commodity id came from the extras or the
                    // lookup has not filled it yet.
                    if (TextUtils.isEmpty(mCommodityId)) {
                        orderId = mTaobaoCommodityId;
                    } else {
                        orderId = mCommodityId;
                    }
                    ProcessorFactory.getAbsProcessor(CommodityProfileActivity.this, null, 281, null, null)
                            .setOrdering(orderId, mPrice)
                            .process(null);
                    // Set after the report is sent so later matching requests are skipped.
                    isOrdered = true;
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("taobao", String.format("Page started - %s", url));
                super.onPageStarted(view, url, favicon);
                // The progress bar shows at each page start and is hidden on page finish or on a
                // failed lookup.
                mProgress.setVisibility(View.VISIBLE);
            }
        });
    }


    private void loadUrl(String url) {
        Log.d("taobao", String.format("load url - %s", url));
        mWebView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Syncing on pause keeps cookies the page set, such as a login session, for later visits.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * True when the local favorites table has a row whose tid equals the store id.
     */
    private boolean isCollected() {
        return DatabaseUtil.isExistByField(mDatabaseHelper, FavoredCommodity.class, "tid", mTaobaoCommodityId);
    }

    /**
     * Uses the first non-empty of promotion price, price and original price. For example,
     * promotion "", price "9.9" and original "12" give "9.9". If the first two are empty, the
     * original price is returned whatever its value.
     */
    private String getPrice(Commodity data) {
        String price = "";
        if (!TextUtils.isEmpty(data.getPromotion_price())) {
            price = data.getPromotion_price();
        } else if (!TextUtils.isEmpty(data.getPrice())) {
            price = data.getPrice();
        } else {
            price = data.getOriginal_price();
        }
        return price;
    }

    /**
     * Appends a style element whose display:none !important rules override the page's own CSS for
     * the listed selectors.
     */
    private void runHackJS() {
        mWebView.loadUrl("javascript:" +
                "var style = document.createElement('style');" +
                "style.innerHTML=\".navbar > ul > li:nth-child(2), .s-header .back, .s-header .more, .s-footer, .taoplus, .smartad, #J_footer {display:none !important}\";" +
                "document.body.appendChild(style)");
    }

    private Menu mMenu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.commodity_profile, menu);
        // Only the first menu passed in is kept.
        if (mMenu == null) {
            mMenu = menu;
        }
        return true;
    }

    private Commodity mCommodity;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.share) {
            share();
        }
        // Returns true for every item, so ids other than home and share are consumed without any
        // action.
        return true;
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Shares a detail URL built from the store id, not the loaded mLink.
        intent.putExtra(Intent.EXTRA_TEXT, TaobaoUtils.getTBDetailUrl(mTaobaoCommodityId));
        startActivity(intent);
    }

    private boolean favored;
    private int[] favoredResIds = new int[2];

    /**
     * favored is flipped before branching, so when unFavor runs the flag is already false and its
     * database update deletes the row. A user who is not logged in is sent to LoginActivity and
     * the flag is left unchanged.
     */
    private void favor() {
        if (isShoppinguide) {
            favored = !favored;
            if (!favored) {
                unFavor();
            } else {
                // mCommodity exists only when the page came from the lookup. Without it no server
                // call is made, but the local record is still written.
                if (mCommodity != null) {
                    ProcessorFactory.getAbsProcessor(
                            this,
                            null,
                            290,
                            new ProcessorCallback<Object>() {

                                @Override
                                public void onSucess(int statusCode, List<Object> data) {
                                    // On success the cached is_collected value is inverted rather
                                    // than set from the server response.
                                    mCommodity.setIs_collected(!mCommodity.isIs_collected());
                                }

                                @Override
                                public void onSucess(int statusCode, Object data) {

                                }

                                @Override
                                public void onFail(String result) {

                                }
                            },
                            null)
                            .process(mCommodity.getCommodity_id() + "");
                }
                // The UI state and local table are updated at once, without waiting for the server
                // result.
                setFavor(favored);
                updateCommodityFavor(mTaobaoCommodityId, mCommodity, favored);
            }
        } else {
            if (!isUserLogin()) {
                Toast.makeText(this, R.string.login_to_collect_things, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                favored = !favored;
                if (!favored) {
                    unFavor();
                } else {
                    if (mCommodity != null) {
                        ProcessorFactory.getAbsProcessor(
                                this,
                                null,
                                261,
                                new ProcessorCallback<Object>() {

                                    @Override
                                    public void onSucess(int statusCode, List<Object> data) {
                                        mCommodity.setIs_collected(!mCommodity.isIs_collected());
                                    }

                                    @Override
                                    public void onSucess(int statusCode, Object data) {

                                    }

                                    @Override
                                    public void onFail(String result) {

                                    }
                                },
                                null)
                                .process(mCommodity.getCommodity_id() + "");
                    }
                    setFavor(favored);
                    // Same as the shopping-guide branch above, but with a different server
                    // operation.
                    updateCommodityFavor(mTaobaoCommodityId, mCommodity, favored);
                }
            }
        }
    }

    /**
     * Called from favor after favored has become false. It sends the matching removal request when
     * mCommodity exists and then removes the local row.
     */
    private void unFavor() {
        if (isShoppinguide) {
            if (mCommodity != null) {
                ProcessorFactory.getAbsProcessor(
                        this,
                        null,
                        291,
                        new ProcessorCallback<Object>() {

                            @Override
                            public void onSucess(int statusCode, Object data) {
                                // Both success variants invert is_collected, so either response
                                // form updates the cached value.
                                mCommodity.setIs_collected(!mCommodity.isIs_collected());
                            }

                            @Override
                            public void onSucess(int statusCode, List<Object> data) {
                                mCommodity.setIs_collected(!mCommodity.isIs_collected());
                            }

                            @Override
                            public void onFail(String result) {

                            }
                        },
                        null)
                        .process(mCommodity.getCommodity_id() + "");
            }
            updateCommodityFavor(mTaobaoCommodityId, mCommodity, favored);
            setFavor(favored);
        } else {

            if (mCommodity != null) {
                ProcessorFactory.getAbsProcessor(
                        this,
                        null,
                        262,
                        new ProcessorCallback<Object>() {

                            @Override
                            public void onSucess(int statusCode, Object data) {
                                mCommodity.setIs_collected(!mCommodity.isIs_collected());
                            }

                            @Override
                            public void onSucess(int statusCode, List<Object> data) {
                                mCommodity.setIs_collected(!mCommodity.isIs_collected());
                            }

                            @Override
                            public void onFail(String result) {

                            }
                        },
                        null)
                        .process(mCommodity.getCommodity_id() + "");
            }
            updateCommodityFavor(mTaobaoCommodityId, mCommodity, favored);
            setFavor(favored);
        }

    }

    /**
     * Opens its own DatabaseHelper and builds a row with the store id and, when a commodity is
     * known, its id. It inserts the row when isFavor is true and otherwise deletes the matching
     * row.
     */
    private void updateCommodityFavor(String tb_id, Commodity data, boolean isFavor) {
        DatabaseHelper helper = new DatabaseHelper(this);
        FavoredCommodity commodity = new FavoredCommodity();
        commodity.setTid(tb_id);
        if (data != null) {
            commodity.setCommodity_id("" + data.getCommodity_id());
        }
        if (isFavor) {
            DatabaseUtil.insert(helper, FavoredCommodity.class, commodity);
        } else {
            DatabaseUtil.delete(helper, FavoredCommodity.class, commodity);
        }
    }

    private void setFavor(boolean isFavored) {
        if (mMenu != null) {
        }
    }

    /**
     * Reads the stored token JSON; Gson returns null for a null string, so a missing token counts
     * as logged out.
     */
    private boolean isUserLogin() {
        String str = new SharedPrefsUtil(this, "share_prefs_nt_login").getStringSP("share_prefs_token", null);
        Token currentToken = new Gson().fromJson(str, Token.class);
        return currentToken != null;
    }
}
