/*
 * Searches Taobao shops by keyword, optional category, page and page size through the newer
 * shops-get method, and returns TbkShop objects through the callback. All setup happens in the
 * constructor, which fills a sorted parameter map, copies it into requestParams and appends an
 * HMAC sign over it. process then posts to /router/rest without checking local-data mode. debug
 * reads the "search" asset as Commodity objects and is not reached from process.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.api.util.Util;
import com.mellelia.android.components.ntstore.model.commodity.Commodity;
import com.mellelia.android.components.ntstore.model.taobao.TbkShop;
import com.mellelia.android.components.ntstore.util.GlobalConstant;
import com.mellelia.android.components.ntstore.util.ImageUtils;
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

public class TBK_shop_get_v2<T> extends AbsProcessor {

    public TBK_shop_get_v2(Context context, String key, int cid, ProcessorCallback<T> callback, Class<T> tClass, int page) {
        // The six-argument form keeps the older default of 10 shops per page.
        this(context, key, cid, callback, tClass, page, 10);
    }

    public TBK_shop_get_v2(Context context, String key, int cid, ProcessorCallback<T> callback, Class<T> tClass, int page, int size) {
        super(context, null, callback, tClass);
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("method", GlobalConstant.TB_ResourceUrl.TBK_SHOPS_GET_V2);
        treeMap.put("timestamp", Util.getTimeString());
        treeMap.put("format", "json");
        treeMap.put("v", "2.0");
        treeMap.put("app_key", GlobalConstant.TAOBAO_APP_KEY);
        treeMap.put("sign_method", "hmac");
        treeMap.put("fields", getFieldsNameString(tClass));
        treeMap.put("keyword", key);
        // A cid below 1 drops the category filter; for example, cid 0 sends no cid key at all.
        if (cid > 0) {
            treeMap.put("cid", "" + cid);
        }
        treeMap.put("nick", "example_nick");
        // size and page are sent as given, with no range check, so page 0 or size 200 reach the
        // server unchanged.
        treeMap.put("page_size", "" + size);
        treeMap.put("page_no", "" + page);
        requestParams = new RequestParams();
        addParamsForRequest(treeMap, requestParams);
        // Signing happens after the copy, so the sign covers exactly the map's entries and not
        // itself. If it throws IOException, the request is sent unsigned.
        try {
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
                    // The envelope keys use the tbk_ prefix rather than TBK_shop_get's taobaoke_,
                    // so each class must match the reply of its own method.
                    JSONArray shopArray = (JSONArray) ((JSONObject) ((JSONObject) response.get("tbk_shops_get_response")).get("tbk_shops")).get("tbk_shop");
                    List<TbkShop> shops = gson.fromJson(String.valueOf(shopArray), new TypeToken<List<TbkShop>>() {
                    }.getType());
                    callback.onSucess(statusCode, shops);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // loopj 1.4.4 ends every failure here; the (Throwable, String) overload gets only a
                // body that is not JSON.
                if (e instanceof ConnectException) {
                    callback.onFail("Network Error!");
                } else {
                    callback.onFail(e.getMessage());
                }
            }
        };
        // Parameters are sent in the POST body to the router path shared with the other signed
        // Taobao calls here.
        ntHttpClient.sendPostRequest(GlobalConstant.TAOBAO_GATEWAY_URL + "/router/rest", requestParams, asyncHttpResponseHandler);
    }


    @Override
    void debug() {

        // The bundled "search" asset is parsed as Commodity, not TbkShop, so local callers receive
        // a different element type.
        String responseString = ImageUtils.getAssets(mContext, "search");
        List<Commodity> tList = gson.fromJson(responseString, new TypeToken<List<Commodity>>() {
        }.getType());

        callback.onSucess(200, tList);

    }


}
