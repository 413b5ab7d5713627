/*
 * Fetches the apps the server recommends: a GET to the app's recommended-apps address, a Gson
 * parse of the array reply, a callback with the list, and then an insert of that list into the
 * local database. An object reply gives the callback null and stores nothing.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.mellelia.android.api.database.DatabaseUtil;
import com.mellelia.android.components.ntstore.db.DatabaseHelper;
import com.mellelia.android.components.ntstore.model.RecommendedApp;
import com.mellelia.android.components.ntstore.util.GlobalConstant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the apps the server recommends and stores them.
 */
public class RecommendedAppsProcessor<T> extends AbsProcessor {

    public RecommendedAppsProcessor(Context context, RequestParams requestParams, ProcessorCallback callback, Class tClass) {
        super(context, requestParams, callback, tClass);
    }

    @Override
    void process() {
        // The caller's requestParams go with the GET unchanged.
        ntHttpClient.sendGetRequest(GlobalConstant.ResourceUrl.getRecommendedApps(getAppID()), requestParams, asyncHttpResponseHandler);
    }

    /**
     * No local mode: nothing is reported.
     */
    @Override
    void debug() {

    }

    @Override
    void defaultSuccessHandler(int statusCode, JSONObject response) {
        // An object body is not a list; the callback gets null.
        callback.onSucess(statusCode, null);
    }

    @Override
    void defaultSuccessHandler(int statusCode, JSONArray response) {
        // The TypeToken keeps RecommendedApp as the element type, so Gson builds app objects
        // rather than maps; an empty array gives an empty list.
        List<RecommendedApp> tList = gson.fromJson(response.toString(), new TypeToken<List<RecommendedApp>>() {
        }.getType());
        // The caller is told before the insert, so it gets the list even when storing throws.
        callback.onSucess(statusCode, tList);

        // A fresh helper is opened from the processor's context on each reply; the rows are added
        // with no clear first.
        DatabaseHelper databaseHelper = new DatabaseHelper(mContext);
        DatabaseUtil.insertList(databaseHelper, RecommendedApp.class, tList);
    }
}
