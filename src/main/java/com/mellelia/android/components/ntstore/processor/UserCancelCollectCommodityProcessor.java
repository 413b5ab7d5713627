package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.components.ntstore.util.GlobalConstant;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes the commodity out of the signed-in user's collection.
 */
public class UserCancelCollectCommodityProcessor<T> extends AbsProcessor {

    public UserCancelCollectCommodityProcessor(Context context, ProcessorCallback callback, Class tClass) {
        super(context, null, callback, tClass);
    }

    @Override
    void process() {

    }

    /**
     * Sent with the saved token's Authorization header; with no token saved the server refuses it.
     */
    @Override
    public void process(String commodityId) {
        setTokenHeaders();
        ntHttpClient.sendPostRequest(GlobalConstant.ResourceUrl.commodityAction(getAppID(), commodityId, "cancelers"), headers, httpEntity, "application/json", asyncHttpResponseHandler);
    }

    /**
     * No local mode: nothing is reported.
     */
    @Override
    void debug() {

    }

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
