/*
 * Reads the messages table through a DatabaseHelper owned by this instance, opening a readable
 * database for each query and returning a Cursor the caller must close before calling close().
 */
package com.melderen.sekolahsabatapp.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melderen.sekolahsabatapp.DatabaseHelper;

public class TbMessage {

    DatabaseHelper DbHelper;

    public TbMessage(Context context) {
        DbHelper = new DatabaseHelper(context);
    }

    public void close() {
        DbHelper.close();
    }

    public Cursor fetchAll() {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        Cursor cur;
        // The table name is written as a literal in every method here, so renaming the table means
        // editing each one.
        cur = db.query("messages", null, null, null,
                null, null, "");
        return cur;
    }

    public Cursor fetchAll2() {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        String SQLQuery = "select * from " + "messages";

        Cursor cur = db.rawQuery(SQLQuery, null);
        return cur;
    }

    /*
    get last createdon value
 */
    public Cursor getLastCreatedon() {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        // This returns a single row whose one column is NULL when messages has no rows, so read it
        // only after moveToFirst.
        String SQL = "select max(createdon) from messages";
        Cursor cur = db.rawQuery(SQL, null);
        return cur;
    }

    /*
        for fetching one record.
     */
    public Cursor fetchOneByGroupid(String groupid) {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        String column[] = { groupid };
        // The groupid argument fills the ? placeholder as a bound value, and no match gives an
        // empty cursor.
        String SQLQuery = "select * from " + "messages" + " where groupid=?";

        Cursor cur = db.rawQuery(SQLQuery, column);
        return cur;
    }
}
