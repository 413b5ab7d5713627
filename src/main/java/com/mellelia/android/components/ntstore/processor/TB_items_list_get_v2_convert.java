/*
 * Builds a signed request that converts a list of item ids, posts it to the gateway and turns the
 * reply into a list for the callback. The constructor fills a sorted parameter map, passes it to
 * addParamsForRequest and adds a sign computed over the same map. process() sends that prepared
 * requestParams, so it relies on the constructor having run. The JSON handler walks down to the
 * item array, deserializes it with Gson and reports either the list or an error message through
 * the callback.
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

public class TB_items_list_get_v2_convert<T> extends AbsProcessor {


    /**
     * num_iids becomes a single parameter through getListString, and tClass is used both for the
     * fields parameter and by the superclass.
     */
    public TB_items_list_get_v2_convert(Context context,List<String> num_iids, ProcessorCallback<T> cb, Class<T> tClass) {
        super(context,null, cb, tClass);

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("method",GlobalConstant.TB_ResourceUrl.TB_ITEMS_LIST_GET_V2_CONVERT);
        params.put("timestamp", Util.getTimeString());
        params.put("format", "json");
        params.put("v", "2.0");
        params.put("app_key", GlobalConstant.TAOBAO_APP_KEY);
        params.put("sign_method","hmac");
        params.put("fields",getFieldsNameString(tClass));
        params.put("num_iids",getListString(num_iids));
        requestParams = new RequestParams();
        addParamsForRequest(params,requestParams);
        // If signing throws IOException, only a stack trace is printed and the request later goes
        // out without a sign parameter.
        try {
            requestParams.put("sign",TaobaoUtils.signTopRequestNew(params,GlobalConstant.TAOBAO_APP_SECRET));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void process() {



        AsyncHttpResponseHandler asyncHttpResponseHandler = new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    // Expects taobaoke_mobile_items_convert_response.taobaoke_items.taobaoke_item.
                    // A JSONException goes to onFail.
                    JSONArray itemArray=(JSONArray)(((JSONObject)((JSONObject) response.get("taobaoke_mobile_items_convert_response")).get("taobaoke_items")).get("taobaoke_item"));

                    // Elements are deserialized as TB_item_v2_converted whatever T is, and the
                    // list is handed on uncast.
                    List<TB_item_v2_converted> tList = gson.fromJson(String.valueOf(itemArray), new TypeToken<List<TB_item_v2_converted>>() {
                    }.getType());

                    callback.onSucess(statusCode, tList);


                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFail(e.getMessage());
                }
                catch (OutOfMemoryError e){
                    throw new RuntimeException("OutOfMemory"+e.getMessage());
                }

            }

            @Override
            public void onFailure(Throwable throwable) {

                // loopj 1.4.4 ends every failure here; the (Throwable, String) overload gets only a
                // body that is not JSON.
                if(throwable instanceof ConnectException){
                    callback.onFail("Network Error!");
                }
                else {
                    callback.onFail(throwable.getMessage());
                }


            }

        };

        // The POST goes to the gateway's /router/rest path, and the handler above runs when the
        // reply arrives.
        ntHttpClient.sendPostRequest(GlobalConstant.TAOBAO_GATEWAY_URL + "/router/rest", requestParams, asyncHttpResponseHandler);



    }

    @Override
    void debug() {

    }
}
