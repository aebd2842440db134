/*
 * Downloads a page body as a string through Apache HttpClient and builds image-proxy addresses
 * that request a resized copy.
 */
package it.onit.app.common.util;

import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.util.EntityUtils;

public class HttpUtils {



	/**
	 * Each call makes its own client with a retry handler allowing five attempts even after the
	 * request was sent, runs one GET, reads the entire body into a string, then shuts the client's
	 * connection manager down.
	 */
	public static String Get(String urlString) throws IOException {

		HttpResponse response;

		HttpGet httpRequest = new HttpGet(urlString);

		DefaultHttpClient httpClient = new DefaultHttpClient();

		int maxRetry = 5;
		DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
				maxRetry, true);
		httpClient.setHttpRequestRetryHandler(retryHandler);

		response = httpClient.execute(httpRequest);

		HttpEntity entity = response.getEntity();

		String result = EntityUtils.toString(entity);
		// Shutting down after reading matters: the body stream belongs to the manager's
		// connection.
		httpClient.getConnectionManager().shutdown();

		return result;
	}


	/**
	 * Same steps as the String overload, using the Uri's string form.
	 */
	public static String Get(Uri uri) throws IOException,IllegalStateException {

		HttpResponse response;


		HttpGet httpRequest = new HttpGet(uri.toString());

		DefaultHttpClient httpClient = new DefaultHttpClient();


		int maxRetry = 5;
		DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
				maxRetry, true);
		httpClient.setHttpRequestRetryHandler(retryHandler);

		response = httpClient.execute(httpRequest);

		HttpEntity entity = response.getEntity();

		String result = EntityUtils.toString(entity);
		httpClient.getConnectionManager().shutdown();

		return result;
	}



	public static String getResizedImageUrl(String url, int w, int h) throws UnsupportedEncodingException{


		// Encoding keeps characters such as & and ? in the image address from splitting the proxy
		// query; for w=200, h=100 the query gains resize_w=200&resize_h=100.
		String encodedUri = URLEncoder.encode(url,"UTF-8");
		StringBuilder resizedUri = new StringBuilder();
		resizedUri.append("https://images1-focus-opensocial.googleusercontent.com/gadgets/proxy");
		resizedUri.append("?container=focus");
		resizedUri.append("&resize_w="+w);
		resizedUri.append("&resize_h="+h);
		resizedUri.append("&refresh=2592000"); // 1 mese di cache
		resizedUri.append("&url="+encodedUri);

		return resizedUri.toString();
	}

}
