package com.calrovio.http.api;

import a.a.l;

import com.calrovio.http.bean.PingbiBean;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface PingbiApi {
    @GET
    l<PingbiBean> getConfig(@Url String url);
}
