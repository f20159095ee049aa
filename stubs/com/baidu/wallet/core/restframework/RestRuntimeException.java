package com.baidu.wallet.core.restframework;

/**
 * Stand-in for the Baidu wallet SDK's unchecked REST failure.
 */
public class RestRuntimeException extends RuntimeException {

    public RestRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
