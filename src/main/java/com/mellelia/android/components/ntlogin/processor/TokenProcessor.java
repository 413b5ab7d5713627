/*
 * Requests an access token by posting the supplied entity to the token endpoint for this app's id.
 * Gson then turns a JSON object reply into a Token. A reply that parses but carries errors counts
 * as a failure, and its raw JSON text goes to onFail; otherwise the Token goes to onSucess. Debug
 * mode skips the server and returns a mock token built from the context.
 */
package com.mellelia.android.components.ntlogin.processor;

import android.content.Context;

import com.mellelia.android.components.ntlogin.model.Token;
import com.mellelia.android.components.ntlogin.util.GlobalConstant;
import com.mellelia.android.components.ntlogin.util.MockUtils;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class TokenProcessor extends AbsProcessor{

    public TokenProcessor(Context context,HttpEntity httpEntity,String contentType,
                          ProcessorCallback callback,Class resourceRepresentationClass) {
        super(context,null,httpEntity,contentType,callback,resourceRepresentationClass);
    }

    @Override
    public void process(Object... params) {
        ntHttpClient.sendPostRequest(GlobalConstant.ResourceUrl.getToken(getAppID()), mEntity, mContentType, asyncHttpResponseHandler);
    }

    @Override
    public void debugProcess() {
        Token token = MockUtils.getMockToken(mContext);
        callback.onSucess(GlobalConstant.HTTP_STATUS_CODE, token);
    }

    @Override
    void defaultSuccessHandler(int statusCode, JSONObject response) {
        super.defaultSuccessHandler(statusCode, response);
        Token token = gson.fromJson(response.toString(), Token.class);
        // Both outcomes arrive through the success hook, so the errors field alone decides which
        // callback method runs.
        if (token.getErrors() != null) {
            callback.onFail(response.toString());
        } else {
            // The reported status is the constant success code, not the statusCode that was
            // received.
            callback.onSucess(GlobalConstant.HTTP_STATUS_CODE, token);
        }
    }

    @Override
    void defaultSuccessHandler(int statusCode, JSONArray response) {
        super.defaultSuccessHandler(statusCode, response);
    }

    @Override
    void defaultErrorHandler(Throwable e) {
        super.defaultErrorHandler(e);
        callback.onFail(e.getMessage());
    }
}
