/*
 * Maps QuestionSection objects to the QUESTION_SECTION table and resolves the to-many link from a
 * chapter to its sections through the CID column. bindValues writes parameters 1..6 and readEntity
 * reads cursor columns offset..offset+5, both in createTable's column order. Unlike the chapter
 * and question DAOs, this one keeps no session and does not override attachEntity, so only the
 * base class handles attachment. _queryQuestionChapter_Section builds one parameterised query
 * lazily, reuses it for every call and gives each calling thread its own copy.
 */
package com.quateno.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.quateno.lubo.bean.QuestionSection;
import java.util.List;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "QUESTION_SECTION".
 */
public class QuestionSectionDao extends AbstractDao<QuestionSection, Long> {

    public static final String TABLENAME = "QUESTION_SECTION";

    /**
     * Properties of entity QuestionSection.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is read at cursor offset + n and bound at parameter n + 1. For example,
         * Record_index is ordinal 5, read at offset + 5 and bound at parameter 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cid = new Property(1, Long.class, "cid", false, "CID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Question_count = new Property(3, int.class, "question_count", false, "QUESTION_COUNT");
        public final static Property Record_count = new Property(4, int.class, "record_count", false, "RECORD_COUNT");
        public final static Property Record_index = new Property(5, int.class, "record_index", false, "RECORD_INDEX");
    }

    public QuestionSectionDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes only to the base class; no field here keeps it.
     */
    public QuestionSectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CID holds the owning chapter's id and may be NULL. The three counter columns are NOT
        // NULL and are always bound from primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"QUESTION_SECTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CID\" INTEGER," + // 1: cid
                "\"TITLE\" TEXT," + // 2: title
                "\"QUESTION_COUNT\" INTEGER NOT NULL," + // 3: question_count
                "\"RECORD_COUNT\" INTEGER NOT NULL," + // 4: record_count
                "\"RECORD_INDEX\" INTEGER NOT NULL);"); // 5: record_index
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUESTION_SECTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QuestionSection entity) {
        // Resets all parameters to NULL, so a skipped null id, cid or title does not reuse the
        // previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(2, cid);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        // The counters are primitives and are bound unconditionally at parameters 4 to 6.
        stmt.bindLong(4, entity.getQuestion_count());
        stmt.bindLong(5, entity.getRecord_count());
        stmt.bindLong(6, entity.getRecord_index());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, QuestionSection entity) {
        // Mirrors the DatabaseStatement variant; keep both in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(2, cid);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.getQuestion_count());
        stmt.bindLong(5, entity.getRecord_count());
        stmt.bindLong(6, entity.getRecord_index());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public QuestionSection readEntity(Cursor cursor, int offset) {
        // getInt gives 0 for a NULL column, but the NOT NULL counters cannot hold NULL when they
        // were written by bindValues.
        QuestionSection entity = new QuestionSection( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // cid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.getInt(offset + 3), // question_count
            cursor.getInt(offset + 4), // record_count
            cursor.getInt(offset + 5) // record_index
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, QuestionSection entity, int offset) {
        // Same positions as the constructor form, applied to an existing object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQuestion_count(cursor.getInt(offset + 3));
        entity.setRecord_count(cursor.getInt(offset + 4));
        entity.setRecord_index(cursor.getInt(offset + 5));
     }

    @Override
    protected final Long updateKeyAfterInsert(QuestionSection entity, long rowId) {
        // _id aliases the rowid, so the returned rowId is the new primary key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(QuestionSection entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(QuestionSection entity) {
        // Needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Built once and then shared by all callers; each call works on a per-thread copy obtained
     * from forCurrentThread.
     */
    private Query<QuestionSection> questionChapter_SectionQuery;

    /** Internal query to resolve the "section" to-many relationship of QuestionChapter. */
    public List<QuestionSection> _queryQuestionChapter_Section(Long cid) {
        // Locking makes concurrent first calls build the query only once.
        synchronized (this) {
            if (questionChapter_SectionQuery == null) {
                QueryBuilder<QuestionSection> queryBuilder = queryBuilder();
                // The null here only creates parameter slot 0; the real chapter id is set on each
                // call.
                queryBuilder.where(Properties.Cid.eq(null));
                questionChapter_SectionQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance bound to the calling thread, so setting its
        // parameter does not disturb other threads using the shared query.
        Query<QuestionSection> query = questionChapter_SectionQuery.forCurrentThread();
        // Fills the slot with the chapter id; for example, cid 7 selects the rows whose CID column
        // is 7.
        query.setParameter(0, cid);
        return query.list();
    }

}
