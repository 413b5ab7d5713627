/*
 * Checks URLParser on a redirect whose parameters follow '#'. Both parse and getTencentParameter
 * yield access_token and expires_in and drop the empty state value, and a null map or a url
 * without the separator gives null.
 */
package com.mellelia.android.thirdparty.util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class URLParserTest {

    private static final String REDIRECT =
            "http://127.0.0.1/redirect#access_token=ABC&expires_in=7776000&state=";

    @Test
    public void parsesTheSignInRedirect() throws Exception {
        Map<String, String> map = URLParser.parse(REDIRECT, '#');
        assertEquals("ABC", URLParser.getParameter("access_token", map));
        assertEquals("7776000", URLParser.getParameter("expires_in", map));
        // state= has an empty value, which parse does not keep as a key.
        assertFalse(map.containsKey("state"));
        assertNull(URLParser.getParameter("access_token", null));

        JSONObject json = new JSONObject(URLParser.getTencentParameter(REDIRECT, "#"));
        assertEquals("ABC", json.getString("access_token"));
        assertEquals("7776000", json.getString("expires_in"));
        assertFalse(json.has("state"));
        // With no '#' in the url the result is null rather than an empty JSON object.
        assertNull(URLParser.getTencentParameter("http://127.0.0.1/redirect", "#"));
    }
}
