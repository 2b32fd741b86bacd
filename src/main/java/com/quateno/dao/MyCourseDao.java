/*
 * Maps MyCourse objects to the MY_COURSE table for greenDAO, with columns _id, COURSE_ID, CLASS_ID
 * and IS_LIVE in ordinal order 0 to 3. Beyond binding and reading rows, it keeps the DaoSession it
 * was built with and hands it to every entity that the base class attaches, so a MyCourse loaded
 * or inserted through this DAO carries that session. The binders, readers and CREATE statement
 * share one column order and must change together.
 */
package com.quateno.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.quateno.lubo.bean.MyCourse;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MY_COURSE".
 */
public class MyCourseDao extends AbstractDao<MyCourse, Long> {

    public static final String TABLENAME = "MY_COURSE";

    /**
     * Properties of entity MyCourse.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * CourseId and ClassId are primitive longs, so they are NOT NULL columns, always bound and
         * read with no null check; unset values store as 0.
         */
        public final static Property CourseId = new Property(1, long.class, "courseId", false, "COURSE_ID");
        public final static Property ClassId = new Property(2, long.class, "classId", false, "CLASS_ID");
        public final static Property IsLive = new Property(3, String.class, "isLive", false, "IS_LIVE");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null.
     */
    private DaoSession daoSession;

    public MyCourseDao(DaoConfig config) {
        super(config);
    }

    public MyCourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT means ids of deleted rows are never handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"MY_COURSE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COURSE_ID\" INTEGER NOT NULL," + // 1: courseId
                "\"CLASS_ID\" INTEGER NOT NULL," + // 2: classId
                "\"IS_LIVE\" TEXT);"); // 3: isLive
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MY_COURSE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MyCourse entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Always bound, at parameters 2 and 3 for ordinals 1 and 2, while isLive at parameter 4 is
        // bound only when non-null.
        stmt.bindLong(2, entity.getCourseId());
        stmt.bindLong(3, entity.getClassId());

        String isLive = entity.getIsLive();
        if (isLive != null) {
            stmt.bindString(4, isLive);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MyCourse entity) {
        // Mirrors the DatabaseStatement overload exactly, for an Android SQLiteStatement; keep the
        // two in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCourseId());
        stmt.bindLong(3, entity.getClassId());

        String isLive = entity.getIsLive();
        if (isLive != null) {
            stmt.bindString(4, isLive);
        }
    }

    @Override
    protected final void attachEntity(MyCourse entity) {
        // The base attach runs first, then the entity receives this DAO's session, which may be
        // null if the one-argument constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MyCourse readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset+3; only id and isLive can be NULL, courseId and
        // classId come straight from getLong.
        MyCourse entity = new MyCourse( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // courseId
            cursor.getLong(offset + 2), // classId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // isLive
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MyCourse entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourseId(cursor.getLong(offset + 1));
        entity.setClassId(cursor.getLong(offset + 2));
        entity.setIsLive(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    @Override
    protected final Long updateKeyAfterInsert(MyCourse entity, long rowId) {
        // Writes SQLite's row id into the inserted entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MyCourse entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MyCourse entity) {
        // Needs a non-null entity; a null id means the entity has no row yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
