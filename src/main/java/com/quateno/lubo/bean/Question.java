/*
 * Persists a practice question through greenDAO and carries it, options included, between
 * components as a Parcelable. answer and chooseAnswer are stored as single text columns through
 * StringListConverter, while choice is loaded lazily from AnswerDao by qid. When the question is
 * written to a Parcel while attached to a session, its options are loaded first so the receiver
 * gets them. The Parcel constructor restores that list directly, so a parcelled copy has choice
 * filled but no DaoSession.
 */
package com.quateno.lubo.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.quateno.dao.AnswerDao;
import com.quateno.dao.DaoSession;
import com.quateno.lubo.database.StringListConverter;
import java.util.List;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToMany;

/**
 * A practice question. answer holds the ids of the correct options, chooseAnswer the ids the user
 * picked; choice_way is 1 single, 2 multiple, 3 choose, above 3 fill-in; exerciseState is 1 right, 2
 * wrong.
 */
@Entity
public class Question implements Parcelable {
    @Id
    private Long id;
    private Long sectionId;
    private String title;
    private String type_text;
    private String explain;
    /**
     * choice_way and exerciseState are primitive ints, so they are 0 when unset, which matches
     * none of the listed kinds or results.
     */
    private int choice_way;
    private int exerciseState;
    private boolean collect;
    /**
     * The converter turns the list into one String column and back; how the items are joined is
     * decided in StringListConverter.
     */
    @Convert(converter = StringListConverter.class, columnType = String.class)
    private List<String> answer;
    @Convert(converter = StringListConverter.class, columnType = String.class)
    private List<String> chooseAnswer;
    /**
     * Options are joined on Answer.qid against this question's id.
     */
    @ToMany(referencedJoinProperty = "qid")
    private List<Answer> choice;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Constructor over the stored columns only; choice and daoSession are left null, so the
     * options come from the database on the first getChoice call.
     */
    public Question(Long id, Long sectionId, String title, String type_text, String explain, int choice_way, int exerciseState, boolean collect, List<String> answer, List<String> chooseAnswer) {
        this.id = id;
        this.sectionId = sectionId;
        this.title = title;
        this.type_text = type_text;
        this.explain = explain;
        this.choice_way = choice_way;
        this.exerciseState = exerciseState;
        this.collect = collect;
        this.answer = answer;
        this.chooseAnswer = chooseAnswer;
    }

    public Question() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSectionId() {
        return this.sectionId;
    }

    public void setSectionId(Long sectionId) {
        this.sectionId = sectionId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType_text() {
        return this.type_text;
    }

    public void setType_text(String type_text) {
        this.type_text = type_text;
    }

    public String getExplain() {
        return this.explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public int getChoice_way() {
        return this.choice_way;
    }

    public void setChoice_way(int choice_way) {
        this.choice_way = choice_way;
    }

    public int getExerciseState() {
        return this.exerciseState;
    }

    public void setExerciseState(int exerciseState) {
        this.exerciseState = exerciseState;
    }

    public boolean isCollect() {
        return this.collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public List<String> getAnswer() {
        return this.answer;
    }

    public void setAnswer(List<String> answer) {
        this.answer = answer;
    }

    public List<String> getChooseAnswer() {
        return this.chooseAnswer;
    }

    public void setChooseAnswer(List<String> chooseAnswer) {
        this.chooseAnswer = chooseAnswer;
    }

    /**
     * To-many relationship, resolved on first access.
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Answer> getChoice() {
        // Only the first call queries; once choice is non-null, including after unparcelling, it
        // is returned as is.
        if (choice == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AnswerDao targetDao = daoSession.getAnswerDao();
            List<Answer> choiceNew = targetDao._queryQuestion_Choice(id);
            // The query runs outside the lock; the second null check keeps the list stored first
            // when two threads race.
            synchronized (this) {
                if (choice == null) {
                    choice = choiceNew;
                }
            }
        }
        return choice;
    }
    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one must be
     * added at the same place in the other.
     */
    protected Question(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        sectionId = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        type_text = in.readString();
        explain = in.readString();
        choice_way = in.readInt();
        exerciseState = in.readInt();
        // Any byte other than 0 reads as true.
        collect = in.readByte() != 0;
        // createStringArrayList returns null when writeStringList was given a null list, so null
        // answers stay null.
        answer = in.createStringArrayList();
        chooseAnswer = in.createStringArrayList();
        // Options are rebuilt with Answer.CREATOR. daoSession is not parcelled, so the copy is
        // detached, but getChoice still returns this list because it is non-null.
        choice = in.createTypedArrayList(Answer.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(sectionId);
        dest.writeString(title);
        dest.writeString(type_text);
        dest.writeString(explain);
        dest.writeInt(choice_way);
        dest.writeInt(exerciseState);
        dest.writeByte((byte) (collect ? 1 : 0));
        dest.writeStringList(answer);
        dest.writeStringList(chooseAnswer);
        // With a session, getChoice loads the options first so they are not lost; e.g. a question
        // fresh from the DAO has choice null until then. Without a session, getChoice would throw
        // DaoException, so the field is written as it is, possibly null.
        dest.writeTypedList(daoSession != null ? getChoice() : choice);
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
