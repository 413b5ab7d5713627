/*
 * Gets the recommended shops with a GET to the app's recommended-shops address and passes the
 * parsed array to the callback as TaobaoStore objects, storing nothing.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.mellelia.android.components.ntstore.model.commodity.TaobaoStore;
import com.mellelia.android.components.ntstore.util.GlobalConstant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the recommended shops.
 */
public class RecommendationShopProcessor<T> extends AbsProcessor {

    public RecommendationShopProcessor(Context context, RequestParams requestParams, ProcessorCallback callback, Class tClass) {
        super(context, requestParams, callback, tClass);
    }

    @Override
    void process() {
        // The caller's requestParams go with the request unchanged; the address holds only the app
        // id.
        ntHttpClient.sendGetRequest(GlobalConstant.ResourceUrl.getRecommendedShops(getAppID()), requestParams, asyncHttpResponseHandler);
    }

    /**
     * No local mode: nothing is reported.
     */
    @Override
    void debug() {

    }

    @Override
    void defaultSuccessHandler(int statusCode, JSONObject response) {
        // An object body is not a list; the callback gets null.
        callback.onSucess(statusCode, null);
    }

    @Override
    void defaultSuccessHandler(int statusCode, JSONArray response) {
        // The TypeToken keeps TaobaoStore as the element type through erasure, so Gson builds
        // store objects rather than maps.
        List<TaobaoStore> tList = gson.fromJson(response.toString(), new TypeToken<List<TaobaoStore>>() {
        }.getType());
        // An empty array reaches the callback as an empty list; null data comes only from the
        // object overload.
        callback.onSucess(statusCode, tList);
    }
}
