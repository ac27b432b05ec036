package com.jalsara.health.base;

/**
 * The app server's answer: {code, msg, data}; code 0 is success.
 */
public class BaseHttpResult<T> {

    /**
     * Any other code is a failure; msg then holds the text the screens toast.
     */
    private int code;
    public String msg;
    public T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
