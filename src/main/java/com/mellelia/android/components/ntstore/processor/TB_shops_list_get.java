/*
 * Fetches shop details for a list of seller nicks in two rounds and enriches each shop with
 * affiliate data before reporting and storing it. The constructor builds one TQL string that holds
 * a braced query per nick, then signs it. process() first asks TBK_js for the TBK_shop records of
 * the same nicks, and the TQL request is posted only when that lookup succeeds. The reply handler
 * merges each returned TB_shop with the TBK_shop whose seller nick equals its nick, gives the list
 * to the callback, then passes it with tClass to DatabaseUtil.insertListifNotExist. If the first
 * round fails, the failure is forwarded and the second request is never sent.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;
import android.util.Log;

import com.mellelia.android.api.database.DatabaseUtil;
import com.mellelia.android.components.ntstore.db.DatabaseHelper;
import com.mellelia.android.components.ntstore.model.commodity.Commodity;
import com.mellelia.android.components.ntstore.model.taobao.TBK_shop;
import com.mellelia.android.components.ntstore.model.taobao.TB_shop;
import com.mellelia.android.components.ntstore.util.GlobalConstant;
import com.mellelia.android.components.ntstore.util.ImageUtils;
import com.mellelia.android.components.ntstore.util.TaobaoUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TB_shops_list_get<T> extends AbsProcessor {

    /**
     * Holds the concatenated queries and is filled only in the constructor.
     */
    private StringBuilder tqlBuilder=new StringBuilder();

    /**
     * #sn# is replaced by each nick, so nicks ["a","b"] yield "{select ... where nick = a}{select
     * ... where nick = b}" back to back with no separator.
     */
    private static final String oql="{select sid,nick,title,pic_path,shop_score from shop where nick = #sn#}";

    /**
     * Kept so that process() can pass the same nicks to TBK_js.
     */
    private List<String> nicks;

    public TB_shops_list_get(Context context, List<String> nicks, ProcessorCallback<T> cb, Class<T> tClass) {
        super(context,null, cb, tClass);
        TreeMap<String,String> params=new TreeMap<String,String>();
        this.nicks=nicks;
        // An empty nick list leaves ql as an empty string.
        for(String s:nicks){
            tqlBuilder.append(oql.replaceAll("#sn#",s));
        }


        params.put("ql",tqlBuilder.toString());
        params.put("app_key",GlobalConstant.TAOBAO_APP_KEY);
        params.put("sign_method","hmac");

        requestParams = new RequestParams();
        addParamsForRequest(params, requestParams);

        // The sign covers only ql, app_key and sign_method, and an IOException leaves the request
        // unsigned.
        try {
            requestParams.put("sign",TaobaoUtils.signTopRequestNew(params,GlobalConstant.TAOBAO_APP_SECRET));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void process() {

        ProcessorCallback<TBK_shop> processorCallback=new ProcessorCallback<TBK_shop>() {
            @Override
            public void onSucess(int statusCode, TBK_shop tbk_shop) {

            }

            // The second round starts here, with the affiliate records from TBK_js in list.
            @Override
            public void onSucess(int statusCode, List<TBK_shop> list) {
                AsyncHttpResponseHandler asyncHttpResponseHandler=new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {


                        // A single-object reply is read as one shop_get_response and yields a
                        // one-element list.
                        List<TB_shop> tb_shops = new ArrayList<TB_shop>();

                        try {

                                JSONObject shopObject=(JSONObject)((JSONObject)response.get("shop_get_response")).get("shop");

                                TB_shop tb_shop = gson.fromJson(String.valueOf(shopObject), TB_shop.class);

                                // There is no break, so if several TBK_shop entries share the nick
                                // the last one's values win, and with no match the shop keeps only
                                // what the TQL reply held.
                                for (TBK_shop tbk_shop : list) {
                                    if (tbk_shop.getSeller_nick().equals(tb_shop.getNick())) {
                                        tb_shop.setType(tbk_shop.getShop_type());
                                        tb_shop.setSeller_credit(tbk_shop.getSeller_credit());
                                        tb_shop.setAuction_count(tbk_shop.getAuction_count());
                                        tb_shop.setUser_id(tbk_shop.getUser_id());
                                        tb_shop.setClick_url(tbk_shop.getClick_url());
                                    }
                                }

                                tb_shops.add(tb_shop);

                                // The callback hears of success before the database write, so an
                                // exception from the write lands in the generic catch and is only
                                // logged.
                                callback.onSucess(statusCode, tb_shops);

                                DatabaseHelper mDbHelper = new DatabaseHelper(mContext);

                                DatabaseUtil.insertListifNotExist(mDbHelper, tClass, tb_shops);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSONException is reported through onFail, here and in the array
                            // branch.
                            callback.onFail(e.getMessage());
                        }

                        catch (Exception e) {
                            // Any non-JSON exception is only logged, so unless onSucess already
                            // ran, the caller gets no reply at all.
                            Log.e(getClass().getSimpleName(), "get tbk shops", e);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {

                        // An array reply is walked entry by entry, giving one shop for each entry
                        // that has shop_get_response.
                        List<TB_shop> tb_shops = new ArrayList<TB_shop>();

                        try {
                            for (int j = 0; j < jsonArray.length(); j++) {

                                JSONObject object=(JSONObject)jsonArray.get(j);

                                JSONObject responseObject=null;

                                // JSONObject.get throws for a missing key, so an entry without
                                // shop_get_response is skipped by the catch that continues the
                                // loop.
                                try {
                                    responseObject = (JSONObject) object.get("shop_get_response");
                                   if(responseObject==null) continue;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                // A missing shop key is not caught per entry: its JSONException
                                // ends the loop and the whole batch goes to onFail.
                                JSONObject shopObject = (JSONObject) responseObject.get("shop");

                                TB_shop tb_shop = gson.fromJson(String.valueOf(shopObject), TB_shop.class);

                                for (TBK_shop tbk_shop : list) {
                                    if (tbk_shop.getSeller_nick().equals(tb_shop.getNick())) {
                                        tb_shop.setType(tbk_shop.getShop_type());
                                        tb_shop.setSeller_credit(tbk_shop.getSeller_credit());
                                        tb_shop.setAuction_count(tbk_shop.getAuction_count());
                                        tb_shop.setUser_id(tbk_shop.getUser_id());
                                        tb_shop.setClick_url(tbk_shop.getClick_url());
                                    }
                                }
                                tb_shops.add(tb_shop);

                            }

                            callback.onSucess(statusCode, tb_shops);

                            DatabaseHelper mDbHelper = new DatabaseHelper(mContext);
                            DatabaseUtil.insertListifNotExist(mDbHelper, tClass, tb_shops);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFail(e.getMessage());
                        }catch (Exception e) {
                            Log.e(getClass().getSimpleName(), "get tbk shops", e);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // loopj 1.4.4 ends every failure here; the (Throwable, String) overload
                        // gets only a body that is not JSON.
                        if(throwable instanceof ConnectException){
                            callback.onFail("Network Error!");
                        }
                        else {
                            callback.onFail(throwable.getMessage());
                        }
                    }
                };
                // The TQL request uses the gateway's /tql/2.0/json path with the requestParams
                // built in the constructor.
                ntHttpClient.sendPostRequest(GlobalConstant.TAOBAO_GATEWAY_URL + "/tql/2.0/json", requestParams, asyncHttpResponseHandler);

            }

            // A failed TBK_js lookup goes straight to the caller.
            @Override
            public void onFail(String message) {
                callback.onFail(message);
            }
        };

        // This is the first round, and its callback above drives everything after it.
        TBK_js<TBK_shop> tbkShopConvert=new TBK_js<TBK_shop>(mContext,nicks,processorCallback,531,TBK_shop.class);

        tbkShopConvert.process();

    }

    @Override
    void debug() {
        // Reads the tb_sh asset and reports it as a Commodity list with status 200, without
        // sending any request.
        String responseString=ImageUtils.getAssets(mContext,"tb_sh");

        List<Commodity> tList = gson.fromJson(responseString, new TypeToken<List<Commodity>>() {
        }.getType());

        callback.onSucess(200, tList);
    }

}
