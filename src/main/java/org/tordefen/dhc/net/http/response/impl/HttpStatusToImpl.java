/*
 * Serializable bean for a response status.
 */
package org.tordefen.dhc.net.http.response.impl;

import java.io.Serializable;

import org.tordefen.dhc.net.http.response.HttpStatusTo;

/**
 * Holds a status code and its message as set.
 */
public class HttpStatusToImpl implements HttpStatusTo, Serializable {
    private static final long serialVersionUID = -533446135244924212L;

    /**
     * Boxed, so it is null until set; unboxing a null code throws NullPointerException.
     */
    Integer code;
    String message;

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public void setCode(Integer code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }
}
