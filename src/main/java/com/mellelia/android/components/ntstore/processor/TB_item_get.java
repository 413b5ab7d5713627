/*
 * Builds the gateway request for a single item by num_iid and parses the reply's nested object
 * into one tClass instance. The parameters pass from a sorted TreeMap into the inherited
 * requestParams, with the sign over that map added last. process only wraps them in a JSON handler
 * and posts them, so repeated calls resend identical params. Success reaches callback.onSucess,
 * and a missing key or a network failure reaches callback.onFail.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.api.util.Util;
import com.mellelia.android.components.ntstore.util.GlobalConstant;
import com.mellelia.android.components.ntstore.util.TaobaoUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.ConnectException;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets one item by its num_iid (taobao.item.get) and hands it to the callback as a single T. The
 * request is built and signed in the constructor; process only sends it.
 */
public class TB_item_get<T> extends AbsProcessor {

    public TB_item_get(Context context, String id, ProcessorCallback<T> callback, Class<T> tClass) {
        super(context, null, callback, tClass);
        // TreeMap keeps keys sorted, so the parameters are copied and signed in one fixed order.
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("method", "taobao.item.get");
        treeMap.put("timestamp", Util.getTimeString());
        treeMap.put("format", "json");
        treeMap.put("v", "2.0");
        treeMap.put("app_key", GlobalConstant.TAOBAO_APP_KEY);
        treeMap.put("sign_method", "hmac");
        treeMap.put("fields", getFieldsNameString(tClass));
        treeMap.put("num_iid", id);
        requestParams = new RequestParams();
        addParamsForRequest(treeMap, requestParams);
        try {
            // The sign is computed over treeMap and never added to it. If signing throws
            // IOException, only a stack trace is printed and the post goes out without sign.
            requestParams.put("sign", TaobaoUtils.signTopRequestNew(treeMap, GlobalConstant.TAOBAO_APP_SECRET));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void process() {

        AsyncHttpResponseHandler asyncHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Unwraps item_get_response.item. An error reply has no such key and fails the
                    // request through onFail with the JSON message.
                    JSONObject item = (JSONObject) ((JSONObject) response.get("item_get_response")).get("item");
                    // Gson builds the object straight from tClass. The cast to T is unchecked and
                    // relies on tClass being Class<T>.
                    T t = (T) gson.fromJson(String.valueOf(item), tClass);
                    callback.onSucess(statusCode, t);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Connection failures get a fixed text; other throwables pass their own message,
                // which can be null.
                if (e instanceof ConnectException) {
                    callback.onFail("Network Error!");
                } else {
                    callback.onFail(e.getMessage());
                }
            }
        };
        ntHttpClient.sendPostRequest(GlobalConstant.TAOBAO_GATEWAY_URL + "/router/rest", requestParams, asyncHttpResponseHandler);
    }

    @Override
    void debug() {

    }
}
