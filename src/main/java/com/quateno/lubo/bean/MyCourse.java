/*
 * Persists a joined course through greenDAO and resolves its Course by courseId. getCourse loads
 * the course through CourseDao and records the key it loaded in course__resolvedKey, so the next
 * call after courseId changes loads again. It needs the DaoSession set by __setDaoSession and
 * throws DaoException without it.
 */
package com.quateno.lubo.bean;

import com.quateno.dao.CourseDao;
import com.quateno.dao.DaoSession;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * A course the user has joined, in one of its classes; isLive is "1" while one of its sections is live.
 */
@Entity
public class MyCourse {
    /**
     * With autoincrement, the database assigns the id when the row is inserted with id null.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * Primitive long, so it is never null; it is 0 when unset, and getCourse still looks that key
     * up.
     */
    private long courseId;
    private long classId;
    private String isLive;
    /**
     * The to-one relation is joined on courseId against Course's primary key.
     */
    @ToOne(joinProperty = "courseId")
    private Course course;
    /** Used to resolve relations */
    private transient DaoSession daoSession;
    /**
     * Holds the courseId last used to load course; null means nothing has been loaded yet.
     */
    private transient Long course__resolvedKey;

    public MyCourse(Long id, long courseId, long classId, String isLive) {
        this.id = id;
        this.courseId = courseId;
        this.classId = classId;
        this.isLive = isLive;
    }

    public MyCourse() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCourseId() {
        return this.courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public long getClassId() {
        return this.classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public String getIsLive() {
        return this.isLive;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }

    /** To-one relationship, resolved on first access. */
    public Course getCourse() {
        long __key = this.courseId;
        // For example, after a load with courseId 5, calling setCourseId(8) leaves resolvedKey 5,
        // which differs from 8, so the next call reloads.
        if (course__resolvedKey == null || !course__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CourseDao targetDao = daoSession.getCourseDao();
            // load returns null when no course has this id. That null is cached under the key and
            // not retried until courseId changes.
            Course courseNew = targetDao.load(__key);
            // The course and its key are set together under the lock.
            synchronized (this) {
                course = courseNew;
                course__resolvedKey = __key;
            }
        }
        return course;
    }
    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
