/*
 * Wraps one AsyncHttpClient per instance. The setters change the headers and user agent for every
 * later request this instance sends. Each send method passes the instance's Context and routes the
 * response handler through keep before handing it to loopj. keep registers the handler in the
 * static PENDING set and returns a forwarding ResponseHandlerInterface, which removes it again
 * once the finish message has passed. cancelRequests needs the Context because loopj cancels
 * requests by the Context they were started with.
 */
package com.mellelia.android.api.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends the app's requests through one AsyncHttpClient. Requests are tied to the Context so they
 * can be cancelled together.
 */
public class NTHttpClient {

	private Context context;
	/**
	 * Each NTHttpClient has its own client, so headers added here apply only to requests from this
	 * instance.
	 */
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
		// Every overload goes through keep, so each handler stays in PENDING until its finish
		// message has gone out.
		client.get(context, url, params, keep(handler));
	}

	public void sendGetRequest(String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(context, url, headers, params, keep(handler));
	}

	public void sendPostRequest(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(context, url, params, keep(handler));
	}

	public void sendPostRequest(String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler handler) {
		client.post(context, url, entity, contentType, keep(handler));
	}

	public void sendPostRequest(String url, Header[] headers, HttpEntity entity, String contentType, AsyncHttpResponseHandler handler) {
		client.post(context, url, headers, entity, contentType, keep(handler));
	}

	public void cancelRequests(boolean mayInterruptIfRunning) throws NoContextDefineException {
		// context is set only by the constructor, so this throws exactly when the client was built
		// with null.
		if (context == null) {
			throw new NoContextDefineException();
		}
		client.cancelRequests(context, mayInterruptIfRunning);
	}

	/**
	 * loopj passes a response handler's messages to the main thread through a Handler that holds
	 * it only weakly, so a handler that nothing else holds (a processor kept in a local variable)
	 * can be collected before its answer is delivered, and the answer is lost. Each handler is
	 * therefore held here from sending until the main thread has passed its last message.
	 */
	private static final Set<AsyncHttpResponseHandler> PENDING = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	private static ResponseHandlerInterface keep(final AsyncHttpResponseHandler handler) {
		// A handler passed to two requests at once is held only once, so the first finish removes
		// it while the second request may still be running.
		PENDING.add(handler);
		return new ResponseHandlerInterface() {
			@Override
			public void sendFinishMessage() {
				handler.sendFinishMessage();
				// Queued behind the handler's own messages, so it runs after them.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						PENDING.remove(handler);
					}
				});
			}

			@Override
			public void sendResponseMessage(HttpResponse response) throws IOException {
				// Every method except sendFinishMessage forwards unchanged, so the handler parses
				// and reports the response just as if loopj called it directly.
				handler.sendResponseMessage(response);
			}

			@Override
			public void sendStartMessage() {
				handler.sendStartMessage();
			}

			@Override
			public void sendProgressMessage(int bytesWritten, int bytesTotal) {
				handler.sendProgressMessage(bytesWritten, bytesTotal);
			}

			@Override
			public void sendSuccessMessage(int statusCode, Header[] headers, byte[] body) {
				handler.sendSuccessMessage(statusCode, headers, body);
			}

			@Override
			public void sendFailureMessage(int statusCode, Header[] headers, byte[] body, Throwable error) {
				handler.sendFailureMessage(statusCode, headers, body, error);
			}

			@Override
			public void sendRetryMessage() {
				handler.sendRetryMessage();
			}

			@Override
			public URI getRequestURI() {
				// The request URI and headers are stored in the wrapped handler, so reading them
				// through either object gives the same values.
				return handler.getRequestURI();
			}

			@Override
			public Header[] getRequestHeaders() {
				return handler.getRequestHeaders();
			}

			@Override
			public void setRequestURI(URI requestURI) {
				handler.setRequestURI(requestURI);
			}

			@Override
			public void setRequestHeaders(Header[] requestHeaders) {
				handler.setRequestHeaders(requestHeaders);
			}

			@Override
			public void setUseSynchronousMode(boolean useSynchronousMode) {
				// Forwarded so the mode is set on the handler that sends the messages; the wrapper
				// keeps no state of its own.
				handler.setUseSynchronousMode(useSynchronousMode);
			}
		};
	}
}
