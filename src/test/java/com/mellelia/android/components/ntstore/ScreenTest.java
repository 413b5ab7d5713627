/*
 * Base for the screen tests: JUnit runs each one under Robolectric with a fresh StandInServer
 * started before every test and stopped after it. await drives the main looper until a condition
 * holds. started, fragment and item read back what the app did or hand it menu choices.
 */
package com.mellelia.android.components.ntstore;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.view.MenuItem;

import com.mellelia.android.standin.StandInServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: the stand-in server runs for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * Set before each test and read by subclasses for its url() and for the request bodies it
     * recorded per path.
     */
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public interface Condition {
        boolean holds();
    }

    /**
     * Runs the main looper, its clock and so the screen's layout passes along, until the
     * condition holds or five seconds pass.
     */
    protected static void await(Condition condition) throws InterruptedException {
        // The deadline uses wall-clock time. Each turn advances the looper's clock by 20 ms and
        // also sleeps 20 ms, so answers produced on other threads can arrive.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.holds() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so one that became true on the last
        // turn passes and a timeout fails with this message.
        assertTrue("condition not reached in time", condition.holds());
    }

    /** The next activity started by anyone, checked to be of the class. */
    protected static Intent started(Class<?> type) {
        // Takes the next started intent off the application's queue, so each call consumes one and
        // a test must read starts in the order they happened.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The fragment a host activity shows. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(FragmentActivity activity) {
        // Unchecked cast to whatever type the caller assigns it to, so a wrong type fails with
        // ClassCastException at the caller.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
    }

    /** A menu item of the id, as the action bar hands it over. */
    protected static MenuItem item(int id) {
        // Wraps a RoboMenuItem in the ActionBarSherlock MenuItem type that the fragments'
        // onOptionsItemSelected takes. Only its id is set.
        return new MenuItemWrapper(new RoboMenuItem(id));
    }
}
