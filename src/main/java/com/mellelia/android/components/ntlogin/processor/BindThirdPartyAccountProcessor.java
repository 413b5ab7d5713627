/*
 * POSTs mEntity with mHeaders and mContentType to the bind url, built from getUserID() at the
 * moment process runs; the params argument is ignored. Object replies, including a 422 body, go
 * through deliver, and any other failure reaches onFail with the exception's message.
 */
package com.mellelia.android.components.ntlogin.processor;

import android.content.Context;

import com.mellelia.android.components.ntlogin.util.GlobalConstant;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Binds the third-party account in the body (platform, openid, access_token) to the logged-in
 * account; the reply is the account with its bound accounts.
 */
public class BindThirdPartyAccountProcessor extends AbsProcessor {

    public BindThirdPartyAccountProcessor(Context context, Header[] headers, HttpEntity httpEntity, String contentType,
            ProcessorCallback callback, Class resourceRepresentationClass) {
        super(context, headers, httpEntity, contentType, callback, resourceRepresentationClass);
    }

    @Override
    public void process(Object... params) {
        // With nobody logged in, getUserID() is 0 and the request is still sent, to the url built
        // for id 0.
        ntHttpClient.sendPostRequest(GlobalConstant.ResourceUrl.bindThirdPartyAccount(getUserID()), mHeaders, mEntity,
                mContentType, asyncHttpResponseHandler);
    }

    @Override
    void defaultSuccessHandler(int statusCode, JSONObject response) {
        super.defaultSuccessHandler(statusCode, response);
        deliver(statusCode, response);
    }

    @Override
    void defaultErrorHandler(Throwable e) {
        super.defaultErrorHandler(e);
        // getMessage() may be null, so onFail can receive null.
        callback.onFail(e.getMessage());
    }
}
