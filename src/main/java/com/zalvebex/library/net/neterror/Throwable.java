package com.zalvebex.library.net.neterror;

/**
 * A failed request as the callbacks see it: the cause's message, or a plain text when it has
 * none, with the cause kept.
 */
public class Throwable extends Exception {

    public Throwable(java.lang.Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : "网络请求失败", cause);
    }
}
