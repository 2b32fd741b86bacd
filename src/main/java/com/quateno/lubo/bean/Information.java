/*
 * Stores a news article through greenDAO with its title, HTML content and creation time, with no
 * relations or logic.
 */
package com.quateno.lubo.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A news article (资讯); content is HTML.
 */
@Entity
public class Information {
    /**
     * Nullable Long primary key.
     */
    @Id
    private Long id;
    private String title;
    private String content;
    /**
     * Primitive long, so it is 0 when unset; nothing in this class fixes its unit.
     */
    private long create_time;

    public Information(Long id, String title, String content, long create_time) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.create_time = create_time;
    }

    public Information() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreate_time() {
        return this.create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
