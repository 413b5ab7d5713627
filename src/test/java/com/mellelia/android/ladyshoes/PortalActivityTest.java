/*
 * Launches the splash screen and waits until it starts the home activity. It then checks that the
 * hand-off came at least a second after launch, that the home activity built from that intent
 * shows HomeRecFragment, and that the push installation id was posted as the courier token.
 */
package com.mellelia.android.ladyshoes;

import android.view.View;

import com.mellelia.android.components.ntstore.MainActivity;
import com.mellelia.android.components.ntstore.ScreenTest;
import com.mellelia.android.components.ntstore.fragment.shoppinguide.HomeRecFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PortalActivityTest extends ScreenTest {

    @Test
    public void theSplashRegistersForPushThenOpensTheHomeAboutASecondLater() throws Exception {
        long start = System.currentTimeMillis();
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
        assertEquals(View.VISIBLE, portal.findViewById(R.id.startuplayout).getVisibility());

        // peek leaves the started intent queued, so started() can still read it below.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertTrue(portal.isFinishing());
        // The home activity is built from the intent the splash started, so its extras decide
        // which fragment it shows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(
                com.mellelia.android.components.ntstore.R.id.fragment_holder) instanceof HomeRecFragment);

        // The id is kept in the push SDK's preferences file; the first courier registration must
        // carry that same value as "token".
        String installation = RuntimeEnvironment.getApplication().getSharedPreferences("avoscloud_push", 0)
                .getString("installation_id", null);
        assertEquals(installation, new JSONObject(server.bodies("/apps/1/android/couriers").get(0)).getString("token"));
    }
}
