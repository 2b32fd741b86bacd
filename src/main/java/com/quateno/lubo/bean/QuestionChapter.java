/*
 * A greenDAO entity for a question-bank chapter: a row holding id, title and question count, plus
 * a to-many link to the QuestionSection rows whose cid equals this id. getSection reads that link
 * lazily. It needs the session that greenDAO attaches through __setDaoSession when the entity is
 * loaded or inserted through a session. A chapter built with new stays detached until then, and
 * getSection throws. The loaded list is kept in the field, so later calls return it unchanged.
 */
package com.quateno.lubo.bean;

import com.quateno.dao.DaoSession;
import com.quateno.dao.QuestionSectionDao;
import java.util.List;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToMany;

/**
 * A chapter of the question bank with its sections.
 */
@Entity
public class QuestionChapter {
    @Id
    private Long id;
    private String title;
    private int question_count;
    /**
     * QuestionSection.cid holds this chapter's id, so the link lives in that column and not in any
     * column of this table.
     */
    @ToMany(referencedJoinProperty = "cid")
    private List<QuestionSection> section;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public QuestionChapter(Long id, String title, int question_count) {
        this.id = id;
        this.title = title;
        this.question_count = question_count;
    }

    public QuestionChapter() {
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

    public int getQuestion_count() {
        return this.question_count;
    }

    public void setQuestion_count(int question_count) {
        this.question_count = question_count;
    }

    /**
     * To-many relationship, resolved on first access.
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<QuestionSection> getSection() {
        // Null means not loaded yet. An empty list from the query is stored like any other, so a
        // chapter with no sections is not queried again.
        if (section == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            QuestionSectionDao targetDao = daoSession.getQuestionSectionDao();
            List<QuestionSection> sectionNew = targetDao._queryQuestionChapter_Section(id);
            // The query runs outside the lock. The second null check keeps the first stored list
            // if two threads loaded at once, so every caller ends up with the same list.
            synchronized (this) {
                if (section == null) {
                    section = sectionNew;
                }
            }
        }
        return section;
    }
    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
