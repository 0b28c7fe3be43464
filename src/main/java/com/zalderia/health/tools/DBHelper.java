/*
 * Opens one app-wide SQLite database, health.db, through SQLiteOpenHelper and defines six tables
 * in onCreate. Each table has an autoincrement id. Most tables store time in both numeric and text
 * columns and carry integer flag columns such as isUpload that default to 0. Callers use rawQuery
 * and execSQL, which fetch the writable database on each call, so no caller holds a SQLiteDatabase
 * itself.
 */
package com.zalderia.health.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite store of band history (sport, sleep, heart, blood, spo2) and ECG records (hrv).
 * One instance; the database opens on demand, so a call after close() reopens it.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "health.db";
    private static final int DB_VERSION = 1;
    private static DBHelper instance;

    private DBHelper(Context context) {
        // The application context keeps the singleton from holding an Activity. Since DB_VERSION
        // is 1, onUpgrade runs only when this number is raised.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * synchronized ensures concurrent first calls create a single helper. Context arguments on
     * later calls are ignored.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this method run again from onUpgrade without failing on tables that
        // already exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS sport (id INTEGER PRIMARY KEY AUTOINCREMENT, timeFormet TEXT,"
                + " begindate INTEGER, enddate INTEGER, step INTEGER DEFAULT 0, cakl INTEGER DEFAULT 0,"
                + " des INTEGER DEFAULT 0, hour INTEGER DEFAULT 0, beginhhmm TEXT, endhhmm TEXT,"
                + " isUpload INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS sleep (id INTEGER PRIMARY KEY AUTOINCREMENT, timeFormet TEXT,"
                + " beginTime INTEGER, endTime INTEGER, beginFormet TEXT, endFormet TEXT,"
                + " dsCount INTEGER DEFAULT 0, qsCount INTEGER DEFAULT 0, dsTimes INTEGER DEFAULT 0,"
                + " qsTimes INTEGER DEFAULT 0, mlist TEXT, isUpload INTEGER DEFAULT 0,"
                + " isApkAmdUpload INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS heart (id INTEGER PRIMARY KEY AUTOINCREMENT, rtime INTEGER,"
                + " rtimeFormat TEXT, timeStr TEXT, hour INTEGER DEFAULT 0, heartTimes INTEGER DEFAULT 0,"
                + " isUpload INTEGER DEFAULT 0, isApkAmdUpload INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS blood (id INTEGER PRIMARY KEY AUTOINCREMENT, rtime INTEGER,"
                + " rtimeFormat TEXT, timeStr TEXT, SBP INTEGER DEFAULT 0, DBP INTEGER DEFAULT 0,"
                + " isInflated INTEGER DEFAULT 0, isUpload INTEGER DEFAULT 0, isApkAmdUpload INTEGER DEFAULT 0)");
        // tempDouble defaults to 15, unlike the other numeric columns, which default to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS spo2 (id INTEGER PRIMARY KEY AUTOINCREMENT, stime INTEGER,"
                + " stimeFormat TEXT, timeStr TEXT, hour INTEGER DEFAULT 0, SPo2 INTEGER DEFAULT 0,"
                + " hrv INTEGER DEFAULT 0, cvrr INTEGER DEFAULT 0, breathPer INTEGER DEFAULT 0,"
                + " bloodSugar INTEGER DEFAULT 0, tempInteger INTEGER DEFAULT 0, tempDouble INTEGER DEFAULT 15,"
                + " isUpload INTEGER DEFAULT 0, isHrvUpload INTEGER DEFAULT 0, isBreathPerUpload INTEGER DEFAULT 0,"
                + " isBloodSugarUpload INTEGER DEFAULT 0, isTempUpload INTEGER DEFAULT 0,"
                + " isApkAmdUpload INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS hrv (id INTEGER PRIMARY KEY AUTOINCREMENT, stimeFormat TEXT,"
                + " heart TEXT, bp TEXT, hrv TEXT, maxBP TEXT, minBP TEXT, afflag INTEGER DEFAULT 0,"
                + " qrstype INTEGER DEFAULT 0, age INTEGER DEFAULT 0, sex INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing tables keep their columns and rows; only tables not yet present are created.
        onCreate(db);
    }

    /**
     * The caller owns the returned Cursor and must close it. selectionArgs fill the ? placeholders
     * in order.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return getWritableDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * Runs one statement that returns no rows, such as an insert, update or delete.
     */
    public void execSQL(String sql) {
        getWritableDatabase().execSQL(sql);
    }
}
