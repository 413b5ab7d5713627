/*
 * Fetches a single collection with a GET to an address built from the app id and the collection
 * id, then parses the object reply into CommodityCollections for the callback. The no-argument
 * process() does nothing, so callers must use process(String).
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.mellelia.android.components.ntstore.model.commodity.CommodityCollections;
import com.mellelia.android.components.ntstore.util.GlobalConstant;

import org.json.JSONObject;

/**
 * Fetches one collection by its id, given to process(String).
 */
public class CommodityCollectionProcessor<T> extends AbsProcessor {

    public CommodityCollectionProcessor(Context context, RequestParams requestParams, ProcessorCallback callback, Class tClass) {
        super(context, requestParams, callback, tClass);
    }

    @Override
    void process() {

    }

    @Override
    public void process(String collectionId) {
        // The constructor's requestParams are sent with this request, so extra values can travel
        // with the id.
        ntHttpClient.sendGetRequest(GlobalConstant.ResourceUrl.getCommodityCollection(getAppID(), collectionId), requestParams, asyncHttpResponseHandler);
    }

    /**
     * No local mode: nothing is reported.
     */
    @Override
    void debug() {

    }

    @Override
    void defaultSuccessHandler(int statusCode, JSONObject response) {
        // Gson maps the reply's keys onto CommodityCollections fields by name; callback is used
        // without a null check here, so a callback must be given.
        CommodityCollections result = gson.fromJson(response.toString(), CommodityCollections.class);
        callback.onSucess(statusCode, result);
    }
}
