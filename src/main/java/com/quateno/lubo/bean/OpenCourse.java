/*
 * Persists a free live course through greenDAO as one flat row with no relations. Its fields keep
 * the snake_case names of the API's keys. room_id and course_id are strings, unlike the numeric id
 * and cate_id.
 */
package com.quateno.lubo.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A free live course: name is the teacher, conver the cover, live_state "1" not started, "2" live,
 * "3" ended; orderStatus 1 once booked.
 */
@Entity
public class OpenCourse {
    @Id
    private Long id;
    /**
     * Nullable Long, unlike the primitive long times below.
     */
    private Long cate_id;
    private String title;
    private String name;
    private String conver;
    private String description;
    /**
     * start_time and end_time are primitive longs, 0 when unset; nothing in this class relates one
     * to the other or fixes their unit.
     */
    private long start_time;
    private long end_time;
    /**
     * A string, so compare it with "2", not 2: "2".equals(live_state) is true only while the
     * course is live, and it is false for a null value.
     */
    private String live_state;
    /**
     * Primitive int, so a course never booked reads 0.
     */
    private int orderStatus;
    /**
     * Both are strings and may be null.
     */
    private String room_id;
    private String course_id;

    /**
     * All-columns constructor, taking the twelve fields in declaration order.
     */
    public OpenCourse(Long id, Long cate_id, String title, String name, String conver, String description, long start_time, long end_time, String live_state, int orderStatus, String room_id, String course_id) {
        this.id = id;
        this.cate_id = cate_id;
        this.title = title;
        this.name = name;
        this.conver = conver;
        this.description = description;
        this.start_time = start_time;
        this.end_time = end_time;
        this.live_state = live_state;
        this.orderStatus = orderStatus;
        this.room_id = room_id;
        this.course_id = course_id;
    }

    public OpenCourse() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCate_id() {
        return this.cate_id;
    }

    public void setCate_id(Long cate_id) {
        this.cate_id = cate_id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConver() {
        return this.conver;
    }

    public void setConver(String conver) {
        this.conver = conver;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getStart_time() {
        return this.start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return this.end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public String getLive_state() {
        return this.live_state;
    }

    public void setLive_state(String live_state) {
        this.live_state = live_state;
    }

    public int getOrderStatus() {
        return this.orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getRoom_id() {
        return this.room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getCourse_id() {
        return this.course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }
}
