/*
 * Looks up the city for a coordinate string and gives the callback a small JSON object that holds
 * only that city. process() needs the coordinate as its first argument, cast to String, and sends
 * a GET with the constructor's params. The success handler then reduces the geocoder's reply to
 * the city.
 */
package com.mellelia.android.components.ntlogin.processor;

import android.content.Context;

import com.mellelia.android.components.ntlogin.util.GlobalConstant;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the geocoder for the city at a point: process("lat,lng"). The caller's class gets the city
 * as its "city" field.
 */
public class RequestLocationProcessor extends AbsProcessor {

    public RequestLocationProcessor(Context context, RequestParams params, ProcessorCallback callback,
            Class resourceRepresentationClass) {
        super(context, params, callback, resourceRepresentationClass);
    }

    @Override
    public void process(Object... params) {
        ntHttpClient.sendGetRequest(GlobalConstant.ResourceUrl.requestLocation((String) params[0]), mParams,
                asyncHttpResponseHandler);
    }

    /**
     * The geocoder answers a list of results, the closest first; the city is the "locality"
     * component of the first one. With none the city stays unset.
     */
    @Override
    void defaultSuccessHandler(int statusCode, JSONObject response) {
        super.defaultSuccessHandler(statusCode, response);
        JSONObject location = new JSONObject();
        JSONArray results = response.optJSONArray("results");
        // A missing or empty results array leaves components null, so the loop below never runs
        // and an empty object is delivered.
        JSONArray components = results == null || results.length() == 0 ? null
                : results.optJSONObject(0).optJSONArray("address_components");
        try {
            for (int i = 0; components != null && i < components.length(); i++) {
                JSONObject component = components.getJSONObject(i);
                // Matching the quoted name against the array's text keeps similar names out. For
                // example, in ["sublocality","political"] the word locality has no quote right
                // before it, so that component is skipped. Only a component typed exactly locality
                // is taken, and the first one found wins.
                if (component.getJSONArray("types").toString().contains("\"locality\"")) {
                    location.put("city", component.getString("long_name"));
                    break;
                }
            }
        } catch (JSONException e) {
            // Any malformed component stops the lookup, and the callback gets the raw reply text
            // instead of a partial result.
            callback.onFail(response.toString());
            return;
        }
        deliver(statusCode, location);
    }

    @Override
    void defaultErrorHandler(Throwable e) {
        super.defaultErrorHandler(e);
        callback.onFail(e.getMessage());
    }
}
