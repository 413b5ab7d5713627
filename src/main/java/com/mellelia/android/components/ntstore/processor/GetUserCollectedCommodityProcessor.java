/*
 * Requests the signed-in user's collected commodities from the store server and returns them as a
 * List of Commodity through the callback. The String overload of process answers from debug when
 * local-data mode is on. Otherwise it sends an authorized GET, and defaultSuccessHandler parses
 * the JSON array reply. Errors reach the callback as the throwable's message through
 * defaultErrorHandler.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.components.ntlogin.model.Token;
import com.mellelia.android.components.ntlogin.util.PrefsUtils;
import com.mellelia.android.components.ntstore.model.commodity.Commodity;
import com.mellelia.android.components.ntstore.util.GlobalConstant;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;

public class GetUserCollectedCommodityProcessor<T> extends AbsProcessor {


    public GetUserCollectedCommodityProcessor(Context context, RequestParams requestParams, ProcessorCallback callback, Class clz) {
        super(context, requestParams, callback, clz);
    }

    @Override
    void process() {

    }

    @Override
    public void process(String commodityCollectionId) {
        if (PrefsUtils.isLoadingDataFromLocal(mContext)) {
            debug();
        } else {
            // Without a stored token no request is made, and the failure is reported at once with
            // the text of the "other" network error type.
            Token token = PrefsUtils.getToken(mContext);
            if (token != null) {
                Header[] headers = new Header[1];
                // The header value is the scheme word "token", one space, then the raw token
                // string.
                headers[0] = new BasicHeader("Authorization", "token " + token.getToken());
                ntHttpClient.sendGetRequest(GlobalConstant.ResourceUrl.getUserCollectedCommodities(getAppID(), getUserID()), headers, requestParams, asyncHttpResponseHandler);
            } else {
                callback.onFail(GlobalConstant.NetWorkErrorType.toString(GlobalConstant.NetWorkErrorType.other.ordinal()));
            }
        }
    }


    @Override
    void debug() {
        // Local-data mode reports status 200 with a null list, so callbacks must accept null data.
        callback.onSucess(200, null);
    }

    @Override
    void defaultSuccessHandler(int statusCode, JSONArray response) {
        String responseString = response.toString();
        // The anonymous TypeToken subclass keeps the generic List<Commodity> type for Gson, which
        // a plain List.class would lose.
        List<Commodity> tList = gson.fromJson(responseString, new TypeToken<List<Commodity>>() {
        }.getType());
        callback.onSucess(statusCode, tList);
    }

    @Override
    void defaultErrorHandler(Throwable error) {
        callback.onFail(error.getMessage());
    }
}
