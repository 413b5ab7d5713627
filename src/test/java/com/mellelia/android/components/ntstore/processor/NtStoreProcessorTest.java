/*
 * Robolectric tests that run the app's processors against a local HTTP server and check what each
 * one hands its callback and what it stores in the database. run builds a processor from
 * ProcessorFactory by numeric code, lets the test set request options on it, calls process, then
 * pumps the main looper until a Reply records an answer. The codes are used as they stand. Between
 * calls, several tests change state the processors share: the server URL, the login token in
 * shared preferences, and the package version code. Report processors have no callback, so they
 * are checked on the server side through the request bodies it received.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.mellelia.android.api.database.DatabaseUtil;
import com.mellelia.android.components.ntstore.db.DatabaseHelper;
import com.mellelia.android.components.ntstore.model.RecommendedApp;
import com.mellelia.android.components.ntstore.model.commodity.Commodity;
import com.mellelia.android.components.ntstore.model.commodity.CommodityCollections;
import com.mellelia.android.components.ntstore.model.commodity.Recommendation;
import com.mellelia.android.components.ntstore.model.commodity.TaobaoStore;
import com.mellelia.android.components.ntstore.util.GlobalConstant;
import com.mellelia.android.standin.StandInServer;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;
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
import java.util.function.Consumer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NtStoreProcessorTest {

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, which tearDown stops so its port is released.
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Records what a processor told its callback. */
    static class Reply<T> implements ProcessorCallback<T> {
        /**
         * Set by whichever callback fires; await stops on this flag, and the other fields show
         * which callback it was.
         */
        boolean done;
        T one;
        List<T> list;
        String fail;

        @Override
        public void onSucess(int statusCode, T data) {
            one = data;
            done = true;
        }

        @Override
        public void onSucess(int statusCode, List<T> data) {
            list = data;
            done = true;
        }

        @Override
        public void onFail(String message) {
            fail = message;
            done = true;
        }
    }

    /** Runs the main looper until the reply came, or fails after the timeout. */
    static <T> Reply<T> await(Reply<T> reply, long timeout) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeout;
        // Callbacks posted to the main looper only run when it is idled here. The short sleep
        // gives the request time to finish between idles.
        while (!reply.done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Reaching the deadline without any callback fails the test instead of returning an empty
        // Reply.
        assertTrue("no reply in time", reply.done);
        return reply;
    }

    /** Builds a processor through the factory, lets setup set it up, runs process(id) and waits. */
    <T> Reply<T> run(int code, Class<T> type, String id, Consumer<AbsProcessor> setup) throws InterruptedException {
        Reply<T> reply = new Reply<T>();
        // Params are null, so every request option comes from setup. Setup runs before process so
        // the setters shape the request that goes out.
        AbsProcessor processor = ProcessorFactory.getAbsProcessor(context, null, code, reply, type);
        if (setup != null) setup.accept(processor);
        processor.process(id);
        return await(reply, 5000);
    }

    <T> Reply<T> run(int code, Class<T> type) throws InterruptedException {
        return run(code, type, null, null);
    }

    static List<Long> ids(List<Commodity> list) {
        List<Long> ids = new ArrayList<Long>();
        for (Commodity commodity : list) ids.add(commodity.getCommodity_id());
        return ids;
    }

    static List<String> nicknames(List<TaobaoStore> list) {
        List<String> names = new ArrayList<String>();
        for (TaobaoStore store : list) names.add(store.taobao_nickname);
        return names;
    }

    void saveToken(String json) {
        // Writes the login JSON under the preferences file and key that the user-collection calls
        // depend on. commit writes it synchronously, so the token is there before the next
        // request.
        context.getSharedPreferences("share_prefs_nt_login", Context.MODE_PRIVATE).edit()
                .putString("share_prefs_token", json).commit();
    }

    @Test
    public void commoditiesSortPageFilterAndAreStored() throws Exception {
        // Each call builds a new processor, so the sort, page, collection, search and location
        // settings never carry over between these five requests.
        assertEquals(Arrays.asList(3L, 4L, 1L, 5L, 6L, 2L), ids(run(257, Commodity.class, null,
                p -> p.setSortCondition(GlobalConstant.SortType.price.toString(), GlobalConstant.SortDirection.ASC)).list));
        assertEquals(Arrays.asList(1L, 4L, 2L, 6L), ids(run(257, Commodity.class, null,
                p -> p.setSortCondition(GlobalConstant.SortType.volume.toString(), GlobalConstant.SortDirection.DESC).setPage("5")).list));
        assertEquals(Arrays.asList(2L, 3L, 6L), ids(run(257, Commodity.class, null, p -> p.setCollectionID("2")).list));
        assertEquals(Arrays.asList(1L, 4L), ids(run(257, Commodity.class, null, p -> p.setSearchCondition("red")).list));
        assertEquals(Arrays.asList(2L, 5L), ids(run(257, Commodity.class, null, p -> p.setLocation("Shanghai")).list));

        // Five fetches over the same six commodities leave six rows; appending every answer would
        // have left seventeen, so a fetch must replace rows rather than add duplicates.
        List<Commodity> stored = DatabaseUtil.query(new DatabaseHelper(context), Commodity.class);
        assertEquals(6, stored.size());
        for (Commodity commodity : stored) {
            // Each stored mobile link points at the running server under /items/ followed by the
            // commodity's taobao id, so the expected value is built from server.url().
            assertEquals(server.url() + "/items/" + commodity.getTaobao_id(), commodity.getLink().mobile);
        }
    }

    @Test
    public void recommendationsAreStoredAndAConnectionFailureReachesOnFail() throws Exception {
        Reply<Recommendation> reply = run(259, Recommendation.class);
        assertEquals(8, reply.list.size());
        assertEquals("banner", reply.list.get(0).getType());
        // A second fetch, so that the stored count checked below shows a repeated fetch leaves
        // eight rows, not sixteen.
        run(259, Recommendation.class);

        // Binding port 0 gets a free port; closing it right after leaves nothing listening, so the
        // next connection is refused.
        ServerSocket socket = new ServerSocket(0);
        GlobalConstant.SERVER_URL = "http://127.0.0.1:" + socket.getLocalPort();
        socket.close();
        Reply<Recommendation> failed = new Reply<Recommendation>();
        // Built by hand so await can be given a longer limit than run's five seconds while the
        // connection failure surfaces.
        ProcessorFactory.getAbsProcessor(context, null, 259, failed, Recommendation.class).process(null);
        // onFail receives the exception's simple class name, as the HttpResponseException checks
        // elsewhere also expect.
        assertEquals("ConnectException", await(failed, 20000).fail);

        // What HomeRecFragment's onFail shows: the latest list, once.
        List<Recommendation> stored = DatabaseUtil.query(new DatabaseHelper(context), Recommendation.class);
        assertEquals(8, stored.size());
        // Stored recommendations keep their nested target and context, so the URL and nickname
        // come back out of the database.
        assertEquals(server.url() + "/pages/spring", stored.get(0).getTarget().getContext().getUrl());
        assertEquals("shoe_garden", stored.get(3).getTarget().getContext().getNickname());
    }

    @Test
    public void detailsSearchCollectionsAndApps() throws Exception {
        // The id passed to process selects the record: 258 finds commodity 3 by its taobao id, 276
        // looks up by commodity id, and an unknown id reaches onFail.
        Commodity byTaobaoId = run(258, Commodity.class, "41003", null).one;
        assertEquals(3L, byTaobaoId.getCommodity_id());
        assertEquals("79.00", byTaobaoId.getPromotion_price());
        assertEquals("Black leather boots", run(276, Commodity.class, "2", null).one.getName());
        assertEquals("HttpResponseException", run(276, Commodity.class, "99", null).fail);

        assertEquals(Arrays.asList(2L, 6L), ids(run(260, Commodity.class, null, p -> p.setSearchCondition("boots")).list));

        assertEquals(3, run(256, CommodityCollections.class).list.size());
        // The database holds the same three collections the callback received.
        assertEquals(3, DatabaseUtil.query(new DatabaseHelper(context), CommodityCollections.class).size());
        assertEquals("Boots and sneakers", run(289, CommodityCollections.class, "2", null).one.getName());

        assertEquals("Bag Guide", run(294, RecommendedApp.class).list.get(0).getName());
    }

    @Test
    public void defaultHandlersStoreTheirType() throws Exception {
        // An anonymous subclass with empty process and debug exercises defaultSuccessHandler
        // without sending any request.
        AbsProcessor<Commodity> processor = new AbsProcessor<Commodity>(context, null, new Reply<Commodity>(), Commodity.class) {
            void process() {}
            void debug() {}
        };
        processor.defaultSuccessHandler(200, new JSONObject("{\"commodity_id\":7}"));
        processor.defaultSuccessHandler(200, new JSONArray("[{\"commodity_id\":8}]"));
        // A single object and an array go through the same handler and are stored in call order: 7
        // from the object, then 8 from the array.
        assertEquals(Arrays.asList(7L, 8L), ids(DatabaseUtil.query(new DatabaseHelper(context), Commodity.class)));
    }

    @Test
    public void userCollectionsGoBehindTheSavedToken() throws Exception {
        // Before a token is saved, the server refuses the call and the failure reaches onFail.
        assertEquals("HttpResponseException", run(261, Object.class, "1", null).fail);

        saveToken("{\"id\":1,\"token\":\"b7c1e2lily\"}");
        for (String id : new String[]{"1", "3", "4"}) assertNull(run(261, Object.class, id, null).fail);
        assertNull(run(262, Object.class, "1", null).fail);
        assertNull(run(290, Object.class, "3", null).fail);
        assertNull(run(291, Object.class, "3", null).fail);
        assertEquals("HttpResponseException", run(290, Object.class, "99", null).fail);
        // The expected list holds only 3 and 4, so of the ids posted with 261, the later calls
        // leave 1 out.
        assertEquals(Arrays.asList(3L, 4L), ids(run(272, Commodity.class).list));

        // This factory overload takes headers and a raw JSON body, so the authorization header is
        // written out here rather than read from the saved preferences.
        Header[] headers = {new BasicHeader("Authorization", "token b7c1e2lily")};
        Reply<Object> batch = new Reply<Object>();
        ProcessorFactory.getAbsProcessor(context, 295, headers, new ByteArrayEntity("{\"commodity_ids\":[2,5]}".getBytes()),
                "application/json", batch, Object.class).process(null);
        assertNull(await(batch, 5000).fail);
        batch = new Reply<Object>();
        ProcessorFactory.getAbsProcessor(context, 296, headers, new ByteArrayEntity("{\"commodity_ids\":[3]}".getBytes()),
                "application/json", batch, Object.class).process(null);
        assertNull(await(batch, 5000).fail);
        // The expected 2, 4, 5 is the earlier 3 and 4, with the first batch's 2 and 5 added and
        // the second batch's 3 taken out.
        assertEquals(Arrays.asList(2L, 4L, 5L), ids(run(297, Commodity.class).list));

        for (String id : new String[]{"1", "2"}) assertNull(run(263, Object.class, id, null).fail);
        assertNull(run(264, Object.class, "1", null).fail);
        assertNull(run(292, Object.class, "2", null).fail);
        assertNull(run(293, Object.class, "2", null).fail);
        List<TaobaoStore> shops = run(265, TaobaoStore.class).list;
        assertEquals(Arrays.asList("heel_house"), nicknames(shops));
        // Of shops 1 and 2, only heel_house remains listed, and it comes back flagged as
        // collected.
        assertTrue(shops.get(0).isIs_collected());
    }

    @Test
    public void reportsSendTheirBodiesAndTellNoOne() throws Exception {
        // Report processors get no callback and no type. Their setters return the processor, so
        // each call chains straight into process.
        ProcessorFactory.getAbsProcessor(context, null, 273, null, null).setMac("00:11:22:33:44:55").process(null);
        ProcessorFactory.getAbsProcessor(context, null, 278, null, null).process(null);
        ProcessorFactory.getAbsProcessor(context, null, 279, null, null).process(null);
        ProcessorFactory.getAbsProcessor(context, null, 280, null, null).setCity("Hangzhou").process(null);
        ProcessorFactory.getAbsProcessor(context, null, 281, null, null).setOrdering("41003", "79.00").process(null);
        long deadline = System.currentTimeMillis() + 5000;
        // The reports go to five server paths. Polling until every path has a body avoids
        // asserting before the background requests arrive.
        while (server.bodies("/apps/1/orders").isEmpty() || server.bodies("/apps/1/local_shoppings").isEmpty()
                || server.bodies("/apps/1/stats").isEmpty() || server.bodies("/apps/1/starts").isEmpty()
                || server.bodies("/apps/1/closes").isEmpty()) {
            assertTrue("reports not received in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Once the bodies have arrived, the replies to them may still be pending; waiting and
        // idling once more lets them be handled, with a null callback, inside this test.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Each path's first body is parsed as JSON, and the checked fields must equal the values
        // given to the setters.
        assertEquals("00:11:22:33:44:55", new JSONObject(server.bodies("/apps/1/stats").get(0)).getString("MAC"));
        assertEquals("Hangzhou", new JSONObject(server.bodies("/apps/1/local_shoppings").get(0)).getString("city"));
        JSONObject order = new JSONObject(server.bodies("/apps/1/orders").get(0));
        assertEquals("41003", order.getString("commodity_id"));
        assertEquals("79.00", order.getString("price"));
    }

    @Test
    public void appVersionTellsOnlyANewerVersion() throws Exception {
        Reply<Object> newer = run(277, Object.class);
        // With the package's own version code, the reply comes through the single-object success
        // callback, so neither fail nor list is set.
        assertTrue(newer.fail == null && newer.list == null);
        // Raising versionCode to 2 makes the same request end in onFail with an empty message.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
        assertEquals("", run(277, Object.class).fail);
    }

    @Test
    public void shopsRecommendedSearchedAndByNickname() throws Exception {
        assertEquals(Arrays.asList("shoe_garden", "heel_house"), nicknames(run(274, TaobaoStore.class).list));
        assertEquals(Arrays.asList("boot_corner"), nicknames(run(288, TaobaoStore.class, null, p -> p.setSearchCondition("boot")).list));

        RequestParams params = new RequestParams();
        // Here the nickname reaches the request through RequestParams given to the factory, not
        // through a setter.
        params.put("nickname", "heel_house");
        Reply<TaobaoStore> reply = new Reply<TaobaoStore>();
        ProcessorFactory.getAbsProcessor(context, params, 275, reply, TaobaoStore.class).process(null);
        List<TaobaoStore> shops = await(reply, 5000).list;
        assertEquals(Arrays.asList("heel_house"), nicknames(shops));
        // The shop's nested tb_shop object is parsed as well.
        assertEquals("5002", shops.get(0).getTb_shop().getSid());
    }
}
