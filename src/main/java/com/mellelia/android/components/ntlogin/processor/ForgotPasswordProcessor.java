/*
 * Posts a password-reset request body to the reset endpoint and tells the callback only whether it
 * worked. Both success hooks pass the status code with a null result, so no parsed reply reaches
 * the caller. Errors go through the base handling first, then only the throwable's message goes to
 * onFail. In debug mode there is no network call and the shared success code is reported at once.
 */
package com.mellelia.android.components.ntlogin.processor;

import android.content.Context;

import com.mellelia.android.components.ntlogin.util.GlobalConstant;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPasswordProcessor extends AbsProcessor{

    public ForgotPasswordProcessor(final Context context, HttpEntity httpEntity,
                                   final String contentType,
                                   final ProcessorCallback callback,Class resourceRepresentationClass) {
        super(context, null, httpEntity, contentType,callback, resourceRepresentationClass);
    }

    @Override
    public void process(Object... params) {
        ntHttpClient.sendPostRequest(GlobalConstant.ResourceUrl.forgotPassword(), mEntity, mContentType, asyncHttpResponseHandler);
    }

    @Override
    public void debugProcess() {
        callback.onSucess(GlobalConstant.HTTP_STATUS_CODE, null);
    }

    @Override
    void defaultSuccessHandler(int statusCode, JSONObject response) {
        callback.onSucess(statusCode,null);
    }

    @Override
    void defaultSuccessHandler(int statusCode, JSONArray response) {
        callback.onSucess(statusCode,null);
    }

    @Override
    void defaultErrorHandler(Throwable e) {
        // Base handling finishes before the callback hears of the failure.
        super.defaultErrorHandler(e);
        callback.onFail(e.getMessage());
    }
}
