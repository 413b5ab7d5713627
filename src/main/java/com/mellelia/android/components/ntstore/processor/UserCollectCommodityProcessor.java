/*
 * Posts a collect action for one commodity id to the address that getUrl returns, with the token
 * header set first. Subclasses change only getUrl to reuse this sending and reply handling for
 * shops and cancel actions. The no-argument process sends nothing, so callers must use
 * process(String). Whether the body is an object or an array, the callback gets the status code
 * and null.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.components.ntstore.util.GlobalConstant;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds the commodity to the signed-in user's collection.
 */
public class UserCollectCommodityProcessor<T> extends AbsProcessor {

    public UserCollectCommodityProcessor(Context context, ProcessorCallback callback, Class tClass) {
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
        // headers and httpEntity are inherited; httpEntity is never assigned in this class.
        ntHttpClient.sendPostRequest(getUrl(commodityId), headers, httpEntity, "application/json", asyncHttpResponseHandler);
    }

    /**
     * The other collect and like calls send the same way to their own address.
     */
    String getUrl(String id) {
        return GlobalConstant.ResourceUrl.commodityAction(getAppID(), id, "collectors");
    }

    /**
     * No local mode: nothing is reported.
     */
    @Override
    void debug() {

    }

    @Override
    void defaultSuccessHandler(int statusCode, JSONArray response){
        // callback may be null, and then the reply is dropped; the body is never read.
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
