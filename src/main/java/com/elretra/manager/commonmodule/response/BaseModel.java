/*
 * Wraps a response: a status code, a message and a payload of type T. There is no constructor or
 * setter, so the fields can only be set by reflection.
 */
package com.elretra.manager.commonmodule.response;

import java.io.Serializable;

public class BaseModel<T> implements Serializable {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
