package com.valbenia.smartpro.device.ble.smoker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local history of one BLE smoker: one database per address, whose table keeps the downloaded
 * history as a JSON text per device address.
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
     * Creates the table if it does not exist yet.
     */
    public void inItDb(String table) {
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + table
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, history TEXT)");
    }

    public void insert(ContentValues values, String table) {
        getWritableDatabase().insert(table, null, values);
    }

    public Cursor query(String address, String table) {
        return getReadableDatabase().query(table, null, "address = ?", new String[]{address}, null, null, null);
    }

    public void delete(String address, String table) {
        getWritableDatabase().delete(table, "address = ?", new String[]{address});
    }
}
