package com.galmenix.android.sdk.base.net.open;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.config.HHConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the SDK server on Volley: the parameters go as a JSON body with the user's token in the header;
 * the server answers {"code":0,"msg":"","data":...}. Code 0 hands data, read as the config's type, to the
 * listener; any other code gives a VolleyError with the server's message. Both arrive on the main thread.
 */
public class HHNetFetch {
    private static RequestQueue sQueue;

    private static synchronized RequestQueue queue(Context context) {
        if (sQueue == null) {
            sQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            sQueue.start();
        }
        return sQueue;
    }

    public static <T> void request(Context context, HHRequestConfig<T> config,
                                   Response.Listener<T> listener, Response.ErrorListener errorListener) {
        String token = Caches.getUserToken(context);
        queue(context).add(new FetchRequest<>(config, token, listener, errorListener));
    }

    private static class FetchRequest<T> extends Request<T> {
        private final HHRequestConfig<T> mConfig;
        private final String mToken;
        private final Response.Listener<T> mListener;

        FetchRequest(HHRequestConfig<T> config, String token, Response.Listener<T> listener,
                     Response.ErrorListener errorListener) {
            super(Method.POST, HHConfig.getServerUrl() + config.getPath(), errorListener);
            mConfig = config;
            mToken = token;
            mListener = listener;
            setShouldCache(false);
            // A submit is not repeated on a slow answer.
            setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1));
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", mToken == null ? "" : mToken);
            return headers;
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            return new Gson().toJson(mConfig.getParams() == null ? new HashMap<>() : mConfig.getParams())
                    .getBytes(StandardCharsets.UTF_8);
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                Gson gson = new Gson();
                JsonObject json = gson.fromJson(new String(response.data, StandardCharsets.UTF_8), JsonObject.class);
                if (json.get("code").getAsInt() != 0) {
                    return Response.error(new VolleyError(json.get("msg").getAsString()));
                }
                T data = gson.fromJson(json.get("data"), mConfig.getResultType());
                return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new VolleyError("数据解析错误", e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            mListener.onResponse(response);
        }
    }
}
