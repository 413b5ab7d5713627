/*
 * Signs in through TencentOAuthV2Fragment three times against a new StandInServer for each test,
 * each time handing its web view a finished redirect. A token that the openid endpoint knows ends
 * with RESULT_OK and a stored token that carries the seeded openid. A denied sign-in and a token
 * that the endpoint refuses both end with RESULT_CANCELED.
 */
package com.mellelia.android.thirdparty.clientside;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mellelia.android.components.ntlogin.NtLoginTest;
import com.mellelia.android.standin.StandInServer;
import com.mellelia.android.thirdparty.model.TencentToken;
import com.mellelia.android.thirdparty.util.TokenUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TencentOAuthV2FragmentTest {

    /**
     * This address is only passed to onPageFinished by hand, so nothing ever fetches it.
     */
    private static final String REDIRECT = "http://oauth.example/public/oauth_hub.html";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Hosts the fragment and lets its web view finish loading the url. */
    private FragmentActivity signIn(String url) throws Exception {
        final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TencentOAuthV2Fragment fragment = new TencentOAuthV2Fragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the commit now, so getView() below returns the fragment's view.
        host.getSupportFragmentManager().executePendingTransactions();
        View web = fragment.getView();
        // Walks down through each first child until it reaches the WebView; a layout with the web
        // view at another index would fail here.
        while (!(web instanceof WebView)) {
            web = ((ViewGroup) web).getChildAt(0);
        }
        // The first load must be the token-type authorize page on the StandInServer.
        assertTrue(shadowOf((WebView) web).getLastLoadedUrl().startsWith(server.url() + "/oauth2.0/authorize?response_type=token"));
        // The fragment sees the redirect only through its WebViewClient, so calling onPageFinished
        // takes the place of a real page load.
        shadowOf((WebView) web).getWebViewClient().onPageFinished((WebView) web, url);
        // The host finishes only after the fragment has its answer, including any openid lookup,
        // so the checks below see the final result.
        NtLoginTest.await(host::isFinishing);
        return host;
    }

    @Test
    public void aRedirectWithATokenKeepsItWithItsOpenid() throws Exception {
        FragmentActivity host = signIn(REDIRECT + "#access_token=9FD21481E07C95EF&expires_in=7776000");
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        TencentToken token = TokenUtils.getToken(host, "tencent_token", TencentToken.class);
        assertEquals("9FD21481E07C95EF", token.access_token);
        // The redirect carries no openid; it must come from the server's seeded entry for this
        // access token.
        assertEquals("5A1D0C3E7F42", token.openid);

        // An error instead of a token ends the sign-in as cancelled, and no openid is looked up.
        host = signIn(REDIRECT + "#error=access_denied");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());

        // The openid endpoint refuses an unknown token with an error body.
        host = signIn(REDIRECT + "#access_token=0000UNKNOWN0000&expires_in=7776000");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
    }
}
