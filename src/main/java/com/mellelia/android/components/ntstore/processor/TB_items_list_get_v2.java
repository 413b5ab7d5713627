package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.api.util.Util;
import com.mellelia.android.components.ntstore.model.taobao.TB_item_v2;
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

/**
 * Fetches a seller's recommended items through the REST router and hands them to the callback as a
 * List<T>, but the elements are always parsed as TB_item_v2.
 */
public class TB_items_list_get_v2<T> extends AbsProcessor {


    public TB_items_list_get_v2(Context context,String seller_id,int count, ProcessorCallback<T> cb, Class<T> tClass) {
        super(context,null, cb, tClass);

        // TreeMap keeps the parameters in key order. Every parameter must be in the map before it is
        // copied into the request and signed, or it is neither sent nor covered by the sign.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("method",GlobalConstant.TB_ResourceUrl.TB_ITEMS_LIST_GET_V2);
        params.put("timestamp", Util.getTimeString());
        params.put("format", "json");
        params.put("v", "2.0");
        params.put("app_key", GlobalConstant.TAOBAO_APP_KEY);
        params.put("sign_method","hmac");
        params.put("fields",getFieldsNameString(tClass));
        params.put("seller_id",seller_id);
        params.put("recommend_type",String.valueOf(1));
        params.put("count",String.valueOf(count));
        requestParams = new RequestParams();
        addParamsForRequest(params,requestParams);
        try {
            // If signing throws IOException, only a stack trace is printed and the request goes
            // out with no sign parameter.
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

                    // Expects shoprecommend_items_get_response.favorite_items.favorite_item. A
                    // missing key raises JSONException, which goes to onFail.
                    JSONArray itemArray=(JSONArray)(((JSONObject)((JSONObject) response.get("shoprecommend_items_get_response")).get("favorite_items")).get("favorite_item"));

                    List<TB_item_v2> tList = gson.fromJson(String.valueOf(itemArray), new TypeToken<List<TB_item_v2>>() {
                    }.getType());

                    // The list goes on as it is: T is never compared with TB_item_v2.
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

        ntHttpClient.sendPostRequest(GlobalConstant.TAOBAO_GATEWAY_URL + "/router/rest", requestParams, asyncHttpResponseHandler);



    }

    @Override
    void debug() {

    }
}
