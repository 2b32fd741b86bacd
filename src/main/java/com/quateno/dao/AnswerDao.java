/*
 * Maps Answer objects to rows of the ANSWER table for greenDAO. The Properties ordinals give
 * column positions, bindValues writes an entity into an insert or update statement at ordinal plus
 * one, and the readEntity methods read the same order back from a cursor starting at a given
 * offset. Inserted rows get their generated key written back into the entity. A lazily built,
 * cached query returns all answers whose QID equals a question id.
 */
package com.quateno.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.quateno.lubo.bean.Answer;
import java.util.List;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "ANSWER".
 */
public class AnswerDao extends AbstractDao<Answer, Long> {

    public static final String TABLENAME = "ANSWER";

    /**
     * Properties of entity Answer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column position used by the cursor readers; bind
         * indexes are one higher, so id binds at 1 and type at 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Qid = new Property(1, Long.class, "qid", false, "QID");
        public final static Property SectionId = new Property(2, Long.class, "sectionId", false, "SECTION_ID");
        public final static Property Answer = new Property(3, String.class, "answer", false, "ANSWER");
        /**
         * A primitive int mapped to a NOT NULL column, so it is always bound and read without a
         * null check.
         */
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
    }

    public AnswerDao(DaoConfig config) {
        super(config);
    }

    public AnswerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ANSWER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"QID\" INTEGER," + // 1: qid
                "\"SECTION_ID\" INTEGER," + // 2: sectionId
                "\"ANSWER\" TEXT," + // 3: answer
                "\"TYPE\" INTEGER NOT NULL);"); // 4: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ANSWER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Answer entity) {
        // Statements are reused between entities, and skipped slots keep their earlier values
        // until cleared; clearing first makes every null field below go in as SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the INTEGER PRIMARY KEY unbound, so SQLite assigns a new rowid on
            // insert, which updateKeyAfterInsert then stores in the entity.
            stmt.bindLong(1, id);
        }

        Long qid = entity.getQid();
        if (qid != null) {
            stmt.bindLong(2, qid);
        }

        Long sectionId = entity.getSectionId();
        if (sectionId != null) {
            stmt.bindLong(3, sectionId);
        }

        String answer = entity.getAnswer();
        if (answer != null) {
            stmt.bindString(4, answer);
        }
        stmt.bindLong(5, entity.getType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Answer entity) {
        // Same bindings as the DatabaseStatement overload, here for the platform SQLiteStatement;
        // both overloads must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long qid = entity.getQid();
        if (qid != null) {
            stmt.bindLong(2, qid);
        }

        Long sectionId = entity.getSectionId();
        if (sectionId != null) {
            stmt.bindLong(3, sectionId);
        }

        String answer = entity.getAnswer();
        if (answer != null) {
            stmt.bindString(4, answer);
        }
        stmt.bindLong(5, entity.getType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; offset lets the row start past earlier columns, as in joined
        // queries.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Answer readEntity(Cursor cursor, int offset) {
        // Columns offset+0 through offset+4 follow the Properties ordinals; with offset 5, id
        // comes from column 5 and type from column 9.
        Answer entity = new Answer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // qid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // sectionId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // answer
            cursor.getInt(offset + 4) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Answer entity, int offset) {
        // Refills an existing entity instead of allocating a new one, using the same column order
        // as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSectionId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setAnswer(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(Answer entity, long rowId) {
        // rowId is the key SQLite assigned; it is stored in the entity and also returned.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Answer entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Answer entity) {
        // Unlike getKey, a null entity throws NullPointerException here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Built once per DAO and shared; each thread gets its own copy through forCurrentThread.
     */
    private Query<Answer> question_ChoiceQuery;

    /** Internal query to resolve the "choice" to-many relationship of Question. */
    public List<Answer> _queryQuestion_Choice(Long qid) {
        // Locking on the DAO makes concurrent first calls build the query only once.
        synchronized (this) {
            if (question_ChoiceQuery == null) {
                QueryBuilder<Answer> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real question id is set on each call
                // below.
                queryBuilder.where(Properties.Qid.eq(null));
                question_ChoiceQuery = queryBuilder.build();
            }
        }
        Query<Answer> query = question_ChoiceQuery.forCurrentThread();
        // Sets parameter 0 on this thread's copy only, so parallel calls with different ids do not
        // overwrite each other.
        query.setParameter(0, qid);
        return query.list();
    }

}
