/*
 * A plain holder for the logged-in user's profile: contact data, id_card_num, address, the
 * sos_name and sos_phone pair, the portrait value and the class id list. It has no persistence
 * annotations or logic, and getters return the fields as stored. getUserClass returns the list
 * object itself, so a caller's changes to it show in this instance. The list is null until
 * setUserClass runs.
 */
package com.quateno.lubo.bean;

import java.util.List;

/**
 * Personal data of the logged-in user; sex is 1 for male, userClass lists the ids of the user's
 * classes.
 */
public class UserInfo {
    private String phone;
    private String name;
    /**
     * Defaults to 0 until set, so an instance never filled reads as a value other than 1.
     */
    private int sex;
    private String id_card_num;
    private String address;
    private String sos_name;
    private String sos_phone;
    private String portrait;
    private List<Long> userClass;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getId_card_num() {
        return id_card_num;
    }

    public void setId_card_num(String id_card_num) {
        this.id_card_num = id_card_num;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSos_name() {
        return sos_name;
    }

    public void setSos_name(String sos_name) {
        this.sos_name = sos_name;
    }

    public String getSos_phone() {
        return sos_phone;
    }

    public void setSos_phone(String sos_phone) {
        this.sos_phone = sos_phone;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public List<Long> getUserClass() {
        return userClass;
    }

    public void setUserClass(List<Long> userClass) {
        this.userClass = userClass;
    }
}
