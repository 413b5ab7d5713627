/*
 * Fetches one commodity: process(String) sends a GET to the app's commodity address for that id,
 * and the object reply is parsed into a Commodity and passed to the callback. The no-argument
 * process() does nothing.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.components.ntstore.model.commodity.Commodity;
import com.mellelia.android.components.ntstore.util.GlobalConstant;

import org.json.JSONObject;

/**
 * Fetches one commodity by its id, given to process(String).
 */
public class CommodityDetailWithCommodityIdProcessor<T> extends AbsProcessor {

    public CommodityDetailWithCommodityIdProcessor(Context context, ProcessorCallback callback, Class tClass) {
        // With null params, only the address carries the commodity id.
        super(context, null, callback, tClass);
    }

    @Override
    void process() {

    }

    @Override
    public void process(String commodityId) {
        ntHttpClient.sendGetRequest(GlobalConstant.ResourceUrl.getCommodity(getAppID(), commodityId), requestParams, asyncHttpResponseHandler);
    }

    /**
     * No local mode: nothing is reported.
     */
    @Override
    void debug() {

    }

    @Override
    void defaultSuccessHandler(int statusCode, JSONObject response) {
        // Gson matches keys to Commodity fields by name, skipping unknown keys and leaving missing
        // fields at their defaults.
        Commodity result = gson.fromJson(response.toString(), Commodity.class);
        callback.onSucess(statusCode, result);
    }
}
