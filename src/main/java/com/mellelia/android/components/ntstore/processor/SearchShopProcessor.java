/*
 * Runs a shop search with a GET to the app's shop-search address, carrying the caller's params,
 * and parses the array reply into TaobaoStore objects for the callback. Nothing is stored, and an
 * object reply gives the callback null.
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
 * Searches the shops for the "term" set with setSearchCondition.
 */
public class SearchShopProcessor<T> extends AbsProcessor {

    public SearchShopProcessor(Context context, RequestParams requestParams, ProcessorCallback callback, Class tClass) {
        super(context, requestParams, callback, tClass);
    }

    @Override
    void process() {
        // The address holds only the app id, so the search term and any other filters must be in
        // requestParams.
        ntHttpClient.sendGetRequest(GlobalConstant.ResourceUrl.searchShops(getAppID()), requestParams, asyncHttpResponseHandler);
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
        // The TypeToken keeps TaobaoStore as the element type; an empty array reaches the callback
        // as an empty list, not null.
        List<TaobaoStore> tList = gson.fromJson(response.toString(), new TypeToken<List<TaobaoStore>>() {
        }.getType());
        callback.onSucess(statusCode, tList);
    }
}
