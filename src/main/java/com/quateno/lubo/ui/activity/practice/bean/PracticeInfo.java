/*
 * Bundles the questions of a practice run with the ids and title that identify where the run came
 * from, as a mutable bean filled through its setters. The three ids are primitive longs, so an id
 * that was never set reads as 0 rather than null. The two lists and the title read as null until
 * set. Both lists are held by reference, so later changes to them show through the getters.
 */
package com.quateno.lubo.ui.activity.practice.bean;

import com.quateno.lubo.bean.Question;
import com.quateno.lubo.bean.QuestionSection;

import java.util.List;

/**
 * What the practice screen hands to the answer card when the last page is reached.
 */
public class PracticeInfo {
    /**
     * Stored as given, so the screen that fills this bean and the one that reads it work on the
     * same list object.
     */
    private List<Question> questionBeans;
    private long classId;
    private long courseId;
    private long sectionId;
    private String title;
    /**
     * Copied through unchanged; no code here gives its values a meaning.
     */
    private int intentType;
    private List<QuestionSection> sectionList;

    public List<Question> getQuestionBeans() {
        return questionBeans;
    }

    public void setQuestionBeans(List<Question> questionBeans) {
        this.questionBeans = questionBeans;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIntentType() {
        return intentType;
    }

    public void setIntentType(int intentType) {
        this.intentType = intentType;
    }

    public List<QuestionSection> getSectionList() {
        return sectionList;
    }

    public void setSectionList(List<QuestionSection> sectionList) {
        this.sectionList = sectionList;
    }
}
