/*
 * A greenDAO entity for one section of the question bank that can also pass between Android
 * components inside an Intent or Bundle as a Parcelable. The full constructor serves the database
 * layer. The Parcel constructor, reached through CREATOR, rebuilds an instance from exactly what
 * writeToParcel wrote.
 */
package com.quateno.lubo.bean;

import android.os.Parcel;
import android.os.Parcelable;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A section of the question bank; cid is its chapter. record_count and record_index keep the
 * progress of an unfinished practice.
 */
@Entity
public class QuestionSection implements Parcelable {
    @Id
    private Long id;
    private Long cid;
    private String title;
    private int question_count;
    private int record_count;
    private int record_index;

    public QuestionSection(Long id, Long cid, String title, int question_count, int record_count, int record_index) {
        this.id = id;
        this.cid = cid;
        this.title = title;
        this.question_count = question_count;
        this.record_count = record_count;
        this.record_index = record_index;
    }

    public QuestionSection() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCid() {
        return this.cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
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

    public int getRecord_count() {
        return this.record_count;
    }

    public void setRecord_count(int record_count) {
        this.record_count = record_count;
    }

    public int getRecord_index() {
        return this.record_index;
    }

    public void setRecord_index(int record_index) {
        this.record_index = record_index;
    }

    /**
     * Reads must follow the exact order and kinds of writeToParcel: two values for id and cid, a
     * string, then three ints. A field added to one side but not the other shifts every later
     * read.
     */
    protected QuestionSection(Parcel in) {
        // readValue pairs with writeValue so a null Long comes back as null, which readLong could
        // not express.
        id = (Long) in.readValue(Long.class.getClassLoader());
        cid = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        question_count = in.readInt();
        record_count = in.readInt();
        record_index = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each Long with its type, so an id not yet assigned by the database
        // (null) survives the round trip.
        dest.writeValue(id);
        dest.writeValue(cid);
        dest.writeString(title);
        dest.writeInt(question_count);
        dest.writeInt(record_count);
        dest.writeInt(record_index);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android looks up this static field by name to unparcel the class; newArray lets it build
     * typed arrays of sections.
     */
    public static final Creator<QuestionSection> CREATOR = new Creator<QuestionSection>() {
        @Override
        public QuestionSection createFromParcel(Parcel in) {
            return new QuestionSection(in);
        }

        @Override
        public QuestionSection[] newArray(int size) {
            return new QuestionSection[size];
        }
    };
}
