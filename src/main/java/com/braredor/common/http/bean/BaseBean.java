/*
 * A service reply: a status code and typed data; Cb_NetApi takes 200 as success.
 */
package com.braredor.common.http.bean;

public class BaseBean<T> {

    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
