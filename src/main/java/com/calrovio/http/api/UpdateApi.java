/*
 * Retrofit GET endpoints for channel updates, each addressed by a full @Url. updateTime and
 * downloadFileSync return Calls that can be executed synchronously; the rest return RxJava
 * Observables, with downloadFile streaming a raw body.
 */
package com.calrovio.http.api;

import io.reactivex.Observable;

import com.calrovio.http.bean.ShieldChannel;
import com.calrovio.http.bean.UpdateData;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * 频道更新时的Api
 */

public interface UpdateApi {

    @GET
    Call<ResponseBody> updateTime(@Url String url);

    @GET
    Observable<UpdateData> getUpdateInfo(@Url String url);

    @GET
    Observable<ShieldChannel> getShieldChannel(@Url String url);

    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

    @GET
    Call<ResponseBody> downloadFileSync(@Url String url);
}
