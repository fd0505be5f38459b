/*
 * Holds the single SQLiteOpenHelper behind every model and creates each model's table the first
 * time it is used. init must run before open, because open uses sHelper directly. open creates a
 * missing table with TableInfo's CREATE statement and remembers its name, so later calls go
 * straight to the database. Both methods are synchronized on the class, so the helper and the
 * created-table set are changed by one thread at a time.
 */
package com.mirotra.android.core.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * The one database behind every model. Tables are not declared anywhere: each one is created the
 * first time its model class is read or written.
 */
public final class ActiveDB {

    public static final String DB_NAME = "mirotra.db";
    /**
     * onUpgrade does nothing, so raising this version changes no table.
     */
    public static final int DB_VERSION = 1;

    private static SQLiteOpenHelper sHelper;

    /**
     * Tables already created in the database that sHelper opens.
     */
    private static final Set<String> sCreatedTables = new HashSet<String>();

    private ActiveDB() {
    }

    /**
     * Opens the database for this application. Called from Application.onCreate. A database opened
     * for an earlier application is closed and forgotten, so a new application never writes into a
     * file that belongs to the old one.
     */
    public static synchronized void init(Context context) {
        if (sHelper != null) {
            sHelper.close();
        }
        // The set belongs to the helper being replaced, so each table is checked again, with
        // CREATE TABLE IF NOT EXISTS, against the newly opened database.
        sCreatedTables.clear();
        sHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created on first use, see open().
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Returns the database, with the model's table created if it is not there yet.
     */
    public static synchronized SQLiteDatabase open(TableInfo table) {
        SQLiteDatabase db = sHelper.getWritableDatabase();
        // Keyed by simple class name, the same name TableInfo gives the table.
        if (!sCreatedTables.contains(table.getName())) {
            db.execSQL(table.getCreateSql());
            sCreatedTables.add(table.getName());
        }
        return db;
    }
}
