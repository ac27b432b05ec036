/*
 * Lazily builds a Retrofit HttpService with Gson conversion and RxJava call adapters and caches it
 * in static fields. It builds a new service whenever the URL read from the system property differs
 * from the one the cached service was built with. The method is synchronized, so concurrent
 * callers never build two services at once.
 */
package com.jalsara.health.network;

import com.jalsara.health.helper.UserHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app server's client. The system property {@value #URL_PROPERTY} points it at another server
 * than {@link HttpService#PROJECT_URL}; the token saved by UserHelper goes with each request.
 */
public class Http {

    public static final String URL_PROPERTY = "health.server.url";

    private static HttpService httpService;
    /**
     * The URL that the cached httpService was built with, compared on each call.
     */
    private static String baseUrl;

    public static synchronized HttpService getHttpService() {
        // Falls back to PROJECT_URL when the property is not set. Retrofit rejects a base URL
        // whose path does not end in "/".
        String url = System.getProperty(URL_PROPERTY, HttpService.PROJECT_URL);
        if (httpService == null || !url.equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                // The token is read on every request, so a login that happens after the client was
                // built is picked up without rebuilding. header() replaces any token header
                // already on the request.
                Request request = chain.request().newBuilder().header("token", UserHelper.getToken()).build();
                return chain.proceed(request);
            }).build();
            httpService = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(HttpService.class);
            baseUrl = url;
        }
        return httpService;
    }
}
