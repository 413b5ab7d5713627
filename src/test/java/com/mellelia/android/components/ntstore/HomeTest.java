/*
 * Checks the three home screens MainActivity shows, chosen by the application's "plan" meta-data:
 * the default shopping guide home, plan "a" and plan "b". Each test builds MainActivity and waits
 * until the server's recommendations have filled pagers, images, grids or galleries. It then
 * clicks each entry and reads back the intent it started through ScreenTest.started. Meta-data is
 * put through Robolectric's package manager shadow before the activity is built, and fragment()
 * casts the shown fragment to the type that plan should give. assertBannerTimerEndsWith destroys
 * the activity and checks through reflection that the fragment's banner timer no longer accepts
 * tasks.
 */
package com.mellelia.android.components.ntstore;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;

import com.mellelia.android.components.ntstore.activity.CommodityProfileActivity;
import com.mellelia.android.components.ntstore.activity.WebViewActivity;
import com.mellelia.android.components.ntstore.activity.shoppinguide.CommodityListActivity;
import com.mellelia.android.components.ntstore.activity.shoppinguide.LocalShoppingActivity;
import com.mellelia.android.components.ntstore.activity.shoppinguide.RecommendedShopsActivity;
import com.mellelia.android.components.ntstore.activity.shoppinguide.SearchActivity;
import com.mellelia.android.components.ntstore.activity.shoppinguide.ShopDetailsActivityV2;
import com.mellelia.android.components.ntstore.adapter.PagerAdapter;
import com.mellelia.android.components.ntstore.fragment.HomeRecFragmentA;
import com.mellelia.android.components.ntstore.fragment.HomeRecFragmentB;
import com.mellelia.android.components.ntstore.fragment.shoppinguide.HomeRecFragment;
import com.mellelia.android.components.ntstore.model.commodity.Commodity;
import com.mellelia.android.components.ntstore.model.commodity.Recommendation;
import com.mellelia.android.components.ntstore.qrcode.activity.CaptureActivity;
import com.mellelia.android.components.ntstore.util.TaobaoUtils;
import com.mellelia.android.standin.StandInServer;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends ScreenTest {

    @Test
    public void shoppingGuideHomeShowsRecommendationsAndOpensWhatTheyName() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        HomeRecFragment home = fragment(main);
        final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        final ImageView entry = (ImageView) main.findViewById(R.id.image2);
        final ImageView sixth = (ImageView) main.findViewById(R.id.image6);
        // The wait covers both banner pages and the second page's image, because the clicks below
        // use the adapter's views. Set drawables show the images have finished loading.
        await(() -> pager.getAdapter().getCount() == 2 && entry.getDrawable() != null && sixth.getDrawable() != null
                && ((ImageView) ((PagerAdapter) pager.getAdapter()).getView(1)).getDrawable() != null);
        assertNotNull(((ImageView) main.findViewById(R.id.image1)).getDrawable());

        PagerAdapter banners = (PagerAdapter) pager.getAdapter();
        // Banner 0 opens a web page and banner 1 opens a commodity list, so banners are routed by
        // their target. A list banner passes its name, its parameter and type 0, unlike the type 2
        // a search uses.
        banners.getView(0).performClick();
        assertEquals(server.url() + "/pages/spring", started(WebViewActivity.class).getStringExtra("link"));
        banners.getView(1).performClick();
        Intent list = started(CommodityListActivity.class);
        assertEquals("Spring picks", list.getStringExtra("commodity_list_name"));
        assertEquals("1", list.getStringExtra("commodity_list_param"));
        assertEquals(0, list.getIntExtra("type", -1));
        // image1 opens the profile with the link TaobaoUtils builds from the id, not a server URL
        // as the commodity list passes.
        main.findViewById(R.id.image1).performClick();
        Intent profile = started(CommodityProfileActivity.class);
        assertEquals("41003", profile.getStringExtra("extra_taobao_commodity_id"));
        assertEquals(TaobaoUtils.getTBDetailUrl("41003"), profile.getStringExtra("extra_link"));
        // The shop entry image passes the shop's nickname to the details screen.
        entry.performClick();
        assertEquals("shoe_garden", started(ShopDetailsActivityV2.class).getStringExtra("nickname"));

        main.findViewById(R.id.rec_mid_left).performClick();
        started(LocalShoppingActivity.class);
        main.findViewById(R.id.rec_mid_right).performClick();
        started(RecommendedShopsActivity.class);
        // Menu choices go straight to the fragment's onOptionsItemSelected through item(), and
        // each one must start its own activity.
        home.onOptionsItemSelected(item(R.id.search));
        started(SearchActivity.class);
        home.onOptionsItemSelected(item(R.id.qrcode));
        started(CaptureActivity.class);
        assertBannerTimerEndsWith(controller, home);

        // With the server gone the recommendations stored from the answer above show.
        StandInServer.start().stop();
        // A new activity built after this must still show two banners and open the same shop
        // entry, which comes from what was kept from the earlier answer.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager stored = (ViewPager) main.findViewById(R.id.pager);
        await(() -> stored.getAdapter().getCount() == 2);
        main.findViewById(R.id.image2).performClick();
        assertEquals("shoe_garden", started(ShopDetailsActivityV2.class).getStringExtra("nickname"));
    }

    @Test
    public void homeAShowsSortedCommoditiesAndTheAdMenuWhenAnAdIdIsSet() throws Exception {
        // Both values are put before the activity is built. Plan "a" gives HomeRecFragmentA, and
        // the ad_splash_id is what the ad menu check below relies on.
        metaData().putString("plan", "a");
        metaData().putString("ad_splash_id", "7");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        HomeRecFragmentA home = fragment(main);
        final GridView hot = (GridView) main.findViewById(R.id.gridHotCommodity);
        final GridView fresh = (GridView) main.findViewById(R.id.gridNewCommodity);
        final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Each grid holds six commodities. Hot starts at 41003 and ends at 41006, while fresh
        // starts at 41005 and has 41003 second, so the two grids order the same items differently.
        await(() -> hot.getCount() == 6 && fresh.getCount() == 6 && pager.getAdapter().getCount() == 2);
        assertEquals("41003", ((Commodity) hot.getItemAtPosition(0)).getTaobao_id());
        assertEquals("41006", ((Commodity) hot.getItemAtPosition(5)).getTaobao_id());
        assertEquals("41005", ((Commodity) fresh.getItemAtPosition(0)).getTaobao_id());

        // Position 1 of the fresh grid is 41003, and it opens with the TaobaoUtils detail link.
        fresh.performItemClick(null, 1, 1);
        Intent profile = started(CommodityProfileActivity.class);
        assertEquals("41003", profile.getStringExtra("extra_taobao_commodity_id"));
        assertEquals(TaobaoUtils.getTBDetailUrl("41003"), profile.getStringExtra("extra_link"));
        ((PagerAdapter) pager.getAdapter()).getView(0).performClick();
        started(WebViewActivity.class);
        main.findViewById(R.id.image1).performClick();
        started(CommodityProfileActivity.class);

        // The menu is inflated into a new MenuBuilder so the items the fragment adds can be
        // inspected. Plan "a" adds no search item.
        Menu menu = new MenuBuilder(main);
        home.onCreateOptionsMenu(menu, main.getSupportMenuInflater());
        assertNull(menu.findItem(R.id.search));
        // The ad item reports the choice as handled but starts no activity.
        assertTrue(home.onOptionsItemSelected(menu.findItem(R.id.ad)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertBannerTimerEndsWith(controller, home);
    }

    @Test
    public void homeBShowsSortedCommoditiesAndItsViewMoreListsKeepTheSort() throws Exception {
        // Plan "b" gives HomeRecFragmentB, with galleries in place of grids, and no ad_splash_id
        // is put in this test.
        metaData().putString("plan", "b");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeRecFragmentB home = fragment(main);
        final ViewGroup hot = (ViewGroup) main.findViewById(R.id.gallery_hot_commodity);
        final ViewGroup fresh = (ViewGroup) main.findViewById(R.id.gallery_new_commodity);
        final Gallery gallery = (Gallery) ((ViewGroup) main.findViewById(R.id.gallery_holder)).getChildAt(0);
        await(() -> hot.getChildCount() == 6 && fresh.getChildCount() == 6
                && gallery.getSelectedItem() != null && ((Recommendation) gallery.getSelectedItem()).getTarget() != null);
        // Prices show with a ¥ sign and two decimals. The first hot item costs 129.00 and the
        // first new item 429.00, so the two galleries are sorted differently.
        assertEquals("¥129.00", ((TextView) hot.getChildAt(0).findViewById(R.id.price)).getText().toString());
        assertEquals("¥429.00", ((TextView) fresh.getChildAt(0).findViewById(R.id.price)).getText().toString());

        // Clicking the gallery's selected recommendation opens its web page, which the wait above
        // made sure has a target.
        gallery.performItemClick(null, gallery.getSelectedItemPosition(), 0);
        assertEquals(server.url() + "/pages/spring", started(WebViewActivity.class).getStringExtra("link"));
        main.findViewById(R.id.image1).performClick();
        started(CommodityProfileActivity.class);
        hot.getChildAt(0).findViewById(R.id.image).performClick();
        assertEquals("41003", started(CommodityProfileActivity.class).getStringExtra("extra_taobao_commodity_id"));

        Menu menu = new MenuBuilder(main);
        home.onCreateOptionsMenu(menu, main.getSupportMenuInflater());
        // With no ad_splash_id put, plan "b" keeps the search item and has no ad item.
        assertNotNull(menu.findItem(R.id.search));
        assertNull(menu.findItem(R.id.ad));

        // View-more passes the list's name together with its sort key and direction, and new items
        // are ordered by online_time descending.
        main.findViewById(R.id.tv_view_more_new_commodity).performClick();
        // This is the activity package's CommodityListActivity, not the shoppinguide one a search
        // starts, hence the full name.
        Intent more = started(com.mellelia.android.components.ntstore.activity.CommodityListActivity.class);
        assertEquals("New items", more.getStringExtra("commodity_list_name"));
        assertEquals("online_time", more.getStringExtra("commodity_list_sort_type"));
        assertEquals("desc", more.getStringExtra("commodity_list_direction"));
        main.findViewById(R.id.tv_view_more_hot_commodity).performClick();
        more = started(com.mellelia.android.components.ntstore.activity.CommodityListActivity.class);
        // The list is built from the hot view-more intent, and its first item is 41003, the same
        // as the hot gallery's first, so the sort carries into the list.
        FragmentActivity list = Robolectric.buildActivity(
                com.mellelia.android.components.ntstore.activity.CommodityListActivity.class, more).setup().get();
        final ViewGroup grid = (ViewGroup) list.findViewById(R.id.commodity_list_gridview);
        await(() -> grid.getChildCount() == 6);
        CommodityListTest.tap(grid);
        assertEquals("41003", started(CommodityProfileActivity.class).getStringExtra("extra_taobao_commodity_id"));
    }

    /** Once the screen is destroyed, the home's banner timer takes no more tasks. */
    private static void assertBannerTimerEndsWith(ActivityController<?> controller, Object home) throws Exception {
        // The activity is destroyed first. A cancelled java.util.Timer throws
        // IllegalStateException from schedule, which is the outcome the catch expects.
        controller.destroy();
        // getDeclaredField looks only at the runtime class, so each home fragment passed here must
        // itself declare a Timer field named timer.
        Field timer = home.getClass().getDeclaredField("timer");
        timer.setAccessible(true);
        try {
            ((Timer) timer.get(home)).schedule(new TimerTask() {
                public void run() {
                }
            }, 0);
            fail("the banner timer still runs");
        } catch (IllegalStateException expected) {
        }
    }

    /**
     * Puts on the returned bundle change the application's package info held by Robolectric, so
     * code that reads the application's meta-data later in the same test sees them.
     */
    private static Bundle metaData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }
}
