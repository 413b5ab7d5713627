/*
 * Holds a QQ sign-in token as two public fields that Gson fills, and counts as valid when either
 * field is non-empty.
 */
package com.mellelia.android.thirdparty.model;

import android.text.TextUtils;

/**
 * A QQ sign-in token: the access_token from the redirect page, or the openid that graph.qq.com
 * answers for it. Gson fills it from either reply.
 */
public class TencentToken {
    public String access_token;
    public String openid;

    /**
     * True when the reply carried an access token or an openid; an error reply carries neither.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(access_token) || !TextUtils.isEmpty(openid);
    }
}
