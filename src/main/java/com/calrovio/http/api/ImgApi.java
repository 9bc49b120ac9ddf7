/*
 * Retrofit interface whose methods each take a full request URL through @Url; two return RxJava
 * Observables, and downloadBottomPicConfig returns a Call for raw body access.
 */
package com.calrovio.http.api;

import io.reactivex.Observable;

import com.calrovio.http.HttpResult;
import com.calrovio.http.bean.BottomPic;
import com.calrovio.http.bean.DibarPic;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ImgApi {
    @GET
    Observable<HttpResult<List<DibarPic>>> getPhotosByChannel(@Url String url);

    @GET
    Observable<BottomPic> getBottomPic(@Url String url);

    @GET
    Call<ResponseBody> downloadBottomPicConfig(@Url String url);
}
