/*
 * A plain holder for one comment on a section: the commenter's name, the text and the portrait
 * value. It has no persistence annotations and no logic, and any field may be null.
 */
package com.quateno.lubo.bean;

public class SectionComment {
    private String name;
    private String content;
    private String portrait;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
}
