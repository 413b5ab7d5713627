/*
 * Looks up shop details for a list of seller nicks through the signed gateway at
 * TAOBAO_GATEWAY_URL, asking for mobile data. Parameters and signature are built once in the
 * constructor, so the timestamp reflects creation time, not send time. process() POSTs them and
 * hands the unwrapped TbkShop list to the callback. No database write happens, and process ignores
 * the local-data flag.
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

public class GetTbkShopDetails<T> extends AbsProcessor {
    public GetTbkShopDetails(Context context,List<String> ids, ProcessorCallback<T> callback,Class<T> aClass) {
        // With null params the base leaves requestParams null, so it is created below after all
        // entries are collected.
        super(context, null, callback, aClass);
        // Sorted keys give the signer and the request the same stable order.
        TreeMap<String,String> params = new TreeMap<String, String>();
        params.put("method", GlobalConstant.TB_ResourceUrl.GET_TBK_SHOP_DETAILS);
        params.put("timestamp", Util.getTimeString());
        params.put("format", "json");
        params.put("v", "2.0");
        params.put("app_key", GlobalConstant.TAOBAO_APP_KEY);
        params.put("sign_method", "hmac");
        params.put("is_mobile", "true");
        // The field names come from aClass by reflection and, like the nicks, end with a trailing
        // comma: ["x"] sends seller_nicks=x,.
        params.put("fields",getFieldsNameString(aClass));
        params.put("seller_nicks",getListString(ids));

        requestParams = new RequestParams();
        // Only non-empty pairs are copied, while the signer still receives the whole map.
        addParamsForRequest(params, requestParams);
        try {
            // On IOException the request goes out with no sign field.
            requestParams.put("sign", TaobaoUtils.signTopRequestNew(params, GlobalConstant.TAOBAO_APP_SECRET));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void process() {
        // This handler exists only for this call and replaces the shared one, so none of the base
        // handlers run.
        AsyncHttpResponseHandler asyncHttpResponseHandler = new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The array sits under tbk_shops_detail_get_response, then tbk_shops, then
                    // tbk_shop. If a key is missing, JSONException sends its message to onFail.
                    JSONObject shopsResponse = (JSONObject)response.get("tbk_shops_detail_get_response");
                    JSONObject tbkShops = (JSONObject)shopsResponse.get("tbk_shops");
                    JSONArray shopArray = (JSONArray)tbkShops.get("tbk_shop");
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
                // Only ConnectException gets the fixed text; any other error passes getMessage(),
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
        // Reads the search asset as Commodity objects, not TbkShop, and reports status 200.
        String responseString = ImageUtils.getAssets(mContext,"search");
        List<Commodity> tList = gson.fromJson(responseString, new TypeToken<List<Commodity>>() {
        }.getType());
        callback.onSucess(200, tList);
    }
}
