package com.calrovio.http;

import com.google.gson.Gson;

import org.junit.Test;

import io.reactivex.Observable;

/**
 * HttpResultFunc as RxJava's map function over a Gson-parsed reply: status 0 hands on the data,
 * any other status ends the stream with ApiException.
 */
public class HttpResultFuncTest {
    @Test
    public void statusDecidesBetweenDataAndApiException() {
        Gson gson = new Gson();
        HttpResult<String> ok = gson.fromJson("{\"status\":0,\"data\":\"pic.png\"}", HttpResult.class);
        HttpResult<String> failed = gson.fromJson("{\"status\":3,\"data\":\"pic.png\"}", HttpResult.class);

        Observable.just(ok).map(new HttpResultFunc<String>()).test().assertResult("pic.png");
        Observable.just(failed).map(new HttpResultFunc<String>()).test().assertError(ApiException.class);
    }
}
