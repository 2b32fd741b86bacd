/*
 * Stores one message to the user through greenDAO, keeping only its id, title and HTML content.
 */
package com.quateno.lubo.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A message to the user; content is HTML.
 */
@Entity
public class News {
    /**
     * Nullable Long primary key; an unsaved message may have it null.
     */
    @Id
    private Long id;
    private String title;
    /**
     * Held as raw HTML; rendering is left to the screen that shows it.
     */
    private String content;

    public News(Long id, String title, String content) {
        this.id = id;
        this.title = title;
        this.content = content;
    }

    public News() {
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
}
