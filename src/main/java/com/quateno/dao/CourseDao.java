/*
 * Maps Course objects to the COURSE table for greenDAO. bindValues writes the seven fields at
 * ordinal plus one, the readEntity methods read them from a cursor in the same order, and inserted
 * rows get their rowid written back as the id. Entities attached by the base class receive this
 * DAO's session.
 */
package com.quateno.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.quateno.lubo.bean.Course;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COURSE".
 */
public class CourseDao extends AbstractDao<Course, Long> {

    public static final String TABLENAME = "COURSE";

    /**
     * Properties of entity Course.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are column positions, from id at 0 to description at 6; each bind index is one
         * higher, so description binds at 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CateId = new Property(1, Long.class, "cateId", false, "CATE_ID");
        /**
         * status is the only primitive field; its column is NOT NULL, so it is always bound and
         * read with no null check.
         */
        public final static Property Status = new Property(2, int.class, "status", false, "STATUS");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Cover = new Property(4, String.class, "cover", false, "COVER");
        public final static Property Profile = new Property(5, String.class, "profile", false, "PROFILE");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
    }

    /**
     * Null when the DAO is built with the config-only constructor; attachEntity then passes null
     * to each entity.
     */
    private DaoSession daoSession;

    public CourseDao(DaoConfig config) {
        super(config);
    }

    public CourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the ordinals, since the readers and binders use positions,
        // not names.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CATE_ID\" INTEGER," + // 1: cateId
                "\"STATUS\" INTEGER NOT NULL," + // 2: status
                "\"NAME\" TEXT," + // 3: name
                "\"COVER\" TEXT," + // 4: cover
                "\"PROFILE\" TEXT," + // 5: profile
                "\"DESCRIPTION\" TEXT);"); // 6: description
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Course entity) {
        // Clears bindings left from the previous entity, so null fields that are skipped go in as
        // SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // Left unbound for a null id, so SQLite assigns the rowid that updateKeyAfterInsert writes
        // back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long cateId = entity.getCateId();
        if (cateId != null) {
            stmt.bindLong(2, cateId);
        }
        // Bound between nullable fields; position 3 is fixed by the ordinal, not by the order of
        // these steps.
        stmt.bindLong(3, entity.getStatus());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }

        String profile = entity.getProfile();
        if (profile != null) {
            stmt.bindString(6, profile);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Course entity) {
        // Mirrors the overload above for the platform statement type; both must be changed
        // together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long cateId = entity.getCateId();
        if (cateId != null) {
            stmt.bindLong(2, cateId);
        }
        stmt.bindLong(3, entity.getStatus());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }

        String profile = entity.getProfile();
        if (profile != null) {
            stmt.bindString(6, profile);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
    }

    @Override
    protected final void attachEntity(Course entity) {
        // Runs the base attach, then gives the entity this DAO's session, which is null if the
        // config-only constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, which is nonzero when the row follows other
        // columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Course readEntity(Cursor cursor, int offset) {
        // Builds the entity from columns offset+0 to offset+6 in ordinal order; with offset 0,
        // status comes from column 2 and description from column 6.
        Course entity = new Course( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // cateId
            cursor.getInt(offset + 2), // status
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cover
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // profile
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // description
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Course entity, int offset) {
        // Overwrites every field of an existing entity from the same columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCateId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStatus(cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCover(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProfile(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }

    @Override
    protected final Long updateKeyAfterInsert(Course entity, long rowId) {
        // The rowId from the insert becomes both the entity's id and the returned key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Course entity) {
        // A null entity gives null rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Course entity) {
        // Returns false while id is null, as before the first insert assigns one; a null entity
        // throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
