/*
 * Base class for request processors. Each subclass picks a URL in process() and sends through
 * ntHttpClient. The shared asyncHttpResponseHandler routes JSON replies by shape to the
 * defaultSuccessHandler overloads and routes failures to defaultErrorHandler, and both report to
 * the callback. The builder-style setters fill requestParams (query fields) or replace httpEntity
 * (JSON body), and they must run before process() to take effect. The default success path parses
 * the reply with Gson into tClass, gives the raw JSON text to the callback, then stores the parsed
 * objects through DatabaseHelper.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;
import android.text.TextUtils;

import com.mellelia.android.api.database.DatabaseUtil;
import com.mellelia.android.api.network.NTHttpClient;
import com.mellelia.android.api.network.NoContextDefineException;
import com.mellelia.android.api.util.ManifestMetaData;
import com.mellelia.android.api.util.SharedPrefsUtil;
import com.mellelia.android.components.ntlogin.model.Token;
import com.mellelia.android.components.ntstore.db.DatabaseHelper;
import com.mellelia.android.components.ntstore.util.GlobalConstant;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the model type, and tClass must be its Class so that Gson and the database layer can work
 * with T at runtime despite erasure.
 */
public abstract class AbsProcessor<T> {
    NTHttpClient ntHttpClient;
    Context mContext;
    ProcessorCallback callback;
    /**
     * Null until a constructor or setter supplies it; each setter that writes a query field
     * creates it on first use.
     */
    RequestParams requestParams;
    Gson gson = new Gson();
    Class<T> tClass;
    String contentType;
    /**
     * Request body for POST processors. setMac, setCity and setOrdering each replace it whole, so
     * only the last one called is sent.
     */
    HttpEntity httpEntity;
    Header[] headers;

    /**
     * Reuses the given client and sets its user agent. When null is passed, the field stays null
     * and no client is created.
     */
    public AbsProcessor(Context context, NTHttpClient ntHttpClient, RequestParams requestParams, ProcessorCallback callback, Class<T> tClass) {
        this.mContext = context;
        this.requestParams = requestParams;
        this.callback = callback;
        this.tClass = tClass;
        if(ntHttpClient!=null){
            this.ntHttpClient = ntHttpClient;
            this.ntHttpClient.setUserAgent(GlobalConstant.getUserAgent(context));
        }
    }

    /**
     * Creates its own client bound to the context, so ntHttpClient is never null on this path.
     */
    public AbsProcessor(Context context, RequestParams requestParams, ProcessorCallback callback, Class<T> tClass) {
        this.mContext = context;
        this.requestParams = requestParams;
        this.callback = callback;
        this.tClass = tClass;
        this.ntHttpClient = new NTHttpClient(context);
        this.ntHttpClient.setUserAgent(GlobalConstant.getUserAgent(mContext));
    }

    /**
     * For JSON POST requests: requestParams stays null, and the headers and body are kept as
     * given.
     */
    public AbsProcessor(Context context, Header[] headers, HttpEntity entity, String contentType, ProcessorCallback<T> callback, Class<T> tClass) {
        this.mContext = context;
        this.headers = headers;
        this.httpEntity = entity;
        this.contentType = contentType;
        this.tClass = tClass;
        this.callback = callback;
        this.ntHttpClient = new NTHttpClient(context);
        this.ntHttpClient.setUserAgent(GlobalConstant.getUserAgent(mContext));
    }

    /**
     * Replaces any existing headers with a single header "Authorization: token <value>", but only
     * when a non-empty token is stored. With no login, the headers are left as they were.
     */
    void setTokenHeaders(){
        String token = getToken();
        if(token != null && !token.equals("")){
            headers = new Header[1];
            headers[0] = new BasicHeader("Authorization","token " + token);
        }
    }

    /**
     * Each query setter creates requestParams on first use and returns this so calls can chain,
     * for example setType(t).setPage(1, 20).
     */
    public AbsProcessor setType(String type){
        if(requestParams == null) requestParams = new RequestParams();
        requestParams.put("type", String.valueOf(type));
        return this;
    }

    public AbsProcessor setPage(String cursor){
        if (requestParams == null) requestParams = new RequestParams();
        requestParams.put("cursor", String.valueOf(cursor));
        return this;
    }

