/*
 * Carries a category's id and cover image with no logic; id is a primitive, so it is 0 when unset.
 */
package com.quateno.lubo.bean;

public class Category {
    private long id;
    private String cover;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
