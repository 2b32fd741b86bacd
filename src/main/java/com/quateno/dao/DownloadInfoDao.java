/*
 * Maps DownloadInfo objects to rows of the DOWNLOAD_INFO SQLite table for greenDAO's AbstractDao,
 * which calls these hooks to insert, update, load and refresh entities. createTable and dropTable
 * manage the schema, the two bindValues methods copy entity fields into statement parameters, and
 * the two readEntity methods copy cursor columns back into entities. All of them depend on one
 * column order, fixed by the ordinals in Properties: ordinal n is cursor column offset+n and bind
 * parameter n+1. Changing a column therefore means changing Properties, the CREATE statement, both
 * binders and both readers together.
 */
package com.quateno.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.quateno.lubo.bean.DownloadInfo;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_INFO".
 */
public class DownloadInfoDao extends AbstractDao<DownloadInfo, Long> {

    /**
     * Must equal the table name written into the SQL literals of createTable and dropTable, which
     * repeat it rather than use this constant.
     */
    public static final String TABLENAME = "DOWNLOAD_INFO";

    /**
     * Properties of entity DownloadInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal must match the column's position in the CREATE statement.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Cover = new Property(2, String.class, "cover", false, "COVER");
        public final static Property VideoPath = new Property(3, String.class, "videoPath", false, "VIDEO_PATH");
        public final static Property LocalPath = new Property(4, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property SectionId = new Property(5, Long.class, "sectionId", false, "SECTION_ID");
        public final static Property ChapterId = new Property(6, Long.class, "chapterId", false, "CHAPTER_ID");
        /**
         * A primitive int, so the column is NOT NULL and is bound and read with no null check; an
         * unset value is stored as 0.
         */
        public final static Property CourseId = new Property(7, int.class, "courseId", false, "COURSE_ID");
        public final static Property DownloadStatus = new Property(8, int.class, "downloadStatus", false, "DOWNLOAD_STATUS");
    }

    public DownloadInfoDao(DaoConfig config) {
        super(config);
    }

    public DownloadInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement is CREATE TABLE IF NOT EXISTS "DOWNLOAD_INFO" (...),
        // which does nothing when the table exists; with false, SQLite raises an error in that
        // case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from ever reusing the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"COVER\" TEXT," + // 2: cover
                "\"VIDEO_PATH\" TEXT," + // 3: videoPath
                "\"LOCAL_PATH\" TEXT," + // 4: localPath
                "\"SECTION_ID\" INTEGER," + // 5: sectionId
                "\"CHAPTER_ID\" INTEGER," + // 6: chapterId
                "\"COURSE_ID\" INTEGER NOT NULL," + // 7: courseId
                "\"DOWNLOAD_STATUS\" INTEGER NOT NULL);"); // 8: downloadStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadInfo entity) {
        // The statement may be reused, and null fields below are skipped rather than bound;
        // without this clear, a skipped parameter would keep the previous entity's value instead
        // of being NULL.
        stmt.clearBindings();

        // With a null id, parameter 1 stays NULL, so an insert lets SQLite assign the next row id,
        // which updateKeyAfterInsert then writes back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }

        String videoPath = entity.getVideoPath();
        if (videoPath != null) {
            stmt.bindString(4, videoPath);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(5, localPath);
        }

        Long sectionId = entity.getSectionId();
        if (sectionId != null) {
            stmt.bindLong(6, sectionId);
        }

        Long chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindLong(7, chapterId);
        }
        // Parameter index is ordinal plus one: CourseId, ordinal 7, goes to parameter 8, and
        // DownloadStatus, ordinal 8, to parameter 9.
        stmt.bindLong(8, entity.getCourseId());
        stmt.bindLong(9, entity.getDownloadStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadInfo entity) {
        // Same bindings as the DatabaseStatement overload, for a raw Android SQLiteStatement; the
        // two must stay identical so both write paths store the same row.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }

        String videoPath = entity.getVideoPath();
        if (videoPath != null) {
            stmt.bindString(4, videoPath);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(5, localPath);
        }

        Long sectionId = entity.getSectionId();
        if (sectionId != null) {
            stmt.bindLong(6, sectionId);
        }

        Long chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindLong(7, chapterId);
        }
        stmt.bindLong(8, entity.getCourseId());
        stmt.bindLong(9, entity.getDownloadStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DownloadInfo readEntity(Cursor cursor, int offset) {
        // Each argument reads column offset plus ordinal: if this entity's columns start at 9 in a
        // joined cursor, courseId comes from column 9+7 = 16. Nullable columns go through isNull,
        // so SQL NULL becomes null rather than 0.
        DownloadInfo entity = new DownloadInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cover
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // videoPath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // localPath
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // sectionId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // chapterId
            cursor.getInt(offset + 7), // courseId
            cursor.getInt(offset + 8) // downloadStatus
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCover(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVideoPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocalPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSectionId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setChapterId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setCourseId(cursor.getInt(offset + 7));
        entity.setDownloadStatus(cursor.getInt(offset + 8));
     }

    @Override
    protected final Long updateKeyAfterInsert(DownloadInfo entity, long rowId) {
        // rowId is what SQLite returned for the insert; storing it gives the entity its key, so
        // later update and delete calls can locate the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownloadInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadInfo entity) {
        // Unlike getKey, this calls entity.getId() directly, so the entity must be non-null; a
        // null id means the entity has no row yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
