/*
 * A greenDAO entity storing, for a user and a section, the playback position in seek. With
 * autoincrement, a row inserted with a null id gets the next row id from SQLite. seek is an int,
 * so it holds positions up to Integer.MAX_VALUE, about 24 days in milliseconds.
 */
package com.quateno.lubo.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Where a user stopped watching a section, in milliseconds.
 */
@Entity
public class RecordPlayTime {
    @Id(autoincrement = true)
    private Long id;
    private Long sectionId;
    private String userId;
    private int seek;

    public RecordPlayTime(Long id, Long sectionId, String userId, int seek) {
        this.id = id;
        this.sectionId = sectionId;
        this.userId = userId;
        this.seek = seek;
    }

    public RecordPlayTime() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSectionId() {
        return this.sectionId;
    }

    public void setSectionId(Long sectionId) {
        this.sectionId = sectionId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getSeek() {
        return this.seek;
    }

    public void setSeek(int seek) {
        this.seek = seek;
    }
}
