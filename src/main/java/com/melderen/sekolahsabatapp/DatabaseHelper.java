/*
 * Opens and defines the SQLite database sekolahsabat.db at schema version 79. onCreate drops and
 * recreates every table, so a new database starts empty. onUpgrade only issues CREATE TABLE IF NOT
 * EXISTS, so tables already present keep their rows and their old columns. createTableIfNotExists
 * adds four of the content tables the same way, and ss_kitab and ss_lesson are created only in
 * onCreate. execSqlFromAssets runs a bundled SQL script statement by statement, using the context
 * kept by the constructor.
 */
package com.melderen.sekolahsabatapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final String TAG = DatabaseHelper.class.getSimpleName();
	/**
	 * Matches the autoincrement primary key column that every table here declares.
	 */
	public static final String COL_ID = "_id";

	static final String DATABASE = "sekolahsabat.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing file the next time it
	 * opens. Lowering it triggers onDowngrade, which throws by default.
	 */
	static final int VERSION = 79;
	
	/**
	 * Kept only so execSqlFromAssets can reach the assets.
	 */
	private Context context2;

	public DatabaseHelper(Context context) {
		super(context, DATABASE, null, VERSION);
		context2 = context;
	}

	/**
	 * Runs once, when the database file does not exist yet, so each DROP here finds nothing to
	 * remove.
	 */
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate");
		db.execSQL("DROP TABLE IF EXISTS ss_kitab");
		db.execSQL("CREATE TABLE ss_kitab " +
				"(_id integer primary key autoincrement," +
				"kitab_id INTEGER, " +
				"kitab_name VARCHAR(255), " +
				"kitab_singkatan VARCHAR(20), " +
				"createdon INTEGER, " +
				"modifiedon INTEGER)");

		db.execSQL("DROP TABLE IF EXISTS ss_lesson");
		db.execSQL("CREATE TABLE ss_lesson " +
				"(_id integer primary key autoincrement," + 
				"lesson_id INTEGER, " +
				"lesson_title VARCHAR(255), " +
				"kitab_id INTEGER, " +
				"pasal_hafalan INTEGER, " +
				"ayat_hafalan INTEGER," +
				"bagian_hafalan INTEGER, " +
				"isi_hafalan VARCHAR(255)," +
				"from_date DATE," +
				"until_date DATE," +
				"triwulanke INTEGER," +
				"pelajaranke INTEGER, " +
				"createdon INTEGER, " +
				"modifiedon INTEGER)");

		db.execSQL("DROP TABLE IF EXISTS ss_lesson_content");
		db.execSQL("CREATE TABLE ss_lesson_content" +
				"(_id integer primary key autoincrement, " +
				"lesson_content_id TEXT, " +
				"lesson_id TEXT, " +
				"hari INTEGER, " +
				"tanggal DATE, " +
				"date_full TEXT, " +
				"pelajaranke INTEGER, " +
				"title TEXT, " +
				"title_head TEXT, " +
				"isi_html TEXT, " +
				"from_date TEXT, " +
				"until_date TEXT, " +
				"isi_non_html TEXT, " +
				"createdon INTEGER, " +
				"modifiedon INTEGER, " +
				"triwulanke INTEGER" +
				")");

		db.execSQL("DROP TABLE IF EXISTS renunganpagi");
		db.execSQL("CREATE TABLE renunganpagi(" +
				"_id integer primary key autoincrement, " +
				"rp_id TEXT, " +
				"isi_html TEXT, " +
				"isi_non_html TEXT, " +
				"tanggal TEXT, " +
				"title TEXT, " +
				"modifiedon integer, " +
				"createdon integer " +
				")");

		db.execSQL("DROP TABLE IF EXISTS daftarisi");
		db.execSQL("CREATE TABLE daftarisi(" +
				"_id integer primary key autoincrement, " +
				"tanggal TEXT, " +
				"title TEXT, " +
				"head TEXT, " +
				"di_id TEXT, " +
				"modifiedon integer, " +
				"createdon integer " +
				")");

		db.execSQL("DROP TABLE IF EXISTS notify");
		db.execSQL("CREATE TABLE notify(" +
				"_id integer primary key autoincrement, " +
				"notify_id TEXT, " +
				"title TEXT, " +
				"isi_html TEXT, " +
				"createdon integer, " +
				"modifiedon integer, " +
				"author TEXT, " +
				"status integer, " +
				"activedate TEXT, " +
				"durasi integer " +
				")");

	    // When an insert omits time, as ChatActivity.send does, SQLite fills it with the UTC text
	    // current_timestamp, such as 2000-01-31 13:05:00.
	    final String CREATE_TABLE_MESSAGES = 
				"create table " +
				"messages" + " (" + 
				"_id integer primary key autoincrement, " +
				"type integer, " +
				"seq integer, " +
				"createdon integer, " +
				"message text, " +
				"groupid text, " +
				"senderEmail text, " +
				"receiverEmail text, " +
				"MsgSenderMsisdn text, " +
				"MsgReceiverMsisdn text, " +
				"time datetime default current_timestamp" +
				");";
		db.execSQL("DROP TABLE IF EXISTS messages");
		db.execSQL(CREATE_TABLE_MESSAGES);
		
		// groupid is unique, so a second row with the same groupid violates the constraint under
		// the default conflict rule. count and isfollow start at 0 when omitted.
		final String CREATE_TABLE_PROFILE = 
				"create table " +
				"profile" + "(" +
				"_id integer primary key autoincrement, " +
				"name text, " +
				"groupid text unique, " +
				"modifiedon integer, " +
				"createdon integer, " +
				"profilestatus text, " +
				"channel_desc text, " +
				"isfollow integer default 0, " +
				"profilephoto text, " +
				"email text, " +
				"msisdn text, " +
				"count integer default 0" + 
				");";
		db.execSQL("DROP TABLE IF EXISTS profile");
		db.execSQL(CREATE_TABLE_PROFILE);
		
		// Every identity column is unique, but SQLite lets any number of rows hold NULL in a
		// unique column, so rows missing a value do not clash.
		final String CREATE_TABLE_ACCOUNT = 
				"create table " +
				"account" + "(" +
				"_id integer primary key autoincrement, "+
				"regid text unique, "+
				"email text unique, " +
				"msisdn text unique, " +
				"twitter text unique, " +
				"facebook text unique, " +
				"status integer default 0" +
				");";
		db.execSQL("DROP TABLE IF EXISTS account");
		db.execSQL(CREATE_TABLE_ACCOUNT);
		
		// The table was just dropped, so IF NOT EXISTS acts like a plain CREATE here.
		final String CREATE_TABLE_TB_CATATAN = 
				"CREATE TABLE  IF NOT EXISTS  " +
				"tb_catatan" + "(" +
				"_id integer primary key autoincrement, "+
				"catatan_id TEXT, "+
				"catatan_key TEXT, "+
				"catatan_content TEXT, "+
				"editdate TEXT, "+
				"insertdate TEXT, "+
				"catatan_seq integer, " +
				"tanggal TEXT "+
				")";
		db.execSQL("DROP TABLE IF EXISTS tb_catatan");
		db.execSQL(CREATE_TABLE_TB_CATATAN);

		final String CREATE_TABLE_TB_ALKITAB = 
				"CREATE TABLE  IF NOT EXISTS  " +
				"tb_alkitab" + "(" +
				"_id integer primary key autoincrement, "+
				"alkitab_id TEXT, "+
				"isiayat TEXT, "+
				"buku TEXT, "+
				"pasal integer, " +
				"ayat integer, " +
				"modifiedon integer, " +
				"createdon integer " +
				")";
		db.execSQL("DROP TABLE IF EXISTS tb_alkitab");
		db.execSQL(CREATE_TABLE_TB_ALKITAB);

		// Carries the same sender and receiver columns as messages, but time is a plain integer
		// with no default.
		final String CREATE_TABLE_RESPONCTBL = 
				"CREATE TABLE  IF NOT EXISTS  " +
				"diskusi" + "(" +
				"_id integer primary key autoincrement, "+
				"lesson_id TEXT, " +
				"lesson_id_inc integer, " +
				"createdon integer, " +
				"createdonlocal integer, " +
				"status integer, " + 
				"diskusi_id TEXT, " + 
				"tanggal TEXT, " + 
				"message TEXT, " + 
				"modifiedon integer, " + 
				"receiverEmail TEXT, " + 
				"MsgReceiverMsisdn TEXT, " + 
				"senderEmail TEXT, " + 
				"senderName TEXT, " + 
				"MsgSenderMsisdn TEXT, " + 
				"type integer, " + 
				"time integer, " + 
				"seq integer " + 
				")";
		db.execSQL("DROP TABLE IF EXISTS diskusi");
		db.execSQL(CREATE_TABLE_RESPONCTBL);
		
		final String CREATE_TABLE_AKUNKU = 
				"CREATE TABLE  IF NOT EXISTS  " +
				"akunku" + "(" +
				"_id integer primary key autoincrement, "+
				"akunku_id TEXT, " +
				"akunku_idreff integer, " +
				"createdon integer, " +
				"modifiedon integer, " + 
				"name TEXT, " + 
				"lname TEXT, " + 
				"jemaat TEXT, " + 
				"pincode TEXT, " + 
				"email TEXT, " + 
				"pass TEXT, " + 
				"msisdn TEXT, " + 
				"user TEXT, " + 
				"status integer " + 
				")";
		db.execSQL("DROP TABLE IF EXISTS akunku");
		db.execSQL(CREATE_TABLE_AKUNKU);
		
		final String CREATE_TABLE_DISKUSICOUNT = 
				"CREATE TABLE  IF NOT EXISTS  " +
				"diskusicount" + "(" +
				"_id integer primary key autoincrement, "+
				"jumlah integer, " +
				"lesson_id TEXT, " +
				"lesson_tanggal DATE, " +
				"lesson_title TEXT " +
				")";
		db.execSQL("DROP TABLE IF EXISTS diskusicount");
		db.execSQL(CREATE_TABLE_DISKUSICOUNT);
	}

	/**
	 * Never drops, alters or copies data; oldVersion and newVersion are only logged. A table that
	 * already exists keeps its columns even if a definition below differs. For example, a version
	 * 78 file that already has profile ends at 79 with profile unchanged, and only tables missing
	 * from the file are added.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);
		final String CREATE_TABLE_DISKUSICOUNT = 
				"CREATE TABLE  IF NOT EXISTS  " +
				"diskusicount" + "(" +
				"_id integer primary key autoincrement, "+
				"jumlah integer, " +
				"lesson_id TEXT, " +
				"lesson_tanggal DATE, " +
				"lesson_title TEXT " +
				")";
		db.execSQL(CREATE_TABLE_DISKUSICOUNT);

		// akunku
		final String CREATE_TABLE_AKUNKU = 
				"CREATE TABLE  IF NOT EXISTS  " +
				"akunku" + "(" +
				"_id integer primary key autoincrement, "+
				"akunku_id TEXT, " +
				"akunku_idreff integer, " +
				"createdon integer, " +
				"modifiedon integer, " + 
				"name TEXT, " + 
				"lname TEXT, " + 
				"jemaat TEXT, " + 
				"pincode TEXT, " + 
				"email TEXT, " + 
				"pass TEXT, " + 
				"msisdn TEXT, " + 
				"user TEXT, " + 
				"status integer " + 
				")";
		db.execSQL(CREATE_TABLE_AKUNKU);

		// diskusi
		final String CREATE_TABLE_RESPONCTBL = 
				"CREATE TABLE  IF NOT EXISTS  " +
				"diskusi" + "(" +
				"_id integer primary key autoincrement, "+
				"lesson_id TEXT, " +
				"lesson_id_inc integer, " +
				"createdon integer, " +
				"createdonlocal integer, " +
				"status integer, " + 
				"diskusi_id TEXT, " + 
				"tanggal TEXT, " + 
				"message TEXT, " + 
				"modifiedon integer, " + 
				"receiverEmail TEXT, " + 
				"MsgReceiverMsisdn TEXT, " + 
				"senderEmail TEXT, " + 
				"senderName TEXT, " + 
				"MsgSenderMsisdn TEXT, " + 
				"type integer, " + 
				"time integer, " + 
				"seq integer " + 
				")";
		db.execSQL(CREATE_TABLE_RESPONCTBL);

		final String CREATE_TABLE_TB_ALKITAB = 
				"CREATE TABLE  IF NOT EXISTS  " +
				"tb_alkitab" + "(" +
				"_id integer primary key autoincrement, "+
				"alkitab_id TEXT, "+
				"isiayat TEXT, "+
				"buku TEXT, "+
				"pasal integer, " +
				"ayat integer, " +
				"modifiedon integer, " +
				"createdon integer " +
				")";
		db.execSQL(CREATE_TABLE_TB_ALKITAB);

		final String CREATE_TABLE_TB_CATATAN = 
				"CREATE TABLE  IF NOT EXISTS  " +
				"tb_catatan" + "(" +
				"_id integer primary key autoincrement, "+
				"catatan_id TEXT, "+
				"catatan_key TEXT, "+
				"catatan_content TEXT, "+
				"editdate TEXT, "+
				"insertdate TEXT, "+
				"catatan_seq integer, " +
				"tanggal TEXT "+
				")";
		db.execSQL(CREATE_TABLE_TB_CATATAN);

    	db.execSQL("CREATE TABLE  IF NOT EXISTS  notify" +
				"(_id integer primary key autoincrement, " +
				"notify_id TEXT, " +
				"title TEXT, " +
				"isi_html TEXT, " +
				"createdon integer, " +
				"modifiedon integer, " +
				"author TEXT, " +
				"status integer, " +
				"activedate TEXT, " +
				"durasi integer " +
				")");

	    final String CREATE_TABLE_MESSAGES = 
				"CREATE TABLE  IF NOT EXISTS  " +
				"messages" + " (" + 
				"_id integer primary key autoincrement, " +
				"type integer, " +
				"seq integer, " +
				"createdon integer, " +
				"message text, " +
				"groupid text, " +
				"senderEmail text, " +
				"receiverEmail text, " +
				"MsgSenderMsisdn text, " +
				"MsgReceiverMsisdn text, " +
				"time datetime default current_timestamp" +
				");";
		db.execSQL(CREATE_TABLE_MESSAGES);
		
		final String CREATE_TABLE_PROFILE = 
				"CREATE TABLE  IF NOT EXISTS  " +
				"profile" + "(" +
				"_id integer primary key autoincrement, " +
				"name text, " +
				"groupid text unique, " +
				"modifiedon integer, " +
				"createdon integer, " +
				"profilestatus text, " +
				"channel_desc text, " +
				"isfollow integer default 0, " +
				"profilephoto text, " +
				"email text, " +
				"msisdn text, " +
				"count integer default 0" + 
				");";
		db.execSQL(CREATE_TABLE_PROFILE);
		
		final String CREATE_TABLE_ACCOUNT = 
				"CREATE TABLE  IF NOT EXISTS  " +
				"account" + "(" +
				"_id integer primary key autoincrement, "+
				"regid text unique, "+
				"email text unique, " +
				"msisdn text unique, " +
				"twitter text unique, " +
				"facebook text unique, " +
				"status integer default 0" +
				");";
		db.execSQL(CREATE_TABLE_ACCOUNT);	    	
	}

	/**
	 * Not called by the helper itself, so the caller supplies the open database. IF NOT EXISTS
	 * makes repeated calls harmless.
	 */
	public void createTableIfNotExists(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS ss_lesson_content" +
				"(_id integer primary key autoincrement, " +
				"lesson_content_id TEXT, " +
				"lesson_id TEXT, " +
				"hari INTEGER, " +
				"tanggal DATE, " +
				"date_full TEXT, " +
				"pelajaranke INTEGER, " +
				"title TEXT, " +
				"title_head TEXT, " +
				"isi_html TEXT, " +
				"from_date TEXT, " +
				"until_date TEXT, " +
				"isi_non_html TEXT, " +
				"createdon INTEGER, " +
				"modifiedon INTEGER, " +
				"triwulanke INTEGER" +
				")");
		db.execSQL("CREATE TABLE  IF NOT EXISTS renunganpagi(" +
				"_id integer primary key autoincrement, " +
				"rp_id TEXT, " +
				"isi_html TEXT, " +
				"isi_non_html TEXT, " +
				"tanggal TEXT, " +
				"title TEXT, " +
				"modifiedon integer, " +
				"createdon integer " +
				")");
		db.execSQL("CREATE TABLE  IF NOT EXISTS  daftarisi(" +
				"_id integer primary key autoincrement, " +
				"tanggal TEXT, " +
				"title TEXT, " +
				"head TEXT, " +
				"di_id TEXT, " +
				"modifiedon integer, " +
				"createdon integer " +
				")");
		db.execSQL("CREATE TABLE  IF NOT EXISTS  notify" +
				"(_id integer primary key autoincrement, " +
				"notify_id TEXT, " +
				"title TEXT, " +
				"isi_html TEXT, " +
				"createdon integer, " +
				"modifiedon integer, " +
				"author TEXT, " +
				"status integer, " +
				"activedate TEXT, " +
				"durasi integer " +
				")");
	}

	/**
	 * Runs on every open, after onCreate or onUpgrade when either applies.
	 */
	public void onOpen(SQLiteDatabase db) 
	{
		super.onOpen(db);
		Log.i(TAG, "onOpen");
	}

	/**
	 * Reads the asset named by sqlin plus ".sql", so "seed" opens seed.sql. The whole file is
	 * decoded with the platform default charset and split on the marker. Each piece goes to
	 * execSQL on its own, because execSQL runs a single statement.
	 */
	public void execSqlFromAssets(String sqlin, SQLiteDatabase db) {
		Log.i(TAG, "public void execSqlFromAssets");
		try {
			InputStream is = context2.getAssets().open(sqlin + ".sql");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String sql = new String(buffer);
			// For example, "A----##----B----##----" splits into ["A", "B"], since String.split
			// drops trailing empty strings.
			String splits[] = sql.split("----##----");
			for (String string : splits) {
				try{
					// A failing statement is logged and skipped, and the remaining pieces still
					// run.
					db.execSQL(string);
				}
				catch(Exception e)
				{
					// Falls back to the statement text when the exception carries no message.
					String errmsg = "";
					if(e.getMessage() == null)
						errmsg = "Cant execute sql" + string;
					else
						errmsg = e.getMessage();
					Log.w(TAG , "warning: " + errmsg);
				}
			}
		} catch (IOException e) {
			// Any IOException, including a read error after opening, is logged as file not found;
			// if the open itself fails, no statement runs.
			Log.w(TAG, "execSqlFromAssets: "+ sqlin + " file not found");
		}
	}
}
