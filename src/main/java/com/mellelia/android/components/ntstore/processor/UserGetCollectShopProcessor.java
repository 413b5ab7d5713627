/*
 * Sends a GET for the signed-in user's collected shops, with the address built from getAppID and
 * getUserID, and parses an array reply into TaobaoStore objects. setTokenHeaders must run before
 * the send because the inherited headers field is what sendGetRequest receives.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.mellelia.android.components.ntstore.model.commodity.TaobaoStore;
import com.mellelia.android.components.ntstore.util.GlobalConstant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the shops the signed-in user collected, with the saved token's Authorization header.
 */
public class UserGetCollectShopProcessor<T> extends AbsProcessor {

    public UserGetCollectShopProcessor(Context context, ProcessorCallback callback, Class tClass) {
        super(context, null, callback, tClass);
    }

    @Override
    void process() {
        setTokenHeaders();
        ntHttpClient.sendGetRequest(GlobalConstant.ResourceUrl.getUserCollectedShops(getAppID(), getUserID()), headers, requestParams, asyncHttpResponseHandler);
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
        // The list is always of TaobaoStore, whatever tClass the caller passed.
        List<TaobaoStore> tList = gson.fromJson(response.toString(), new TypeToken<List<TaobaoStore>>() {
        }.getType());
        // Unlike the collect processors, callback is used here without a null check, so it must be
        // set.
        callback.onSucess(statusCode, tList);
    }
}
