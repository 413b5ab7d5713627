/*
 * Robolectric tests of the processors that call the signed gateway, built either through
 * ProcessorFactory.getTBProcessor or directly, each judged by the data or failure its callback
 * receives. run calls process and pumps the main looper until a Result is filled. values flattens
 * one object or a list into a comma-joined string of one field, so each expectation fits on one
 * line. Tests change the app key, secret and gateway URL held in GlobalConstant: tearDown restores
 * key and secret, and the tests that move the gateway put it back themselves. tqlShopItems wraps a
 * two-request processor so that a change can be made between its first request and its second.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mellelia.android.components.ntstore.model.taobao.TBK_item;
import com.mellelia.android.components.ntstore.model.taobao.TBK_shop;
import com.mellelia.android.components.ntstore.model.taobao.TB_item;
import com.mellelia.android.components.ntstore.model.taobao.TB_item_v2;
import com.mellelia.android.components.ntstore.model.taobao.TB_item_v2_converted;
import com.mellelia.android.components.ntstore.model.taobao.TB_promotionInItem;
import com.mellelia.android.components.ntstore.model.taobao.TB_sellerCat;
import com.mellelia.android.components.ntstore.model.taobao.TB_shop;
import com.mellelia.android.components.ntstore.model.taobao.TB_shopCat;
import com.mellelia.android.components.ntstore.model.taobao.TbkShop;
import com.mellelia.android.components.ntstore.util.GlobalConstant;
import com.mellelia.android.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaobaoGatewayTest {

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Key and secret are static and shared by every processor, so leaving them changed would
        // make the following tests' requests be refused.
        GlobalConstant.TAOBAO_APP_KEY = "YOUR_TAOBAO_APP_KEY";
        GlobalConstant.TAOBAO_APP_SECRET = "YOUR_TAOBAO_APP_SECRET";
        server.stop();
    }

    /**
     * Unlike Reply in NtStoreProcessorTest, this has no done flag: a callback is noticed only when
     * it leaves data or failure non-null.
     */
    static class Result implements ProcessorCallback {
        /**
         * volatile because the callbacks write these fields while the polling loop in run reads
         * them.
         */
        volatile Object data;
        volatile String failure;

        @Override
        public void onSucess(int statusCode, Object data) {
            this.data = data;
        }

        @Override
        public void onSucess(int statusCode, List data) {
            this.data = data;
        }

        @Override
        public void onFail(String message) {
            failure = message;
        }
    }

    /** Runs the processor and the main looper until its callback ran or five seconds passed. */
    static Result run(AbsProcessor processor, Result result) throws InterruptedException {
        // No id is passed here; processors used with run get their ids when they are built.
        processor.process();
        long deadline = System.currentTimeMillis() + 5000;
        while (result.data == null && result.failure == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Running out the five seconds with neither field set fails the test instead of returning
        // an empty Result.
        assertTrue("no callback in time", result.data != null || result.failure != null);
        return result;
    }

    private Object tb(int code, Class tClass, String id, String... ids) throws InterruptedException {
        Result result = new Result();
        // With no ids given, the varargs become an empty list rather than null.
        run(ProcessorFactory.getTBProcessor(context, code, result, tClass, id, Arrays.asList(ids)), result);
        assertNull(result.failure);
        return result.data;
    }

    /** The field's values, comma-joined, of one object or of each in a list. */
    static String values(Object data, String field) {
        // Gson turns the answer into a tree, and a single object is wrapped as a one-row array so
        // both cases share the loop. For example, a list of two items titled A and B gives "A,B"
        // for the field title.
        JsonElement tree = new Gson().toJsonTree(data);
        JsonArray rows = tree.isJsonArray() ? tree.getAsJsonArray() : new JsonArray();
        if (!tree.isJsonArray()) {
            rows.add(tree);
        }
        List<String> values = new ArrayList<String>();
        for (JsonElement row : rows) {
            JsonElement value = row.getAsJsonObject().get(field);
            // A missing field adds null, which String.join writes out as the text null.
            values.add(value == null ? null : value.getAsString());
        }
        return String.join(",", values);
    }

    @Test
    public void factoryTbProcessorsAnswerFromTheGateway() throws Exception {
        Object item = tb(513, TB_item.class, "3001");
        assertTrue(item instanceof TB_item);
        assertEquals("Red patent heels", values(item, "title"));
        // Code 512 takes its ids from the list and answers them in the order given, 3004 before
        // 3002.
        assertEquals("3004,3002", values(tb(512, TB_item.class, null, "3004", "3002"), "num_iid"));
        assertEquals("2002", values(tb(518, TB_shop.class, "rose_boots"), "user_id"));
        Object shop = tb(517, TB_shop.class, "lily_shoes");
        assertEquals("Lily Shoes", values(shop, "title"));
        // values also accepts a JSON tree; here it reads item_score from the shop's nested
        // shop_score object.
        assertEquals("4.8", values(new Gson().toJsonTree(shop).getAsJsonObject().get("shop_score"), "item_score"));
        assertEquals("Spring sale", values(tb(514, TB_promotionInItem.class, "3001"), "name"));
        // No id is passed, and the three category ids come back in this order.
        assertEquals("50006843,50012027,50012028", values(tb(515, TB_shopCat.class, null), "cid"));
        assertEquals("Heels,Flats", values(tb(516, TB_sellerCat.class, "lily_shoes"), "name"));
        // Same category as 3001.
        assertEquals("3001,3003,3005", values(tb(529, TB_item.class, "3001"), "num_iid"));

        // 520 is the TQL shop list: one query per nick, an unknown nick is skipped, and the TBK
        // fields are merged into each shop.
        Object shops = tb(520, TB_shop.class, null, "lily_shoes", "nobody", "sunny_sandals");
        assertEquals("lily_shoes,sunny_sandals", values(shops, "nick"));
        // click_url, seller_credit and type come from the TBK side, and each pair of values lines
        // up with lily_shoes, then sunny_sandals; the unknown nick contributes no row.
        assertEquals(server.url() + "/click/shop/2001," + server.url() + "/click/shop/2003", values(shops, "click_url"));
        assertEquals("15,12", values(shops, "seller_credit"));
        assertEquals("B,C", values(shops, "type"));
    }

    @Test
    public void tbkJsConvertsItemIdsAndSellerNicks() throws Exception {
        // Both are built before either is sent.
        Result result = new Result();
        Result shops = new Result();
        // Each processor holds its own Result, so the two replies cannot mix even though both
        // processors exist at once.
        TBK_js items = new TBK_js<TBK_item>(context, Arrays.asList("3006", "3001"), result, 530, TBK_item.class);
        TBK_js nicks = new TBK_js<TBK_shop>(context, Arrays.asList("rose_boots"), shops, 531, TBK_shop.class);
        run(items, result);
        assertEquals("3006,3001", values(result.data, "num_iid"));
        assertEquals("Beach sandals,Red patent heels", values(result.data, "title"));

        // run returns the Result it was given, here shops.
        result = run(nicks, shops);
        assertEquals("rose_boots", values(result.data, "seller_nick"));
        assertEquals(server.url() + "/click/shop/2002", values(result.data, "click_url"));
        assertEquals("C", values(result.data, "shop_type"));
    }

    /** Each of these processors over a refused key, then over a closed port. */
    List<Result> tbkFailures() throws Exception {
        List<Result> results = new ArrayList<Result>();
        List<String> nick = Arrays.asList("rose_boots");
        // Each of the four processors gets a separate Result. They run one after another and the
        // list keeps that order, so a second call adds four more.
        for (int i = 0; i < 4; i++) results.add(new Result());
        run(new TBK_js<TBK_shop>(context, nick, results.get(0), 531, TBK_shop.class), results.get(0));
        run(new TBK_shop_click_url<TB_item_v2_converted>(context, "rose_boots", results.get(1), TB_item_v2_converted.class), results.get(1));
        run(new GetTbkShopDetails<TbkShop>(context, nick, results.get(2), TbkShop.class), results.get(2));
        run(new ConvertTbkShops<TbkShop>(context, nick, results.get(3), TbkShop.class), results.get(3));
        return results;
    }

    @Test
    public void tbkFailuresReachOnFail() throws Exception {
        GlobalConstant.TAOBAO_APP_KEY = "other";
        List<Result> results = tbkFailures();
        // The first round fails on the refused key alone; the key is restored before the second
        // round so that only the closed port causes its failures.
        GlobalConstant.TAOBAO_APP_KEY = "YOUR_TAOBAO_APP_KEY";
        ServerSocket socket = new ServerSocket(0);
        String gateway = GlobalConstant.TAOBAO_GATEWAY_URL;
        // A port that was free and has just been closed, so nothing listens on this gateway
        // address.
        GlobalConstant.TAOBAO_GATEWAY_URL = "http://127.0.0.1:" + socket.getLocalPort();
        socket.close();
        try {
            results.addAll(tbkFailures());
        } finally {
            GlobalConstant.TAOBAO_GATEWAY_URL = gateway;
        }
        // All eight results, four per round, must have failed and carry no data.
        for (Result result : results) {
            assertNull(result.data);
            assertNotNull(result.failure);
        }
    }

    @Test
    public void tbkShopLookupsAndSearches() throws Exception {
        Result result = new Result();
        run(new TBK_shop_click_url<TB_item_v2_converted>(context, "lily_shoes", result, TB_item_v2_converted.class), result);
        assertEquals(server.url() + "/click/shop/2001", values(result.data, "click_url"));

        result = new Result();
        // The shop titles come back in the order the nicks were given.
        run(new GetTbkShopDetails<TbkShop>(context, Arrays.asList("sunny_sandals", "rose_boots"), result, TbkShop.class), result);
        assertEquals("Sunny Sandal Shop,Rose Boots", values(result.data, "shop_title"));

        result = new Result();
        run(new ConvertTbkShops<TbkShop>(context, Arrays.asList("rose_boots"), result, TbkShop.class), result);
        assertEquals("2002", values(result.data, "user_id"));

        // "o" is in every title: page 2 of size 2 holds the third and fourth; a cid narrows the search.
        result = new Result();
        // The keyword "o" matches all four shops here, so with cid 0 only the paging limits the
        // answer, while cid 50012027 below narrows it to one shop.
        run(new TBK_shop_get_v2<TbkShop>(context, "o", 0, result, TbkShop.class, 2, 2), result);
        assertEquals("sunny_sandals,shoe_garden", values(result.data, "seller_nick"));
        result = new Result();
        run(new TBK_shop_get_v2<TbkShop>(context, "o", 50012027, result, TbkShop.class, 1), result);
        assertEquals("sunny_sandals", values(result.data, "seller_nick"));

        result = new Result();
        // The keyword is given in capitals and must still find rose_boots.
        run(new TBK_shop_get<TBK_shop>(context, "BOOT", 0, result, TBK_shop.class, 1), result);
        assertEquals("rose_boots", values(result.data, "seller_nick"));
    }

    @Test
    public void itemListsAndTqlShopItems() throws Exception {
        Result result = new Result();
        // Asks for two items of the shop with user id 2001, and expects them in this order.
        run(new TB_items_list_get_v2<TB_item_v2>(context, "2001", 2, result, TB_item_v2.class), result);
        assertEquals("Red patent heels,Black ballet flats", values(result.data, "item_name"));

        result = new Result();
        run(new TB_items_list_get_v2_convert<TB_item_v2_converted>(context, Arrays.asList("3002"), result, TB_item_v2_converted.class), result);
        // Converting item 3002 yields its click URL on the local server.
        assertEquals(server.url() + "/click/item/3002", values(result.data, "click_url"));

        // The seller id comes from the TBK lookup; the items are its shop's.
        TB_shop shop = new Gson().fromJson("{\"nick\":\"rose_boots\"}", TB_shop.class);
        result = new Result();
        run(new TB_tql_shop_items_get<TB_item>(context, shop, result, TB_item.class), result);
        // Only the membership of the two ids is checked, not their order.
        List<String> ids = Arrays.asList(values(result.data, "num_iid").split(","));
        assertEquals(2, ids.size());
        assertTrue(ids.containsAll(Arrays.asList("3004", "3005")));
        // The processor writes the TBK lookup's fields back into the TB_shop it was given, so the
        // caller's object now carries type C.
        assertEquals("C", values(shop, "type"));
    }

    @Test
    public void refusedRequestsReachOnFail() throws Exception {
        GlobalConstant.TAOBAO_APP_SECRET = "wrong";
        Result result = new Result();
        run(new TBK_shop_get_v2<TbkShop>(context, "o", 0, result, TbkShop.class, 1), result);
        assertNull(result.data);
        // The failure text contains the response key of the refused call, so each check names
        // which request was refused.
        assertTrue(result.failure, result.failure.contains("tbk_shops_get_response"));

        GlobalConstant.TAOBAO_APP_SECRET = "YOUR_TAOBAO_APP_SECRET";
        GlobalConstant.TAOBAO_APP_KEY = "other";
        result = new Result();
        // The factory processor is given null ids here instead of a list.
        run(ProcessorFactory.getTBProcessor(context, 513, result, TB_item.class, "3001", null), result);
        assertTrue(result.failure, result.failure.contains("item_get_response"));

        // A right sign for an unknown item gets an error reply too.
        GlobalConstant.TAOBAO_APP_KEY = "YOUR_TAOBAO_APP_KEY";
        result = new Result();
        run(ProcessorFactory.getTBProcessor(context, 517, result, TB_shop.class, "nobody", null), result);
        assertTrue(result.failure, result.failure.contains("shop_get_response"));
    }

    /** TB_tql_shop_items_get for a nick; then runs after its shop lookup went out, before its query does. */
    private Result tqlShopItems(String nick, final Runnable then) throws InterruptedException {
        final TB_shop shop = new Gson().fromJson("{\"nick\":\"" + nick + "\"}", TB_shop.class);
        final Result result = new Result();
        // The wrapper's process only starts the inner processor, which sends its shop lookup and
        // returns; then runs at once. The TQL query goes out only after the lookup reply is
        // handled while run idles the main looper, so the change made by then affects just that
        // second request. Both share result, so run waits on the inner processor's reply.
        return run(new AbsProcessor(context, null, result, TB_item.class) {
            @Override
            public void process() {
                new TB_tql_shop_items_get<TB_item>(context, shop, result, TB_item.class).process();
                then.run();
            }

            @Override
            void debug() {
            }
        }, result);
    }

    @Test
    public void errorRepliesOfShopItemsAndItemListsReachOnFail() throws Exception {
        // The lookup finds no shop for the nick.
        Result result = tqlShopItems("nobody", () -> { });
        assertNull(result.data);
        // The failure names the nick for which no shop was found.
        assertTrue(result.failure, result.failure.contains("nobody"));
        // The lookup passes; the TQL query goes out with a wrong key, which stays for the lists.
        result = tqlShopItems("rose_boots", () -> GlobalConstant.TAOBAO_APP_KEY = "other");
        assertTrue(result.failure, result.failure.contains("Invalid app Key"));

        result = new Result();
        run(new TB_items_list_get_v2<TB_item_v2>(context, "2001", 2, result, TB_item_v2.class), result);
        // The wrong key from the previous call is still in place, so both list requests are
        // refused too; tearDown restores it.
        assertTrue(result.failure, result.failure.contains("shoprecommend_items_get_response"));
        result = new Result();
        run(new TB_items_list_get_v2_convert<TB_item_v2_converted>(context, Arrays.asList("3002"), result, TB_item_v2_converted.class), result);
        assertTrue(result.failure, result.failure.contains("taobaoke_mobile_items_convert_response"));
    }

    @Test
    public void failedRequestsReachOnFail() throws Exception {
        String gateway = GlobalConstant.TAOBAO_GATEWAY_URL;
        // The gateway answers the shop lookup with a 404 page.
        GlobalConstant.TAOBAO_GATEWAY_URL = gateway + "/none";
        Result result = tqlShopItems("rose_boots", () -> { });
        // The 404 page reaches onFail with its status text.
        assertTrue(result.failure, result.failure.contains("Not Found"));

        ServerSocket socket = new ServerSocket(0);
        socket.close();
        // The gateway is put back first so the shop lookup still succeeds; only the TQL query
        // meets the closed port that then swaps in.
        final String closed = "http://127.0.0.1:" + socket.getLocalPort();
        GlobalConstant.TAOBAO_GATEWAY_URL = gateway;
        result = tqlShopItems("rose_boots", () -> GlobalConstant.TAOBAO_GATEWAY_URL = closed);
        // A connection failure arrives as the fixed text "Network Error!", not as an exception
        // class name.
        assertEquals("Network Error!", result.failure);
        result = new Result();
        // The closed gateway stays in place for the next two requests.
        run(new TB_items_list_get_v2<TB_item_v2>(context, "2001", 2, result, TB_item_v2.class), result);
        assertEquals("Network Error!", result.failure);
        result = new Result();
        run(new TBK_shop_get_v2<TbkShop>(context, "o", 0, result, TbkShop.class, 1), result);
        assertEquals("Network Error!", result.failure);
        // Restores the gateway, since tearDown resets only the key and the secret.
        GlobalConstant.TAOBAO_GATEWAY_URL = gateway;
    }
}