    /**
     * Page-number paging: (2, 20) sends page=2 and count=20. A subclass may still overwrite count
     * inside process().
     */
    public AbsProcessor setPage(int pageIndex, int count){
        if (requestParams == null) requestParams = new RequestParams();
        requestParams.put("page", String.valueOf(pageIndex));
        requestParams.put("count", String.valueOf(count));
        return this;
    }

    /**
     * Removes only the cursor; page and count set through setPage(int, int) stay in place.
     */
    public AbsProcessor clearPage(){
        if(requestParams != null) requestParams.remove("cursor");
        return this;
    }

    public AbsProcessor setSearchCondition(String keyword){
        if (requestParams == null) requestParams = new RequestParams();
        requestParams.put("term", keyword);
        return this;
    }

    public AbsProcessor setLocation(String keyword){
        if (requestParams == null) requestParams = new RequestParams();
        requestParams.put("city", keyword);
        return this;
    }

    /**
     * An empty argument removes its key, so a later call drops a sort set earlier instead of
     * leaving it behind.
     */
    public AbsProcessor setSortCondition(String sortType, String direction){
        if (requestParams == null) requestParams = new RequestParams();
        if(TextUtils.isEmpty(sortType)){
            requestParams.remove("sortby");
        }else {
            requestParams.put("sortby", sortType);
        }
        if(TextUtils.isEmpty(direction)){
            requestParams.remove("direction");
        }else {
            requestParams.put("direction",direction);
        }
        return this;
    }

    /**
     * Needs at least one id. The ids are joined with a comma after each and the last character is
     * cut, so ("3","7") builds "3,7," and sends collections=3,7.
     */
    public AbsProcessor setCollectionID(String... id){
        if(requestParams == null) requestParams = new RequestParams();
        StringBuilder builder = new StringBuilder();
        for (String i : id) {
            builder.append(i).append(",");
        }
        String s = builder.toString();
        requestParams.put("collections", s.substring(0, s.length() - 1));
        return this;
    }

    public AbsProcessor setMac(String mac){
        JSONObject param = new JSONObject();
        try {
            param.put("MAC", mac);
        } catch (JSONException e) {}
        // A JSONException from put is dropped silently, and the bytes use the platform default
        // charset. The same holds for setCity and setOrdering.
        httpEntity = new ByteArrayEntity(param.toString().getBytes());
        return this;
    }

    public AbsProcessor setCity(String city) {
        JSONObject param = new JSONObject();
        try {
            param.put("city", city);
        } catch (JSONException e) {}
        httpEntity = new ByteArrayEntity(param.toString().getBytes());
        return this;
    }

    public AbsProcessor setOrdering(String commodity_id, String price){
        JSONObject param = new JSONObject();
        try {
            param.put("commodity_id", commodity_id);
            param.put("price", price);
        } catch (JSONException e) {}
        httpEntity = new ByteArrayEntity(param.toString().getBytes());
        return this;
    }

    /**
     * process sends the request, or calls debug where a subclass serves local data; debug delivers
     * bundled data instead of using the network.
     */
    abstract void process();
    abstract void debug();
    /**
     * The id is ignored; this only delegates to process().
     */
    public void process(String id) {process();}

