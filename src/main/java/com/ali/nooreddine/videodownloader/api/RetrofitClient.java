/*
 * Each getClient call builds a new OkHttpClient and Retrofit for the given base URL, with Gson
 * turning JSON bodies into model objects. An interceptor checks connectivity through the context's
 * ConnectivityManager before every request.
 */
package com.ali.nooreddine.videodownloader.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of an API. A call made while the device has no network fails with
 * NoConnectivityException instead of reaching the server.
 */
public class RetrofitClient {

    public static Retrofit getClient(String baseUrl, Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    if (!isOnline(context)) {
                        throw new NoConnectivityException();
                    }
                    return chain.proceed(chain.request());
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline, so the request
        // is refused.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
