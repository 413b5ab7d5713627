/*
 * Robolectric tests of the account processors that ProcessorFactory builds, each sent to a fresh
 * StandInServer. A request is written as a lambda that builds the processor around a Result
 * callback. run then calls process and waits, through NtLoginTest.await, until a callback has
 * fired. The tests cover registering, completing and editing a profile, reading the account,
 * third-party login with binding and unbinding, city lookup and image upload.
 */
package com.mellelia.android.components.ntlogin.processor;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.mellelia.android.components.ntlogin.NtLoginTest;
import com.mellelia.android.components.ntlogin.model.Location;
import com.mellelia.android.components.ntlogin.model.Token;
import com.mellelia.android.components.ntlogin.util.GlobalConstant;
import com.mellelia.android.standin.StandInServer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AccountProcessorsTest {

    private static final String JSON = GlobalConstant.CONTENT_TYPE_JSON;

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
    }

    /** Records how a request ended. */
    static class Result<T> implements ProcessorCallback<T> {
        T data;
        String failure;
        boolean done;

        @Override
        public void onSucess(int statusCode, T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onSucess(int statusCode, List<T> data) {
            done = true;
        }

        @Override
        public void onFail(String message) {
            failure = message;
            done = true;
        }
    }

    /**
     * Lets the processor be built only once run has made the Result it reports to.
     */
    interface Request<T> {
        AbsProcessor with(Result<T> callback);
    }

    /** Sends the request and waits until it has ended. */
    static <T> Result<T> run(Request<T> request, Object... params) throws Exception {
        final Result<T> result = new Result<T>();
        // The extra params go unchanged to process, as the unbind and location tests use them.
        request.with(result).process(params);
        NtLoginTest.await(() -> result.done);
        return result;
    }

    static HttpEntity body(String json) {
        // getBytes uses the platform charset; the ASCII bodies in these tests encode the same way
        // under any common charset.
        return new ByteArrayEntity(json.getBytes());
    }

    /** Keeps the token as LoginActivity does and gives the headers that carry it. */
    private Header[] logIn(Token token) {
        // Writes the token JSON where processors look for the saved token, and returns the
        // Authorization header value "token " plus that token.
        context.getSharedPreferences(GlobalConstant.SHARE_PREFS, Context.MODE_PRIVATE).edit()
                .putString(GlobalConstant.SHARE_PREFS_TOKEN, new Gson().toJson(token)).commit();
        return new Header[]{new BasicHeader("Authorization", "token " + token.getToken())};
    }

    @Test
    public void registerThenKeepAProfileAndReadTheAccount() throws Exception {
        final String account = "{\"email\":\"ann@shoes.example\",\"password\":\"tulips\"}";
        Result<Token> registered = run(r -> ProcessorFactory.getAbsProcessor(context, body(account), JSON, 1, r, Token.class));
        Token token = registered.data;
        // A newly made account gets an id above 2.
        assertTrue(token.getId() > 2);
        Result<Token> again = run(r -> ProcessorFactory.getAbsProcessor(context, body(account), JSON, 1, r, Token.class));
        // The server's duplicate-email message reaches onFail as the failure text.
        assertTrue(again.failure.contains("has already been taken"));

        final Header[] auth = logIn(token);
        Result<Map> complete = run(r -> ProcessorFactory.getAbsProcessor(context, auth,
                body("{\"nickname\":\"Ann\",\"gender\":\"female\"}"), JSON, 3, r, Map.class));
        assertEquals("Ann", complete.data.get("nickname"));
        Result<Map> modify = run(r -> ProcessorFactory.getAbsProcessor(context, auth,
                body("{\"nickname\":\"Annie\"}"), JSON, 5, r, Map.class));
        assertEquals("Annie", modify.data.get("nickname"));
        // This overload takes no headers, yet it returns Annie's profile. The saved token from
        // logIn is what identifies the account.
        Result<Map> profile = run(r -> ProcessorFactory.getAbsProcessor(context, (RequestParams) null, 4, r, Map.class));
        assertEquals("Annie", profile.data.get("nickname"));
        assertEquals("female", profile.data.get("gender"));

        // No body and no content type. The read still returns the account's email.
        Result<Map> read = run(r -> ProcessorFactory.getAbsProcessor(context, auth, null, null, 20, r, Map.class));
        assertEquals("ann@shoes.example", read.data.get("email"));
        // The account read never includes the password.
        assertFalse(read.data.containsKey("password"));
    }

    @Test
    public void thirdPartyLoginFollowsBindingAndUnbinding() throws Exception {
        final String qq = "{\"platform\":\"tencent\",\"openid\":\"5A1D0C3E7F42\",\"access_token\":\"9FD21481E07C95EF\"}";
        Result<Token> first = run(r -> ProcessorFactory.getAbsProcessor(context, body(qq), JSON, 17, r, Token.class));
        Token token = first.data;
        // Id 1 shows this QQ account is bound to the first existing account on the server.
        assertEquals(1, token.getId());

        final Header[] auth = logIn(token);
        Result<Map> bound = run(r -> ProcessorFactory.getAbsProcessor(context, auth,
                body("{\"platform\":\"weibo\",\"openid\":\"W77\"}"), JSON, 8, r, Map.class));
        assertEquals(2, ((List) bound.data.get("social_accounts")).size());
        // The platform to unbind goes through run to process as a param.
        Result<Map> unbound = run(r -> ProcessorFactory.getAbsProcessor(context, auth, null, null, 9, r, Map.class),
                GlobalConstant.Platform.QQ);
        // Gson reads JSON objects as maps, and a map's toString gives this brace form.
        assertEquals("[{platform=weibo, openid=W77}]", unbound.data.get("social_accounts").toString());

        // The QQ account is no longer the first account's: logging in with it makes a new one.
        Result<Token> second = run(r -> ProcessorFactory.getAbsProcessor(context, body(qq), JSON, 17, r, Token.class));
        assertNotEquals(1, second.data.getId());
    }

    @Test
    public void locationGivesTheCityAndUploadGivesTheImageUrl() throws Exception {
        // The coordinates go to process as one "lat,lng" string.
        Result<Location> location = run(r -> ProcessorFactory.getAbsProcessor(context, (RequestParams) null, 18, r,
                Location.class), "30.27,120.16");
        assertEquals("杭州市", location.data.getCity());

        File image = File.createTempFile("avatar", ".png");
        image.deleteOnExit();
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, (byte) 0xff});
        final RequestParams params = new RequestParams();
        params.put("image", image, "image/png");
        Result<Map> uploaded = run(r -> ProcessorFactory.getAbsProcessor(context, params, 19, r, Map.class));
        // The bytes served at the returned URL must match the uploaded file exactly.
        try (InputStream in = new URL((String) uploaded.data.get("url")).openStream()) {
            assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
        }
    }
}
