package com.mellelia.android.api.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Sends the app's requests through one AsyncHttpClient. Requests are tied to the Context so they
 * can be cancelled together.
 */
public class NTHttpClient {

	private Context context;
	private AsyncHttpClient client = new AsyncHttpClient();

	public NTHttpClient(Context context) {
		this.context = context;
	}

	public void setUserAgent(String userAgent) {
		client.setUserAgent(userAgent);
	}

	public void addHeader(String header, String value) {
		client.addHeader(header, value);
	}

	public void sendGetRequest(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(context, url, params, handler);
	}

	public void sendGetRequest(String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(context, url, headers, params, handler);
	}

	public void sendPostRequest(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(context, url, params, handler);
	}

	public void sendPostRequest(String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler handler) {
		client.post(context, url, entity, contentType, handler);
	}

	public void sendPostRequest(String url, Header[] headers, HttpEntity entity, String contentType, AsyncHttpResponseHandler handler) {
		client.post(context, url, headers, entity, contentType, handler);
	}

	public void cancelRequests(boolean mayInterruptIfRunning) throws NoContextDefineException {
		if (context == null) {
			throw new NoContextDefineException();
		}
		client.cancelRequests(context, mayInterruptIfRunning);
	}
}
