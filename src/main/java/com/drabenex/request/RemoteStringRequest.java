/*
 * Sends a form-encoded POST through Volley and reports the body or a failure message to the
 * callback as a RemoteServiceResult<String>. The constructor builds an anonymous StringRequest
 * with this object as both listeners, disables caching and sets the retry policy; the inherited
 * sendRequest then queues it.
 */
package com.drabenex.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drabenex.Constants;
import com.drabenex.callback.RemoteServiceResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RemoteStringRequest extends RemoteServiceRequest<String,String> {
    String mUrl;

    /**
     * params must be a Map<String,String>; it is cast on each getParams call, so another type
     * fails with ClassCastException when the request is sent, not here.
     */
    public RemoteStringRequest(Context context, String url, final Object params) {
        super(context);
        mRequest = new StringRequest(Request.Method.POST, url,this,this) {
            @Override
            public Map<String,String> getParams() throws AuthFailureError{
                Map<String,String> postParams = new HashMap<String,String>();
                Iterator<Map.Entry<String, String>> iterator = ((Map<String, String>) params).entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> pair = iterator.next();
                    postParams.put(pair.getKey(), pair.getValue());
                }
                return postParams;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded;charset=UTF-8";
            }
        };
        mRequest.setShouldCache(false);

        // Allows one retry, with timeout and backoff multiplier taken from Constants.
        mRequest.setRetryPolicy(new DefaultRetryPolicy( Constants.DEFAULT_TIMEOUT_MS,1,Constants.DEFAULT_BACKOFF_MULT ));
    }

    @Override
    public void onResponse(String response) {
        sendResponse(new RemoteServiceResult<String>(response));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A timeout with no network response gets an empty message; every other error goes through
        // getErrorMessage, and the result always holds a Throwable even when its message is empty
        // or null.
        String errorMessage ="";
        if(error.networkResponse == null) {
            if (error.getClass().equals(TimeoutError.class)) {
                errorMessage = "";  //TimeOut Error
            } else {
                errorMessage = getErrorMessage(error);
            }

        }else{
            errorMessage = getErrorMessage(error);
        }
        sendResponse(new RemoteServiceResult<String>(new Throwable(errorMessage)));
    }
}
