package cn.com.ixdato.travel;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * loopj 1.4.4 runs all requests of a client in the client's one HttpContext, where HttpClient keeps each
 * request's connection and route while it runs (the client is not thread-safe): two
 * requests at once, as the screens send them, now and then read each other's, and one fails with
 * "Connection has been shut down" once the other's connection is released. This shadow gives each request a
 * context of its own over the client's, which keeps the client's cookie store.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpClient", isInAndroidSdk = false)
public class ShadowAsyncHttpClient {

	@RealObject
	private AsyncHttpClient real;

	@Implementation
	protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, ResponseHandlerInterface responseHandler, Context context) {
		return reflector(Sender.class, real).sendRequest(client, new BasicHttpContext(httpContext), uriRequest,
				contentType, responseHandler, context);
	}

	@ForType(AsyncHttpClient.class)
	interface Sender {

		@Direct
		RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context);
	}
}
