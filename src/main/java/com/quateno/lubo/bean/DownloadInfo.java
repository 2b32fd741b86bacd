/*
 * Persists one cached video in the local database through greenDAO. DownloadAdapter keys its
 * selection on id and sizes each row from localPath, reading the file every time a row binds.
 * sectionId, chapterId and courseId tie the download to its place in the course tree.
 */
package com.quateno.lubo.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A cached video: videoPath is its video id, localPath the file; downloadStatus 3 is complete.
 */
@Entity
public class DownloadInfo {
    /**
     * With autoincrement, the database assigns the next id when an entity is inserted with id
     * null, so a new DownloadInfo has no id until it is inserted.
     */
    @Id(autoincrement = true)
    private Long id;
    private String title;
    private String cover;
    private String videoPath;
    /**
     * May be null; DownloadAdapter then shows a size of 0.
     */
    private String localPath;
    private Long sectionId;
    private Long chapterId;
    /**
     * A primitive int, unlike the Long ids beside it, so it cannot be null and defaults to 0.
     */
    private int courseId;
    /**
     * Primitive, so it is 0 when never set.
     */
    private int downloadStatus;

    /**
     * All-columns constructor; id may be null for a row not yet inserted.
     */
    public DownloadInfo(Long id, String title, String cover, String videoPath, String localPath, Long sectionId, Long chapterId, int courseId, int downloadStatus) {
        this.id = id;
        this.title = title;
        this.cover = cover;
        this.videoPath = videoPath;
        this.localPath = localPath;
        this.sectionId = sectionId;
        this.chapterId = chapterId;
        this.courseId = courseId;
        this.downloadStatus = downloadStatus;
    }

    public DownloadInfo() {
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

    public String getCover() {
        return this.cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Long getSectionId() {
        return this.sectionId;
    }

    public void setSectionId(Long sectionId) {
        this.sectionId = sectionId;
    }

    public Long getChapterId() {
        return this.chapterId;
    }

    public void setChapterId(Long chapterId) {
        this.chapterId = chapterId;
    }

    public int getCourseId() {
        return this.courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getDownloadStatus() {
        return this.downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
