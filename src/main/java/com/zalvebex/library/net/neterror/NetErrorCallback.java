package com.zalvebex.library.net.neterror;

/**
 * Result of one request, delivered on the main thread: onSuccess with the parsed body, then
 * onFinish; or onError alone.
 */
public abstract class NetErrorCallback<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(Throwable e);

    public void onFinish() {
    }
}
