/*
 * Fetches the home-screen banners and entries, hands the parsed list to the callback, and then
 * replaces the stored copy by clearing the table and inserting the new rows. An object reply gives
 * the callback null and leaves the stored list as it was. Each Recommendation's Jump is written
 * along with it, because that field asks ORMLite to create its target.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.RequestParams;
import com.mellelia.android.api.database.DatabaseUtil;
import com.mellelia.android.components.ntstore.db.DatabaseHelper;
import com.mellelia.android.components.ntstore.model.commodity.Recommendation;
import com.mellelia.android.components.ntstore.util.GlobalConstant;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the home screen's banners and entries and keeps the latest list in the database.
 */
public class RecommendationProcessor<T> extends AbsProcessor {

    public RecommendationProcessor(Context context, RequestParams requestParams, ProcessorCallback callback, Class tClass) {
        super(context, requestParams, callback, tClass);
    }

    @Override
    void process() {
        // The caller's requestParams go with the GET unchanged; the address holds only the app id.
        ntHttpClient.sendGetRequest(GlobalConstant.ResourceUrl.getRecommendations(getAppID()), requestParams, asyncHttpResponseHandler);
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
        // The TypeToken keeps the element type, so Gson builds Recommendation objects together
        // with their nested Jump targets.
        List<Recommendation> tList = gson.fromJson(response.toString(), new TypeToken<List<Recommendation>>() {
        }.getType());
        // The callback runs before the table changes, so the caller has the new list even when the
        // storing below fails.
        callback.onSucess(statusCode, tList);

        // The new list replaces the stored one, which is shown when a later request fails. Its
        // rows have generated keys, so without clearing each reply would be added again.
        DatabaseHelper databaseHelper = new DatabaseHelper(mContext);
        try {
            // Removes every Recommendation row in one statement; the Jump rows they pointed to
            // stay in their own table.
            TableUtils.clearTable(databaseHelper.getConnectionSource(), Recommendation.class);
        } catch (SQLException e) {
            // A failed clear is only printed; the insert below still runs.
            e.printStackTrace();
        }
        // An empty reply leaves the table empty after the clear, so the next fallback shows
        // nothing.
        DatabaseUtil.insertList(databaseHelper, Recommendation.class, tList);
    }
}
