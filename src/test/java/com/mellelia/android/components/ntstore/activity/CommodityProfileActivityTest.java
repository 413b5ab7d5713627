/*
 * Checks how CommodityProfileActivity loads a page and reports orders against the server, and that
 * WebViewActivity loads its link. A profile opened with a link and a Taobao id loads the link
 * directly. One opened with the Taobao id alone first fetches the commodity and then loads its
 * page. Orders are triggered by feeding request URLs to the page's WebViewClient: a URL starting
 * with PAY posts to the orders path, and the test reads the posts back from the server.
 */
package com.mellelia.android.components.ntstore.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.ScreenTest;
import com.mellelia.android.components.ntstore.util.TaobaoUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CommodityProfileActivityTest extends ScreenTest {

    /**
     * Prefix of the request URLs that count as a payment. The number appended in each call keeps
     * the URLs distinct.
     */
    private static final String PAY = "http://maliprod.alipay.com/w/trade_pay.do?id=";

    private static CommodityProfileActivity open(Intent intent) {
        return Robolectric.buildActivity(CommodityProfileActivity.class, intent).setup().get();
    }

    private static WebView webView(CommodityProfileActivity activity) {
        return (WebView) activity.findViewById(R.id.webView);
    }

    @Test
    public void loadsTheLinkOrTheFetchedCommodityAndReportsAnOrderOncePerPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityProfileActivity.class);
        intent.putExtra(CommodityProfileActivity.EXTRA_LINK, server.url() + "/items/41001");
        intent.putExtra(CommodityProfileActivity.EXTRA_TAOBAO_COMMODITY_ID, "41001");
        CommodityProfileActivity linked = open(intent);
        WebView view = webView(linked);
        assertEquals(server.url() + "/items/41001", shadowOf(view).getLastLoadedUrl());

        // Without a commodity id the order goes out under the Taobao id.
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A request without the PAY prefix posts no order.
        client.shouldInterceptRequest(view, server.url() + "/items/41001.js");
        assertTrue(server.bodies("/apps/1/orders").isEmpty());
        // A PAY request posts one order whose commodity_id is the Taobao id 41001.
        client.shouldInterceptRequest(view, PAY + "1");
        await(() -> server.bodies("/apps/1/orders").size() == 1);
        assertEquals("41001", new JSONObject(server.bodies("/apps/1/orders").get(0)).getString("commodity_id"));

        // Share sends ACTION_SEND with the TaobaoUtils detail URL, not the server link the page
        // loaded.
        linked.onOptionsItemSelected(new ActionMenuItem(linked, 0, R.id.share, 0, 0, "share"));
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(TaobaoUtils.getTBDetailUrl("41001"), share.getStringExtra(Intent.EXTRA_TEXT));

        // Only the Taobao id: the commodity is fetched and its mobile page loaded.
        intent = new Intent(RuntimeEnvironment.getApplication(), CommodityProfileActivity.class);
        intent.putExtra(CommodityProfileActivity.EXTRA_TAOBAO_COMMODITY_ID, "41003");
        CommodityProfileActivity fetched = open(intent);
        final WebView fetchedView = webView(fetched);
        await(() -> (server.url() + "/items/41003").equals(shadowOf(fetchedView).getLastLoadedUrl()));

        client = shadowOf(fetchedView).getWebViewClient();
        // Two payment requests on one page produce a single new order, bringing the total to 2.
        // The sleep gives a second post time to show up if it were sent.
        client.shouldInterceptRequest(fetchedView, PAY + "2");
        client.shouldInterceptRequest(fetchedView, PAY + "3");
        await(() -> server.bodies("/apps/1/orders").size() == 2);
        Thread.sleep(200);
        List<String> orders = server.bodies("/apps/1/orders");
        assertEquals(2, orders.size());
        // The new order carries the fetched commodity's own id and price rather than the Taobao
        // id.
        JSONObject order = new JSONObject(orders.get(1));
        assertEquals("3", order.getString("commodity_id"));
        assertEquals("79.00", order.getString("price"));
    }

    @Test
    public void webPageLoadsItsLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("link", server.url() + "/pages/spring");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The WebView is read as the first child of the activity's content view.
        WebView view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.url() + "/pages/spring", shadowOf(view).getLastLoadedUrl());
    }
}
