/*
 * Persists a recorded course through greenDAO and exposes its chapters. The chapters and
 * daoSession fields are both @Transient, so neither is stored. getChapters fills chapters lazily
 * through ChapterDao on its first call and then keeps that list. It needs the DaoSession set by
 * __setDaoSession and throws DaoException without it.
 */
package com.quateno.lubo.bean;

import com.quateno.dao.ChapterDao;
import com.quateno.dao.DaoSession;
import java.util.List;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * A recorded course of a category (cateId); only status 0 is listed.
 */
@Entity
public class Course {
    @Id
    private Long id;
    private Long cateId;
    /**
     * Primitive int, so a course whose status was never set reads 0.
     */
    private int status;
    private String name;
    private String cover;
    private String profile;
    private String description;
    /** The chapters whose pid lists this course; greenDAO has no relation for that, so it is kept here. */
    @Transient
    private List<Chapter> chapters;
    /** Used to resolve relations */
    @Transient
    private transient DaoSession daoSession;

    /**
     * Constructor over the stored columns only; chapters and daoSession are left null.
     */
    public Course(Long id, Long cateId, int status, String name, String cover, String profile, String description) {
        this.id = id;
        this.cateId = cateId;
        this.status = status;
        this.name = name;
        this.cover = cover;
        this.profile = profile;
        this.description = description;
    }

    public Course() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCateId() {
        return this.cateId;
    }

    public void setCateId(Long cateId) {
        this.cateId = cateId;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return this.cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getProfile() {
        return this.profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * To-many relationship, resolved on first access.
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Chapter> getChapters() {
        // Once chapters is non-null it is returned without another query, so later database
        // changes are not seen by this object.
        if (chapters == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ChapterDao targetDao = daoSession.getChapterDao();
            // The list is whatever ChapterDao returns for this course's id; which chapters qualify
            // is decided there.
            List<Chapter> chaptersNew = targetDao._queryCourse_Chapters(id);
            // Double-checked under the lock, so when two threads query at once the list stored
            // first wins and the other is dropped.
            synchronized (this) {
                if (chapters == null) {
                    chapters = chaptersNew;
                }
            }
        }
        // Every caller gets the same List object, so changing it changes what later callers of
        // getChapters see.
        return chapters;
    }
    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Leaving this null makes getChapters throw on its first call.
        this.daoSession = daoSession;
    }
}
