/*
 * Fetches the app's full commodity list and passes the parsed Commodity list to the callback. When
 * the local-data preference is on, the list comes from a bundled asset; otherwise it comes from
 * the server. Server arrays are also written to the database, skipping rows that already exist.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.api.database.DatabaseUtil;
import com.mellelia.android.components.ntlogin.util.PrefsUtils;
import com.mellelia.android.components.ntstore.db.DatabaseHelper;
import com.mellelia.android.components.ntstore.model.commodity.Commodity;
import com.mellelia.android.components.ntstore.util.GlobalConstant;
import com.mellelia.android.components.ntstore.util.ImageUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllCommodityProcessor<T> extends AbsProcessor {

    public AllCommodityProcessor(Context context, RequestParams requestParams, ProcessorCallback callback, Class tClass) {
        super(context, requestParams, callback, tClass);
    }

    @Override
    public void process() {
        if(PrefsUtils.isLoadingDataFromLocal(mContext)){
            debug();
        }else {
            if(requestParams == null) requestParams = new RequestParams();
            // Always overwrites count with 20, so a count set earlier through setPage(int, int) is
            // not sent.
            requestParams.put("count", String.valueOf(20));
            ntHttpClient.sendGetRequest(GlobalConstant.ResourceUrl.getAllCommodities(getAppID()), requestParams, asyncHttpResponseHandler);
        }
    }

    @Override
    void debug() {
        // Offline path: reads the commoditylist asset and reports it with status 200, without
        // touching the database.
        String responseString = ImageUtils.getAssets(mContext,"commoditylist");
        List<Commodity> tList = gson.fromJson(responseString, new TypeToken<List<Commodity>>() {
        }.getType());
        callback.onSucess(200, tList);
    }

    /**
     * An object body is not parsed or stored; the callback gets null.
     */
    @Override
    void defaultSuccessHandler(int statusCode, JSONObject response) {
        callback.onSucess(statusCode, null);
    }

    @Override
    void defaultSuccessHandler(int statusCode, JSONArray response) {
        String responseString = response.toString();
        List<Commodity> tList = gson.fromJson(responseString, new TypeToken<List<Commodity>>() {
        }.getType());
        // Unlike the base handler, the callback receives the parsed list rather than the raw JSON
        // text.
        callback.onSucess(statusCode, tList);

        DatabaseHelper databaseHelper = new DatabaseHelper(mContext);
        DatabaseUtil.insertListifNotExist(databaseHelper, tClass, tList);
    }
}
