/*
 * Retrofit interface fetching a PingbiBean config from a caller-supplied full URL as an
 * Observable.
 */
package com.calrovio.http.api;

import io.reactivex.Observable;

import com.calrovio.http.bean.PingbiBean;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface PingbiApi {
    @GET
    Observable<PingbiBean> getConfig(@Url String url);
}
