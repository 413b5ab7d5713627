/*
 * Posts the constructor's RequestParams to the upload address and reports the reply. process()
 * ignores its arguments, so the file must already be in the params when the processor is built.
 * Success runs the parent's handler, then delivers the reply JSON unchanged. Failure passes the
 * throwable's message to onFail.
 */
package com.mellelia.android.components.ntlogin.processor;

import android.content.Context;

import com.mellelia.android.components.ntlogin.util.GlobalConstant;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Uploads the image file put in the params; the reply carries the image's url.
 */
public class UploadImageProcessor extends AbsProcessor {

    public UploadImageProcessor(Context context, RequestParams params, ProcessorCallback callback,
            Class resourceRepresentationClass) {
        super(context, params, callback, resourceRepresentationClass);
    }

    @Override
    public void process(Object... params) {
        ntHttpClient.sendPostRequest(GlobalConstant.ResourceUrl.uploadImage(), mParams, asyncHttpResponseHandler);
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
