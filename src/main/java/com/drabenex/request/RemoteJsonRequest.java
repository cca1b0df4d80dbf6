/*
 * Fetches a JSON array with a GET, turns it into a list of the given model class and passes the
 * outcome to the base class's sendResponse as a success or an error result. This instance is the
 * request's listener for both outcomes. The response's Date header is captured while Volley parses
 * the raw response, before onResponse runs.
 */
package com.drabenex.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.drabenex.Constants;
import com.drabenex.callback.RemoteServiceResult;
import com.drabenex.utils.JsonUtil;

import org.json.JSONArray;

import java.util.List;

/**
 * GET de uma lista Json convertida nos modelos; a data do cabecalho HTTP "Date" segue como tag do sucesso.
 */
public class RemoteJsonRequest<T> extends RemoteServiceRequest<List<T>, JSONArray> {
    Class<T> clazz;

    public RemoteJsonRequest(Context context, Class<T> clazz, Parameters parameters) {
        super(context);
        this.clazz = clazz;
        mRequest = new JsonArrayRequest(Request.Method.GET, parameters.getUrl(), null, this, this) {
            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                // The header is captured here because onResponse receives only the parsed array,
                // not the headers; a missing header map gives null.
                setResponseHeaderDate(response.headers == null ? null : response.headers.get("Date"));
                return super.parseNetworkResponse(response);
            }
        };
        // Responses are not kept in Volley's cache, so every call goes to the server.
        mRequest.setShouldCache(false);
        mRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.DEFAULT_TIMEOUT_MS, Constants.DEFAULT_MAX_RETRIES, Constants.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public void onResponse(JSONArray response) {
        List<T> list;
        try {
            list = new JsonUtil().parseJson(response, clazz);
        } catch (RuntimeException e) {
            sendResponse(new RemoteServiceResult<List<T>>(new Throwable(e.toString())));
            return;
        }
        sendResponse(new RemoteServiceResult<List<T>>(list));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        sendResponse(new RemoteServiceResult<List<T>>(new Throwable(getErrorMessage(error))));
    }
}
