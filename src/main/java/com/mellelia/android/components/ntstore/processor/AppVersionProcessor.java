/*
 * Asks the server for the latest version and reports success only when it is newer than the
 * installed build. The offline path always reports success with no data.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.components.ntlogin.util.PrefsUtils;
import com.mellelia.android.components.ntstore.util.GlobalConstant;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class AppVersionProcessor<T> extends AbsProcessor {

    public AppVersionProcessor(Context context, RequestParams requestParams, ProcessorCallback callback, Class tClass) {
        super(context, requestParams, callback, tClass);
    }

    @Override
    public void process() {
        if(PrefsUtils.isLoadingDataFromLocal(mContext)){
            debug();
        }else {
            ntHttpClient.sendGetRequest(GlobalConstant.ResourceUrl.version(getAppID()), requestParams, asyncHttpResponseHandler);
        }
    }

    @Override
    void debug() {
        callback.onSucess(200, null);
    }

    /**
     * For example, server "12" against installed 11 calls onSucess, while "11" calls onFail(""). A
     * missing or non-numeric version throws into the catch, which also reports onFail("").
     */
    @Override
    void defaultSuccessHandler(int statusCode, JSONObject response){
        try {
            String version = response.getString("version");

            if(Integer.parseInt(version) > GlobalConstant.getVersionCode(mContext)) callback.onSucess(statusCode, null);
            else callback.onFail("");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail("");
        }
    }
}
