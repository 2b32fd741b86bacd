/*
 * Stores Question objects in the QUESTION table, including two List<String> fields that
 * StringListConverter turns into TEXT columns on write and rebuilds on read. bindValues fills
 * statement parameters 1..10 in createTable's column order. Both readEntity variants read cursor
 * columns offset..offset+9 in that same order, and the boolean collect travels as an integer 1 or
 * 0. The greenDAO base class drives these hooks and calls updateKeyAfterInsert after an insert to
 * store the new _id on the object. attachEntity hands each managed object this DAO's session.
 */
package com.quateno.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.quateno.lubo.bean.Question;
import com.quateno.lubo.database.StringListConverter;
import java.util.List;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "QUESTION".
 */
public class QuestionDao extends AbstractDao<Question, Long> {

    public static final String TABLENAME = "QUESTION";

    /**
     * Properties of entity Question.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals double as cursor offsets and sit one below the bind parameter indexes. For
         * example, Collect is ordinal 7, bound at parameter 8 and read at offset + 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SectionId = new Property(1, Long.class, "sectionId", false, "SECTION_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Type_text = new Property(3, String.class, "type_text", false, "TYPE_TEXT");
        public final static Property Explain = new Property(4, String.class, "explain", false, "EXPLAIN");
        public final static Property Choice_way = new Property(5, int.class, "choice_way", false, "CHOICE_WAY");
        public final static Property ExerciseState = new Property(6, int.class, "exerciseState", false, "EXERCISE_STATE");
        public final static Property Collect = new Property(7, boolean.class, "collect", false, "COLLECT");
        public final static Property Answer = new Property(8, String.class, "answer", false, "ANSWER");
        public final static Property ChooseAnswer = new Property(9, String.class, "chooseAnswer", false, "CHOOSE_ANSWER");
    }

    /**
     * Null when the one-argument constructor was used, in which case attachEntity gives entities a
     * null session.
     */
    private DaoSession daoSession;

    /**
     * One converter per list column: answerConverter handles ANSWER and chooseAnswerConverter
     * handles CHOOSE_ANSWER, each in both directions.
     */
    private final StringListConverter answerConverter = new StringListConverter();
    private final StringListConverter chooseAnswerConverter = new StringListConverter();

    public QuestionDao(DaoConfig config) {
        super(config);
    }

    public QuestionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the three primitive-backed columns are NOT NULL; every object-typed field maps to a
        // column that accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"QUESTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SECTION_ID\" INTEGER," + // 1: sectionId
                "\"TITLE\" TEXT," + // 2: title
                "\"TYPE_TEXT\" TEXT," + // 3: type_text
                "\"EXPLAIN\" TEXT," + // 4: explain
                "\"CHOICE_WAY\" INTEGER NOT NULL," + // 5: choice_way
                "\"EXERCISE_STATE\" INTEGER NOT NULL," + // 6: exerciseState
                "\"COLLECT\" INTEGER NOT NULL," + // 7: collect
                "\"ANSWER\" TEXT," + // 8: answer
                "\"CHOOSE_ANSWER\" TEXT);"); // 9: chooseAnswer
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUESTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Question entity) {
        // Clearing resets all ten parameters to NULL, so each null field skipped below is stored
        // as NULL rather than a value left from the previous entity on this reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long sectionId = entity.getSectionId();
        if (sectionId != null) {
            stmt.bindLong(2, sectionId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String type_text = entity.getType_text();
        if (type_text != null) {
            stmt.bindString(4, type_text);
        }

        String explain = entity.getExplain();
        if (explain != null) {
            stmt.bindString(5, explain);
        }
        // choice_way, exerciseState and collect are primitives and are therefore always bound,
        // matching their NOT NULL columns.
        stmt.bindLong(6, entity.getChoice_way());
        stmt.bindLong(7, entity.getExerciseState());
        // true is stored as 1 and false as 0.
        stmt.bindLong(8, entity.isCollect() ? 1L: 0L);

        List<String> answer = entity.getAnswer();
        // A null list leaves ANSWER as NULL and reads back as null. A non-null list, even an empty
        // one, is stored as whatever string the converter produces.
        if (answer != null) {
            stmt.bindString(9, answerConverter.convertToDatabaseValue(answer));
        }

        List<String> chooseAnswer = entity.getChooseAnswer();
        if (chooseAnswer != null) {
            // Uses its own converter instance, but the null rule is the same as for answer.
            stmt.bindString(10, chooseAnswerConverter.convertToDatabaseValue(chooseAnswer));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Question entity) {
        // Same binding as the DatabaseStatement variant above, for the platform SQLiteStatement
        // type; the two must be changed together whenever a column changes.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long sectionId = entity.getSectionId();
        if (sectionId != null) {
            stmt.bindLong(2, sectionId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String type_text = entity.getType_text();
        if (type_text != null) {
            stmt.bindString(4, type_text);
        }

        String explain = entity.getExplain();
        if (explain != null) {
            stmt.bindString(5, explain);
        }
        stmt.bindLong(6, entity.getChoice_way());
        stmt.bindLong(7, entity.getExerciseState());
        stmt.bindLong(8, entity.isCollect() ? 1L: 0L);

        List<String> answer = entity.getAnswer();
        if (answer != null) {
            stmt.bindString(9, answerConverter.convertToDatabaseValue(answer));
        }

        List<String> chooseAnswer = entity.getChooseAnswer();
        if (chooseAnswer != null) {
            stmt.bindString(10, chooseAnswerConverter.convertToDatabaseValue(chooseAnswer));
        }
    }

    @Override
    protected final void attachEntity(Question entity) {
        // The base class attaches the entity first, then it receives the session kept from the
        // constructor.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is always the first of this entity's columns, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Question readEntity(Cursor cursor, int offset) {
        // Arguments are read by position from offset, so their order must match both the Question
        // constructor and the CREATE column order. For collect, any nonzero stored value reads as
        // true; for example, 1 or 2 both give true.
        Question entity = new Question( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sectionId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type_text
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // explain
            cursor.getInt(offset + 5), // choice_way
            cursor.getInt(offset + 6), // exerciseState
            cursor.getShort(offset + 7) != 0, // collect
            cursor.isNull(offset + 8) ? null : answerConverter.convertToEntityProperty(cursor.getString(offset + 8)), // answer
            cursor.isNull(offset + 9) ? null : chooseAnswerConverter.convertToEntityProperty(cursor.getString(offset + 9)) // chooseAnswer
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Question entity, int offset) {
        // Refreshes an existing object in place using the same column mapping as the
        // constructor-based readEntity; the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSectionId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType_text(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setExplain(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChoice_way(cursor.getInt(offset + 5));
        entity.setExerciseState(cursor.getInt(offset + 6));
        entity.setCollect(cursor.getShort(offset + 7) != 0);
        // A NULL column sets the list to null, not to an empty list, for both answer and
        // chooseAnswer.
        entity.setAnswer(cursor.isNull(offset + 8) ? null : answerConverter.convertToEntityProperty(cursor.getString(offset + 8)));
        entity.setChooseAnswer(cursor.isNull(offset + 9) ? null : chooseAnswerConverter.convertToEntityProperty(cursor.getString(offset + 9)));
     }

    @Override
    protected final Long updateKeyAfterInsert(Question entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so the rowid SQLite returns is also the new _id written into
        // the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Question entity) {
        if(entity != null) {
            // Returns null both for a null entity and for one not yet inserted.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Question entity) {
        // Needs a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class write the generated key back into the entity after an insert.
        return true;
    }

}
