/*
 * Reads the profile table: each query opens a readable database from this instance's
 * DatabaseHelper and returns a Cursor the caller owns and must close. When done, close() releases
 * the helper.
 */
package com.melderen.sekolahsabatapp.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melderen.sekolahsabatapp.DatabaseHelper;

public class TbProfile {
    public static final String TABLE = "profile";
    /**
     * These are the column names of the profile table. The query strings below write groupid
     * literally instead of using COL_GROUPID, so changing a constant alone does not change them.
     */
    public static final String COL_ID = "_id";
    public static final String COL_GROUPID = "groupid";
    public static final String COL_NAME = "name";
    public static final String COL_MSISDN = "msisdn";
    public static final String COL_EMAIL = "email";
    public static final String COL_PROFILE_STATUS = "profilestatus";
    public static final String COL_PROFILE_PHOTO = "profilephoto";
    public static final String COL_COUNT = "count";

    DatabaseHelper DbHelper;

    public TbProfile(Context context) {
        DbHelper = new DatabaseHelper(context);
    }

    public void close() {
        DbHelper.close();
    }

    public Cursor fetchAll() {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        Cursor cur;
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
        // The value is passed as a bound argument for the ? placeholder, so a groupid with no
        // matching row yields a cursor with zero rows rather than an error.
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
        String SQL = "select max(createdon) from " + TABLE;
        Cursor cur = db.rawQuery(SQL, null);
        return cur;
    }

    /*
        get modifiedon value
     */
    public Cursor getNewerModifiedon() {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        // max and min over modifiedon each return one row, which is NULL when the table is empty,
        // so together getNewerModifiedon and getOlderModifiedon give the newest and oldest
        // modification values.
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
