/*
 * Built with the params constructor, so no headers are sent. The GET url carries both the
 * manifest's app_id and the stored user id, and mParams, which may be null, adds the query. Object
 * replies go through deliver, and failures reach onFail with the exception's message.
 */
package com.mellelia.android.components.ntlogin.processor;

import android.content.Context;

import com.mellelia.android.components.ntlogin.util.GlobalConstant;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Reads the logged-in user's profile in this app.
 */
public class GetUserProfileProcessor extends AbsProcessor {

    public GetUserProfileProcessor(Context context, RequestParams params, ProcessorCallback callback,
            Class resourceRepresentationClass) {
        super(context, params, callback, resourceRepresentationClass);
    }

    @Override
    public void process(Object... params) {
        // Both ids are read when process runs, not when the processor is built.
        ntHttpClient.sendGetRequest(GlobalConstant.ResourceUrl.getUserProfile(getAppID(), getUserID()), mParams,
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
