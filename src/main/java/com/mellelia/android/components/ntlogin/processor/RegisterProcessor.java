/*
 * Sends a registration POST and reports the reply through the callback. process() ignores its
 * arguments: the body and its content type come from the constructor. No headers are sent, because
 * the constructor passes null for them. On success the parent's handler runs first, then the whole
 * reply JSON is delivered. On failure the callback gets the throwable's message, which may be
 * null.
 */
package com.mellelia.android.components.ntlogin.processor;

import android.content.Context;

import com.mellelia.android.components.ntlogin.util.GlobalConstant;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Creates an account from the e-mail and password in the body; the reply carries its id and a
 * token, as a login's does.
 */
public class RegisterProcessor extends AbsProcessor {

    public RegisterProcessor(Context context, HttpEntity httpEntity, String contentType,
            ProcessorCallback callback, Class resourceRepresentationClass) {
        super(context, null, httpEntity, contentType, callback, resourceRepresentationClass);
    }

    @Override
    public void process(Object... params) {
        ntHttpClient.sendPostRequest(GlobalConstant.ResourceUrl.getRegister(), mEntity, mContentType, asyncHttpResponseHandler);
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
