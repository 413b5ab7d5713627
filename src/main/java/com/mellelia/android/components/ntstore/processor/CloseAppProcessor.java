/*
 * Posts a JSON body to the app's "closes" report address through the inherited client and handler,
 * and gives the callback only the status code. Replies of either JSON shape end the same way, and
 * debug() sends nothing at all.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.components.ntstore.util.GlobalConstant;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports that the app closed. Built with no callback, it tells no one.
 */
public class CloseAppProcessor<T> extends AbsProcessor {

    public CloseAppProcessor(Context context, ProcessorCallback callback, Class tClass) {
        // Params are null because this report travels in httpEntity as application/json, not as
        // request params.
        super(context, null, callback, tClass);
    }

    /**
     * Sends the body made by the setters (none when no setter was called).
     */
    @Override
    void process() {
        ntHttpClient.sendPostRequest(GlobalConstant.ResourceUrl.report(getAppID(), "closes"), httpEntity, "application/json", asyncHttpResponseHandler);
    }

    /**
     * No local mode: nothing is reported.
     */
    @Override
    void debug() {

    }

    /**
     * The reply carries nothing the caller needs, so both overloads pass null data along with the
     * status code.
     */
    @Override
    void defaultSuccessHandler(int statusCode, JSONArray response){
        if(callback != null){
            callback.onSucess(statusCode, null);
        }
    }

    @Override
    void defaultSuccessHandler(int statusCode, JSONObject response){
        if(callback != null){
            callback.onSucess(statusCode, null);
        }
    }
}
