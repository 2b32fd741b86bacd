/*
 * Persists a chapter through greenDAO and loads its sections on demand. getSections needs the
 * DaoSession that __setDaoSession attaches; a chapter built with new has none, and calling
 * getSections on it throws. The sections are fetched once and then kept in the field for the life
 * of the object.
 */
package com.quateno.lubo.bean;

import com.quateno.dao.DaoSession;
import com.quateno.dao.SectionDao;
import java.util.List;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToMany;

/**
 * A chapter of recorded courses. pid lists the ids of the courses that contain it, comma separated.
 */
@Entity
public class Chapter {
    @Id
    private Long id;
    private String pid;
    private String title;
    private int sort;
    /**
     * Sections are joined on their own pid column against this chapter's id.
     */
    @ToMany(referencedJoinProperty = "pid")
    private List<Section> sections;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * All-columns constructor; sections and daoSession are left null, so the first getSections
     * call queries.
     */
    public Chapter(Long id, String pid, String title, int sort) {
        this.id = id;
        this.pid = pid;
        this.title = title;
        this.sort = sort;
    }

    public Chapter() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPid() {
        return this.pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSort() {
        return this.sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * To-many relationship, resolved on first access.
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Section> getSections() {
        // Only the first call queries; later calls return the cached list even if the sections in
        // the database have changed since.
        if (sections == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SectionDao targetDao = daoSession.getSectionDao();
            List<Section> sectionsNew = targetDao._queryChapter_Sections(id);
            // The query runs outside the lock. The second null check keeps the list stored first
            // when two threads race, so both callers get the same list.
            synchronized (this) {
                if (sections == null) {
                    sections = sectionsNew;
                }
            }
        }
        return sections;
    }
    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
