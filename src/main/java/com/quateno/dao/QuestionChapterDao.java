/*
 * Maps QuestionChapter objects to rows of the QUESTION_CHAPTER SQLite table for the greenDAO base
 * class, which drives every insert, load and update through the hooks here. Writing goes from the
 * entity through bindValues into statement parameters 1..3. Reading goes from a cursor through
 * readEntity at a column offset, in the same column order that createTable declares. After an
 * insert the base class calls updateKeyAfterInsert so the object carries its new _id, and
 * attachEntity gives each managed object this DAO's session.
 */
package com.quateno.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.quateno.lubo.bean.QuestionChapter;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "QUESTION_CHAPTER".
 */
public class QuestionChapterDao extends AbstractDao<QuestionChapter, Long> {

    public static final String TABLENAME = "QUESTION_CHAPTER";

    /**
     * Properties of entity QuestionChapter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals 0..2 are the cursor positions readEntity reads from and are one less
         * than the parameter indexes bindValues binds to. For example, Question_count is ordinal
         * 2, read at offset + 2 and bound at parameter 3. Reordering here without also changing
         * both methods and the CREATE statement puts data in the wrong columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Question_count = new Property(2, int.class, "question_count", false, "QUESTION_COUNT");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attachEntity passes null to each entity.
     */
    private DaoSession daoSession;

    public QuestionChapterDao(DaoConfig config) {
        super(config);
    }

    public QuestionChapterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, so it is SQLite's rowid, and an insert with no id
        // bound lets SQLite choose one.
        db.execSQL("CREATE TABLE " + constraint + "\"QUESTION_CHAPTER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"QUESTION_COUNT\" INTEGER NOT NULL);"); // 2: question_count
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUESTION_CHAPTER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QuestionChapter entity) {
        // Clearing first resets every parameter to NULL, so a null id or title skipped below is
        // written as NULL rather than keeping the previous entity's value on this reused
        // statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        // question_count is a primitive, so it is always bound, which matches its NOT NULL column.
        stmt.bindLong(3, entity.getQuestion_count());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, QuestionChapter entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        stmt.bindLong(3, entity.getQuestion_count());
    }

    @Override
    protected final void attachEntity(QuestionChapter entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the same code can read
        // result sets that carry other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public QuestionChapter readEntity(Cursor cursor, int offset) {
        QuestionChapter entity = new QuestionChapter( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.getInt(offset + 2) // question_count
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, QuestionChapter entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // getInt returns 0 for a NULL column; the NOT NULL constraint keeps that from happening
        // for rows written through bindValues.
        entity.setQuestion_count(cursor.getInt(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(QuestionChapter entity, long rowId) {
        // _id aliases the rowid, so rowId is the new row's primary key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(QuestionChapter entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(QuestionChapter entity) {
        // Unlike getKey, this dereferences entity directly and so needs a non-null argument.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class these entities are mutable, so it may write the
        // generated key back into them after an insert.
        return true;
    }

}
