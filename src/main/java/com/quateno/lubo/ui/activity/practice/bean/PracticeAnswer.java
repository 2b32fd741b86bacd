/*
 * Plain data holder that is read and written only through its getters and setters. Both fields
 * stay null until set, and setAnswer keeps the caller's list itself rather than a copy.
 */
package com.quateno.lubo.ui.activity.practice.bean;

import java.util.List;

/**
 * One answered question as it is submitted: the question id and the ids of the chosen options.
 */
public class PracticeAnswer {
    private Long id;
    private List<String> answer;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<String> getAnswer() {
        return answer;
    }

    public void setAnswer(List<String> answer) {
        this.answer = answer;
    }
}
