/*
 * Sends an unbind POST for the current user and one platform, then reports the reply. process()
 * needs the platform string as its first argument. The URL is built from that string and from
 * getUserID(), which is read at the moment process() runs. Headers, body and content type all come
 * from the constructor. Success delivers the whole reply after the parent's handler has run;
 * failure passes the throwable's message to onFail.
 */
package com.mellelia.android.components.ntlogin.processor;

import android.content.Context;

import com.mellelia.android.components.ntlogin.util.GlobalConstant;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Unbinds the logged-in account's account on a platform: process(platform), with one of the
 * GlobalConstant.Platform values. The reply is the account with the accounts still bound.
 */
public class UnBindThirdPartyAccountProcessor extends AbsProcessor {

    public UnBindThirdPartyAccountProcessor(Context context, Header[] headers, HttpEntity httpEntity, String contentType,
            ProcessorCallback callback, Class resourceRepresentationClass) {
        super(context, headers, httpEntity, contentType, callback, resourceRepresentationClass);
    }

    @Override
    public void process(Object... params) {
        ntHttpClient.sendPostRequest(GlobalConstant.ResourceUrl.unbindThirdPartyAccount(getUserID(), (String) params[0]),
                mHeaders, mEntity, mContentType, asyncHttpResponseHandler);
    }

    @Override
    void defaultSuccessHandler(int statusCode, JSONObject response) {
        super.defaultSuccessHandler(statusCode, response);
        deliver(statusCode, response);
    }

    @Override
    void defaultErrorHandler(Throwable e) {
        super.defaultErrorHandler(e);
        callback.onFail(e.getMessage());
    }
}
