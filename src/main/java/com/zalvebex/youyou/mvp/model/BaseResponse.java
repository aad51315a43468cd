package com.zalvebex.youyou.mvp.model;

/**
 * Every answer of the backend: status (200 ok), a message to show, and the payload.
 */
public class BaseResponse<T> {

    private int status;
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
