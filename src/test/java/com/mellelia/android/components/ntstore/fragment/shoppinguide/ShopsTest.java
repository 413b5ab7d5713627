/*
 * Checks the shop screens: the recommended shop list, the shop search with its paging and like
 * button, and the shop details page. Lists are read through their adapter as TbkShop items, and
 * taps are checked by the intents they start. Likes are read back from the app's database with
 * DatabaseUtil.isExist. The details tests check which click URL the page's WebView loads. They
 * also check that the screen takes an answer arriving after it was destroyed, or after its state
 * was saved, without failing.
 */
package com.mellelia.android.components.ntstore.fragment.shoppinguide;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.mellelia.android.api.database.DatabaseUtil;
import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.ScreenTest;
import com.mellelia.android.components.ntstore.activity.BaseActivity;
import com.mellelia.android.components.ntstore.activity.shoppinguide.RecommendedShopsActivity;
import com.mellelia.android.components.ntstore.activity.shoppinguide.SearchActivity;
import com.mellelia.android.components.ntstore.activity.shoppinguide.ShopDetailsActivityV2;
import com.mellelia.android.components.ntstore.db.DatabaseHelper;
import com.mellelia.android.components.ntstore.model.commodity.FavoredTaobaoStore;
import com.mellelia.android.components.ntstore.model.commodity.TaobaoStore;
import com.mellelia.android.components.ntstore.model.taobao.TbkShop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShopsTest extends ScreenTest {

    /**
     * The screen under test. list() and nicks() read through it, so each test assigns it before
     * calling them.
     */
    private BaseActivity activity;

    private ListView list() {
        return (ListView) activity.findViewById(R.id.list);
    }

    /**
     * Reads seller nicks over the whole adapter, not just the visible rows, so the count includes
     * every page loaded so far.
     */
    private List<String> nicks() {
        List<String> nicks = new ArrayList<String>();
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            nicks.add(((TbkShop) adapter.getItem(i)).getSeller_nick());
        }
        return nicks;
    }

    @Test
    public void recommendedAndFoundShopsShowTheirTaobaoDetailsAndOpenTheTappedOne() throws Exception {
        activity = Robolectric.buildActivity(RecommendedShopsActivity.class).setup().get();
        await(() -> nicks().size() == 2);
        assertEquals(Arrays.asList("shoe_garden", "heel_house"), nicks());
        // The shop title comes with each TbkShop alongside its nick.
        assertEquals("Shoe Garden", ((TbkShop) list().getAdapter().getItem(0)).getShop_title());

        // Tapping a recommended shop passes both its nickname and the whole TaobaoStore as a
        // serializable extra.
        list().performItemClick(null, 0, 0);
        Intent details = started(ShopDetailsActivityV2.class);
        assertEquals("shoe_garden", details.getStringExtra("nickname"));
        assertEquals("shoe_garden", ((TaobaoStore) details.getSerializableExtra(ShopDetailsActivityV2.EXTRA_STORE_ITEM)).getNickname());

        // With a search key the shops come from the shop search.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_holder, new RecommendedShopsFragment("heel")).commit();
        // A fragment built with the key "heel" reloads the list with only the matching shop.
        await(() -> nicks().equals(Arrays.asList("heel_house")));
    }

    @Test
    public void shopSearchPagesAndTheLikeTogglesTheStoredFavourite() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        activity = controller.get();
        ((EditText) activity.findViewById(R.id.keyword)).setText("o");
        // Searching shops for "o" gives a first page of ten.
        activity.findViewById(R.id.search_shops).performClick();
        await(() -> list() != null && nicks().size() == 10);
        // Reaching the end of the first page asks for the second, which goes below it.
        list().setSelection(9);
        // Selecting row 9 brings the end of the page into view and asks for the next page. Here
        // that page holds one shop, appended after the tenth.
        await(() -> nicks().size() == 11);
        assertEquals("lily_shoes", nicks().get(0));
        assertEquals("cozy_clogs", nicks().get(10));

        // Opens the app's database to read back what the like buttons wrote.
        DatabaseHelper helper = new DatabaseHelper(activity);
        ListAdapter adapter = list().getAdapter();
        // Row 0 is lily_shoes, whose like is stored under 2001.
        adapter.getView(0, null, list()).findViewById(R.id.like_layout).performClick();
        assertTrue(DatabaseUtil.isExist(helper, FavoredTaobaoStore.class, "2001"));
        // A new row reads the stored state, so the next tap takes the like back.
        adapter.getView(0, null, list()).findViewById(R.id.like_layout).performClick();
        assertFalse(DatabaseUtil.isExist(helper, FavoredTaobaoStore.class, "2001"));

        // A searched shop passes only its nickname and no store extra, unlike a shop from the
        // recommended list.
        list().performItemClick(null, 0, 0);
        Intent details = started(ShopDetailsActivityV2.class);
        assertEquals("lily_shoes", details.getStringExtra("nickname"));
        assertFalse(details.hasExtra(ShopDetailsActivityV2.EXTRA_STORE_ITEM));

        // A recreated screen searches its key again.
        activity = controller.recreate().get();
        // The recreated screen searches again and shows a first page of ten, not the eleven loaded
        // before.
        await(() -> list() != null && nicks().size() == 10);
    }

    /**
     * Builds the details screen from the intent and returns the URL its WebView last loaded. The
     * WebView is awaited because it may not exist right after setup.
     */
    private String loadedByDetails(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(ShopDetailsActivityV2.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.webview) != null);
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void shopDetailsLoadTheSellersClickUrlAndShareIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivityV2.class);
        intent.putExtra("nickname", "lily_shoes");
        // lily_shoes resolves to its own click URL on the server.
        assertEquals(server.url() + "/click/shop/2001", loadedByDetails(intent));

        ShopDetailsFragmentV2 fragment = (ShopDetailsFragmentV2) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_holder);
        // Share sends the shop's click URL, unlike the commodity profile, which shares the
        // TaobaoUtils detail link.
        fragment.onOptionsItemSelected(new ActionMenuItem(activity, 0, R.id.share, 0, 0, "share"));
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(server.url() + "/click/shop/2001", share.getStringExtra(Intent.EXTRA_TEXT));

        // Without a nickname the store's is used.
        TaobaoStore store = new TaobaoStore();
        store.setNickname("heel_house");
        intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivityV2.class);
        intent.putExtra(ShopDetailsActivityV2.EXTRA_STORE_ITEM, store);
        // The store's nickname heel_house resolves to a different click URL.
        assertEquals(server.url() + "/click/shop/2005", loadedByDetails(intent));
    }

    @Test
    public void shopDetailsLeftOrPutAwayBeforeTheClickUrlComesDoNotCrash() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivityV2.class);
        intent.putExtra("nickname", "lily_shoes");
        // Left: the screen is destroyed before its answer.
        Robolectric.buildActivity(ShopDetailsActivityV2.class, intent).create().start().resume()
                .pause().stop().destroy();
        // The /router/rest body shows the lookup went out. The sleep lets its answer arrive after
        // the screen is destroyed, and the test fails if handling it throws.
        await(() -> server.bodies("/router/rest").size() == 1);
        Thread.sleep(200);
        // Put away: its state is saved, and the later answer still places the shop's page.
        activity = Robolectric.buildActivity(ShopDetailsActivityV2.class, intent).create().start().resume()
                .pause().saveInstanceState(new Bundle()).stop().get();
        // Waiting for the ShopDetailsFragmentV2 shows the stopped host still holds its fragment
        // after saving state and after the late answer.
        await(() -> fragment(activity) instanceof ShopDetailsFragmentV2);
    }
}
