/*
 * Generic envelope whose type parameter T fixes the payload type per call, so one class serves
 * every endpoint.
 */
package com.quateno.lubo.bean;

/**
 * Envelope of every API answer: status tells success, errorCode and info describe a failure, result
 * holds the payload.
 */
public class HttpResult<T> {
    /**
     * Primitive boolean, so an envelope whose status was never set reads as false.
     */
    private boolean status;
    private int errorCode;
    private String info;
    /**
     * Nothing in this class ties result to status; a caller has to check status before trusting
     * result.
     */
    private T result;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
