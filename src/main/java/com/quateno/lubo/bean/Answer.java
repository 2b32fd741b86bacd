/*
 * Stores one answer option as a greenDAO entity and passes it between Android components as a
 * Parcelable. Question's choice list is joined on qid and is parcelled through this class's
 * CREATOR. For that reason, the field order in writeToParcel and in the Parcel constructor must
 * stay the same.
 */
package com.quateno.lubo.bean;

import android.os.Parcel;
import android.os.Parcelable;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One option of a question: qid is its question, answer its text, type its state on screen
 * (1 normal, 2 selected).
 */
@Entity
public class Answer implements Parcelable {
    /**
     * Nullable Long primary key; it may be null until the row is saved.
     */
    @Id
    private Long id;
    private Long qid;
    private Long sectionId;
    private String answer;
    /**
     * Primitive int, so it is 0 until set, which is neither of the two screen states.
     */
    private int type;

    /**
     * All-columns constructor, in field order.
     */
    public Answer(Long id, Long qid, Long sectionId, String answer, int type) {
        this.id = id;
        this.qid = qid;
        this.sectionId = sectionId;
        this.answer = answer;
        this.type = type;
    }

    public Answer() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getQid() {
        return this.qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public Long getSectionId() {
        return this.sectionId;
    }

    public void setSectionId(Long sectionId) {
        this.sectionId = sectionId;
    }

    public String getAnswer() {
        return this.answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    protected Answer(Parcel in) {
        // readValue is used for the Long fields so that null ids survive the round trip. Each read
        // must match the write order in writeToParcel exactly, or fields are filled with the wrong
        // values.
        id = (Long) in.readValue(Long.class.getClassLoader());
        qid = (Long) in.readValue(Long.class.getClassLoader());
        sectionId = (Long) in.readValue(Long.class.getClassLoader());
        answer = in.readString();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag with the value, so a null Long is written and read back as
        // null.
        dest.writeValue(id);
        dest.writeValue(qid);
        dest.writeValue(sectionId);
        dest.writeString(answer);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR; Question uses it to rebuild its choice list from a
     * Parcel.
     */
    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };
}
