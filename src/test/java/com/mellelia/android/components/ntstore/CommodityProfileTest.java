package com.mellelia.android.components.ntstore;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mellelia.android.components.ntstore.activity.CommodityProfileActivity;
import com.mellelia.android.components.ntstore.util.TaobaoUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CommodityProfileTest extends ScreenTest {

    @Test
    public void profileLoadsItsLinkOrTheFetchedOneReportsTheOrderOnceAndShares() throws Exception {
        CommodityProfileActivity linked = profile(new Intent()
                .putExtra("extra_taobao_commodity_id", "41001").putExtra("extra_link", server.url() + "/items/41001"));
        assertEquals(server.url() + "/items/41001",
                shadowOf((WebView) linked.findViewById(R.id.webView)).getLastLoadedUrl());

        CommodityProfileActivity fetched = profile(new Intent().putExtra("extra_taobao_commodity_id", "41003"));
        final WebView web = (WebView) fetched.findViewById(R.id.webView);
        await(() -> (server.url() + "/items/41003").equals(shadowOf(web).getLastLoadedUrl()));

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldInterceptRequest(web, server.url() + "/items/41003/buy");
        client.shouldInterceptRequest(web, "http://maliprod.alipay.com/w/trade_pay.do?id=9");
        client.shouldInterceptRequest(web, "http://maliprod.alipay.com/w/trade_pay.do?id=9");
        await(() -> server.bodies("/apps/1/orders").size() == 1);
        JSONObject order = new JSONObject(server.bodies("/apps/1/orders").get(0));
        assertEquals("3", order.getString("commodity_id"));
        assertEquals("79.00", order.getString("price"));

        fetched.onOptionsItemSelected(item(R.id.share));
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(TaobaoUtils.getTBDetailUrl("41003"), share.getStringExtra(Intent.EXTRA_TEXT));
        Thread.sleep(200);
        assertEquals(1, server.bodies("/apps/1/orders").size());
    }

    private static CommodityProfileActivity profile(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), CommodityProfileActivity.class);
        return Robolectric.buildActivity(CommodityProfileActivity.class, intent).setup().get();
    }
}
