package com.valbenia.smartpro.device.ble.bbq.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local temperature history of one BLE BBQ probe: one database per address plus probe number, one
 * table per day ("bbq" plus yyyyMMdd). Each row holds a yyyyMMddHHmmss time and the temperature as
 * text.
 */
public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates the day table if it does not exist yet.
     */
    public void inItDb(String table) {
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + table
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT, temp TEXT)");
    }

    public void insert(ContentValues values, String table) {
        getWritableDatabase().insert(table, null, values);
    }

    /**
     * All rows of the table, oldest first.
     */
    public Cursor query(String table) {
        return getReadableDatabase().query(table, null, null, null, null, null, "time");
    }
}
