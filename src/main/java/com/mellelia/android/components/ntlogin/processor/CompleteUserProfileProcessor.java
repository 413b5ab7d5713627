/*
 * POSTs the body with mHeaders to a url built only from the manifest's app_id, with no user id in
 * it. The params argument is ignored. Object replies, including a 422 body, go through deliver,
 * and any other failure reaches onFail with the exception's message.
 */
package com.mellelia.android.components.ntlogin.processor;

import android.content.Context;

import com.mellelia.android.components.ntlogin.util.GlobalConstant;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Creates the logged-in user's profile in this app from the body; the headers carry the token.
 */
public class CompleteUserProfileProcessor extends AbsProcessor {

    public CompleteUserProfileProcessor(Context context, Header[] headers, HttpEntity httpEntity, String contentType,
            ProcessorCallback callback, Class resourceRepresentationClass) {
        super(context, headers, httpEntity, contentType, callback, resourceRepresentationClass);
    }

    @Override
    public void process(Object... params) {
        // A missing app_id in the manifest gives 0 here.
        ntHttpClient.sendPostRequest(GlobalConstant.ResourceUrl.completeUserProfile(getAppID()), mHeaders, mEntity,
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
        // The error is logged first and the callback runs after, so a callback that throws still
        // leaves the error logged.
        callback.onFail(e.getMessage());
    }
}
