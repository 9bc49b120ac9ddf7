/*
 * Checked exception whose message is the given status code, e.g. status 3 gives "status 3".
 */
package com.calrovio.http;

/**
 * 接口返回的 status 不为 0
 */
public class ApiException extends Exception {
    public ApiException(int status) {
        super("status " + status);
    }
}
