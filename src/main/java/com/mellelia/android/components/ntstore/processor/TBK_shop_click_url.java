/*
 * Asks the Taobao router for the promotion click URL of a shop named by its seller nick, and
 * returns the converted list through the callback. The constructor fills a sorted parameter map,
 * copies it into requestParams, then appends an HMAC sign computed over that map. process always
 * posts to /router/rest, with no local-data check, and parses the tbk_shop entries into
 * TB_item_v2_converted objects.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.api.util.Util;
import com.mellelia.android.components.ntstore.model.taobao.TB_item_v2_converted;
import com.mellelia.android.components.ntstore.util.GlobalConstant;
import com.mellelia.android.components.ntstore.util.TaobaoUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.ConnectException;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TBK_shop_click_url<T> extends AbsProcessor {

    public TBK_shop_click_url(Context context, String shopId, ProcessorCallback<T> callback, Class<T> tClass) {
        super(context, null, callback, tClass);
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("method", GlobalConstant.TB_ResourceUrl.TBK_SHOP_CLICK_URL);
        treeMap.put("timestamp", Util.getTimeString());
        treeMap.put("format", "json");
        treeMap.put("v", "2.0");
        treeMap.put("app_key", GlobalConstant.TAOBAO_APP_KEY);
        treeMap.put("sign_method", "hmac");
        // Only click_url is requested, so the other fields of each parsed TB_item_v2_converted
        // stay at their defaults.
        treeMap.put("fields", "click_url");
        treeMap.put("seller_nicks", shopId);

        requestParams = new RequestParams();
        // The sign is added after this copy and never enters the map, so it is sent but is not
        // part of the signed content.
        addParamsForRequest(treeMap, requestParams);
        try {
            requestParams.put("sign", TaobaoUtils.signTopRequestNew(treeMap, GlobalConstant.TAOBAO_APP_SECRET));
        } catch (IOException e) {
            // If signing throws IOException, the request still goes out, only without a sign
            // parameter.
            e.printStackTrace();
        }
    }

    @Override
    public void process() {

        AsyncHttpResponseHandler asyncHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Unwraps tbk_mobile_shops_convert_response.tbk_shops.tbk_shop. A missing key
                    // reports the JSONException message through onFail.
                    JSONArray shopArray = (JSONArray) ((JSONObject) ((JSONObject) response.get("tbk_mobile_shops_convert_response")).get("tbk_shops")).get("tbk_shop");
                    List<TB_item_v2_converted> tList = gson.fromJson(String.valueOf(shopArray), new TypeToken<List<TB_item_v2_converted>>() {
                    }.getType());

                    callback.onSucess(statusCode, tList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFail(e.getMessage());
                } catch (OutOfMemoryError err) {
                    throw new RuntimeException("OutOfMemory" + err.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (e instanceof ConnectException) {
                    callback.onFail("Network Error!");
                } else {
                    callback.onFail(e.getMessage());
                }
            }
        };
        // Parameters travel in the POST body; transport failures come back through onFailure
        // above.
        ntHttpClient.sendPostRequest(GlobalConstant.TAOBAO_GATEWAY_URL + "/router/rest", requestParams, asyncHttpResponseHandler);
    }

    @Override
    void debug() {

    }


}
