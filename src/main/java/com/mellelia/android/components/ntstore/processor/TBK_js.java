/*
 * Builds and sends a Taobao widget-gateway request that converts item ids (flag 530) or seller
 * nicks (flag 531) into promotion entries. The constructor does all preparation: it joins the ids,
 * fills a sorted parameter map, signs from key, secret and timestamp, copies the map into
 * requestParams and adds browser-style headers to the client. process answers from bundled assets
 * in local-data mode. Otherwise it posts to /widget/rest and unwraps the JSON reply into a
 * TBK_item or TBK_shop list for the callback.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.components.ntlogin.util.PrefsUtils;
import com.mellelia.android.components.ntstore.model.taobao.TBK_item;
import com.mellelia.android.components.ntstore.model.taobao.TBK_shop;
import com.mellelia.android.components.ntstore.util.GlobalConstant;
import com.mellelia.android.components.ntstore.util.ImageUtils;
import com.mellelia.android.components.ntstore.util.TaobaoUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TBK_js<T> extends AbsProcessor {


    /**
     * Selects item or shop mode in the constructor, debug and the response handler. Any other
     * value adds no method key, and debug and onSuccess then return without calling the callback.
     */
    int flag;

    String ids;

    public TBK_js(Context context, List<String> ids, ProcessorCallback<T> callback, int flag, Class<T> tClass) {
        super(context, null , callback, tClass);
        this.flag = flag;
        StringBuilder sb = new StringBuilder();
        // Each id is followed by a comma, so ["1","2"] becomes "1,2," and an empty list gives an
        // empty string.
        for (String string : ids) {
            sb.append(string);
            sb.append(",");
        }
        this.ids = sb.toString();
        // One millisecond string feeds both the timestamp parameter and the sign, so the two
        // always agree.
        String timeString = String.valueOf(System.currentTimeMillis());
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("v", "2.0");
        treeMap.put("sign_method", "hmac");
        treeMap.put("app_key", GlobalConstant.TAOBAO_APP_KEY);
        treeMap.put("timestamp", timeString);
        switch (flag) {
            case 530:

                treeMap.put("method", "taobao.taobaoke.mobile.items.convert");
                treeMap.put("num_iids", this.ids);

                break;
            case 531:
                treeMap.put("method", "taobao.taobaoke.mobile.shops.convert");
                treeMap.put("seller_nicks", this.ids);
                break;
        }
        treeMap.put("fields", getFieldsNameString(tClass));
        treeMap.put("partner_id", "top-apitools");


        // The sign is computed only from secret, app key and timestamp, so changing method, ids or
        // fields does not change it.
        String sign = TaobaoUtils.getSignForJs(GlobalConstant.TAOBAO_APP_SECRET, GlobalConstant.TAOBAO_APP_KEY, timeString);
        treeMap.put("sign", sign);


        // The base class was given null params, so the only request parameters are the ones copied
        // here from the map, sign included.
        requestParams = new RequestParams();
        addParamsForRequest(treeMap, requestParams);

        // Headers are added to the client during construction, so they are in place before process
        // sends the request.
        ntHttpClient.addHeader("Referer", "http://localhost/taobaojssdk/test.html");
        ntHttpClient.addHeader("Cache-Control", "no-cache");
        ntHttpClient.addHeader("Connection", "keep-alive");
        ntHttpClient.addHeader("Keep-Alive", "115");
        ntHttpClient.addHeader("Accept-Charset", "GB2312, utf-8;q=0.7, *;q=0.7");
        ntHttpClient.addHeader("Accept-Language", "zh-cn, zh;q=0.5");
        ntHttpClient.addHeader("Accept", "text/html, application/xhtml+xml, application/xml;q=0.9, */*;q=0.8");
        ntHttpClient.addHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv: 1.9.2.13) Gecko/20101203 Firefox/3.6.13");

    }


    @Override
    void debug() {

        switch (flag) {
            case 530:
                String responseString = ImageUtils.getAssets(mContext, "tbk_js_item");
                List<TBK_item> tb_items = gson.fromJson(responseString, new TypeToken<List<TBK_item>>() {
                }.getType());

                callback.onSucess(200, tb_items);

                break;
            case 531:
                String responseString2 = ImageUtils.getAssets(mContext, "tbk_js_shop");
                List<TBK_shop> tList2 = gson.fromJson(responseString2, new TypeToken<List<TBK_shop>>() {
                }.getType());

                callback.onSucess(200, tList2);

                break;
        }

    }

    @Override
    public void process() {

        if (PrefsUtils.isLoadingDataFromLocal(mContext)) {
            debug();
        } else {
            AsyncHttpResponseHandler asyncHttpResponseHandler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    String arrayKey = "";
                    try {
                        switch (flag) {
                            case 530:
                                arrayKey = "taobaoke_item";
                                // A missing taobaoke_items or taobaoke_item key throws
                                // JSONException, which is passed to onFail. The array is turned
                                // back into a string so Gson can parse it.
                                JSONArray itemArray = (JSONArray) ((JSONObject) response.get("taobaoke_items")).get(arrayKey);
                                List<TBK_item> tb_items = gson.fromJson(String.valueOf(itemArray), new TypeToken<List<TBK_item>>() {
                                }.getType());

                                callback.onSucess(200, tb_items);

                                break;
                            case 531:
                                arrayKey = "taobaoke_shop";
                                JSONArray shopArray = (JSONArray) ((JSONObject) response.get("taobaoke_shops")).get(arrayKey);
                                List<TBK_shop> shops = gson.fromJson(String.valueOf(shopArray), new TypeToken<List<TBK_shop>>() {
                                }.getType());

                                callback.onSucess(200, shops);

                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFail(e.getMessage());
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    // Connection failures get the fixed text "Network Error!"; other errors pass
                    // their own message.
                    if (e instanceof ConnectException) {
                        callback.onFail("Network Error!");
                    } else {
                        callback.onFail(e.getMessage());
                    }
                }
            };
            // Parameters go in the POST body to the widget path, while the other Taobao processors
            // here post to /router/rest.
            ntHttpClient.sendPostRequest(GlobalConstant.TAOBAO_GATEWAY_URL + "/widget/rest", requestParams, asyncHttpResponseHandler);

        }
    }


}
