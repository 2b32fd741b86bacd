/*
 * Persists RecordPlayTime rows (a section id, a user id string and an integer seek) in
 * RECORD_PLAY_TIME for the greenDAO base class. bindValues fills parameters 1..4 and readEntity
 * reads columns offset..offset+3, both in createTable's column order. After an insert,
 * updateKeyAfterInsert stores the new _id on the object. No session is kept and attachEntity is
 * not overridden, so this DAO gives its entities no session reference.
 */
package com.quateno.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.quateno.lubo.bean.RecordPlayTime;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RECORD_PLAY_TIME".
 */
public class RecordPlayTimeDao extends AbstractDao<RecordPlayTime, Long> {

    public static final String TABLENAME = "RECORD_PLAY_TIME";

    /**
     * Properties of entity RecordPlayTime.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is the cursor offset and n + 1 is the bind index. For example, Seek is ordinal
         * 3, read at offset + 3 and bound at parameter 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SectionId = new Property(1, Long.class, "sectionId", false, "SECTION_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property Seek = new Property(3, int.class, "seek", false, "SEEK");
    }

    public RecordPlayTimeDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session is passed on to the base class only.
     */
    public RecordPlayTimeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite never reuse an _id, even one freed by deleting the newest
        // row. The other tables here lack it, so their ids can be reused after such a delete.
        db.execSQL("CREATE TABLE " + constraint + "\"RECORD_PLAY_TIME\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SECTION_ID\" INTEGER," + // 1: sectionId
                "\"USER_ID\" TEXT," + // 2: userId
                "\"SEEK\" INTEGER NOT NULL);"); // 3: seek
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECORD_PLAY_TIME\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecordPlayTime entity) {
        // Clearing sets all four parameters to NULL, so a null id, section id or user id is stored
        // as NULL. A null id lets SQLite assign the next one.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long sectionId = entity.getSectionId();
        if (sectionId != null) {
            stmt.bindLong(2, sectionId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
        // seek is a primitive and is always bound, matching its NOT NULL column.
        stmt.bindLong(4, entity.getSeek());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RecordPlayTime entity) {
        // Same binding as the DatabaseStatement variant; both must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long sectionId = entity.getSectionId();
        if (sectionId != null) {
            stmt.bindLong(2, sectionId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
        stmt.bindLong(4, entity.getSeek());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RecordPlayTime readEntity(Cursor cursor, int offset) {
        // Nullable columns become null objects. seek uses getInt, which would give 0 for NULL, a
        // case the NOT NULL constraint rules out.
        RecordPlayTime entity = new RecordPlayTime( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sectionId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.getInt(offset + 3) // seek
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RecordPlayTime entity, int offset) {
        // Same column mapping as the constructor form, applied to an existing object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSectionId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSeek(cursor.getInt(offset + 3));
     }

    @Override
    protected final Long updateKeyAfterInsert(RecordPlayTime entity, long rowId) {
        // With AUTOINCREMENT the rowId is still the _id value, and it is higher than any id this
        // table has used before.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RecordPlayTime entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RecordPlayTime entity) {
        // Needs a non-null entity; getKey above tolerates null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows the base class to write the new key back into the entity after an insert.
        return true;
    }

}
