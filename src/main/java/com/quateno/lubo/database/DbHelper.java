/*
 * Subclass of the greenDAO open helper that opens the app's SQLite database under the given name.
 * On any version increase it drops every generated table and then calls onCreate, so all stored
 * rows are lost.
 */
package com.quateno.lubo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quateno.dao.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app database. The tables only cache what the server sends, so a schema upgrade drops
 * them and creates them anew.
 */
public class DbHelper extends DaoMaster.OpenHelper {

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
