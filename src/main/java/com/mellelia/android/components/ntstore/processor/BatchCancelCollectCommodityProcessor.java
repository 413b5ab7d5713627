/*
 * POSTs the caller's headers and JSON body to the batch cancel-collection URL built from the app
 * id and the stored user id. On success it reports only the status code.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.components.ntstore.util.GlobalConstant;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class BatchCancelCollectCommodityProcessor<T> extends AbsProcessor {

    public BatchCancelCollectCommodityProcessor(Context context, Header[] headers, HttpEntity httpEntity, String contentType, ProcessorCallback callback, Class tClass) {
        super(context, headers, httpEntity, contentType, callback, tClass);
    }

    @Override
    void process() {
        // The content type is fixed to application/json, and the contentType given to the
        // constructor is not used. Failures go through the base defaultErrorHandler.
        ntHttpClient.sendPostRequest(GlobalConstant.ResourceUrl.batchCancelCollectCommodity(getAppID(), getUserID()), headers, httpEntity, "application/json", asyncHttpResponseHandler);
    }

    /**
     * No offline path: process never checks the local-data flag.
     */
    @Override
    void debug() {

    }

    @Override
    void defaultSuccessHandler(int statusCode, JSONArray response){
        // The response body is ignored whatever its shape, and nothing is written to the database.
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
