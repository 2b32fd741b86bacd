/*
 * A greenDAO entity for a lesson, holding its video id, start time, live and download status, and
 * a to-one link to the Chapter whose id equals pid. getChapter loads that chapter through the
 * session attached by __setDaoSession and remembers which pid it was loaded for. Calling it on a
 * detached instance throws DaoException.
 */
package com.quateno.lubo.bean;

import com.quateno.dao.ChapterDao;
import com.quateno.dao.DaoSession;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * A lesson of a chapter: pid is the chapter, videoPath the video id, liveStatus "1" while it is live.
 */
@Entity
public class Section {
    @Id
    private Long id;
    private Long pid;
    private int course_id;
    private String title;
    private String videoPath;
    private long startTime;
    private String liveStatus;
    private int downloadStatus;
    @ToOne(joinProperty = "pid")
    private Chapter chapter;
    /** Used to resolve relations */
    private transient DaoSession daoSession;
    /**
     * The pid the cached chapter was loaded for. Comparing it with the current pid lets getChapter
     * notice a setPid and reload.
     */
    private transient Long chapter__resolvedKey;

    public Section(Long id, Long pid, int course_id, String title, String videoPath, long startTime, String liveStatus, int downloadStatus) {
        this.id = id;
        this.pid = pid;
        this.course_id = course_id;
        this.title = title;
        this.videoPath = videoPath;
        this.startTime = startTime;
        this.liveStatus = liveStatus;
        this.downloadStatus = downloadStatus;
    }

    public Section() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPid() {
        return this.pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public int getCourse_id() {
        return this.course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getLiveStatus() {
        return this.liveStatus;
    }

    public void setLiveStatus(String liveStatus) {
        this.liveStatus = liveStatus;
    }

    public int getDownloadStatus() {
        return this.downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /** To-one relationship, resolved on first access. */
    public Chapter getChapter() {
        Long __key = this.pid;
        // For example, a first call with pid 5 loads chapter 5 and stores key 5. After setPid(7)
        // the keys differ, so chapter 7 is loaded. With pid null the stored key also stays null,
        // so every call goes back to the DAO.
        if (chapter__resolvedKey == null || !chapter__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ChapterDao targetDao = daoSession.getChapterDao();
            Chapter chapterNew = targetDao.load(__key);
            // The chapter and its key are written together under the lock, pairing each cached
            // chapter with the key it was loaded for.
            synchronized (this) {
                chapter = chapterNew;
                chapter__resolvedKey = __key;
            }
        }
        return chapter;
    }
    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
