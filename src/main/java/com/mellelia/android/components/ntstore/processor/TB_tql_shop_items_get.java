/*
 * Lists the items of one shop through a TQL query, answered either from a bundled asset or from
 * the network. In network mode, process() first looks up the shop's TBK_shop through TBK_js and
 * copies its type, credit and auction count onto the given TB_shop. The matched user id is used as
 * the seller id in the query, which is then signed and posted. The array reply is flattened into
 * one de-duplicated TB_item list for the callback. The query template is read only when the lookup
 * answers, so setMaxCount must be in place by then.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.components.ntlogin.util.PrefsUtils;
import com.mellelia.android.components.ntstore.model.taobao.TBK_shop;
import com.mellelia.android.components.ntstore.model.taobao.TB_item;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TB_tql_shop_items_get<T> extends AbsProcessor {

    /**
     * Supplied by the caller and changed in place by the lookup, so the caller's own object gains
     * the type, credit and auction count.
     */
    private TB_shop tb_shop;

    public TB_tql_shop_items_get(Context context, TB_shop tb_shop, ProcessorCallback<T> cb, Class<T> tClass) {
        super(context,null, cb, tClass);
        this.tb_shop= tb_shop;

    }

    /**
     * Nested query: the inner select picks the shop's item ids with relate_type 4, and the outer
     * one fetches their fields with relate_type 3 and is_mobile true. #sid# is its only
     * placeholder.
     */
    private String oql="select click_url,volume,num_iid,title,price,pic_url " +
            "from taobao.taobaoke.items.relate.get where " +
            "num_iid in " +
            "(select num_iid from taobao.taobaoke.items.relate.get where seller_id = #sid# and relate_type = 4 and nick = demo_affiliate) " +
            "and relate_type = 3 and nick = demo_affiliate and is_mobile = true";

    /**
     * Swaps in the same template with max_count added to the inner select, so 20 gives "max_count
     * = 20". It returns this, as a raw type, for chaining.
     */
    public TB_tql_shop_items_get setMaxCount(int maxCount){
        oql=String.format("select click_url,volume,num_iid,title,price,pic_url " +
                "from taobao.taobaoke.items.relate.get where " +
                "num_iid in " +
                "(select num_iid from taobao.taobaoke.items.relate.get where seller_id = #sid# and relate_type = 4 and nick = demo_affiliate  and max_count = %d ) " +
                "and relate_type = 3 and nick = demo_affiliate and is_mobile = true",maxCount);
        return this;
    }

    /**
     * tqlBuilder and params are filled inside the lookup callback, not in the constructor.
     */
    private StringBuilder tqlBuilder = new StringBuilder();

    TreeMap<String,String> params=new TreeMap<String,String>();
    @Override
    public void process() {

        // Local mode skips both requests and answers from the asset through debug().
        if(PrefsUtils.isLoadingDataFromLocal(mContext)) debug();

        else {

            ProcessorCallback<TBK_shop> processorCallback = new ProcessorCallback<TBK_shop>() {
                @Override
                public void onSucess(int statusCode, TBK_shop tbk_shop) {

                }

                @Override
                public void onSucess(int statusCode, List<TBK_shop> list) {
                    // copy the shop's type, credit and auction count from the matching taobaoke shop
                    TBK_shop matched = null;
                    // Matching compares each seller nick with the shop's nick, and because of the
                    // break the first match wins.
                    for (TBK_shop tbk_shop : list) {
                        if (tbk_shop.getSeller_nick().equals(tb_shop.getNick())) {
                            tb_shop.setType(tbk_shop.getShop_type());
                            tb_shop.setSeller_credit(tbk_shop.getSeller_credit());
                            tb_shop.setAuction_count(tbk_shop.getAuction_count());
                            matched = tbk_shop;
                            break;
                        }
                    }

                    // The seller id comes from the matched shop; with no match there is no seller
                    // to query.
                    if (matched == null) {
                        callback.onFail("No taobaoke shop for " + tb_shop.getNick());
                        return;
                    }
                    // For example, a user id of 123 turns "seller_id = #sid#" into "seller_id =
                    // 123".
                    tqlBuilder.append(oql.replaceAll("#sid#", matched.getUser_id()));

                    params.put("ql", tqlBuilder.toString());
                    params.put("app_key", GlobalConstant.TAOBAO_APP_KEY);
                    params.put("sign_method", "hmac");

                    requestParams = new RequestParams();
                    addParamsForRequest(params, requestParams);

                    // An IOException here leaves the request without a sign, and it is still
                    // posted.
                    try {
                        requestParams.put("sign", TaobaoUtils.signTopRequestNew(params, GlobalConstant.TAOBAO_APP_SECRET));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    AsyncHttpResponseHandler asyncHttpResponseHandler = new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // An object instead of the array is an error reply.
                            callback.onFail(response.toString());
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONArray array) {

                            // A HashSet merges items across entries, so items equal under
                            // TB_item's equals and hashCode appear once and the list order is not
                            // kept.
                            Set<TB_item> tb_itemSet = new HashSet<TB_item>();

                            for (int index = 0; index < array.length(); index++) {
                                // A malformed entry is skipped with a stack trace while the others
                                // still count, so an array with no usable entries yields an empty
                                // list.
                                try {
                                    JSONArray itemArray = (JSONArray) ((JSONObject) ((JSONObject) ((JSONObject) array.get(index))
                                            .get("taobaoke_items_relate_get_response"))
                                            .get("taobaoke_items"))
                                            .get("taobaoke_item");


                                    List<TB_item> tb_items = gson.fromJson(String.valueOf(itemArray), new TypeToken<List<TB_item>>() {
                                    }.getType());

                                    tb_itemSet.addAll(tb_items);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Reports a List<TB_item> whatever T is.
                            callback.onSucess(statusCode, new ArrayList<TB_item>(tb_itemSet));
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // loopj 1.4.4 ends every failure here; the (Throwable, String) overload
                            // gets only a body that is not JSON.
                            if (throwable instanceof ConnectException) {
                                callback.onFail("Network Error!");
                            } else {
                                callback.onFail(throwable.getMessage());
                            }

                        }

                    };
                    // Posted to the gateway's /tql/2.0/json path once the lookup has supplied the
                    // seller id.
                    ntHttpClient.sendPostRequest(GlobalConstant.TAOBAO_GATEWAY_URL + "/tql/2.0/json", requestParams, asyncHttpResponseHandler);
                }

                @Override
                public void onFail(String message) {
                    // Also prints the message to standard output before forwarding it.
                    System.out.println("message" + message);
                    callback.onFail(message);
                }

                ;
            };

            // TBK_js takes a list, so the single nick is wrapped in one.
            List<String> nicks = new ArrayList<String>();
            nicks.add(tb_shop.getNick());
            TBK_js<TBK_shop> tbkShopConvert = new TBK_js<TBK_shop>(mContext, nicks, processorCallback, 531, TBK_shop.class);

            tbkShopConvert.process();
        }
    }

    @Override
    void debug() {
        // Reads the tb_tql_shop_items_get asset, which must hold the same array shape as a network
        // reply.
        String responseString=ImageUtils.getAssets(mContext,"tb_tql_shop_items_get");
        JSONArray responseArray=null;
        try {
            // If the asset does not parse, responseArray stays null and the loop below throws
            // NullPointerException.
            responseArray=new JSONArray(responseString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Set<TB_item> tb_itemSet = new HashSet<TB_item>();

        // Same extraction and de-duplication as the network array handler, reported with a fixed
        // status of 200.
        for (int i = 0; i < responseArray.length(); i++) {
            try {
                JSONArray itemArray = (JSONArray) ((JSONObject) ((JSONObject) ((JSONObject) responseArray.get(i))
                        .get("taobaoke_items_relate_get_response"))
                        .get("taobaoke_items"))
                        .get("taobaoke_item");


                List<TB_item> tb_items = gson.fromJson(String.valueOf(itemArray), new TypeToken<List<TB_item>>() {
                }.getType());

                tb_itemSet.addAll(tb_items);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        callback.onSucess(200, new ArrayList<TB_item>(tb_itemSet));
    }
}
