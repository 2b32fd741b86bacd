/*
 * Holds one banner slide as read from the API. The class only carries the three values and leaves
 * the meaning of each type value to the code that handles a click.
 */
package com.quateno.lubo.bean;

/**
 * One banner slide: src is the image, type says what a click opens and banner_url is its target.
 */
public class BannerBean {
    private String src;
    /**
     * Primitive int, so it is 0 until set; no range is checked here.
     */
    private int type;
    private String banner_url;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }
}
