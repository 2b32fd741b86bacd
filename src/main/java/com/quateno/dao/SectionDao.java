/*
 * Maps Section objects to the SECTION table, where PID links each row to its parent chapter, and
 * serves that chapter's to-many "sections" lookup. bindValues writes parameters 1..8 and both
 * readEntity forms read offset..offset+7, in createTable's column order. course_id, startTime and
 * downloadStatus are primitives and are always present. The greenDAO base class drives the hooks
 * and puts the new _id back through updateKeyAfterInsert, and attachEntity gives each managed
 * entity this DAO's session. _queryChapter_Sections builds a single PID query lazily and hands
 * each calling thread its own copy.
 */
package com.quateno.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.quateno.lubo.bean.Section;
import java.util.List;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "SECTION".
 */
public class SectionDao extends AbstractDao<Section, Long> {

    public static final String TABLENAME = "SECTION";

    /**
     * Properties of entity Section.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor offset + n and bind parameter n + 1. For example, StartTime is
         * ordinal 5, read with getLong at offset + 5 and bound at parameter 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Pid = new Property(1, Long.class, "pid", false, "PID");
        public final static Property Course_id = new Property(2, int.class, "course_id", false, "COURSE_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property VideoPath = new Property(4, String.class, "videoPath", false, "VIDEO_PATH");
        /**
         * startTime is a long stored in an INTEGER column, which holds 64-bit values, so no
         * narrowing occurs.
         */
        public final static Property StartTime = new Property(5, long.class, "startTime", false, "START_TIME");
        public final static Property LiveStatus = new Property(6, String.class, "liveStatus", false, "LIVE_STATUS");
        public final static Property DownloadStatus = new Property(7, int.class, "downloadStatus", false, "DOWNLOAD_STATUS");
    }

    /**
     * Null when the one-argument constructor was used, in which case attachEntity sets a null
     * session.
     */
    private DaoSession daoSession;

    public SectionDao(DaoConfig config) {
        super(config);
    }

    public SectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here fixes the bind and read positions. Nullable columns match the
        // object-typed fields, and NOT NULL columns match the primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"SECTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PID\" INTEGER," + // 1: pid
                "\"COURSE_ID\" INTEGER NOT NULL," + // 2: course_id
                "\"TITLE\" TEXT," + // 3: title
                "\"VIDEO_PATH\" TEXT," + // 4: videoPath
                "\"START_TIME\" INTEGER NOT NULL," + // 5: startTime
                "\"LIVE_STATUS\" TEXT," + // 6: liveStatus
                "\"DOWNLOAD_STATUS\" INTEGER NOT NULL);"); // 7: downloadStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SECTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Section entity) {
        // Resets every parameter to NULL first, so skipped null fields (id, pid, title, videoPath,
        // liveStatus) are stored as NULL instead of carrying over from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long pid = entity.getPid();
        if (pid != null) {
            stmt.bindLong(2, pid);
        }
        // course_id is a primitive and is bound unconditionally at parameter 3, between the
        // nullable pid and title.
        stmt.bindLong(3, entity.getCourse_id());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String videoPath = entity.getVideoPath();
        if (videoPath != null) {
            stmt.bindString(5, videoPath);
        }
        // startTime is bound as its full 64-bit value.
        stmt.bindLong(6, entity.getStartTime());

        String liveStatus = entity.getLiveStatus();
        if (liveStatus != null) {
            stmt.bindString(7, liveStatus);
        }
        // downloadStatus is a primitive and is always bound, matching its NOT NULL column.
        stmt.bindLong(8, entity.getDownloadStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Section entity) {
        // Mirrors the DatabaseStatement variant; keep the two in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long pid = entity.getPid();
        if (pid != null) {
            stmt.bindLong(2, pid);
        }
        stmt.bindLong(3, entity.getCourse_id());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String videoPath = entity.getVideoPath();
        if (videoPath != null) {
            stmt.bindString(5, videoPath);
        }
        stmt.bindLong(6, entity.getStartTime());

        String liveStatus = entity.getLiveStatus();
        if (liveStatus != null) {
            stmt.bindString(7, liveStatus);
        }
        stmt.bindLong(8, entity.getDownloadStatus());
    }

    @Override
    protected final void attachEntity(Section entity) {
        // The base class attaches the entity first, then it receives the session kept from the
        // constructor.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Section readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order. A NULL in a nullable column becomes a null
        // object, while the primitive columns use getInt or getLong, which would give 0 for NULL.
        Section entity = new Section( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // pid
            cursor.getInt(offset + 2), // course_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // videoPath
            cursor.getLong(offset + 5), // startTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // liveStatus
            cursor.getInt(offset + 7) // downloadStatus
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Section entity, int offset) {
        // Refreshes an existing object with the same mapping; it must change together with the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCourse_id(cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVideoPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStartTime(cursor.getLong(offset + 5));
        entity.setLiveStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDownloadStatus(cursor.getInt(offset + 7));
     }

    @Override
    protected final Long updateKeyAfterInsert(Section entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so rowId is the row's new _id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Section entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Section entity) {
        // Needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * A lazily built query shared by all callers, who each use a per-thread copy.
     */
    private Query<Section> chapter_SectionsQuery;

    /** Internal query to resolve the "sections" to-many relationship of Chapter. */
    public List<Section> _queryChapter_Sections(Long pid) {
        // Guards the one-time build so concurrent first calls create only one query.
        synchronized (this) {
            if (chapter_SectionsQuery == null) {
                QueryBuilder<Section> queryBuilder = queryBuilder();
                // The null only creates parameter slot 0; the real pid is set on each call.
                queryBuilder.where(Properties.Pid.eq(null));
                chapter_SectionsQuery = queryBuilder.build();
            }
        }
        // A per-thread copy, so setting pid does not affect other threads using the shared query.
        Query<Section> query = chapter_SectionsQuery.forCurrentThread();
        // For example, pid 3 returns every section whose PID column is 3.
        query.setParameter(0, pid);
        return query.list();
    }

}
