/*
 * Creates and drops the thirteen tables and builds DaoSessions over one database. The constructor
 * registers every DAO class so the base class holds a config per DAO; each newSession hands that
 * shared config map to a DaoSession, which clones the configs for itself. OpenHelper ties table
 * creation to the platform's first-open callback at schema version 1.
 */
package com.quateno.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;


/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the base master and to OpenHelper, so the helper compares it with the version
     * stored in the database file.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Every DAO gets the same ifNotExists flag; with false, a single existing table makes its
        // CREATE fail.
        AnswerDao.createTable(db, ifNotExists);
        ChapterDao.createTable(db, ifNotExists);
        CourseDao.createTable(db, ifNotExists);
        DownloadInfoDao.createTable(db, ifNotExists);
        InformationDao.createTable(db, ifNotExists);
        MyCourseDao.createTable(db, ifNotExists);
        NewsDao.createTable(db, ifNotExists);
        OpenCourseDao.createTable(db, ifNotExists);
        QuestionChapterDao.createTable(db, ifNotExists);
        QuestionDao.createTable(db, ifNotExists);
        QuestionSectionDao.createTable(db, ifNotExists);
        RecordPlayTimeDao.createTable(db, ifNotExists);
        SectionDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AnswerDao.dropTable(db, ifExists);
        ChapterDao.dropTable(db, ifExists);
        CourseDao.dropTable(db, ifExists);
        DownloadInfoDao.dropTable(db, ifExists);
        InformationDao.dropTable(db, ifExists);
        MyCourseDao.dropTable(db, ifExists);
        NewsDao.dropTable(db, ifExists);
        OpenCourseDao.dropTable(db, ifExists);
        QuestionChapterDao.dropTable(db, ifExists);
        QuestionDao.dropTable(db, ifExists);
        QuestionSectionDao.dropTable(db, ifExists);
        RecordPlayTimeDao.dropTable(db, ifExists);
        SectionDao.dropTable(db, ifExists);
    }

    /**
     * Wraps the platform database in greenDAO's Database interface and delegates to the other
     * constructor.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Every DAO a session builds must be registered here: DaoSession looks each config up by
        // class and clones it, so a missing entry would fail there with a NullPointerException.
        registerDaoClass(AnswerDao.class);
        registerDaoClass(ChapterDao.class);
        registerDaoClass(CourseDao.class);
        registerDaoClass(DownloadInfoDao.class);
        registerDaoClass(InformationDao.class);
        registerDaoClass(MyCourseDao.class);
        registerDaoClass(NewsDao.class);
        registerDaoClass(OpenCourseDao.class);
        registerDaoClass(QuestionChapterDao.class);
        registerDaoClass(QuestionDao.class);
        registerDaoClass(QuestionSectionDao.class);
        registerDaoClass(RecordPlayTimeDao.class);
        registerDaoClass(SectionDao.class);
    }

    public DaoSession newSession() {
        // With Session scope, loading the same key again within one session returns the cached
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets callers pick another scope, such as None for no caching.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Creates tables without IF NOT EXISTS, since onCreate runs only for a new database; a
            // table that already existed would make it throw.
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

}
