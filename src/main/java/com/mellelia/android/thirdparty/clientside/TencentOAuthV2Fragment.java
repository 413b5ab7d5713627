/*
 * Runs the QQ Connect implicit OAuth 2.0 flow inside a WebView fragment. The authorize URL asks
 * for response_type=token, so after login the page lands on the redirect URI with the token in the
 * URL fragment. onPageFinished parses that token, stores it under "tencent_token" and calls
 * requestOpenID. requestOpenID posts to /oauth2.0/me, strips the callback wrapper from the reply
 * and writes the returned openid into the stored token. The activity is finished on every outcome,
 * and RESULT_OK is set only after a valid openid is saved.
 */
package com.mellelia.android.thirdparty.clientside;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.mellelia.android.thirdparty.BaseFragment;
import com.mellelia.android.thirdparty.model.TencentToken;
import com.mellelia.android.thirdparty.util.NetWorkUtils;
import com.mellelia.android.thirdparty.util.TokenUtils;
import com.mellelia.android.thirdparty.util.URLParser;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class TencentOAuthV2Fragment extends BaseFragment {

    /**
     * The QQ Connect server; not final, so runs can point it elsewhere.
     */
    public static String GRAPH_URL = "https://graph.qq.com";

    /**
     * Stops a second token save and openid request if the redirect page reports finished more than
     * once.
     */
    private boolean taskLaunched = false;

    @Override
    protected void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    /**
     * Strips the callback wrapper so Gson sees plain JSON; e.g. callback( {"openid":"X"} );
     * becomes  {"openid":"X"} with its surrounding spaces.
     */
    private String parseCallback(String text){
        return text.replaceAll(";","")
                .replaceAll("callback","")
                .replaceAll("\\(","")
                .replaceAll("\\)","");
    }

    private void requestOpenID(String access_token){
        showProgressBar();

        RequestParams params = new RequestParams();
        params.put("access_token",access_token);

        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                if (TextUtils.isEmpty(response)){
                    getActivity().finish();
                    return;
                }
                Gson gson = new Gson();
                TencentToken token = gson.fromJson(parseCallback(response),TencentToken.class);
                if (token != null) {
                    if(token.isValid()){
                        // Reads back the token saved in onPageFinished, which must run first, and
                        // adds only the openid to it.
                        TencentToken currToken = TokenUtils.getToken(getActivity(), "tencent_token", TencentToken.class);
                        currToken.openid = token.openid;
                        TokenUtils.saveToken(getActivity(), "tencent_token", currToken);
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                }
                getActivity().finish();
            }

            @Override
            public void onFailure(Throwable throwable, String response) {
                // A network error ends the flow without setting a result code.
                getActivity().finish();
            }
        };
        NetWorkUtils.sendPostRequest(getActivity(),GRAPH_URL + "/oauth2.0/me", params, asyncHttpResponseHandler);
    }


    @Override
    protected String getLoadingUrl() {
        //发起获取 token 请求
        return String.format("%s?response_type=token&client_id=%s&redirect_uri=%s", GRAPH_URL + "/oauth2.0/authorize", "YOUR_TENCENT_APP_ID", "http://oauth.example/public/oauth_hub.html");
    }


    @Override
    protected void onPageFinished(WebView webView, String url) {
        Log.d("oAuth",url);
        if (url.startsWith("http://oauth.example/public/oauth_hub.html") && !taskLaunched){
            //第二步解析 token
            String uri = URLParser.getTencentParameter(url, "#");
            Gson gson = new Gson();
            TencentToken token = gson.fromJson(uri,TencentToken.class);
            if (token == null || !token.isValid()) {
                getActivity().finish();
            } else {
                TokenUtils.saveToken(getActivity(), "tencent_token", null);
                TokenUtils.saveToken(getActivity(), "tencent_token", token);
                requestOpenID(token.access_token);
                taskLaunched = true;
            }
        }
    }


}
