/*
 * Holds only the name of a course class, with no logic.
 */
package com.quateno.lubo.bean;

public class CourseClass {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
