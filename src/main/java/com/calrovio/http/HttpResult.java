package com.calrovio.http;

/**
 * 接口的统一返回：status 为 0 时 data 有效
 */
public class HttpResult<T> {
    private int status;
    private T data;

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
