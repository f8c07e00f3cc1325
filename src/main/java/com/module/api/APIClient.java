package com.module.api;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instance for the hotel backend, one per base URL.
 */
public class APIClient {

    private static final Map<String, Retrofit> sRetrofits = new HashMap<>();

    /**
     * The backend address, read from the system property "handigo.api.url" on every call.
     */
    public static String getBaseUrl() {
        String url = System.getProperty("handigo.api.url", "http://127.0.0.1:8080/");
        return url.endsWith("/") ? url : url + "/";
    }

    public static synchronized Retrofit getClient() {
        String baseUrl = getBaseUrl();
        Retrofit retrofit = sRetrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            sRetrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
