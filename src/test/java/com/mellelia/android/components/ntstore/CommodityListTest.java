/*
 * Drives the commodity list that a search opens, against the server ScreenTest starts, through one
 * activity from start to end. It checks the sort tab, the column switch, paging to the end and the
 * profile each tapped item opens, then runs an empty search. Every list request is posted to PATH,
 * so the count of bodies recorded there numbers the requests. loaded() waits on that count
 * together with the progress bar and a settled layout. The steps share one activity, so each
 * expected count is a running total of the requests made before it.
 */
package com.mellelia.android.components.ntstore;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mellelia.android.components.ntstore.activity.BaseActivity;
import com.mellelia.android.components.ntstore.activity.CommodityProfileActivity;
import com.mellelia.android.components.ntstore.activity.shoppinguide.CommodityListActivity;
import com.mellelia.android.components.ntstore.activity.shoppinguide.SearchActivity;
import com.mellelia.android.components.ntstore.fragment.shoppinguide.CommodityListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CommodityListTest extends ScreenTest {
    /**
     * Path whose recorded request bodies count the list's requests, so every n passed to loaded()
     * is a running total for this path.
     */
    private static final String PATH = "/apps/1/commodities";

    @Test
    public void listSortsByTabSwitchesColumnsPagesToTheEndAndOpensProfiles() throws Exception {
        final BaseActivity list = search("");
        final ViewGroup grid = (ViewGroup) list.findViewById(R.id.commodity_list_gridview);
        await(() -> grid.getChildCount() == 6);
        // A first item narrower than a third of the grid shows the list opens with three or more
        // columns.
        assertTrue(grid.getChildAt(0).getWidth() < grid.getWidth() / 3);
        assertOpens(grid, "41001", server.url() + "/items/41001");

        // Selecting tab 2 sends the second request, and under that sort the first item becomes
        // 41003.
        list.getSupportActionBar().getTabAt(2).select();
        loaded(list, 2);
        assertOpens(grid, "41003", server.url() + "/items/41003");
        // Selecting the same tab again sends a third request and moves 41002 to the front, so a
        // repeated tap on this tab changes the order rather than being ignored.
        list.getSupportActionBar().getTabAt(2).select();
        loaded(list, 3);
        assertOpens(grid, "41002", server.url() + "/items/41002");

        CommodityListFragment fragment = fragment(list);
        // After the mode change the first item is wider than half the grid, so fewer columns show,
        // and 41002 still opens first, so the order is kept.
        fragment.onOptionsItemSelected(item(R.id.commodity_list_menu_change_mode));
        await(() -> grid.getChildAt(0).getWidth() > grid.getWidth() / 2);
        assertOpens(grid, "41002", server.url() + "/items/41002");

        // The last item's id is the cursor; nothing comes after it, and the list stops paging.
        View last = grid.getChildAt(5);
        // Bringing the last item's bottom to the grid's bottom edge asks for the next page, which
        // is request 4.
        grid.scrollTo(0, last.getBottom() - grid.getHeight());
        loaded(list, 4);
        // Scrolling away and back to the bottom must not send a fifth request, and the grid still
        // holds the same six children.
        grid.scrollTo(0, last.getTop());
        grid.scrollTo(0, last.getBottom() - grid.getHeight());
        assertEquals(4, server.bodies(PATH).size());
        assertEquals(6, grid.getChildCount());

        // Two quick taps on the price tab here: the later answer replaces the list in both modes.
        list.getSupportActionBar().getTabAt(2).select();
        list.getSupportActionBar().getTabAt(2).select();
        loaded(list, 6);
        // The sleep and idle give a late answer time to arrive and be handled before the mode
        // switch, so the child count checked afterwards is the settled one.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        fragment.onOptionsItemSelected(item(R.id.commodity_list_menu_change_mode));
        assertEquals(6, grid.getChildCount());

        // A term with no matching commodities shows the no_commodity view and leaves the grid
        // without children.
        final BaseActivity none = search("purple");
        await(() -> none.findViewById(R.id.no_commodity).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ViewGroup) none.findViewById(R.id.commodity_list_gridview)).getChildCount());
    }

    /** The list the search screen opens for the term's commodities. */
    private static BaseActivity search(String term) {
        // Goes through the search screen rather than building the list directly, so the intent
        // checked and used is the one the app itself starts.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.keyword)).setText(term);
        search.findViewById(R.id.search_commodities).performClick();
        Intent intent = started(CommodityListActivity.class);
        // A commodity search must put type 2 into the intent. The list activity is then built from
        // that same intent.
        assertEquals(2, intent.getIntExtra("type", -1));
        return Robolectric.buildActivity(CommodityListActivity.class, intent).setup().get();
    }

    /** Waits for the list's request number n to be answered. */
    private void loaded(final BaseActivity list, final int n) throws InterruptedException {
        // Both parts are needed: the body count shows request n went out, and the hidden progress
        // bar shows its answer was handled.
        await(() -> server.bodies(PATH).size() == n && list.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // Waiting until no layout is pending means the children are placed before a tap or scroll
        // reads their bounds.
        await(() -> !list.findViewById(R.id.commodity_list_gridview).isLayoutRequested());
    }

    /**
     * Taps the first item and checks that the profile gets both the Taobao id and the full item
     * link built from the server's url.
     */
    private static void assertOpens(ViewGroup grid, String taobaoId, String link) {
        tap(grid);
        Intent profile = started(CommodityProfileActivity.class);
        assertEquals(taobaoId, profile.getStringExtra("extra_taobao_commodity_id"));
        assertEquals(link, profile.getStringExtra("extra_link"));
    }

    /** Taps the grid's first item. */
    static void tap(ViewGroup grid) {
        View first = grid.getChildAt(0);
        // A down followed by an up makes a click for the grid's item handling. Each event is
        // recycled after it is dispatched.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The touch lands 2 px inside the first child's top-left corner, with the grid's
            // scroll subtracted. For example, a child at top 800 with scrollY 700 gets y = 800 + 2
            // - 700 = 102.
            MotionEvent event = MotionEvent.obtain(0, 0, action, first.getLeft() + 2, first.getTop() + 2 - grid.getScrollY(), 0);
            grid.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
