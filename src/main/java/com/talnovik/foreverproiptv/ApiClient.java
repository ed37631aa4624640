/*
 * A single Volley queue, with no cache and its own HurlStack network, POSTs a JSON body to a
 * server address that is read from preferences on every call. The two public request overloads
 * differ only in the top-level JSON type they expect back: JSONArray or JSONObject. Both pass
 * their callback's two methods to send. send builds one JsonRequest whose response parser casts
 * the parsed value to that type. Its error parser swaps in the server's body text where a response
 * exists.
 */
package com.talnovik.foreverproiptv;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.NoCache;
import com.supermedia.foreverproiptvpro.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * POSTs a request object ("mode", and "for" where a list is chosen) to the IPTV server and hands the
 * answer or the error to the callback on the main thread. The server address is the SP_SERVER_URL
 * preference, by default the server_url string.
 */
public class ApiClient {
    private static ApiClient instance;
    private final RequestQueue queue;

    private ApiClient() {
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        // start launches the dispatcher threads; requests added to a queue that was never started
        // would wait forever.
        queue.start();
    }

    /**
     * synchronized, so two threads asking at once still share one queue.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void request(JSONObject params, final JsonCallback callback) {
        send(params, JSONArray.class, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                callback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    public void request(JSONObject params, final ResponseCallback callback) {
        send(params, JSONObject.class, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    private <T> void send(JSONObject params, final Class<T> type, Response.Listener<T> listener,
                          Response.ErrorListener errorListener) {
        Context context = Application.getContext();
        // The URL is read again for each request, so a changed SP_SERVER_URL applies to the next
        // call without restarting.
        String url = AppSettings.getPreferences(context).getString("SP_SERVER_URL", context.getString(R.string.server_url));

        Request<T> request = new JsonRequest<T>(Request.Method.POST, url, params.toString(), listener, errorListener) {
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The charset comes from the Content-Type header, and utf-8 is used when the
                    // header names none.
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    // type.cast throws when the top-level value is of the other kind, for example
                    // an object where a list call expects an array. The catch turns that into a
                    // ParseError for the error listener. The null entry means nothing is cached.
                    return Response.success(type.cast(new JSONTokener(json).nextValue()), null);
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError error) {
                // The server's own message, such as an unknown id, becomes the error's message.
                if (error.networkResponse == null) {
                    // With no response at all, such as a timeout or no connection, Volley's own
                    // error passes through unchanged.
                    return error;
                }
                // The body is decoded with the platform default charset, and the original error is
                // kept as the cause.
                return new VolleyError(new String(error.networkResponse.data), error);
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * For answers whose top level is an array; ChannelRepository uses it for every list.
     */
    public interface JsonCallback {
        void onResponse(JSONArray response);

        void onError(VolleyError error);
    }

    /**
     * For answers whose top level is an object, such as a single series.
     */
    public interface ResponseCallback {
        void onResponse(JSONObject response);

        void onError(VolleyError error);
    }
}
