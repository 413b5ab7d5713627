/*
 * Holds one request's inputs in package-private fields for the subclasses, along with one
 * NTHttpClient made in the constructor and one JSON response handler per instance. Subclasses
 * override the default handlers, and deliver chooses between onFail and an onSucess with the reply
 * parsed by Gson. getAppID and getUserID supply the ids that subclasses build their urls from: the
 * first from the manifest, the second from the stored token.
 */
package com.mellelia.android.components.ntlogin.processor;

import android.content.Context;
import android.util.Log;

import com.mellelia.android.api.network.NTHttpClient;
import com.mellelia.android.api.util.ManifestMetaData;
import com.mellelia.android.components.ntlogin.model.Token;
import com.mellelia.android.components.ntlogin.util.GlobalConstant;
import com.mellelia.android.components.ntlogin.util.PrefsUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base for an account request. A subclass's process() sends mEntity or mParams through
 * ntHttpClient with asyncHttpResponseHandler. The reply's JSON shape picks the
 * defaultSuccessHandler overload, as does a refused (422) reply's JSON, and every other failure
 * ends in defaultErrorHandler; the base handlers only log, and the subclass tells the callback.
 */
public abstract class AbsProcessor {
    private static final String TAG = "ntlogin";

    NTHttpClient ntHttpClient;
    Context mContext;
    ProcessorCallback callback;
    Class resourceRepresentationClass;
    Header[] mHeaders;
    HttpEntity mEntity;
    String mContentType;
    RequestParams mParams;
    /**
     * One Gson per processor, used only by deliver.
     */
    Gson gson = new Gson();

    /**
     * For requests with a body; headers may be null.
     */
    public AbsProcessor(Context context, Header[] headers, HttpEntity entity, String contentType,
                        ProcessorCallback callback, Class resourceRepresentationClass) {
        this.mContext = context;
        this.mHeaders = headers;
        this.mEntity = entity;
        this.mContentType = contentType;
        this.callback = callback;
        this.resourceRepresentationClass = resourceRepresentationClass;
        // Each processor gets its own NTHttpClient, and so its own AsyncHttpClient, with no
        // headers or user agent set.
        this.ntHttpClient = new NTHttpClient(context);
    }

    /**
     * For requests that send form-style params; params may be null.
     */
    public AbsProcessor(Context context, RequestParams params, ProcessorCallback callback,
                        Class resourceRepresentationClass) {
        // Delegates with no headers, entity or content type, then sets mParams, which the other
        // constructor leaves null.
        this(context, null, null, null, callback, resourceRepresentationClass);
        this.mParams = params;
    }

    public abstract void process(Object... params);

    /**
     * Skips the network. Without mock data of its own a processor answers success with nothing.
     */
    public void debugProcess() {
        // Uses GlobalConstant.HTTP_STATUS_CODE as the status and null as the result, so a callback
        // must accept a null result in debug runs.
        callback.onSucess(GlobalConstant.HTTP_STATUS_CODE, null);
    }

    void defaultSuccessHandler(int statusCode, JSONObject response) {
        Log.d(TAG, statusCode + " " + response);
    }

    void defaultSuccessHandler(int statusCode, JSONArray response) {
        Log.d(TAG, statusCode + " " + response);
    }

    void defaultErrorHandler(Throwable e) {
        Log.e(TAG, "request failed", e);
    }

    /**
     * A reply that carries errors goes to onFail as its raw JSON; any other is parsed into the
     * caller's class.
     */
    void deliver(int statusCode, JSONObject response) {
        // has only tests the key, so even {"errors":null} goes to onFail as its whole text, and
        // the caller must parse that message itself. A reply without the key, such as
        // {"id":7,"token":"abc"}, becomes an instance of resourceRepresentationClass.
        if (response.has("errors")) {
            callback.onFail(response.toString());
        } else {
            // Fields missing from the reply keep their defaults, and unknown keys are ignored.
            callback.onSucess(statusCode, gson.fromJson(response.toString(), resourceRepresentationClass));
        }
    }

    /**
     * Built once per processor and passed to the client by each process call. NTHttpClient holds
     * it until the reply is finished, so a processor kept only in a local variable still gets its
     * answer.
     */
    AsyncHttpResponseHandler asyncHttpResponseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            defaultSuccessHandler(statusCode, response);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            // Array replies go to the JSONArray overload, which here only logs and calls no
            // callback.
            defaultSuccessHandler(statusCode, response);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // The text content is not passed on; only the Throwable reaches defaultErrorHandler.
            defaultErrorHandler(error);
        }

        @Override
        public void onFailure(Throwable e, JSONArray errorResponse) {
            defaultErrorHandler(e);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
            // A refused reply (422) carries its errors as JSON, so it is read as a reply.
            if (statusCode == 422 && errorResponse != null) {
                defaultSuccessHandler(statusCode, errorResponse);
            } else {
                // Any other JSON failure, or a 422 without a body, reports only the Throwable,
                // whose message is what the subclasses hand to onFail.
                defaultErrorHandler(e);
            }
        }
    };

    int getAppID() {
        // Gives 0 when the manifest has no integer "app_id", and that 0 then goes into the url.
        return ManifestMetaData.getInt(mContext, "app_id");
    }

    /**
     * The id of the logged-in account, or 0 when nobody is logged in.
     */
    int getUserID() {
        // The token is read fresh on every call, so a login between building the processor and
        // calling process() is picked up.
        Token token = PrefsUtils.getToken(mContext);
        return token == null ? 0 : token.getId();
    }
}
