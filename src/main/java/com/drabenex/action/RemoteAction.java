/*
 * Sends an action to the service URL fixed at construction, in one of two ways. With a callback,
 * execute hands the parameters to a RemoteStringRequest, which reports to that callback. Without
 * one, it makes a blocking HTTP POST through sendMessage, drops the response text and prints any
 * failure. setTimeout separately sets a given client's connect and read timeouts.
 */
package com.drabenex.action;

import android.content.Context;
import android.util.Log;

import com.drabenex.callback.RemoteServiceCallback;
import com.drabenex.request.RemoteStringRequest;
import com.drabenex.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * @description implements remote action
 */
public class RemoteAction implements IAction {

	private String name;
	private String serviceUrl;

	private Context mContext;

	public RemoteAction(Context context, String name, String serviceUrl, boolean enableLog) {
		if (enableLog)
			Log.i("Parameters URL", "RemoteAction url:: " + serviceUrl);
		this.name = name;
		this.serviceUrl = serviceUrl;
		this.mContext = context;
	}

	@SuppressWarnings("unused")
	@Override
	public void execute(Object parameters, RemoteServiceCallback callback) {

		// A null callback selects the blocking path; catching Throwable also stops the Error that
		// sendMessage wraps around IO failures from reaching the caller.
		if (callback == null) {

			try {
				this.sendMessage(parameters);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return;
		}
		// The callback must be set before sendRequest, since the request delivers its outcome only
		// through it.
		RemoteStringRequest req = new RemoteStringRequest(mContext, serviceUrl, parameters);
		req.setCallback(callback);
		req.sendRequest();

	}

	public String getName() {
		return name;
	}

	public void setTimeout(DefaultHttpClient defaultHttpClient) {
		final HttpParams params = defaultHttpClient.getParams();
		// 3000 ms to open the connection and 5000 ms to wait on a socket read; the params are
		// changed in place, then written back to the client.
		HttpConnectionParams.setConnectionTimeout(params, 3000); // Timeout
																	// Limit
		HttpConnectionParams.setSoTimeout(params, 5000);
		defaultHttpClient.setParams(params);
	}

	public String sendMessage(Object message) {
		try {

			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(serviceUrl);

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);

			InputStream instream = response.getEntity().getContent();
			// A null content stream is replaced by an empty one, so StringUtils.toString always
			// gets a stream to read.
			if (instream == null) {
				instream = new ByteArrayInputStream("".getBytes());
			}
			return StringUtils.toString(instream);
		} catch (ClientProtocolException e) {
			// Checked failures are rethrown as an unchecked Error, so callers need no throws
			// clause.
			throw new Error(e);
		} catch (IOException e) {
			throw new Error(e);
		}

	}
}
