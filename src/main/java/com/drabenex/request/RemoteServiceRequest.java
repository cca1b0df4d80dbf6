/*
 * Base for Volley requests that act as their own success and error listeners. Subclasses build
 * mRequest and wrap each outcome in a RemoteServiceResult passed to sendResponse. setCallback must
 * run before a response arrives, since sendResponse calls mCallback directly. sendRequest queues
 * mRequest through NetworkManager with the application context.
 */
package com.drabenex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabenex.callback.RemoteServiceCallback;
import com.drabenex.callback.RemoteServiceCallbackHandler;
import com.drabenex.callback.RemoteServiceResult;

import org.json.JSONException;

/**
 * Classe responsável por lidar com objetos  (default)
 */
public class RemoteServiceRequest<J,K> implements RemoteServiceCallbackHandler<J>, Response.Listener<K>,Response.ErrorListener {
    Request<K> mRequest;
    Context context;
    RemoteServiceCallback mCallback;
    String responseHeaderDate;

    public RemoteServiceRequest(Context context){
        this.context = context;
    }

    public void setCallback(RemoteServiceCallback callback){
        this.mCallback = callback;
    }

    public String getResponseHeaderDate(){
        return responseHeaderDate;
    }

    public void setResponseHeaderDate(String responseHeaderDate){
         this.responseHeaderDate = responseHeaderDate;
    }

    @Override
    public void sendResponse(RemoteServiceResult<J> result) {
        // A result with no error counts as success and carries the stored header date along.
        if (result.error == null) {
            mCallback.onSuccess(result.success, responseHeaderDate);
        } else {
            mCallback.onError(result.error);
        }
    }

    @Override
    public void onResponse(K response) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    public String getErrorMessage(VolleyError error) {
        // JSON parsing failures give an empty message; other errors use Volley's localized
        // message, which may be null.
        return (error.getCause() instanceof JSONException) ? "" : error.getLocalizedMessage();
    }


    public void sendRequest(){
        NetworkManager.getInstance(context.getApplicationContext()).addToRequestQueue(mRequest);
    }

}
