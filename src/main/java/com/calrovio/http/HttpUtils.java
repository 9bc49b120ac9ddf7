/*
 * Lazily builds one shared Retrofit instance with Constants.URL_HOST as its base URL, RxJava 2
 * call adapters and Gson body conversion, then hands it out through getRetrofit4NoFilter.
 * getInstance is synchronized, so callers racing on first use still get the same object and the
 * builder runs once.
 */
package com.calrovio.http;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 实例：接口返回 Observable，Gson 解析，地址全部由 @Url 给出
 */
public class HttpUtils {
    private static HttpUtils instance;
    private Retrofit retrofit;

    private HttpUtils() {
        retrofit = new Retrofit.Builder()
                .baseUrl(Constants.URL_HOST)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    public Retrofit getRetrofit4NoFilter() {
        return retrofit;
    }
}