    /**
     * Joins the declared field names of tClass with a comma after each, so fields id and name give
     * "id,name,". The order is whatever reflection returns.
     */
    String getFieldsNameString(Class<T> tClass){
        StringBuilder sb = new StringBuilder();
        Field[] fields = tClass.getDeclaredFields();
        for(Field field : fields){
            sb.append(field.getName());
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * Same join for a list: ["a","b"] gives "a,b,", and an empty list gives an empty string.
     */
    String getListString(List<String> stringList){
        StringBuilder sb = new StringBuilder();
        for(String string : stringList){
            sb.append(string);
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * Parses the object into T and reports the raw JSON text to the callback first. The parsed
     * value is inserted only after onSucess returns.
     */
    void defaultSuccessHandler(int statusCode, JSONObject response){
        T tList = gson.fromJson(String.valueOf(response), tClass);
        callback.onSucess(statusCode, String.valueOf(response));

        DatabaseHelper databaseHelper = new DatabaseHelper(mContext);
        DatabaseUtil.insert(databaseHelper, tClass, tList);
    }

    /**
     * Array variant: builds the List<T> type at runtime with TypeToken.getParameterized, because T
     * is erased, then stores the whole list.
     */
    void defaultSuccessHandler(int statusCode, JSONArray response){
        List<T> tList = gson.fromJson(String.valueOf(response), TypeToken.getParameterized(List.class, tClass).getType());
        callback.onSucess(statusCode, String.valueOf(response));

        DatabaseHelper databaseHelper = new DatabaseHelper(mContext);
        DatabaseUtil.insertList(databaseHelper, tClass, tList);
    }

    /**
     * There is one handler per processor. The overloads are called virtually, so a subclass that
     * overrides defaultSuccessHandler changes what this handler does without replacing it.
     */
    AsyncHttpResponseHandler asyncHttpResponseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            defaultSuccessHandler(statusCode,response);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            defaultSuccessHandler(statusCode,response);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            defaultErrorHandler(error);
        }

        @Override
        public void onFailure(Throwable e, JSONArray errorResponse) {
            defaultErrorHandler(e);
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
            defaultErrorHandler(e);
        }
    };

    /**
     * Maps the exception class to a NetWorkErrorType value and passes its text to onFail. Checks
     * run in order, and anything unmatched, including a null error, reports other. With no
     * callback, nothing happens.
     */
    void defaultErrorHandler(Throwable e){
        if(callback!=null){
            if (e instanceof ConnectException) {
                callback.onFail(GlobalConstant.NetWorkErrorType.toString(GlobalConstant.NetWorkErrorType.ConnectException.ordinal()));
            } else if (e instanceof HttpResponseException) {
                callback.onFail(GlobalConstant.NetWorkErrorType.toString(GlobalConstant.NetWorkErrorType.HttpResponseException.ordinal()));
            } else if (e instanceof SocketTimeoutException) {
                callback.onFail(GlobalConstant.NetWorkErrorType.toString(GlobalConstant.NetWorkErrorType.SocketTimeoutException.ordinal()));
            } else if (e instanceof UnknownHostException) {
                callback.onFail(GlobalConstant.NetWorkErrorType.toString(GlobalConstant.NetWorkErrorType.UnknownHostException.ordinal()));
            } else {
                callback.onFail(GlobalConstant.NetWorkErrorType.toString(GlobalConstant.NetWorkErrorType.other.ordinal()));
            }
        }
    }

    /**
     * Copies entries in the TreeMap's sorted key order and skips any entry with an empty name or
     * value, so those pairs never reach the request.
     */
    void addParamsForRequest(TreeMap<String,String> params, RequestParams requestParams){
        Set<Map.Entry<String,String>> entries = params.entrySet();
        for(Map.Entry<String,String> entry : entries){
            String name = entry.getKey();
            String value = entry.getValue();
            if(TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) continue;
            requestParams.put(name, value);
        }
    }

    /**
     * Read from the manifest meta-data key app_id.
     */
    int getAppID(){
        return ManifestMetaData.getInt(mContext, "app_id");
    }

    /**
     * Decodes the login token JSON stored in shared preferences. With nothing stored, Gson yields
     * null and the id falls back to 0.
     */
    int getUserID(){
        SharedPrefsUtil prefsUtil = new SharedPrefsUtil(mContext, "share_prefs_nt_login");
        String tokenInJson = prefsUtil.getStringSP("share_prefs_token", null);
        Token token = new Gson().fromJson(tokenInJson, Token.class);
        return token==null?0:token.getId();
    }

    /**
     * Same lookup as getUserID. Returns "" when no token is stored, which setTokenHeaders treats
     * as logged out.
     */
    String getToken(){
        SharedPrefsUtil prefsUtil = new SharedPrefsUtil(mContext, "share_prefs_nt_login");
        String tokenInJson = prefsUtil.getStringSP("share_prefs_token", null);
        Token token = new Gson().fromJson(tokenInJson, Token.class);
        return token==null?"":token.getToken();
    }

    /**
     * A NoContextDefineException from the client is printed and swallowed, so this call never
     * throws it.
     */
    public void cancelRequests(boolean mayInterruptIfRunning) {
        try {
            ntHttpClient.cancelRequests(mayInterruptIfRunning);
        } catch (NoContextDefineException e) {
            e.printStackTrace();
        }
    }
}
