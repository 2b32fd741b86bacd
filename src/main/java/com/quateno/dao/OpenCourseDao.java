/*
 * Maps OpenCourse objects to the twelve-column OPEN_COURSE table for greenDAO, the widest entity
 * among these DAOs. The binders copy fields into statement parameters 1 to 12 and the readers copy
 * cursor columns offset to offset+11 back, each position fixed by the ordinals in Properties.
 * Nullable wrapper and String fields are null-checked both ways, while the primitive start_time,
 * end_time and orderStatus are NOT NULL columns and always bound. AbstractDao calls these hooks
 * for insert, update, load and refresh; any change to a field must touch Properties, the CREATE
 * statement, both binders and both readers.
 */
package com.quateno.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.quateno.lubo.bean.OpenCourse;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "OPEN_COURSE".
 */
public class OpenCourseDao extends AbstractDao<OpenCourse, Long> {

    public static final String TABLENAME = "OPEN_COURSE";

    /**
     * Properties of entity OpenCourse.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The twelve ordinals 0 to 11 must match the column order in createTable; Id is the only
         * primary key and maps to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cate_id = new Property(1, Long.class, "cate_id", false, "CATE_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        /**
         * The field and column are spelled Conver; queries must use that exact column name.
         */
        public final static Property Conver = new Property(4, String.class, "conver", false, "CONVER");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        /**
         * Start_time and End_time are primitive longs, so their columns are NOT NULL and an unset
         * value is stored as 0.
         */
        public final static Property Start_time = new Property(6, long.class, "start_time", false, "START_TIME");
        public final static Property End_time = new Property(7, long.class, "end_time", false, "END_TIME");
        public final static Property Live_state = new Property(8, String.class, "live_state", false, "LIVE_STATE");
        /**
         * A primitive int, read with getInt and never null-checked.
         */
        public final static Property OrderStatus = new Property(9, int.class, "orderStatus", false, "ORDER_STATUS");
        public final static Property Room_id = new Property(10, String.class, "room_id", false, "ROOM_ID");
        /**
         * Course_id is TEXT here, not an integer column.
         */
        public final static Property Course_id = new Property(11, String.class, "course_id", false, "COURSE_ID");
    }

    public OpenCourseDao(DaoConfig config) {
        super(config);
    }

    public OpenCourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY without AUTOINCREMENT: a null id on insert lets SQLite pick one more
        // than the largest id present, and a bound id is stored as given.
        db.execSQL("CREATE TABLE " + constraint + "\"OPEN_COURSE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CATE_ID\" INTEGER," + // 1: cate_id
                "\"TITLE\" TEXT," + // 2: title
                "\"NAME\" TEXT," + // 3: name
                "\"CONVER\" TEXT," + // 4: conver
                "\"DESCRIPTION\" TEXT," + // 5: description
                "\"START_TIME\" INTEGER NOT NULL," + // 6: start_time
                "\"END_TIME\" INTEGER NOT NULL," + // 7: end_time
                "\"LIVE_STATE\" TEXT," + // 8: live_state
                "\"ORDER_STATUS\" INTEGER NOT NULL," + // 9: orderStatus
                "\"ROOM_ID\" TEXT," + // 10: room_id
                "\"COURSE_ID\" TEXT);"); // 11: course_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OPEN_COURSE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OpenCourse entity) {
        // Needed because nullable fields below are skipped when null; a reused statement would
        // otherwise keep values from the last entity bound.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // cate_id is a Long, so a null value leaves parameter 2 as NULL.
        Long cate_id = entity.getCate_id();
        if (cate_id != null) {
            stmt.bindLong(2, cate_id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String conver = entity.getConver();
        if (conver != null) {
            stmt.bindString(5, conver);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
        // Parameter index is ordinal plus one: start_time, ordinal 6, goes to 7 and end_time,
        // ordinal 7, to 8; both are always bound.
        stmt.bindLong(7, entity.getStart_time());
        stmt.bindLong(8, entity.getEnd_time());

        String live_state = entity.getLive_state();
        if (live_state != null) {
            stmt.bindString(9, live_state);
        }
        // orderStatus, ordinal 9, always fills parameter 10, even when it is 0.
        stmt.bindLong(10, entity.getOrderStatus());

        String room_id = entity.getRoom_id();
        if (room_id != null) {
            stmt.bindString(11, room_id);
        }

        // course_id, the last column, goes to parameter 12; there is no parameter 13.
        String course_id = entity.getCourse_id();
        if (course_id != null) {
            stmt.bindString(12, course_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OpenCourse entity) {
        // Same twelve bindings as the DatabaseStatement overload, for an Android SQLiteStatement;
        // the two must stay identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long cate_id = entity.getCate_id();
        if (cate_id != null) {
            stmt.bindLong(2, cate_id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String conver = entity.getConver();
        if (conver != null) {
            stmt.bindString(5, conver);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
        stmt.bindLong(7, entity.getStart_time());
        stmt.bindLong(8, entity.getEnd_time());

        String live_state = entity.getLive_state();
        if (live_state != null) {
            stmt.bindString(9, live_state);
        }
        stmt.bindLong(10, entity.getOrderStatus());

        String room_id = entity.getRoom_id();
        if (room_id != null) {
            stmt.bindString(11, room_id);
        }

        String course_id = entity.getCourse_id();
        if (course_id != null) {
            stmt.bindString(12, course_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public OpenCourse readEntity(Cursor cursor, int offset) {
        // Each argument reads column offset plus ordinal: with offset 0, live_state comes from
        // column 8 and room_id from column 10; with offset 5, orderStatus comes from 5+9 = 14. The
        // three primitive columns skip isNull and are read directly.
        OpenCourse entity = new OpenCourse( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // cate_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // conver
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
            cursor.getLong(offset + 6), // start_time
            cursor.getLong(offset + 7), // end_time
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // live_state
            cursor.getInt(offset + 9), // orderStatus
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // room_id
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // course_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, OpenCourse entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCate_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setConver(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // The NOT NULL long and int columns are read without a null check; the rest turn SQL NULL
        // into null.
        entity.setStart_time(cursor.getLong(offset + 6));
        entity.setEnd_time(cursor.getLong(offset + 7));
        entity.setLive_state(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOrderStatus(cursor.getInt(offset + 9));
        entity.setRoom_id(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCourse_id(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }

    @Override
    protected final Long updateKeyAfterInsert(OpenCourse entity, long rowId) {
        // rowId is the id SQLite reports for the insert; it becomes both the entity's id and the
        // returned key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(OpenCourse entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OpenCourse entity) {
        // Calls getId on the entity directly, so it must be non-null; a null id means the entity
        // has no row yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class write into entity instances, such as storing the key
        // after insert.
        return true;
    }

}
