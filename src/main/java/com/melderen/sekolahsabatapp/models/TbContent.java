/*
 * Reads the ss_lesson_content table through a DatabaseHelper that each instance creates for
 * itself. Each query method opens a readable database and returns an unread Cursor, which the
 * caller owns and must close. When the caller is finished, close() releases the helper.
 */
package com.melderen.sekolahsabatapp.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melderen.sekolahsabatapp.DatabaseHelper;

public class TbContent {
    public static final String TABLE = "ss_lesson_content";

    DatabaseHelper DbHelper;

    public TbContent(Context context) {
        DbHelper = new DatabaseHelper(context);
    }

    public void close() {
        DbHelper.close();
    }

    public Cursor fetchAll() {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        Cursor cur;
        // Null columns and a null selection make SQLiteDatabase.query return every row and column,
        // which are the same rows fetchAll2 gets with its raw select.
        cur = db.query(TABLE, null, null, null,
                null, null, "");
        return cur;
    }

    public Cursor fetchAll2() {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        String SQLQuery = "select * from " + TABLE;

        Cursor cur = db.rawQuery(SQLQuery, null);
        return cur;
    }

    /*
        for fetching one record.
     */
    public Cursor fetchOneByGroupid(String groupid) {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        // groupid is bound to the ? placeholder instead of being joined into the SQL, so quotes in
        // it cannot change the statement; an unmatched value yields a cursor with zero rows.
        String column[] = { groupid };
        String SQLQuery = "select * from " + TABLE + " where groupid=?";

        Cursor cur = db.rawQuery(SQLQuery, column);
        return cur;
    }

    /*
        get last createdon value
     */
    public Cursor getLastCreatedon() {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        // An aggregate with no GROUP BY always gives exactly one row and one column, which is NULL
        // when the table is empty, so call moveToFirst and check isNull before reading it.
        String SQL = "select max(createdon) from " + TABLE;
        Cursor cur = db.rawQuery(SQL, null);
        return cur;
    }

    /*
        get last modifiedon value
     */
    public Cursor getNewerModifiedon() {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        String SQL = "select max(modifiedon) from " + TABLE;
        Cursor cur = db.rawQuery(SQL, null);
        return cur;
    }
    public Cursor getOlderModifiedon() {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        String SQL = "select min(modifiedon) from " + TABLE;
        Cursor cur = db.rawQuery(SQL, null);
        return cur;
    }
}
