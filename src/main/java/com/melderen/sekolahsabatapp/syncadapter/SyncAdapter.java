package com.melderen.sekolahsabatapp.syncadapter;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.melderen.sekolahsabatapp.MainActivity;
import com.melderen.sekolahsabatapp.OpedApplication;
import com.melderen.sekolahsabatapp.R;
import com.melderen.sekolahsabatapp.data.AkunkuData;
import com.melderen.sekolahsabatapp.data.AlkitabData;
import com.melderen.sekolahsabatapp.data.DiskusiCountData;
import com.melderen.sekolahsabatapp.data.DiskusiData;
import com.melderen.sekolahsabatapp.lib.UserFunctions;
import com.melderen.sekolahsabatapp.models.DataProvider;
import com.melderen.sekolahsabatapp.models.TbContent;
import com.melderen.sekolahsabatapp.models.TbMessage;
import com.melderen.sekolahsabatapp.models.TbProfile;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Sync adapter that pulls lessons, devotionals, Bible verses, accounts, notifications,
 * broadcast messages and discussions from the server into the local content provider.
 *
 * <p>The kind of sync is chosen by the "act" extra passed to onPerformSync().
 */
 class SyncAdapter extends AbstractThreadedSyncAdapter {
	/**
	 * Log tag used by every Log call in this class.
	 */
	public static final String TAG = "SyncAdapter";

	/**
	 * Network connection timeout, in milliseconds.
	 */
	private static final int NET_CONNECT_TIMEOUT_MILLIS = 15000;  // 15 seconds

	/**
	 * Network read timeout, in milliseconds.
	 */
	private static final int NET_READ_TIMEOUT_MILLIS = 10000;  // 10 seconds

	/**
	 * Content resolver, for performing database operations.
	 */
	private final ContentResolver mContentResolver;
	static OpedApplication Common;
	/**
	 * Projection for querying the content provider.
	 */
	private static final String[] PROJECTION = new String[] {
			"_id",
			"entry_id",
			"title",
			"link",
			"published"};
	
	private static final String[] PROJECTION_PROFILE = new String[] {
		"_id",
		"name",
		"groupid",
		"msisdn",
		"email",
		"modifiedon",
		"createdon",
		"isfollow",
		"profilestatus"};
	
	// Constants representing column positions from PROJECTION.
	public static final int COLUMN_ID = 0;
	/**
	 * updateLocalFeedData reads its cursor by these indexes instead of by column name, so
	 * reordering PROJECTION means renumbering them; COLUMN_ID is 0 because "_id" comes first.
	 */
	public static final int COLUMN_ENTRY_ID = 1;
	public static final int COLUMN_TITLE = 2;
	public static final int COLUMN_LINK = 3;
	public static final int COLUMN_PUBLISHED = 4;
	/**
	 * Context from the constructor; the sync methods hand it to the TbContent, TbMessage and
	 * TbProfile helpers, and sendNotification2 uses it for the notification service, the app name,
	 * the icon and the launch intent.
	 */
	Context ctx;
	/**
	 * Constructor. Obtains handle to content resolver for later use.
	 */
	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		// Writes (applyBatch and notifyChange) go through this resolver, while each sync method
		// queries through the resolver passed in by onPerformSync; both come from the same
		// context.
		mContentResolver = context.getContentResolver();
		ctx = context;
		Log.i(TAG,"SyncAdapter instantiated");
	}

	/**
	 * Constructor. Obtains handle to content resolver for later use.
	 */
	@SuppressLint("NewApi")
	public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
		// allowParallelSyncs goes to the framework, and this overload needs a newer API level,
		// hence the lint suppression. The sync methods are synchronized on this instance, so on
		// one adapter two of them still never run at the same time.
		super(context, autoInitialize, allowParallelSyncs);
		mContentResolver = context.getContentResolver();
		ctx = context;

	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
							  ContentProviderClient provider, SyncResult syncResult) {
		// Bundle.getInt returns 0 when "act" is missing, and 0 or any value other than 1, 3, 4 or
		// 5 matches none of the tests below, so such a request does nothing.
		int act = extras.getInt("act");
		Log.i(TAG,"acttttttttttttttttttttttttt "+act);
		ContentResolver contentResolver = getContext().getContentResolver();

		// The tests are independent ifs, but act holds one value, so at most one of the branches
		// runs.
		if(act==3){ syncNotify(extras, contentResolver, act, syncResult); }
		if(act==4){ syncBroadcastMessage(extras, contentResolver, act, syncResult); }

		// Act 1 chains four full syncs in this order. Each catches and logs its own JSON and batch
		// errors, so such an error in one does not stop the ones after it. syncDiskusi is not part
		// of this chain; it runs only for act 5, with its "email" and "lesson_id" extras.
		if(act==1){
			syncSekolahSabat(extras, contentResolver, act, syncResult);
			syncRenunganPagi(extras, contentResolver, act, syncResult);
			syncAlkitab(extras, contentResolver, act, syncResult);
			syncAkunku(extras, contentResolver, act, syncResult);
		}
		if(act==5){ syncDiskusi(extras, contentResolver, act, syncResult); }

	}


	/**
	 * Mirrors the server's lesson rows into CONTENT_URI_SSLESSON_CONTENT and keeps a
	 * table-of-contents row in CONTENT_URI_DI for each lesson dated on a Saturday. Local rows of
	 * both tables are loaded into maps keyed by the server id. The fetch is given the value read
	 * from TbContent.getNewerModifiedon, and each returned row becomes an update or an insert in
	 * one batch. Nothing is deleted: local rows the server does not return stay as they are.
	 */
	public synchronized void syncSekolahSabat(Bundle extras, ContentResolver contentResolver, int act, SyncResult syncResult) {
		Log.i(TAG, "begin syncSekolahSabat");
		Uri uri = DataProvider.CONTENT_URI_SSLESSON_CONTENT;
		Uri uriDaftarIsi = DataProvider.CONTENT_URI_DI;
		Cursor c = contentResolver.query(uri, null, null, null, null);
		assert c != null;
		// Number of local lesson rows before the sync; it is sent to the server as the third
		// argument of the fetch.
		int count_curr_rec = c.getCount();
		// Keyed by lesson_content_id, the server's id, and holding the local _id needed to address
		// an update; if two local rows share a content id, the later one read wins.
		HashMap<String, DataProvider.ss_content> currRecMap = new HashMap<>();
		try {
			while (c.moveToNext()) {
				String id = c.getString(c.getColumnIndex("_id"));
				String content_id = c.getString(c.getColumnIndex("lesson_content_id"));
				int modifiedon = c.getInt(c.getColumnIndex("modifiedon"));
				DataProvider.ss_content dataRow = new DataProvider.ss_content(id, content_id, modifiedon);
				currRecMap.put(content_id, dataRow);
			}
		} catch (Exception exc) {

		}finally{
			// Closed in finally whatever the loop does. An exception part way through is
			// swallowed, leaving the map with only the rows read before it, so the rows after it
			// would be treated as new and inserted.
			c.close();
		}


		//load current daftar isi
		HashMap<String, DataProvider.daftarisi> currDaftarIsiMap = new HashMap<>();
		// Same load for the table of contents, keyed by di_id, which holds the lesson_content_id
		// of the Saturday lesson it lists.
		Cursor daftarIsiCursor = contentResolver.query(uriDaftarIsi, null, null, null, null);
		assert daftarIsiCursor != null;
		try {
			while (daftarIsiCursor.moveToNext()) {
				String id = daftarIsiCursor.getString(daftarIsiCursor.getColumnIndex("_id"));
				String content_id = daftarIsiCursor.getString(daftarIsiCursor.getColumnIndex("di_id"));
				int modifiedon = daftarIsiCursor.getInt(daftarIsiCursor.getColumnIndex("modifiedon"));
				DataProvider.daftarisi dataRow = new DataProvider.daftarisi(id, content_id, modifiedon);
				currDaftarIsiMap.put(content_id, dataRow);
			}
		} catch (Exception exc) {

		}finally{
			daftarIsiCursor.close();
		}

		// Batch window size: offset_newer is maximal - 1, so with 100 the fetch receives 99 as its
		// second argument.
		int maximal = 100;
		int offset_newer = maximal - 1;

		TbContent model = new TbContent(ctx);
		// Only column 0 of the first row is read as newer_modifiedon; the cursor and the helper
		// are closed in finally once it is read.
		Cursor getNewerModifiedon = model.getNewerModifiedon();
		assert getNewerModifiedon != null;
		getNewerModifiedon.moveToFirst();
		long newer_modifiedon;
		try {
			newer_modifiedon = getNewerModifiedon.getLong(0);
		} finally {
			getNewerModifiedon.close();
			model.close();
		}

		Cursor getOlderModifiedon = model.getOlderModifiedon();
		assert getOlderModifiedon != null;
		getOlderModifiedon.moveToFirst();
		try {
			getOlderModifiedon.getLong(0);
		} finally {
			getOlderModifiedon.close();
			model.close();
		}

		//fetching data insert ke current content
		UserFunctions userFunction = new UserFunctions();

		// The fetch gets the newest local modifiedon, the window value 99 and the local row count;
		// its reply must carry the rows as JSON array text under "alldata".
		JSONObject json  = userFunction.fetchAllNewUpdateDataSSLessonsContent(newer_modifiedon, offset_newer, count_curr_rec);
		// instanceof is false for a null reply, so a failed fetch only logs and leaves both tables
		// untouched.
		if(json instanceof JSONObject){

			try {
				// A missing or malformed "alldata" throws here and is caught by the outer handler
				// below, so no row of this response is written.
				JSONArray array = new JSONArray(json.getString("alldata"));
				int result_newer = array.length();
				int result_older = array.length();
				int sisa_space = maximal - count_curr_rec;
				int offset_actual = (act == 1) ? (result_newer - sisa_space) : (result_older - sisa_space);

				DataProvider.ss_content match;
				DataProvider.daftarisi matchDaftarIsi;
				// All operations for this response, lesson rows and table-of-contents rows alike,
				// are collected here and sent to the provider in one applyBatch call after the
				// loop.
				ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
				// Built once outside the loop and reused for every row; the pattern has no time
				// part, so each parsed date falls at midnight of its day in the default time zone.
				SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd");
				for (int i = 0; i < array.length(); i++) {
					try{
						JSONObject row = array.getJSONObject(i);
						String lesson_content_id = row.getString("_id");
						long createdon = row.getLong("createdon");
						long modifiedon = row.getLong("modifiedon");
						String tanggal = row.getString("tanggal");
						String isi_html = row.getString("isi_html");
						int pelajaranke = row.getInt("pelajaranke");
						int triwulanke = row.getInt("triwulanke");
						String title = row.getString("title");
						String title_head = row.getString("title_head");

						// tanggal must be in year-month-day form with dashes; a row whose tanggal
						// does not parse throws here, before any operation for it is queued, so
						// that row is skipped whole.
						Date date = sdfSource.parse(tanggal);
						// The day name is formatted in English, whatever the device's locale, for
						// the "saturday" test below.
						SimpleDateFormat hari =new SimpleDateFormat ("EEEE", Locale.ENGLISH);
						// For a Saturday lesson this gives "Saturday", which lower-cases to the
						// "saturday" tested in both branches; any other day adds no
						// table-of-contents work.
						String hariPelajaran = hari.format(date);

						// This is looked up before the branch. An update of a Saturday lesson
						// updates that table-of-contents row, or inserts one if there is none.
						matchDaftarIsi = currDaftarIsiMap.get(lesson_content_id);
						// A known content id becomes an update addressed by the local _id appended
						// to the content URI; every column is overwritten with the server value,
						// not only the ones that changed.
						if ((match = currRecMap.get(lesson_content_id)) != null) {
							//update
							batch.add(ContentProviderOperation.newUpdate(uri.buildUpon().appendPath(match.id).build())
									.withValue("lesson_content_id", lesson_content_id)
									.withValue("tanggal", tanggal)
									.withValue("modifiedon", modifiedon)
									.withValue("createdon", createdon)
									.withValue("isi_html", isi_html)
									.withValue("triwulanke", triwulanke)
									.withValue("pelajaranke", pelajaranke)
									.withValue("title", title)
									.withValue("title_head", title_head)
									.build());
							// Stats count operations as they are queued, so they go up even if
							// applyBatch later fails.
							syncResult.stats.numUpdates++;

							// Removing the entry means that a second row with the same id later in
							// this response finds no match and is queued as an insert.
							currRecMap.remove(lesson_content_id);

							if(hariPelajaran.toLowerCase().equals("saturday")) {
								// For example triwulanke 2 with title_head "X" gives "Triwulan 2:
								// X".
								String head = "Triwulan "+triwulanke+": "+title_head;
								//update daftar isi

								batch.add((matchDaftarIsi == null ? ContentProviderOperation.newInsert(uriDaftarIsi)
										: ContentProviderOperation.newUpdate(uriDaftarIsi.buildUpon().appendPath(matchDaftarIsi.id).build()))
										.withValue("di_id", lesson_content_id)
										.withValue("tanggal", tanggal)
										.withValue("modifiedon", modifiedon)
										.withValue("createdon", createdon)
										.withValue("title", title)
										.withValue("head", head)
										.build());
								// Dropped from the map once written, like the lesson entry above.
								currDaftarIsiMap.remove(lesson_content_id);
							}

						} else {
							//insert
							batch.add(ContentProviderOperation.newInsert(uri)
									.withValue("lesson_content_id", lesson_content_id)
									.withValue("tanggal", tanggal)
									.withValue("modifiedon", modifiedon)
									.withValue("createdon", createdon)
									.withValue("isi_html", isi_html)
									.withValue("triwulanke", triwulanke)
									.withValue("pelajaranke", pelajaranke)
									.withValue("title", title)
									.withValue("title_head", title_head)
									.build());
							syncResult.stats.numInserts++;

							// The local _id is not known until the batch runs, so the new entry
							// carries the server id in both fields; the entry marks the id as
							// present for later rows of this response.
							currRecMap.put(lesson_content_id, new DataProvider.ss_content(lesson_content_id, lesson_content_id, modifiedon));

							// Here the table-of-contents row is always inserted, without looking
							// at matchDaftarIsi as the update branch does.
							if(hariPelajaran.toLowerCase().equals("saturday")) {
								String head = "Triwulan "+triwulanke+": "+title_head;
								//insert daftar isi

								batch.add(ContentProviderOperation.newInsert(uriDaftarIsi)
										.withValue("di_id", lesson_content_id)
										.withValue("tanggal", tanggal)
										.withValue("modifiedon", modifiedon)
										.withValue("createdon", createdon)
										.withValue("title", title)
										.withValue("head", head)
										.build());
								currDaftarIsiMap.put(lesson_content_id, new DataProvider.daftarisi(lesson_content_id, lesson_content_id, modifiedon));
							}

						}
					}catch (Exception e){
						// Any missing key, wrong type or unparsable date lands here: the row is
						// logged and skipped, and the loop goes on with the next one.
						Log.e(TAG, "syncSekolahSabat "+e);
					}
				} //closing for loop (i) object loop
				try {
					// Runs even when the batch is empty. applyBatch sends every operation to the
					// provider of this authority, so both content URIs used above must belong to
					// it.
					mContentResolver.applyBatch("com.melderen.sekolahsabatapp", batch);
					// false means this change does not ask for a sync to the network.
					mContentResolver.notifyChange(uri, null, false);
				} catch (RemoteException e) {
					Log.e(TAG, "syncGwChannels RemoteException "+e);
				} catch (OperationApplicationException e) {
					Log.e(TAG, "syncGwChannels OperationApplicationException "+e);
				}
			} catch (Exception e) {
				// Reached when "alldata" is missing or is not a JSON array; the exceptions of
				// single rows are already handled inside the loop.
				Log.e(TAG,"Exception e: "+e);
			}
		}else{
			Log.e(TAG, "format json salah.");
		}
		Log.i(TAG, "end syncSekolahSabat");
	}

	/**
	 * Mirrors server rows into CONTENT_URI_NOTIFY, keyed by notify_id, with the same
	 * update-or-insert pass as syncSekolahSabat; each server row is copied column by column
	 * straight from its JSON object. The newest modifiedon is read here through a MAX query on the
	 * provider instead of through a helper class.
	 */
	public synchronized void syncNotify(Bundle extras, ContentResolver contentResolver, int act, SyncResult syncResult) {

		Log.i(TAG, "begin syncNotify");
		Uri uri = DataProvider.CONTENT_URI_NOTIFY;
		int maximal = 100;
		int offset_newer = maximal - 1;
		Cursor c = contentResolver.query(uri, null, null, null, null);
		assert c != null;
		int count_curr_rec = c.getCount();
		// Keyed by notify_id, the server's id; the local _id in each entry addresses updates.
		HashMap<String, DataProvider.notify> currRecMap = new HashMap<>();
		try {
			while (c.moveToNext()) {
				String id = c.getString(c.getColumnIndex("_id"));
				int modifiedon = c.getInt(c.getColumnIndex("modifiedon"));
				int createdon = c.getInt(c.getColumnIndex("createdon"));
				int status = c.getInt(c.getColumnIndex("status"));
				String notify_id = c.getString(c.getColumnIndex("notify_id"));
				DataProvider.notify dataRow = new DataProvider.notify(id, notify_id, status, modifiedon, createdon);
				currRecMap.put(notify_id, dataRow);
			}
		} catch (Exception exc) {

		}finally{
			c.close();
		}

		// With an aggregate as the projection the query yields a single row; column 0 of it is
		// taken as the newest modifiedon and becomes the first argument of the fetch.
		Cursor getNewerModifiedon = contentResolver.query(
				uri,
				new String[]{"MAX(modifiedon) as maxmod"},
				null,
				null,
				null);
		assert getNewerModifiedon != null;
		getNewerModifiedon.moveToFirst();
		long newer_modifiedon;
		try {
			newer_modifiedon = getNewerModifiedon.getLong(0);
		} finally {
			getNewerModifiedon.close();
		}

		Cursor getOlderModifiedon = contentResolver.query(
				uri,
				new String[]{"MIN(modifiedon) as minmod"},
				null,
				null,
				null);
		assert getOlderModifiedon != null;
		getOlderModifiedon.moveToFirst();
		try {
			getOlderModifiedon.getLong(0);
		} finally {
			getOlderModifiedon.close();
		}
		UserFunctions userFunction = new UserFunctions();

		// The fetch gets the newest modifiedon, 99 and the local row count, as in the other syncs.
		JSONObject json  = userFunction.fetchAllNewUpdateDataNotify(newer_modifiedon, offset_newer, count_curr_rec);
		if(json instanceof JSONObject){

			try {
				JSONArray array = new JSONArray(json.getString("alldata"));
				int result_newer = array.length();
				int result_older = array.length();
				int sisa_space = maximal - count_curr_rec;
				int offset_actual = (act == 1) ? (result_newer - sisa_space) : (result_older - sisa_space);

				DataProvider.notify match;
				ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
				for (int i = 0; i < array.length(); i++) {
					try{
						JSONObject row = array.getJSONObject(i);
						// The server's "_id" is stored locally as notify_id, never as the local
						// _id.
						String notify_id = row.getString("_id");

						if ((match = currRecMap.get(notify_id)) != null) {
							//update

							Log.i(TAG, "update notify");
							// Each field is read from the JSON object while the operation is
							// built, so a row missing any of its keys throws part way through the
							// builder and is skipped by the catch below, with nothing queued for
							// it.
							batch.add(ContentProviderOperation.newUpdate(uri.buildUpon().appendPath(match.id).build())
									.withValue("activedate", row.getString("activedate"))
									.withValue("author", row.getString("author"))
									.withValue("createdon", row.getInt("createdon"))
									.withValue("durasi", row.getInt("durasi"))
									.withValue("notify_id", notify_id)
									.withValue("isi_html", row.getString("isi_html"))
									.withValue("modifiedon", row.getInt("modifiedon"))
									.withValue("status", row.getInt("status"))
									.withValue("title", row.getString("title"))
									.build());
							syncResult.stats.numUpdates++;

							currRecMap.remove(notify_id);
						} else {
							//insert
							Log.i(TAG, "insert new notify");
							batch.add(ContentProviderOperation.newInsert(uri)
									.withValue("activedate", row.getString("activedate"))
									.withValue("author", row.getString("author"))
									.withValue("createdon", row.getInt("createdon"))
									.withValue("durasi", row.getInt("durasi"))
									.withValue("notify_id", notify_id)
									.withValue("isi_html", row.getString("isi_html"))
									.withValue("modifiedon", row.getInt("modifiedon"))
									.withValue("status", row.getInt("status"))
									.withValue("title", row.getString("title"))
									.build());
							syncResult.stats.numInserts++;

							// Only the key matters: the placeholder just marks notify_id as seen
							// for the rest of this response, and its fields are empty.
							currRecMap.put(notify_id, new DataProvider.notify("", "", 0, 0, 0));
						}
					}catch (Exception e){
						Log.e(TAG, "syncNotify "+e);
					}
				} //closing for loop (i) object loop
				try {
					mContentResolver.applyBatch("com.melderen.sekolahsabatapp", batch);
					mContentResolver.notifyChange(uri, null, false);
				} catch (RemoteException e) {
					Log.e(TAG, "syncGwChannels RemoteException "+e);
				} catch (OperationApplicationException e) {
					Log.e(TAG, "syncGwChannels OperationApplicationException "+e);
				}
			} catch (Exception e) {
				Log.e(TAG,"Exception e: "+e);
			}
		}else{
			Log.e(TAG, "format json salah.");
		}
		Log.i(TAG, "end syncNotify");
	}

	/**
	 * Mirrors account rows from the server into CONTENT_URI_AKUNKU, matching them to local rows by
	 * email rather than by server id. Each server row is first copied into an AkunkuData, so the
	 * same values feed either an update of the local row with that email or an insert. The
	 * server's updatedon becomes the local modifiedon.
	 */
	public synchronized void syncAkunku(Bundle extras, ContentResolver contentResolver, int act, SyncResult syncResult) {

		AkunkuData dataRow;
		Log.i(TAG, "syncAkunku begin");
		Uri uri = DataProvider.CONTENT_URI_AKUNKU;

		Cursor c = contentResolver.query(uri, null, null, null, null);
		assert c != null;
		int count_curr_rec = c.getCount();

		// Keyed by email; each entry keeps the local _id for addressing updates. Two local rows
		// with the same email collapse to the later one read.
		HashMap<String, AkunkuData> currRecMap = new HashMap<>();
		try {
			while (c.moveToNext()) {
				dataRow = new AkunkuData();
				dataRow.set_id(c.getLong(c.getColumnIndex("_id")));
				dataRow.set_akunku_id(c.getString(c.getColumnIndex("akunku_id")));
				dataRow.set_email(c.getString(c.getColumnIndex("email")));
				currRecMap.put(dataRow.get_email(), dataRow);
			}
		} catch (Exception exc) {
		}finally{
			c.close();
		}

		int maximal = 100;
		int offset_newer = maximal - 1;


		String[] maxModifiedonProjection = { "MAX(modifiedon) as maxmod"};
		// Column 0 of the single aggregate row is the largest local modifiedon, which the fetch
		// receives first.
		Cursor getNewerModifiedon = contentResolver.query(uri, maxModifiedonProjection, null, null, null);
		assert getNewerModifiedon != null;
		getNewerModifiedon.moveToFirst();
		long newer_modifiedon;
		try {
			newer_modifiedon = getNewerModifiedon.getLong(0);
		} finally {
			getNewerModifiedon.close();
		}

		String[] minModifiedonProjection = { "MIN(modifiedon) as minmod"};
		Cursor getOlderModifiedon = contentResolver.query(uri, minModifiedonProjection, null, null, null);
		assert getOlderModifiedon != null;
		getOlderModifiedon.moveToFirst();
		try {
			getOlderModifiedon.getLong(0);
		} finally {
			getOlderModifiedon.close();
		}
		UserFunctions userFunction = new UserFunctions();

		JSONObject json  = userFunction.fetchAllNewUpdateDataAkunku(newer_modifiedon, offset_newer, count_curr_rec);
		if(json instanceof JSONObject){

			try {
				JSONArray array = new JSONArray(json.getString("alldata"));
				int result_newer = array.length();
				int result_older = array.length();
				int sisa_space = maximal - count_curr_rec;
				int offset_actual = (act == 1) ? (result_newer - sisa_space) : (result_older - sisa_space);

				AkunkuData match;
				ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
				for (int i = 0; i < array.length(); i++) {
					try{
						// A fresh object per row, so a row that fails part way leaves nothing
						// behind for the next one.
						dataRow = new AkunkuData();
						JSONObject row = array.getJSONObject(i);
						dataRow.set_akunku_id(row.getString("_id"));
						dataRow.set_akunku_idreff(row.getString("reff"));
						dataRow.set_email(row.getString("email"));
						dataRow.set_name(row.getString("name"));
						dataRow.set_lname(row.getString("lname"));
						// jemaat is the only optional key: when it is absent the row still syncs
						// with an empty value, while a missing key among the others throws and
						// skips the row.
						try {
							dataRow.set_jemaat(row.getString("jemaat"));
						}catch (Exception e){
							dataRow.set_jemaat("");
						}
						Log.i(TAG, "syncAkunku server "+dataRow.get_email()+"|"+dataRow.get_name()+"|"+dataRow.get_lname()+"|"+dataRow.get_jemaat());
						dataRow.set_user(row.getString("user"));
						dataRow.set_pass(row.getString("pass"));
						dataRow.set_pincode(row.getString("pincode"));
						dataRow.set_msisdn(row.getString("msisdn"));
						// Because the local modifiedon comes from the server's updatedon, the
						// MAX(modifiedon) queried above reflects updatedon values.
						dataRow.set_modifiedon(row.getLong("updatedon"));
						dataRow.set_createdon(row.getLong("createdon"));
						dataRow.set_status(row.getInt("status"));

						// Matching by email means a server row whose _id changed but whose email
						// did not still updates the same local row and rewrites its akunku_id.
						if ((match = currRecMap.get(dataRow.get_email())) != null) {
							//update
							Log.i(TAG, "syncAkunku update");
							Uri existingUri = uri.buildUpon()
									.appendPath(""+match.get_id()).build();
							batch.add(ContentProviderOperation.newUpdate(existingUri)
									.withValue("createdon", dataRow.get_createdon())
									.withValue("email", dataRow.get_email())
									.withValue("akunku_id", dataRow.get_akunku_id())
									.withValue("akunku_idreff", dataRow.get_akunku_idreff())
									.withValue("lname", dataRow.get_lname())
									.withValue("modifiedon", dataRow.get_modifiedon())
									.withValue("msisdn", dataRow.get_msisdn())
									.withValue("name", dataRow.get_name())
									.withValue("pincode", dataRow.get_pincode())
									.withValue("jemaat", dataRow.get_jemaat())
									.withValue("pass", dataRow.get_pass())
									.withValue("status", dataRow.get_status())
									.withValue("user", dataRow.get_user())
									.build());
							syncResult.stats.numUpdates++;

							currRecMap.remove(dataRow.get_email());
						} else {
							//insert
							Log.i(TAG, "syncAkunku insert");
							batch.add(ContentProviderOperation.newInsert(uri)
											.withValue("createdon", dataRow.get_createdon())
											.withValue("email", dataRow.get_email())
											.withValue("akunku_id", dataRow.get_akunku_id())
											.withValue("akunku_idreff", dataRow.get_akunku_idreff())
											.withValue("lname", dataRow.get_lname())
											.withValue("modifiedon", dataRow.get_modifiedon())
											.withValue("msisdn", dataRow.get_msisdn())
											.withValue("name", dataRow.get_name())
											.withValue("pincode", dataRow.get_pincode())
											.withValue("jemaat", dataRow.get_jemaat())
											.withValue("pass", dataRow.get_pass())
											.withValue("status", dataRow.get_status())
											.withValue("user", dataRow.get_user())
											.build());
							syncResult.stats.numInserts++;

							// Storing the parsed row makes a later row with the same email in this
							// response take the update branch.
							currRecMap.put(dataRow.get_email(), dataRow);
						}
					}catch (Exception e){
						Log.e(TAG, "syncAkunku "+e);
					}
				} //closing for loop (i) object loop
				try {
					mContentResolver.applyBatch("com.melderen.sekolahsabatapp", batch);
					mContentResolver.notifyChange(uri, null, false);
				} catch (RemoteException e) {
					Log.e(TAG, "syncAkunku RemoteException "+e);
				} catch (OperationApplicationException e) {
					Log.e(TAG, "syncAkunku OperationApplicationException "+e);
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception e: "+e);
			}
		}else{
			Log.e(TAG, "sync syncAkunku format json salah.");
		}
	}

	/**
	 * Merges discussion messages into CONTENT_URI_DISKUSI and keeps per-lesson message counts in
	 * CONTENT_URI_DISKUSICOUNT. Server rows already stored with status 2 are updated. A new row
	 * sent by the user named in the "email" extra replaces this device's own local copy when one
	 * matches, and any other new row is inserted and raises its lesson's count. Count changes go
	 * into the same batch as the messages, and a notification may be posted when a count changed.
	 */
	public synchronized void syncDiskusi(Bundle extras, ContentResolver contentResolver, int act, SyncResult syncResult) {
		Log.i(TAG, "begin syncDiskusi ");
		// Required extra: if "email" is absent this is null, and the sender test below then throws
		// inside the per-row try, so every new message is logged and skipped while updates of
		// already known ones still go through.
		String myPrefEmail = extras.getString("email");

		DiskusiData dataRow;
		Uri uri = DataProvider.CONTENT_URI_DISKUSI;

		// Only rows with status 2 are loaded as known messages, and only they are counted for the
		// fetch; rows with status 3 are read separately below.
		Cursor c = contentResolver.query(uri, null, "status = ?", new String[]{"2"}, null);
		assert c != null;
		int count_curr_rec = c.getCount();

		HashMap<String, DiskusiData> currRecMap = new HashMap<>();
		try {
			if( (c!=null) && (c.getCount()>0) ){
				while (c.moveToNext()) {
					dataRow = new DiskusiData();
					dataRow.set_id(c.getLong(c.getColumnIndex("_id")));
					dataRow.set_diskusi_id(c.getString(c.getColumnIndex("diskusi_id")));

					currRecMap.put(dataRow.get_diskusi_id(), dataRow);
				}
			}
		} catch (Exception exc) {
		}finally{
			c.close();
		}

		// Rows with status 3 go into a second map keyed by the local _id, together with their
		// createdon and createdonlocal.
		Cursor cPending = contentResolver.query(uri, null, "status = ?", new String[] { "3" }, null);
		assert cPending != null;

		HashMap<Long, DiskusiData> currPendingRecMap = new HashMap<>();
		try {
			if( (cPending!=null) && (cPending.getCount()>0) ){
				while (cPending.moveToNext()) {
					dataRow = new DiskusiData();
					dataRow.set_id(cPending.getLong(cPending.getColumnIndex("_id")));
					dataRow.set_diskusi_id(cPending.getString(cPending.getColumnIndex("diskusi_id")));

					dataRow.setCreatedon(cPending.getLong(cPending.getColumnIndex("createdon")));
					dataRow.setCreatedonlocal(cPending.getLong(cPending.getColumnIndex("createdonlocal")));

					currPendingRecMap.put(dataRow.get_id(), dataRow);
				}
			}
		} catch (Exception exc) {
			Log.e(TAG, "Terjadi error saat load diskusi msg status 3 : "+exc);
		}finally{
			cPending.close();
		}

		String current_lesson_id="";
		try{
			// Bundle.getString gives null when "lesson_id" is missing, replacing the empty
			// default; the value goes to the fetch unchanged as its fourth argument.
			current_lesson_id = extras.getString("lesson_id");
		}catch (Exception e){
			Log.i(TAG, ""+e);
		}

		int maximal = 100;
		int offset_newer = maximal - 1;


		String[] maxModifiedonProjection = { "MAX(modifiedon) as maxmod"};
		// Unlike the known-message map, this MAX covers rows of every status, so a status 3 row's
		// modifiedon also moves the value sent to the server.
		Cursor getNewerModifiedon = contentResolver.query(uri, maxModifiedonProjection, null, null, null);
		assert getNewerModifiedon != null;
		getNewerModifiedon.moveToFirst();
		long newer_modifiedon;
		try {
			newer_modifiedon = getNewerModifiedon.getLong(0);
			Log.i(TAG, "syncDiskusi newer_modifiedon="+newer_modifiedon);
		} finally {
			getNewerModifiedon.close();
		}

		String[] minModifiedonProjection = { "MIN(modifiedon) as minmod"};
		Cursor getOlderModifiedon = contentResolver.query(uri, minModifiedonProjection, null, null, null);
		assert getOlderModifiedon != null;
		getOlderModifiedon.moveToFirst();
		try {
			getOlderModifiedon.getLong(0);
		} finally {
			getOlderModifiedon.close();
		}

		boolean touchDiskusiCount = false;
		HashMap<String, DiskusiCountData> newDataDiskusiCount = new HashMap<>();
		// Existing count rows, keyed by lesson_id, are loaded with doCreate false, so that a
		// change to them is written later as an update addressed by their _id.
		Cursor countCursor = contentResolver.query(DataProvider.CONTENT_URI_DISKUSICOUNT, null, null, null, null);
		assert countCursor != null;
		DiskusiCountData countRow;
		try {
			if( (countCursor!=null) && (countCursor.getCount()>0) ){
				while (countCursor.moveToNext()) {
					countRow = new DiskusiCountData();
					countRow.set_id(countCursor.getLong(countCursor.getColumnIndex("_id")));
					countRow.set_title(countCursor.getString(countCursor.getColumnIndex("lesson_title")));
					countRow.set_tanggal(countCursor.getString(countCursor.getColumnIndex("lesson_tanggal")));
					countRow.set_jumlah(countCursor.getInt(countCursor.getColumnIndex("jumlah")));
					countRow.set_lesson_id(countCursor.getString(countCursor.getColumnIndex("lesson_id")));
					countRow.set_doCreate(false);

					newDataDiskusiCount.put(countRow.get_lesson_id(), countRow);
				}
			}
		} catch (Exception exc) {
		}finally{
			countCursor.close();
		}

		// Notification text: the first inserted message with a non-empty body, written as
		// senderName: message.
		String notifNewMessage = "";
		UserFunctions userFunction = new UserFunctions();

		Log.i(TAG, "syncDiskusi fetchAllNewUpdateDataDiskusi");
		// The fetch gets the newest modifiedon, 99, the number of status 2 rows and the lesson id
		// from the extras.
		JSONObject json  = userFunction.fetchAllNewUpdateDataDiskusi(newer_modifiedon, offset_newer, count_curr_rec, current_lesson_id);
		if(json instanceof JSONObject){
			try {
				JSONArray array = new JSONArray(json.getString("alldata"));
				int result_newer = array.length();
				int result_older = array.length();
				int sisa_space = maximal - count_curr_rec;
				int offset_actual = (act == 1) ? (result_newer - sisa_space) : (result_older - sisa_space);

				DiskusiData match;
				ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
				Log.i(TAG, "sync syncDiskusi jumlah message baru "+array.length());
				for (int i = 0; i < array.length(); i++) {
					dataRow = new DiskusiData();
					try{
						Log.e(TAG, "sync syncDiskusi inisial object json "+i);
						JSONObject row = array.getJSONObject(i);
						// sqlite_id is compared with the local _id column below, to find the row
						// this device created for one of its own messages.
						dataRow.set_id(row.getLong("sqlite_id"));
						dataRow.set_diskusi_id(row.getString("_id"));

						dataRow.setCreatedon(row.getLong("createdon"));
						dataRow.setCreatedonlocal(row.getLong("createdonlocal"));
						dataRow.setModifiedon(row.getLong("modifiedon"));
						dataRow.setStatus(row.getInt("status"));
						dataRow.set_lesson_id(row.getString("lesson_id"));
						dataRow.set_lesson_id_inc(row.getLong("lesson_id_inc"));
						dataRow.setTanggal(row.getString("tanggal"));

						dataRow.setSenderEmail(row.getString("senderEmail"));
						dataRow.set_type(row.getInt("type"));

						dataRow.setMsgSenderMsisdn(row.getString("MsgSenderMsisdn"));

						dataRow.setSenderName(row.getString("senderName"));
						dataRow.setMessage(row.getString("message"));

						dataRow.setTime(row.getLong("time"));

						// A diskusi_id already stored with status 2 is updated in place.
						// diskusi_id and createdonlocal are not among the written values, so they
						// keep their local values, and the lesson count is not touched.
						if((match = currRecMap.get(dataRow.get_diskusi_id())) != null){
							//update
							Log.e(TAG, "sync syncDiskusi msg ke-"+i+" diskusi_id="+dataRow.get_diskusi_id()+" sudah ada. do update");
							Uri existingUri = uri.buildUpon().appendPath(""+match.get_id()).build();
							batch.add(ContentProviderOperation.newUpdate(existingUri)
											.withValue("lesson_id", dataRow.get_lesson_id())
											.withValue("lesson_id_inc", dataRow.get_lesson_id_inc())
											.withValue("tanggal", dataRow.getTanggal())
											.withValue("senderEmail", dataRow.getSenderEmail())
											.withValue("senderName", dataRow.getSenderName())
											.withValue("status", dataRow.getStatus())
											.withValue("message", dataRow.getMessage())
											.withValue("MsgSenderMsisdn", dataRow.getMsgSenderMsisdn())
											.withValue("receiverEmail", dataRow.getReceiverEmail())
											.withValue("MsgReceiverMsisdn", dataRow.getMsgReceiverMsisdn())
											.withValue("createdon", dataRow.getCreatedon())
											.withValue("modifiedon", dataRow.getModifiedon())
											.withValue("time", dataRow.getTime())
											.build());
							syncResult.stats.numUpdates++;

							currRecMap.remove(dataRow.get_diskusi_id());
						}else{
							//insert
							DiskusiData data = currPendingRecMap.get(dataRow.get_id());
							Log.e(TAG, "sync syncDiskusi msg ke-"+i+" diskusi_id="+dataRow.get_diskusi_id()+" belum ada.");

							boolean isFromMyDevice = false;
							boolean isDoInsertRegullar = false;
							Log.e(TAG, "sync syncDiskusi msg ke-"+i+" diskusi_id="+dataRow.get_diskusi_id()+" dari="+dataRow.getSenderEmail()+" myPrefEmail="+myPrefEmail);
							// A new message whose sender is this user may be this device's own
							// message coming back from the server. It is recognised only if a
							// local row has the same _id (the sqlite_id), createdonlocal and
							// senderEmail; any number of matching rows above zero counts as a
							// match.
							if (myPrefEmail.equalsIgnoreCase(dataRow.getSenderEmail())) {
								Log.e(TAG, "sync syncDiskusi msg ke-"+i+" diskusi_id="+dataRow.get_diskusi_id()+" message dari saya");
								//cek apakah message ini memang berasal
								//pesen dari user yang memang sama? Jangan sampai
								//duplikasi...

								String[] projection = {"_id",
										"createdonlocal",
										"senderEmail"};
								String where = "_id=? and createdonlocal=? and senderEmail=?";
								String[] whereArgs = new String[]{""+dataRow.get_id(),""+dataRow.getCreatedonlocal(),""+myPrefEmail};
								Log.i(TAG, "sync syncDiskusi check msg if from devices by:"+dataRow.get_id()+"|"+dataRow.getCreatedonlocal()+"|"+myPrefEmail);
								Cursor c_cek_dari_devices = contentResolver.query(DataProvider.CONTENT_URI_DISKUSI,
										null, where, whereArgs, null);
								assert c_cek_dari_devices != null;
								try {
									if((c_cek_dari_devices!=null) && (c_cek_dari_devices.getCount()>0)) {
										while (c_cek_dari_devices.moveToNext()) {
											try{
												Log.i(TAG, "sync syncDiskusi setMydevices true :"
														+c_cek_dari_devices.getString(c_cek_dari_devices.getColumnIndex("_id"))
														+"="+dataRow.get_id()
														+"|"+c_cek_dari_devices.getString(c_cek_dari_devices.getColumnIndex("createdonlocal"))
														+"="+dataRow.getCreatedonlocal()
														+"|"+c_cek_dari_devices.getString(c_cek_dari_devices.getColumnIndex("senderEmail"))
														+"="+myPrefEmail);
											}catch (Exception ill){ill.getStackTrace();}
											isFromMyDevice = true;
										}
										Log.i(TAG, "sync syncDiskusi setMydevices harusnya true");
									}
								}catch (Exception e){

								}finally{
									c_cek_dari_devices.close();
								}

								if (isFromMyDevice) {
									Log.e(TAG, "sync syncDiskusi msg ke-"+i+" diskusi_id="+dataRow.get_diskusi_id()+" message dari saya dan dari device yg sama:"+dataRow.get_id()+"|"+dataRow.getCreatedonlocal()+"+"+myPrefEmail);
									//do update
									Log.i(TAG, "sync diskusi do update local");
									// The device's own row, addressed by sqlite_id, receives the
									// server's diskusi_id, status and other values instead of
									// getting a duplicate; this path neither raises the lesson
									// count nor sets the notification text.
									Uri existingUri = uri.buildUpon()
											.appendPath(""+dataRow.get_id()).build();
									batch.add(ContentProviderOperation.newUpdate(existingUri)
											.withValue("diskusi_id", dataRow.get_diskusi_id())
											.withValue("lesson_id", dataRow.get_lesson_id())
											.withValue("lesson_id_inc", dataRow.get_lesson_id_inc())
											.withValue("tanggal", dataRow.getTanggal())
											.withValue("senderEmail", dataRow.getSenderEmail())
											.withValue("senderName", dataRow.getSenderName())
											.withValue("status", dataRow.getStatus())
											.withValue("message", dataRow.getMessage())
											.withValue("MsgSenderMsisdn", dataRow.getMsgSenderMsisdn())
											.withValue("receiverEmail", dataRow.getReceiverEmail())
											.withValue("MsgReceiverMsisdn", dataRow.getMsgReceiverMsisdn())
											.withValue("createdon", dataRow.getCreatedon())
											.withValue("modifiedon", dataRow.getModifiedon())
											.withValue("time", dataRow.getTime())
											.build());
									syncResult.stats.numUpdates++;

									// From here the diskusi_id counts as known for later rows, and
									// the status 3 entry for that local _id is dropped.
									currPendingRecMap.remove(dataRow.get_id());
									currRecMap.put(dataRow.get_diskusi_id(), dataRow);
								} else {
									Log.e(TAG, "sync syncDiskusi msg ke-"+i+" diskusi_id="+dataRow.get_diskusi_id()+" message dari saya tapi dari device yg lain:"+dataRow.get_id()+"|"+dataRow.getCreatedonlocal()+"|"+myPrefEmail);
									Log.e(TAG, "sync syncDiskusi do regullar insert");
									// The user's message sent from another device has no local
									// row, so it is inserted like anyone else's message.
									isDoInsertRegullar = true;
								}

							} else {
								Log.e(TAG, "sync syncDiskusi msg ke-"+i+" diskusi_id="+dataRow.get_diskusi_id()+" message bukan dari saya. do insert");
								isDoInsertRegullar = true;
							}

							// Inserts also store createdonlocal, which the update paths never
							// write, and they are the only path that raises a lesson count.
							if(isDoInsertRegullar) {
								Log.i(TAG, "sync diskusi do create");
								batch.add(ContentProviderOperation.newInsert(uri)
												.withValue("diskusi_id", dataRow.get_diskusi_id())
												.withValue("lesson_id", dataRow.get_lesson_id())
												.withValue("lesson_id_inc", dataRow.get_lesson_id_inc())
												.withValue("tanggal", dataRow.getTanggal())
												.withValue("senderEmail", dataRow.getSenderEmail())
												.withValue("senderName", dataRow.getSenderName())
												.withValue("message", dataRow.getMessage())
												.withValue("status", dataRow.getStatus())
												.withValue("MsgSenderMsisdn", dataRow.getMsgSenderMsisdn())
												.withValue("receiverEmail", dataRow.getReceiverEmail())
												.withValue("MsgReceiverMsisdn", dataRow.getMsgReceiverMsisdn())
												.withValue("createdon", dataRow.getCreatedon())
												.withValue("createdonlocal", dataRow.getCreatedonlocal())
												.withValue("modifiedon", dataRow.getModifiedon())
												.withValue("time", dataRow.getTime())
												.build());
								syncResult.stats.numInserts++;

								currRecMap.put(dataRow.get_diskusi_id(), dataRow);



								// Only the first qualifying message is kept; for example rows from
								// A with "hi" and then from B with "yo" give "A: hi".
								if ( (notifNewMessage == null || "".equalsIgnoreCase(notifNewMessage))
										&& dataRow.getMessage() != null && !"".equalsIgnoreCase(dataRow.getMessage())){
									notifNewMessage = dataRow.getSenderName()+": "+dataRow.getMessage();
								}


								// A count row already present, whether loaded from the table or
								// created earlier in this loop, simply grows by one.
								DiskusiCountData dcd = newDataDiskusiCount.get(dataRow.get_lesson_id());
								if(dcd!=null){
									dcd.set_jumlah(dcd.get_jumlah()+1);
									newDataDiskusiCount.put(dataRow.get_lesson_id(), dcd);
									touchDiskusiCount = true;
								}else{
									//cek dulu datanya di tabel sekolah sabat
									int jumlah = 1;
									String title="";
									String tanggal = "";
									String id_content = "";
									boolean isLessonDetailExist = false;
									// No count row yet: one is prepared only if the lesson exists
									// in CONTENT_URI_SSLESSON_CONTENT, taking its title and
									// tanggal; otherwise the message is stored but no count is
									// kept for its lesson.
									Cursor c_cek_di_ss_content = contentResolver.query(DataProvider.CONTENT_URI_SSLESSON_CONTENT,
											null,
											"lesson_content_id = ?", new String[] { ""+dataRow.get_lesson_id() }, null);
									assert c_cek_di_ss_content != null;
									try {
										if((c_cek_di_ss_content!=null) && (c_cek_di_ss_content.getCount()>0)) {
											isLessonDetailExist = true;
											while (c_cek_di_ss_content.moveToNext()) {
												// If several lesson rows share the id, the last one
												// read supplies title, tanggal and lesson id.
												title = c_cek_di_ss_content.getString(c_cek_di_ss_content.getColumnIndex("title"));
												tanggal = c_cek_di_ss_content.getString(c_cek_di_ss_content.getColumnIndex("tanggal"));
												id_content = c_cek_di_ss_content.getString(c_cek_di_ss_content.getColumnIndex("lesson_content_id"));
											}
										}
									}catch (Exception efg){

									}finally{
										c_cek_di_ss_content.close();
									}

									if(isLessonDetailExist) {
										if (id_content!=null && !"".equalsIgnoreCase(id_content)) {
											// Example: three new messages for a lesson without a
											// count row make the first create jumlah 1 here, the
											// next two raise it to 3 through the branch above, and
											// a single insert with jumlah 3 is queued after the
											// loop.
											DiskusiCountData dcd2 = new DiskusiCountData();
											dcd2.set_jumlah(jumlah);
											dcd2.set_lesson_id(id_content);
											dcd2.set_tanggal(tanggal);
											dcd2.set_title(title);
											dcd2.set_doCreate(true);
											newDataDiskusiCount.put(id_content, dcd2);
											touchDiskusiCount = true;
										}
									}
								}
							}

						}
					}catch (Exception e){
						Log.e(TAG, "syncDiskusi "+e);
					}
				} //closing for loop (i) object loop

				// Once any count changed, every entry in the map is written, changed or not: new
				// ones as inserts, loaded ones as updates of their _id. These operations join the
				// batch after all message operations.
				if(newDataDiskusiCount.size()>0 && touchDiskusiCount){
					for (Map.Entry<String, DiskusiCountData> entry : newDataDiskusiCount.entrySet()) {
						String key = entry.getKey();
						DiskusiCountData value = entry.getValue();
						if(value.is_doCreate()){
							if(value.get_lesson_id() != null && !"".equalsIgnoreCase(value.get_lesson_id())){
								batch.add(ContentProviderOperation.newInsert(DataProvider.CONTENT_URI_DISKUSICOUNT)
												.withValue("jumlah", value.get_jumlah())
												.withValue("lesson_id", value.get_lesson_id())
												.withValue("lesson_tanggal", value.get_tanggal())
												.withValue("lesson_title", value.get_title())
												.build() );
							}
						}else{
							if(value.get_lesson_id() != null && !"".equalsIgnoreCase(value.get_lesson_id())) {
								batch.add(ContentProviderOperation.newUpdate(
										DataProvider.CONTENT_URI_DISKUSICOUNT.buildUpon().appendPath("" + value.get_id()).build())
												.withValue("jumlah", value.get_jumlah())
												.withValue("lesson_id", value.get_lesson_id())
												.withValue("lesson_tanggal", value.get_tanggal())
												.withValue("lesson_title", value.get_title())
												.build());
							}
						}
					}

					// isNotifyDiskusi must return "1" for the notification, which opens fragment
					// "7". It is posted before applyBatch runs and only when a count changed, so a
					// new message whose lesson has no local content does not notify on its own.
					if( "1".equalsIgnoreCase(OpedApplication.isNotifyDiskusi()) ){
						sendNotification(notifNewMessage, "", "7");
					}
				}

				try {
					// Only the discussion URI is notified; the count rows written in the same
					// batch get no separate notifyChange here.
					mContentResolver.applyBatch("com.melderen.sekolahsabatapp", batch);
					mContentResolver.notifyChange(uri, null, false);
				} catch (RemoteException e) {
					Log.e(TAG, "syncDiskusi RemoteException "+e);
				} catch (OperationApplicationException e) {
					Log.e(TAG, "syncDiskusi OperationApplicationException "+e);
				}
			} catch (Exception e) {
				Log.e(TAG, "syncDiskusi Exception e: "+e);
			}
		}else{
			Log.e(TAG, "sync syncDiskusi format json salah.");
		}
		Log.i(TAG, "end syncDiskusi ");
	}

	/**
	 * Mirrors server rows into CONTENT_URI_ALKITAB, keyed by alkitab_id, with the same
	 * update-or-insert pass as the other syncs; each row carries buku, pasal, ayat and isiayat
	 * plus its two timestamps. Local rows are only ever updated or added, never removed.
	 */
	public synchronized void syncAlkitab(Bundle extras, ContentResolver contentResolver,
										 int act, SyncResult syncResult) {
		AlkitabData dataRow;
		Uri uri = DataProvider.CONTENT_URI_ALKITAB;
		Cursor c = contentResolver.query(uri, null, null, null, null);
		assert c != null;
		int count_curr_rec = c.getCount();
		// Keyed by alkitab_id, holding the local _id that addresses updates.
		HashMap<String, AlkitabData> currRecMap = new HashMap<>();
		try {
			if( (c!=null) && (c.getCount()>0) ){
				while (c.moveToNext()) {
					c.getString(c.getColumnIndex("_id"));
					c.getString(c.getColumnIndex("alkitab_id"));
					c.getInt(c.getColumnIndex("modifiedon"));
					dataRow = new AlkitabData();
					dataRow.set_id(c.getLong(c.getColumnIndex("_id")));
					dataRow.set_alkitab_id(c.getString(c.getColumnIndex("alkitab_id")));
					currRecMap.put(dataRow.get_alkitab_id(), dataRow);
				}
			}
		} catch (Exception exc) {
		}finally{
			if(c!=null) c.close();
		}

		int maximal = 100;
		int offset_newer = maximal - 1;


		String[] maxModifiedonProjection = { "MAX(modifiedon) as maxmod"};
		Cursor getNewerModifiedon = contentResolver.query(uri, maxModifiedonProjection, null, null, null);
		assert getNewerModifiedon != null;
		getNewerModifiedon.moveToFirst();
		long newer_modifiedon;
		try {
			// Column 0 of the single aggregate row is the largest local modifiedon, the first
			// argument of the fetch.
			newer_modifiedon = getNewerModifiedon.getLong(0);
		} finally {
			getNewerModifiedon.close();
		}

		String[] minModifiedonProjection = { "MIN(modifiedon) as minmod"};
		Cursor getOlderModifiedon = contentResolver.query(uri, minModifiedonProjection, null, null, null);
		assert getOlderModifiedon != null;
		try {
			if( (getOlderModifiedon!=null) && (getOlderModifiedon.getCount()>0) ) {
				getOlderModifiedon.moveToFirst();
				getOlderModifiedon.getLong(0);
			}
		} finally {
			if(getOlderModifiedon!=null) getOlderModifiedon.close();
		}

		UserFunctions userFunction = new UserFunctions();

		// Same arguments as the other fetches: the newest modifiedon, 99 and the local row count.
		JSONObject json  = userFunction.fetchAllNewUpdateDataAlkitab(newer_modifiedon, offset_newer, count_curr_rec);
		if(json instanceof JSONObject){
			try {
				JSONArray array = new JSONArray(json.getString("alldata"));
				int result_newer = array.length();
				int result_older = array.length();
				int sisa_space = maximal - count_curr_rec;
				int offset_actual = (act == 1) ? (result_newer - sisa_space) : (result_older - sisa_space);

				AlkitabData match;
				ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
				for (int i = 0; i < array.length(); i++) {
					dataRow = new AlkitabData();
					try{
						JSONObject row = array.getJSONObject(i);
						dataRow.set_alkitab_id(row.getString("_id"));
						dataRow.setCreatedon(row.getLong("createdon"));
						dataRow.setModifiedon(row.getLong("modifiedon"));
						dataRow.set_buku(row.getString("buku"));
						dataRow.set_pasal(row.getInt("pasal"));
						dataRow.set_ayat(row.getInt("ayat"));
						dataRow.set_isiayat(row.getString("isiayat"));

						// The update leaves alkitab_id as it is and rewrites the verse fields and
						// both timestamps.
						if ((match = currRecMap.get(dataRow.get_alkitab_id())) != null) {
							//update
							Uri existingUri = uri.buildUpon()
									.appendPath(""+match.get_id()).build();
							batch.add(ContentProviderOperation.newUpdate(existingUri)
											.withValue("ayat", dataRow.get_ayat())
											.withValue("pasal", dataRow.get_pasal())
											.withValue("buku", dataRow.get_buku())
											.withValue("isiayat", dataRow.get_isiayat())
											.withValue("createdon", dataRow.getCreatedon())
											.withValue("modifiedon", dataRow.getModifiedon())
											.build());
							syncResult.stats.numUpdates++;

							currRecMap.remove(dataRow.get_alkitab_id());
						} else {
							//insert
							batch.add(ContentProviderOperation.newInsert(uri)
											.withValue("alkitab_id", dataRow.get_alkitab_id())
											.withValue("ayat", dataRow.get_ayat())
											.withValue("pasal", dataRow.get_pasal())
											.withValue("buku", dataRow.get_buku())
											.withValue("isiayat", dataRow.get_isiayat())
											.withValue("createdon", dataRow.getCreatedon())
											.withValue("modifiedon", dataRow.getModifiedon())
											.build());
							syncResult.stats.numInserts++;

							currRecMap.put(dataRow.get_alkitab_id(), dataRow);
						}
					}catch (Exception e){
						// A missing key or a non-numeric pasal or ayat skips just this row.
						Log.e(TAG, "syncAlkitab "+e);
					}
				} //closing for loop (i) object loop
				try {
					mContentResolver.applyBatch("com.melderen.sekolahsabatapp", batch);
					mContentResolver.notifyChange(uri, null, false);
				} catch (RemoteException e) {
					Log.e(TAG, "syncAlkitab RemoteException "+e);
				} catch (OperationApplicationException e) {
					Log.e(TAG, "syncAlkitab OperationApplicationException "+e);
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception e: "+e);
			}
		}else{
			Log.e(TAG, "sync Alkitab format json salah.");
		}

	}

	/**
	 * Mirrors server rows into CONTENT_URI_RP, keyed by rp_id, following syncSekolahSabat without
	 * the table-of-contents step; each row carries tanggal, isi_html, title and its timestamps.
	 * The newest modifiedon is read here with a MAX query rather than through a helper class.
	 */
	public synchronized void syncRenunganPagi(Bundle extras, ContentResolver contentResolver, int act, SyncResult syncResult) {
		Log.i(TAG, "begin syncRenunganPagi");
		Uri uri = DataProvider.CONTENT_URI_RP;
		Cursor c = contentResolver.query(uri, null, null, null, null);
		assert c != null;
		int count_curr_rec = c.getCount();
		// Keyed by rp_id, the server id, with the local _id used for update URIs.
		HashMap<String, DataProvider.renunganpagi> currRecMap = new HashMap<>();
		try {
			while (c.moveToNext()) {
				String id = c.getString(c.getColumnIndex("_id"));
				String content_id = c.getString(c.getColumnIndex("rp_id"));
				int modifiedon = c.getInt(c.getColumnIndex("modifiedon"));
				DataProvider.renunganpagi dataRow = new DataProvider.renunganpagi(id, content_id, modifiedon);
				currRecMap.put(content_id, dataRow);
			}
		} catch (Exception exc) {

		}finally{
			c.close();
		}

		int maximal = 100;
		int offset_newer = maximal - 1;


		String[] maxModifiedonProjection = { "MAX(modifiedon) as maxmod"};
		Cursor getNewerModifiedon = contentResolver.query(uri, maxModifiedonProjection, null, null, null);
		assert getNewerModifiedon != null;
		assert getNewerModifiedon != null;
		getNewerModifiedon.moveToFirst();
		long newer_modifiedon;
		try {
			newer_modifiedon = getNewerModifiedon.getLong(0);
		} finally {
			getNewerModifiedon.close();
		}

		String[] minModifiedonProjection = { "MIN(modifiedon) as minmod"};
		Cursor getOlderModifiedon = contentResolver.query(uri, minModifiedonProjection, null, null, null);
		assert getOlderModifiedon != null;
		getOlderModifiedon.moveToFirst();
		try {
			getOlderModifiedon.getLong(0);
		} finally {
			getOlderModifiedon.close();
		}

		UserFunctions userFunction = new UserFunctions();

		JSONObject json  = userFunction.fetchAllNewUpdateDataRenunganpagi(newer_modifiedon, offset_newer, count_curr_rec);
		if(json instanceof JSONObject){
			try {
				JSONArray array = new JSONArray(json.getString("alldata"));
				int result_newer = array.length();
				int result_older = array.length();
				int sisa_space = maximal - count_curr_rec;
				int offset_actual = (act == 1) ? (result_newer - sisa_space) : (result_older - sisa_space);

				DataProvider.renunganpagi match;
				ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
				for (int i = 0; i < array.length(); i++) {
					try{
						JSONObject row = array.getJSONObject(i);
						// This variable holds the server id of the row, which is stored locally as
						// rp_id.
						String lesson_content_id = row.getString("_id");
						long createdon = row.getLong("createdon");
						long modifiedon = row.getLong("modifiedon");
						String tanggal = row.getString("tanggal");
						String isi_html = row.getString("isi_html");
						String title = row.getString("title");


						if ((match = currRecMap.get(lesson_content_id)) != null) {
							//update
							batch.add(ContentProviderOperation.newUpdate(uri.buildUpon().appendPath(match.id).build())
									.withValue("rp_id", lesson_content_id)
									.withValue("tanggal", tanggal)
									.withValue("modifiedon", modifiedon)
									.withValue("createdon", createdon)
									.withValue("isi_html", isi_html)
									.withValue("title", title)
									.build());
							syncResult.stats.numUpdates++;

							currRecMap.remove(lesson_content_id);
						} else {
							//insert
							batch.add(ContentProviderOperation.newInsert(uri)
									.withValue("rp_id", lesson_content_id)
									.withValue("tanggal", tanggal)
									.withValue("modifiedon", modifiedon)
									.withValue("createdon", createdon)
									.withValue("isi_html", isi_html)
									.withValue("title", title)
									.build());
							syncResult.stats.numInserts++;

							currRecMap.put(lesson_content_id, new DataProvider.renunganpagi(lesson_content_id, lesson_content_id, modifiedon) );
						}
					}catch (Exception e){
						Log.e(TAG, "syncRenunganPagi "+e);
					}
				} //closing for loop (i) object loop
				try {
					// Only CONTENT_URI_RP is notified, once, after the whole batch.
					mContentResolver.applyBatch("com.melderen.sekolahsabatapp", batch);
					mContentResolver.notifyChange(uri, null, false);
				} catch (RemoteException e) {
					Log.e(TAG, "syncGwChannels RemoteException "+e);
				} catch (OperationApplicationException e) {
					Log.e(TAG, "syncGwChannels OperationApplicationException "+e);
				}
			} catch (Exception e) {
				Log.e(TAG,"Exception e: "+e);
			}
		}else{
			Log.e(TAG, "format json salah.");
		}
		Log.i(TAG, "end syncRenunganPagi");
	}

	/**
	 * Fetches messages newer than the newest local one and stores each as an INCOMING row in
	 * CONTENT_URI_MESSAGES, first making sure its channel exists in CONTENT_URI_PROFILE. Channels
	 * are looked up by groupid in a map built from TbProfile.fetchAll2; the first row of a channel
	 * in a response updates or inserts its profile, and channelEditedMap keeps later rows from
	 * writing it again. Messages themselves are never matched against local rows: every row with a
	 * channel id is inserted.
	 */
	public synchronized void syncBroadcastMessage(Bundle extras, ContentResolver contentResolver, int act, SyncResult syncResult) {

		Uri uriProfile = DataProvider.CONTENT_URI_PROFILE;
		Uri uriMessages = DataProvider.CONTENT_URI_MESSAGES;
		String notifMessage = "";

		Cursor c_profile = contentResolver.query(uriProfile, null, null, null, null);
		assert c_profile != null;
		c_profile.getCount();
		HashMap<String, DataProvider.profile> currRecMap = new HashMap<>();
		try {
			while (c_profile.moveToNext()) {
				String id = c_profile.getString(c_profile.getColumnIndex("_id"));
				String content_id = c_profile.getString(c_profile.getColumnIndex("groupid"));
				int modifiedon = c_profile.getInt(c_profile.getColumnIndex("modifiedon"));
				DataProvider.profile dataRow = new DataProvider.profile(id, content_id, modifiedon);
				currRecMap.put(content_id, dataRow);
			}
		} catch (Exception exc) {

		}finally{
			c_profile.close();
		}

		//cari channel mana yang sudah diedit lewat broadcast
		HashMap<String, String> channelEditedMap = new HashMap<>();


		TbMessage tbMessageModal = new TbMessage(ctx);
		// Column 0 of the first row from getLastCreatedon is the createdon passed to
		// fetchAllNewMessage; cursor and helper are closed once it is read.
		Cursor maxCreatedon = tbMessageModal.getLastCreatedon();
		assert maxCreatedon != null;
		maxCreatedon.moveToFirst();
		long LastCreatedon;
		try {
			LastCreatedon = maxCreatedon.getLong(0);
		} finally {
			maxCreatedon.close();
			tbMessageModal.close();
		}

		TbProfile tbProfileModel = new TbProfile(ctx);
		// channelMap maps each local groupid to its local _id, which addresses profile updates.
		Cursor allChannels = tbProfileModel.fetchAll2();
		assert allChannels != null;
		HashMap<String, String> channelMap = new HashMap<>();
		//Cursor from Db
		try {
			while (allChannels.moveToNext()) {
				String groupId = allChannels.getString(allChannels.getColumnIndex("groupid"));
				String _id = allChannels.getString(allChannels.getColumnIndex("_id"));
				channelMap.put(groupId, _id);
			}
		} finally {
			allChannels.close();
			tbProfileModel.close();
		}


		UserFunctions userFunction = new UserFunctions();

		// The reply lists its rows as JSON array text under "new_message", not "alldata" as in the
		// other syncs.
		JSONObject json  = userFunction.fetchAllNewMessage(LastCreatedon);
		if(json instanceof JSONObject){
			Log.i(TAG, "dapat json");
			Log.d(TAG, ""+json);
			JSONArray array;
			try {
				array = new JSONArray(json.getString("new_message"));
				ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
				Log.i(TAG, "get array new_message");
				for (int i = 0; i < array.length(); i++) {
					// Rows are read outside any per-row try, so one missing key throws out of the
					// loop to the JSONException handler and none of the batch is applied.
					JSONObject row = array.getJSONObject(i);
					//cek apakah channelny sdah da belom
					String match = channelMap.get(row.getString("channel_id"));
					// channelEditedMap holds the channels already written in this response; a hit
					// skips the profile step, so each channel is written once, from its first
					// message row.
					String matchEdited = channelEditedMap.get(row.getString("channel_id"));
					Log.i(TAG, "get row channel_id="+ row.getString("channel_id"));
					// A row with an empty channel_id is skipped whole: no profile and no message.
					if(row.getString("channel_id").length()>0){
						if(matchEdited==null){
							//belum pernah diedit
							if(match!=null){
								Log.i(TAG, "channel sudah ada "+row.getString("channel_id"));
								// The profile row is rewritten from the message's channel fields,
								// and isfollow is set to 1 on update and insert alike.
								batch.add(ContentProviderOperation.newUpdate(uriProfile.buildUpon().appendPath(match).build())
										.withValue("name", row.getString("channel_name"))
										.withValue("groupid", row.getString("channel_id"))
										.withValue("msisdn", row.getString("sender_msisdn"))
										.withValue("email", row.getString("sender_email"))
										.withValue("modifiedon", row.getString("channel_modifiedon"))
										.withValue("createdon", row.getString("channel_createdon"))
										.withValue("isfollow", 1)
										.withValue("profilestatus", row.getString("channel_slogan"))
										.withValue("channel_desc", row.getString("group_desc"))
										.build());
								syncResult.stats.numUpdates++;

								// Later rows for this channel are caught by channelEditedMap
								// first, so dropping the entry here does not turn them into
								// inserts.
								channelMap.remove(row.getString("channel_id"));

								Log.i(TAG, "update profile name");
							}else{
								batch.add(ContentProviderOperation.newInsert(uriProfile)
										.withValue("name", row.getString("channel_name"))
										.withValue("groupid", row.getString("channel_id"))
										.withValue("msisdn", row.getString("sender_msisdn"))
										.withValue("email", row.getString("sender_email"))
										.withValue("modifiedon", row.getString("channel_modifiedon"))
										.withValue("createdon", row.getString("channel_createdon"))
										.withValue("isfollow", 1)
										.withValue("profilestatus", row.getString("channel_slogan"))
										.withValue("channel_desc", row.getString("group_desc"))
										.build());
								channelMap.put(row.getString("channel_id"), row.getString("channel_id"));
								syncResult.stats.numInserts++;
							}
							channelEditedMap.put(row.getString("channel_id"), row.getString("channel_id"));
						}

						Log.i(TAG, "insert new message "+row.getString("message"));
						// type stores the ordinal of MessageType.INCOMING, so the stored number
						// changes if that enum is reordered.
						batch.add(ContentProviderOperation.newInsert(uriMessages)
								.withValue("type", DataProvider.MessageType.INCOMING.ordinal())
								.withValue("message", row.getString("message"))
								.withValue("senderEmail", row.getString("sender_email"))
								.withValue("groupid", row.getString("channel_id"))
								.withValue("createdon", row.getString("msg_createdon"))
								.withValue("MsgSenderMsisdn", row.getString("sender_msisdn"))
								.withValue("MsgReceiverMsisdn", row.getString("receiver_msisdn"))
								.withValue("receiverEmail", row.getString("receiver_email"))
								.build());
						syncResult.stats.numInserts++;
						// Overwritten for each row, so the notification shows the last message of
						// the response, unlike syncDiskusi, which keeps the first.
						notifMessage = ""+row.getString("message");
					}
				} //closing for loop (i) object loop
				try {
					mContentResolver.applyBatch("com.melderen.sekolahsabatapp", batch);
					// Both tables written by the batch are notified.
					mContentResolver.notifyChange(uriProfile, null, false);
					mContentResolver.notifyChange(uriMessages, null, false);
				} catch (RemoteException e) {
					Log.e(TAG, "syncBroadcastMessage RemoteException "+e);
				} catch (OperationApplicationException e) {
					Log.e(TAG, "syncBroadcastMessage OperationApplicationException "+e);
				}

				// Posted after applyBatch whether or not it succeeded, since its exceptions are
				// caught above, and only when isNotify is on and the last message was non-empty;
				// it opens fragment "2".
				if( OpedApplication.isNotify() && notifMessage.length()>0 ){
					sendNotification(notifMessage, "", "2");
				}
			}catch(JSONException e){
				Log.e(TAG, "Error waktu get json dari array "+e);
			}

		}else{
			Log.e(TAG, "error sync broadcast message: Format json salah");
		}

	}


	/**
	 * Hands the text to sendNotification2 with launchApp true, so every notification posted by
	 * this adapter opens MainActivity.
	 */
	private void sendNotification(String msg, String msgfrom, String fragment_open){
		Log.d(TAG, "Preparing to send notification...: " + msg);
		sendNotification2(msg, true, fragment_open);
	}

	/**
	 * Builds one notification titled with the app name and showing the text in both collapsed and
	 * expanded forms, with an optional custom sound and vibration, then posts it under the fixed
	 * id 1.
	 */
	private void sendNotification2(String text, boolean launchApp, String fragment_open) {
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder notification = new NotificationCompat.Builder(ctx);

		notification.setContentTitle(ctx.getString(R.string.app_name));
		// BigTextStyle shows the full text when the notification is expanded; setContentText is
		// the one-line collapsed form.
		notification.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
		notification.setContentText(text);

		new NotificationCompat.InboxStyle();


		notification.setAutoCancel(true);
		notification.setSmallIcon(R.drawable.ic_launcher);

		//setting ringtone
		if (!TextUtils.isEmpty(OpedApplication.getRingtone())) {
			// Uri.parse runs only for a non-empty ringtone setting; otherwise no sound is set
			// here.
			notification.setSound(Uri.parse(OpedApplication.getRingtone()));
		}



		// Built once only to read the defaults so far. OR-ing DEFAULT_VIBRATE into them adds
		// vibration without clearing other defaults, and since DEFAULT_SOUND is not added, the
		// ringtone set above still applies.
		Notification note = notification.build();

		//men-set default value
		notification.setDefaults(note.defaults | Notification.DEFAULT_VIBRATE);

		if (launchApp) {

			Intent intent = new Intent(ctx, MainActivity.class);
			// The value is "7" when called from syncDiskusi and "2" when called from
			// syncBroadcastMessage.
			intent.putExtra("fragment_open", fragment_open);
			Log.i(TAG, "fragment_open: "+fragment_open);
			// NEW_TASK is required to start an activity from outside an Activity context;
			// SINGLE_TOP reuses an instance already on top, which then receives the intent through
			// onNewIntent.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras, so a tap always carries the fragment_open of the latest call.
			PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setContentIntent(pi);
		}

		// The fixed id 1 makes each notification replace the one before, whichever sync posted it.
		mNotificationManager.notify(
				1,
				notification.build() );
	}

	/**
	 * Given a URL, sets up a connection and gets an input stream.
	 */
	private InputStream downloadUrl(URL url) throws IOException {
		// Opens a GET connection with a 15 second connect limit and a 10 second read limit and
		// returns its body stream; the caller owns the stream and must close it, and a timeout or
		// failed connection surfaces as an IOException.
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(NET_READ_TIMEOUT_MILLIS /* milliseconds */);
		conn.setConnectTimeout(NET_CONNECT_TIMEOUT_MILLIS /* milliseconds */);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);

		// Starts the query
		conn.connect();
		return conn.getInputStream();
	}

	/**
	 * Parses an Atom feed from the stream and merges it into the local feed data.
	 */
	public void updateLocalFeedData(final InputStream stream, final SyncResult syncResult)
			throws IOException, XmlPullParserException, RemoteException,
			OperationApplicationException, ParseException {
		// Unlike the sync methods, this is a full merge: entries are indexed by id, and each local
		// row is updated, left alone or deleted depending on whether the feed still has it and
		// whether it changed, after which the leftover entries are inserted.
		final FeedParser feedParser = new FeedParser();
		ContentResolver contentResolver = getContext().getContentResolver();

		Log.i(TAG, "Parsing stream as Atom feed");
		final List<FeedParser.Entry> entries = feedParser.parse(stream);
		Log.i(TAG, "Parsing complete. Found " + entries.size() + " entries");


		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

		// Build hash table of incoming entries
		HashMap<String, FeedParser.Entry> entryMap = new HashMap<String, FeedParser.Entry>();
		for (FeedParser.Entry e : entries) {
			// With duplicate ids in the feed, the last entry wins.
			entryMap.put(e.id, e);
		}

		// Get list of all items
		Log.i(TAG, "Fetching local entries for merge");
		Uri uri = FeedContract.Entry.CONTENT_URI;  // Get all entries
		Cursor c = contentResolver.query(uri, PROJECTION, null, null, null);
		assert c != null;
		Log.i(TAG, "Found " + c.getCount() + " local entries. Computing merge solution...");

		// Find stale data
		int id;
		String entryId;
		String title;
		String link;
		long published;
		while (c.moveToNext()) {
			// numEntries counts the local rows examined, not the feed entries.
			syncResult.stats.numEntries++;
			id = c.getInt(COLUMN_ID);
			entryId = c.getString(COLUMN_ENTRY_ID);
			title = c.getString(COLUMN_TITLE);
			link = c.getString(COLUMN_LINK);
			published = c.getLong(COLUMN_PUBLISHED);
			FeedParser.Entry match = entryMap.get(entryId);
			if (match != null) {
				// Entry exists. Remove from entry map to prevent insert later.
				entryMap.remove(entryId);
				// Check to see if the entry needs to be updated
				Uri existingUri = FeedContract.Entry.CONTENT_URI.buildUpon()
						.appendPath(Integer.toString(id)).build();
				// Title and link only count as changed when the feed supplies them, so a null feed
				// title or link never triggers an update by itself, while published is always
				// compared; when another field does trigger the update, a null title or link is
				// still written.
				if ((match.title != null && !match.title.equals(title)) ||
						(match.link != null && !match.link.equals(link)) ||
						(match.published != published)) {
					// Update existing record
					Log.i(TAG, "Scheduling update: " + existingUri);
					batch.add(ContentProviderOperation.newUpdate(existingUri)
							.withValue("title", match.title)
							.withValue("link", match.link)
							.withValue("published", match.published)
							.build());
					syncResult.stats.numUpdates++;
				} else {
					Log.i(TAG, "No action: " + existingUri);
				}
			} else {
				// Entry doesn't exist. Remove it from the database.
				Uri deleteUri = FeedContract.Entry.CONTENT_URI.buildUpon()
						.appendPath(Integer.toString(id)).build();
				Log.i(TAG, "Scheduling delete: " + deleteUri);
				batch.add(ContentProviderOperation.newDelete(deleteUri).build());
				syncResult.stats.numDeletes++;
			}
		}
		c.close();

		// Add new items
		for (FeedParser.Entry e : entryMap.values()) {
			Log.i(TAG, "Scheduling insert: entry_id=" + e.id);
			batch.add(ContentProviderOperation.newInsert(FeedContract.Entry.CONTENT_URI)
					.withValue("entry_id", e.id)
					.withValue("title", e.title)
					.withValue("link", e.link)
					.withValue("published", e.published)
					.build());
			syncResult.stats.numInserts++;
		}
		// Unlike the sync methods, failures here are thrown to the caller instead of logged, and
		// the batch goes to the "com.melderen.telapps" authority.
		mContentResolver.applyBatch("com.melderen.telapps", batch);
		mContentResolver.notifyChange(
				FeedContract.Entry.CONTENT_URI, // URI where data was modified
				null,                           // No local observer
				false);                         // Do not sync to network
	}
}
