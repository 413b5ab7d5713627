/*
 * Follows the same flow as the password token request but posts to the social token endpoint for
 * this app's id. The third-party login body is exchanged for a Token. Gson maps a JSON object
 * reply into a Token: a non-null errors field sends the raw reply text to onFail, and otherwise
 * the token goes to onSucess with the shared success code. Debug mode answers with the mock token
 * instead of calling the server.
 */
package com.mellelia.android.components.ntlogin.processor;

import android.content.Context;

import com.mellelia.android.components.ntlogin.model.Token;
import com.mellelia.android.components.ntlogin.util.GlobalConstant;
import com.mellelia.android.components.ntlogin.util.MockUtils;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class TokenThirdPartyProcessor extends AbsProcessor{

    public TokenThirdPartyProcessor(final Context context,HttpEntity httpEntity,
                                    final String contentType,
                                    final ProcessorCallback callback,Class resourceRepresentationClass) {
        super(context,null,httpEntity,contentType,callback,resourceRepresentationClass);
    }

    @Override
    public void process(Object... params) {
        ntHttpClient.sendPostRequest(GlobalConstant.ResourceUrl.getThirdPartyToken(getAppID()), mEntity, mContentType,
                asyncHttpResponseHandler);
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
        if (token.getErrors() != null) {
            callback.onFail(response.toString());
        } else {
            callback.onSucess(GlobalConstant.HTTP_STATUS_CODE, token);
        }
    }

    @Override
    void defaultSuccessHandler(int statusCode, JSONArray response) {
        // Array replies reach only the base handler, and the callback is never told of them.
        super.defaultSuccessHandler(statusCode, response);
    }

    @Override
    void defaultErrorHandler(Throwable e) {
        super.defaultErrorHandler(e);
        // After base handling, onFail receives only the throwable's message, not the throwable
        // itself.
        callback.onFail(e.getMessage());
    }
}
