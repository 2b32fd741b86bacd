/*
 * Carries the two values of the lookup answer with no logic; success is a primitive, so it reads
 * false until set.
 */
package com.quateno.lubo.bean;

/**
 * Answer of the IP lookup: data holds the address when success is true.
 */
public class IPBean {
    private boolean success;
    private String data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
