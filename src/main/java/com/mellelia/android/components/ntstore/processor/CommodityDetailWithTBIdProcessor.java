/*
 * Fetches one commodity by Taobao id: process(String) sends a GET to the app's Taobao-id address,
 * and the object reply is parsed into a Commodity for the callback. The no-argument process() does
 * nothing.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.components.ntstore.model.commodity.Commodity;
import com.mellelia.android.components.ntstore.util.GlobalConstant;

import org.json.JSONObject;

/**
 * Fetches one commodity by its Taobao id, given to process(String).
 */
public class CommodityDetailWithTBIdProcessor<T> extends AbsProcessor {

    public CommodityDetailWithTBIdProcessor(Context context, ProcessorCallback callback, Class tClass) {
        super(context, null, callback, tClass);
    }

    @Override
    void process() {

    }

    @Override
    public void process(String taobaoId) {
        // requestParams is null because the constructor passes none, so the Taobao id travels only
        // in the address.
        ntHttpClient.sendGetRequest(GlobalConstant.ResourceUrl.getCommodityWithTaobaoId(getAppID(), taobaoId), requestParams, asyncHttpResponseHandler);
    }

    /**
     * No local mode: nothing is reported.
     */
    @Override
    void debug() {

    }

    @Override
    void defaultSuccessHandler(int statusCode, JSONObject response) {
        // Same parse as the lookup by commodity id; the reply shape is a Commodity either way.
        Commodity result = gson.fromJson(response.toString(), Commodity.class);
        callback.onSucess(statusCode, result);
    }
}
