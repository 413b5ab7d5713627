/*
 * GETs the account url for the current getUserID() with mHeaders and no query params; the entity
 * and content type fields go unused even when given. Object replies go through deliver into the
 * callback, and failures reach onFail with the exception's message.
 */
package com.mellelia.android.components.ntlogin.processor;

import android.content.Context;

import com.mellelia.android.components.ntlogin.util.GlobalConstant;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Reads the logged-in account (e-mail and bound third-party accounts); the headers carry the
 * token.
 */
public class GetUserAccountProcessor extends AbsProcessor {

    public GetUserAccountProcessor(Context context, Header[] headers, HttpEntity httpEntity, String contentType,
            ProcessorCallback callback, Class resourceRepresentationClass) {
        super(context, headers, httpEntity, contentType, callback, resourceRepresentationClass);
    }

    @Override
    public void process(Object... params) {
        // Passes null RequestParams, so only the url and the headers describe the request.
        ntHttpClient.sendGetRequest(GlobalConstant.ResourceUrl.getUserAccount(getUserID()), mHeaders, null,
                asyncHttpResponseHandler);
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
