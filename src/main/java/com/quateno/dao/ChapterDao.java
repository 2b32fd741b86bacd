/*
 * Maps Chapter objects to the CHAPTER table for greenDAO, binding fields at ordinal plus one and
 * reading them back from a cursor at an offset. Each entity the base class attaches receives this
 * DAO's session. The to-many lookup for a course treats PID as a comma-separated list of course
 * ids and matches it with a cached LIKE query.
 */
package com.quateno.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.quateno.lubo.bean.Chapter;
import java.util.List;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * DAO for table "CHAPTER".
 */
public class ChapterDao extends AbstractDao<Chapter, Long> {

    public static final String TABLENAME = "CHAPTER";

    /**
     * Properties of entity Chapter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Stored as text, because the course query below matches it as a comma-separated list of
         * ids.
         */
        public final static Property Pid = new Property(1, String.class, "pid", false, "PID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Sort = new Property(3, int.class, "sort", false, "SORT");
    }

    /**
     * Stays null when the one-argument constructor is used, so attached entities then get a null
     * session.
     */
    private DaoSession daoSession;

    public ChapterDao(DaoConfig config) {
        super(config);
    }

    public ChapterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAPTER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PID\" TEXT," + // 1: pid
                "\"TITLE\" TEXT," + // 2: title
                "\"SORT\" INTEGER NOT NULL);"); // 3: sort
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAPTER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Chapter entity) {
        // Clearing first keeps values from the previous entity out of the slots skipped for a null
        // pid or title.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(2, pid);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        // sort is a primitive, so it is always bound, at index 4.
        stmt.bindLong(4, entity.getSort());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Chapter entity) {
        // Same bindings for the platform SQLiteStatement; both overloads must stay in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(2, pid);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.getSort());
    }

    @Override
    protected final void attachEntity(Chapter entity) {
        // Runs after the base class attaches the entity, so each attached Chapter holds this DAO's
        // session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Chapter readEntity(Cursor cursor, int offset) {
        // Columns offset+0 to offset+3 follow the Properties ordinals; only sort is read without a
        // null check.
        Chapter entity = new Chapter( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.getInt(offset + 3) // sort
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Chapter entity, int offset) {
        // Overwrites every field of an existing entity from the same columns the constructor form
        // reads.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSort(cursor.getInt(offset + 3));
     }

    @Override
    protected final Long updateKeyAfterInsert(Chapter entity, long rowId) {
        // Stores the rowid SQLite assigned as the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Chapter entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Chapter entity) {
        // Throws NullPointerException on a null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    private Query<Chapter> course_ChaptersQuery;

    /** Internal query to resolve the "chapters" to-many relationship of Course. */
    public List<Chapter> _queryCourse_Chapters(Long id) {
        synchronized (this) {
            // Built once under the DAO lock, then shared by all threads.
            if (course_ChaptersQuery == null) {
                QueryBuilder<Chapter> queryBuilder = queryBuilder();
                // Wraps PID in commas so every id, including the first and the last, is surrounded
                // by commas: PID 3,17,42 becomes ,3,17,42, and matches the pattern for 17 but not
                // the pattern for 7. The second argument only reserves parameter 0.
                queryBuilder.where(new WhereCondition.StringCondition("',' || " + Properties.Pid.columnName + " || ',' LIKE ?", ""));
                course_ChaptersQuery = queryBuilder.build();
            }
        }
        Query<Chapter> query = course_ChaptersQuery.forCurrentThread();
        // Builds the pattern from the id, so id 17 gives %,17,% and matches whole list entries
        // only.
        query.setParameter(0, "%," + id + ",%");
        return query.list();
    }

}
