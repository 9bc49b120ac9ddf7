package com.calrovio.http;

import a.a.d.g;

/**
 * API转换函数
 */
public class HttpResultFunc<T> implements g<HttpResult<T>, T> {
    @Override
    public T apply(HttpResult<T> httpResult) throws Exception {
        if (httpResult.getStatus() != 0) {
            throw new ApiException(httpResult.getStatus());
        }
        return httpResult.getData();
    }
}
