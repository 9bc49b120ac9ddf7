/*
 * Unchecked exception for crypt failures, so callers need not declare it; each of its four
 * constructors only forwards its arguments to the matching RuntimeException constructor.
 */
package com.calrovio.live_play.function;

/**
 * @Title CryptException
 */

public class CryptException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CryptException() {
    }

    public CryptException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CryptException(String detailMessage) {
        super(detailMessage);
    }

    public CryptException(Throwable throwable) {
        super(throwable);
    }
}
