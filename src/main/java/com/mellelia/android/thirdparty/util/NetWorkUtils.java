/*
 * Sends a form POST through a new NTHttpClient built on the given context, passing the loopj
 * response handler straight through.
 */
package com.mellelia.android.thirdparty.util;

import android.content.Context;

import com.mellelia.android.api.network.NTHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class NetWorkUtils {

    /**
     * Posts params as a form; the reply goes to handler on the main thread.
     */
    public static void sendPostRequest(Context context, String url, RequestParams params,
                                       AsyncHttpResponseHandler handler) {
        new NTHttpClient(context).sendPostRequest(url, params, handler);
    }
}
