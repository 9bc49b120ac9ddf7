// Stand-in for the Dalsaria ad SDK (not served by a registry): the error of a failed view binding.
package com.dalsaria.euthenia.core.display.exception;

public class BindException extends Exception {
    public BindException(String message) {
        super(message);
    }
}
