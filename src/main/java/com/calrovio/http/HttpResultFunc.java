/*
 * Unwraps an HttpResult in an RxJava map: any nonzero status becomes an ApiException, otherwise
 * data is returned.
 */
package com.calrovio.http;

import io.reactivex.functions.Function;

/**
 * API转换函数
 */
public class HttpResultFunc<T> implements Function<HttpResult<T>, T> {
    @Override
    public T apply(HttpResult<T> httpResult) throws Exception {
        if (httpResult.getStatus() != 0) {
            throw new ApiException(httpResult.getStatus());
        }
        return httpResult.getData();
    }
}
