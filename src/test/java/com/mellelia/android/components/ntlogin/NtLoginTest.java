/*
 * Robolectric tests of the ntlogin component that drive LoginActivity's real views. They cover
 * password-reset and login requests against a fresh StandInServer, FeedBackUtils intents, and
 * LocationUtils lookups through a shadowed Geocoder. Crouton adds its messages as views in the
 * activity, so the tests check a message by searching the window's view tree for its text.
 * AccountProcessorsTest reuses await as well.
 */
package com.mellelia.android.components.ntlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.mellelia.android.components.ntlogin.activity.LoginActivity;
import com.mellelia.android.components.ntlogin.model.Token;
import com.mellelia.android.components.ntlogin.util.FeedBackUtils;
import com.mellelia.android.components.ntlogin.util.LocationUtils;
import com.mellelia.android.components.ntlogin.util.PrefsUtils;
import com.mellelia.android.standin.StandInServer;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NtLoginTest {

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        // Crouton queues its messages in one static manager; a message left showing would hold
        // back the next test's.
        Crouton.cancelAllCroutons();
    }

    /** Runs the main looper until the condition holds or five seconds pass. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        // Same wait as in ApiTest, but with a Callable, so lambdas and method references such as
        // commit::isEnabled can be conditions.
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not reached in time", condition.call());
    }

    /** Whether a TextView with the text is on the activity's screen (where Crouton puts its own). */
    static boolean shows(Activity activity, int text) {
        // Idles first so a message posted to the main looper is attached before the search.
        shadowOf(Looper.getMainLooper()).idle();
        return shows(activity.getWindow().getDecorView(), activity.getString(text));
    }

    /**
     * Depth-first search that stops at the first match. A view that is not a ViewGroup skips the
     * loop and answers false unless it matched itself.
     */
    private static boolean shows(View view, String text) {
        // getText can be a styled CharSequence, so it is turned into a String. Only exact text
        // matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void forgotPasswordChecksTheEmailAndSendsIt() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the clicks.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.tv_forgot_password).performClick();
        // Runs what the click posted, so the reset form's views are ready to use.
        shadowOf(Looper.getMainLooper()).idle();
        EditText email = (EditText) activity.findViewById(R.id.et_email);
        final Button commit = (Button) activity.findViewById(R.id.bt_commit);
        View progress = activity.findViewById(R.id.progress);

        commit.performClick();
        // An empty field gets its error set on the EditText itself, not as a message.
        assertEquals(activity.getString(R.string.email_empty), email.getError().toString());
        email.setText("lily@example");
        commit.performClick();
        assertEquals(activity.getString(R.string.email_format_illegal), email.getError().toString());
        // Neither invalid address got as far as the server.
        assertTrue(server.bodies("/accounts/password_reseters").isEmpty());

        // The surrounding spaces are trimmed before sending, as the exact body asserted below
        // shows.
        email.setText(" lily@example.com ");
        commit.performClick();
        // The button is disabled while the request runs. Its being enabled again is the signal
        // that the request has ended.
        assertFalse(commit.isEnabled());
        await(commit::isEnabled);
        assertEquals("{\"email\":\"lily@example.com\"}", server.bodies("/accounts/password_reseters").get(0));
        assertTrue(shows(activity, R.string.commit_suceed));
        assertEquals(View.GONE, progress.getVisibility());

        // Removes the success message so the next one shows now and doesn't wait behind it.
        Crouton.cancelAllCroutons();
        email.setText("nobody@shoes.example");
        commit.performClick();
        // The progress view shows while the second request runs and is hidden once it ends.
        assertEquals(View.VISIBLE, progress.getVisibility());
        await(commit::isEnabled);
        // Two bodies means the unknown address was still sent, and the server's answer gave
        // no_such_email.
        assertEquals(2, server.bodies("/accounts/password_reseters").size());
        assertTrue(shows(activity, R.string.no_such_email));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void logInSavesTheTokenOnlyForTheRightPassword() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_email)).setText("lily@example.com");
        EditText password = (EditText) activity.findViewById(R.id.et_login_password);
        final View login = activity.findViewById(R.id.bt_login);

        password.setText("tulip");
        login.performClick();
        // Re-enabling the button marks a failed attempt. Nothing is saved and the activity stays
        // open.
        await(login::isEnabled);
        assertNull(PrefsUtils.getToken(context));
        assertFalse(activity.isFinishing());
        assertTrue(shows(activity, R.string.login_failed));

        password.setText("lily-secret");
        login.performClick();
        // A successful login finishes the activity with RESULT_OK after saving the token, so
        // finishing is what the test waits for.
        await(activity::isFinishing);
        Token token = PrefsUtils.getToken(context);
        assertEquals(1, token.getId());
        assertEquals("b7c1e2lily", token.getToken());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void feedbackOpensTheMarketAndAMailOrSaysThereIsNoApp() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Under Robolectric, startActivity records the intent and getNextStartedActivity takes it
        // back, so no market app is needed.
        FeedBackUtils.goToMarket(activity);
        assertEquals(Uri.parse("market://details?id=com.mellelia.android.ladyshoes"),
                shadowOf(activity).getNextStartedActivity().getData());

        FeedBackUtils.sendFeedBack(activity);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Lady Shoes 1.0 Feedback(" + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + ")",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(FeedBackUtils.getClientInfo(activity)));

        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // for an intent nothing resolves. That drives both utilities to their no-app messages.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        FeedBackUtils.goToMarket(activity);
        assertTrue(shows(activity, R.string.no_market_apps));
        // Clears the first message so the second is shown at once and can be found.
        Crouton.clearCroutonsForActivity(activity);
        FeedBackUtils.sendFeedBack(activity);
        assertTrue(shows(activity, R.string.no_feed_back_apps));
    }

    /** A geocoder that finds Shanghai at the one point the test uses. */
    @Implements(Geocoder.class)
    public static class ShanghaiGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            // Exact double comparison works because the test sets the same literals. Any other
            // point gives an address with a null locality.
            address.setLocality(latitude == 31.23 && longitude == 121.47 ? "上海市" : null);
            return Arrays.asList(address);
        }
    }

    @Test
    @Config(shadows = ShanghaiGeocoder.class)
    public void locationComesFromTheDeviceWithItsCity() throws Exception {
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // A Location starts with time 0 unless it is set.
        fix.setTime(System.currentTimeMillis());
        // The fix is given as the device's last known GPS location.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        final BDLocation[] received = new BDLocation[1];
        LocationUtils.requestLocation(new LocationClient(context), new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                received[0] = location;
            }

            @Override
            public void onReceivePoi(BDLocation location) {
            }
        });
        await(() -> received[0] != null);
        // parseLocation takes the city from the locality the shadowed geocoder returned for this
        // point.
        assertEquals("上海市", LocationUtils.parseLocation(received[0]).getCity());
    }
}
