/*
 * Holds process-wide state for the app and hands it out through static accessors. onCreate does
 * the setup: it registers for preference changes, writes a random pincode on the first run,
 * collects device account emails into two arrays, stores today's date as a year-month-day string
 * and opens a writable database. Most static getters read prefs, email_arr or email_app_arr, which
 * are only assigned in onCreate, so those getters must not run before it. Any preference change is
 * relayed as a local CONTENT_FONT_SIZE_CHANGING broadcast, and three boolean flags let other
 * components record whether their work is running.
 */
package com.melderen.sekolahsabatapp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Patterns;

import com.melderen.sekolahsabatapp.data.AkunkuData;
import com.melderen.sekolahsabatapp.models.DataProvider;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class OpedApplication extends MultiDexApplication implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Default SharedPreferences shared by all static getters; it stays null until onCreate assigns
	 * it.
	 */
	private static SharedPreferences prefs;
	private int year;
	private int month;
	private int day;
	/**
	 * Filled by setCurrentDateOnView during onCreate, so it keeps the launch-day date unless that
	 * method is called again.
	 */
	public String TANGGAL_HARI_INI = "";
	public static final String ACTION_REGISTER = "com.melderen.sekolahsabatapp.REGISTER";
	public static final String ACTION_PUSHNEWMESSAGEDISKUSI = "com.melderen.sekolahsabatapp.PUSHNEWMESSAGEDISKUSI";
	private static final String TAG = OpedApplication.class.getName();
	static int HOME_ITEM = 2;

	static String TOP_URL = "http://homepage.example";
	private static String msisdnku = "";
	public static final String ACTION_UPDATE_PROFILE = "com.melderen.sekolahsabatapp.UPDATE_PROFILE";
	
	static ViewPager mViewPager;

	public static final String EXTRA_STATUS = "status";
	public static final String EXTRA_DP_URL = "dp_url";
	public static final String PROFILE_ID = "profile_id";
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAILED = 0;
	public static final String CONTENT_FONT_SIZE_CHANGING = "com.melderen.sekolahsabatapp.CONTENT_FONT_SIZE_CHANGING";

	public static String[] email_arr;
	public static String[] email_app_arr;
	Context ctx;
	/**
	 * Key of the first-run flag; once it is true, the pincode is never regenerated at launch.
	 */
	private static final String PREF_SETUP_COMPLETE2 = "setup_complete2";

	private static AkunkuData vAkunData;

	/**
	 * Helper and database are created in onCreate and shared statically for the rest of the
	 * process.
	 */
	public static DatabaseHelper dbHelper;
	public static SQLiteDatabase db;
	private boolean serviceUpdaterRunning;
	private boolean threadPushDiskusiRunning;
	private boolean threadFetchDiskusiRunning;
    public static Cursor cursor2;
    public static SharedPreferences sp;
	@Override
	public void onCreate() {
		super.onCreate();
		prefs = PreferenceManager
				.getDefaultSharedPreferences(OpedApplication.this);
		prefs.registerOnSharedPreferenceChangeListener(this);

		// The running flags start false on every launch; only their setters change them
		// afterwards.
		serviceUpdaterRunning = false;
		threadPushDiskusiRunning = false;
		threadFetchDiskusiRunning = false;
		/*
		 * Set the default values only on the first launch of the app, so they
		 * are not written again once they are set
		 */
		ctx = getApplicationContext();
		boolean setupComplete = PreferenceManager
				.getDefaultSharedPreferences(ctx).getBoolean(
						PREF_SETUP_COMPLETE2, false);
		// Both commits write synchronously, and the pincode is stored before the flag is set. If
		// the process stops between them, the next launch generates a new pincode.
		if (!setupComplete) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pref_pincode", getPincode());
			editor.commit();
			PreferenceManager
					.getDefaultSharedPreferences(ctx)
					.edit()
					.putBoolean(PREF_SETUP_COMPLETE2, true)
					.commit();
		}
		List<String> emailList = getEmailList();
		// Each list becomes an array of exactly its size, so no matching accounts gives a
		// zero-length array, which the getters check for.
		email_arr = emailList.toArray(new String[emailList.size()]);
		// getEmail Melderen
		List<String> emailAppList = getEmailAppList();
		email_app_arr = emailAppList.toArray(new String[emailAppList.size()]);

		// set current date
		setCurrentDateOnView();

		// start db
		dbHelper = new DatabaseHelper(this);
		db = dbHelper.getWritableDatabase();


	}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files are installed here, before onCreate, so classes loaded from them are
        // available once the app starts running code.
        MultiDex.install(getBaseContext());
    }

    /**
     * Builds a six-character code, picking each character independently with
     * SecureRandom.nextInt(N) from the alphabet string, where N is the alphabet's length.
     */
    public static String getPincode() {
		String alphabet = "0123456789ABCDE";
		int N = alphabet.length();

		Random r = new SecureRandom();
		String res = "";
		for (int i = 0; i < 6; i++) {
			res = res + alphabet.charAt(r.nextInt(N));
		}
		return res;
	}

	public static String getPreferredPincode() {
		String pincode = prefs.getString("pref_pincode", "123456");
		return pincode;
	}
	
	public static String getPreferredPincodeRegAccount() {
		String pincode = prefs.getString("regPincode", "xxxxxx");
		return pincode;
	}

	/**
	 * A stored chat_email_id wins; otherwise the first device email is used, and a device with no
	 * email accounts yields an empty string.
	 */
	public static String getPreferredEmail() {
		String email = prefs.getString("chat_email_id",
				email_arr.length == 0 ? "" : email_arr[0]);
		Log.d(TAG, "getPreferredEmail: " + email);
		return email;
	}

	public static String getAppEmail() {
		String email = "";
		// Any exception raised while reading, for example when prefs or email_app_arr are still
		// null, is logged and the empty initial value is returned.
		try {
			Log.d(TAG, "email_app_arrrrrrrr: " + Arrays.toString(email_app_arr));
			email = prefs.getString("email_app_arr", email_app_arr.length == 0 ? "" : email_app_arr[0]);
			Log.d(TAG, "email_app_arr: " + email);
		} catch (Exception e) {
			Log.e(TAG,"Exception:" +e);
		}
		return email;
	}

	/**
	 * Linear scan with exact, case-sensitive String.equals; it stops at the first match and
	 * returns false for an empty array.
	 */
	public static boolean checkGoogleEmail(String email) {
		boolean result = false;
		if(email_arr.length != 0) {
			for (int i=0; i<email_arr.length; i++) {
				if (email_arr[i].equals(email)) {
					result = true;
					break;
				}
			}
		}
		else {
			return false;
		}
		return result;
	}

    public static String getCurrentLessonId() {
        String lesson_id = prefs.getString("lesson_id", "");
        return lesson_id;
    }

	public static String getMsisdnku() {
		String trimmed = msisdnku;

		// Prefix rules: "62812" becomes "812", "0812" becomes "812" and "+62812" becomes "812". A
		// "+62" value does not start with "62", so it reaches the third branch; other values and
		// null are returned unchanged.
		if (trimmed != null) {
			if (trimmed.startsWith("62")) {
				trimmed = trimmed.substring(2);
			} else if (trimmed.startsWith("08")) {
				trimmed = trimmed.substring(1);
			} else if (trimmed.startsWith("+62")) {
				trimmed = trimmed.substring(3);
			}
		}
		return trimmed;
	}

	public static void setMsisdnku(String msisdn) {
	}

	public void setCurrentDateOnView() {
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		String strMonth;
	        // Calendar months run from zero, so month 2 becomes "03". Together with the day
	        // padding, day 5 becomes "05", so every date is fixed-width.
	        if(month+1<10){              
	            strMonth="0"+Integer.toString(month+1);
	        }
	        else{                
	            strMonth=Integer.toString(month+1);
	        }
		String tanggal = new StringBuilder()
				// Month is 0 based, just add 1
				.append(year).append("-")
				.append(strMonth).append("-")
				.append(day < 10 ? ("0" + day) : day).toString();
		this.TANGGAL_HARI_INI = tanggal;
	}

	/**
	 * Keeps only accounts of any type whose name matches the email pattern; other account names
	 * are dropped.
	 */
	private List<String> getEmailList() {
		List<String> lst = new ArrayList<String>();
		Account[] accounts = AccountManager.get(OpedApplication.this)
				.getAccounts();
		for (Account account : accounts) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				lst.add(account.name);
			}
		}
		return lst;
	}

	/**
	 * Same filter as getEmailList, but limited to accounts registered under the app's own account
	 * type.
	 */
	private List<String> getEmailAppList() {
		List<String> lst = new ArrayList<String>();
		Account[] accounts = AccountManager.get(OpedApplication.this)
				.getAccountsByType("com.melderen.sekolahsabatapp");
		for (Account account : accounts) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				lst.add(account.name);
			}
		}
		return lst;
	}

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "onSharedPreferenceChanged");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        Intent i1 = new Intent(
                OpedApplication.CONTENT_FONT_SIZE_CHANGING);
        lbm.sendBroadcast(i1);
    }

	// Preferred settings

	public static String getServerUrl() {
		String server_url = prefs.getString("server_url_pref",
				"http://homepage.example/gcmserver");
		return server_url;
	}

	public static String getSenderId() {
		String sender_id = prefs.getString("sender_id_pref",
				"YOUR_GCM_SENDER_ID");
		return sender_id;
	}
	// end Preferred settings

	public static String getPreferredMsisdn() {
		String msisdn = prefs.getString("msisdnku", "");
		Log.d(TAG, "getPreferredMsisdn: " + msisdn);
		return msisdn;
	}

	public static AkunkuData getAkunData() {

		return vAkunData;
	}
	public static void setAkunData(AkunkuData ad) {
		vAkunData = ad;
	}

	public static String getPreferredRegid() {
		String regId = prefs.getString("regId", "");
		return regId;
	}

	/**
	 * Applies the same prefix rules as getMsisdnku to the given value instead of the stored field.
	 */
	public static String TrimMsisdn(String msisdn) {
		String trimmed = msisdn;

		if (trimmed != null) {
			if (trimmed.startsWith("62")) {
				trimmed = trimmed.substring(2);
			} else if (trimmed.startsWith("08")) {
				trimmed = trimmed.substring(1);
			} else if (trimmed.startsWith("+62")) {
				trimmed = trimmed.substring(3);
			}
		}
		return trimmed;
	}

	public static String getGroupImageUrl(String groupid) {
		// The base comes from top_url_pref and falls back to TOP_URL; groupid is appended as
		// given.
		String router = prefs.getString("top_url_pref", TOP_URL);
		String url = router + "/groupprofileimage?k=thumbs&s=200x200&n="
				+ groupid;
		return url;
	}

	public static String getAkunImageUrl(String email) {
		String router = prefs.getString("top_url_pref", TOP_URL);
		// The email is URL-encoded, so a '+' or '&' in it reaches the server as it is.
		String url = router + "/akunprofileimage?k=thumbs&s=200x200&email="
				+ Uri.encode(email) + "&n=";
		return url;
	}

	public static boolean isNotify() {
		// Notifications are on unless the user has stored false.
		boolean ntf = prefs.getBoolean("notifications_new_message", true);
		return ntf;
	}
    public static String isNotifyDiskusi() {
        // Stored as a string, with "1" as the default.
        String ntf = prefs.getString("notifikasiDiskusiOnOff", "1");
        return ntf;
    }

    public static int contentFontSize() {
        // The preference is kept as text and parsed on each call, with a default of 20. A
        // non-numeric stored value makes parseInt throw NumberFormatException.
        return Integer.parseInt(prefs.getString("contentFontSize", "20"));
	}

	public static String getPreferredToken() {
		String token = prefs.getString("token", "");
		return token;
	}
	public static String getRingtone() {
		// Falls back to the system default notification sound URI when no ringtone has been
		// chosen.
		String tone = prefs.getString("notifications_new_message_ringtone",
				Settings.System.DEFAULT_NOTIFICATION_URI.toString());
		return tone;
	}

	public boolean isServiceUpdaterRunning() {
		return serviceUpdaterRunning;
	}

	public void setServiceUpdaterRunning(boolean serviceRunning) {
		this.serviceUpdaterRunning = serviceRunning;
	}
	public void setThreadPushDiskusiRunning(boolean threadRunning) {
		this.threadPushDiskusiRunning = threadRunning;
	}
	public boolean isThreadPushDiskusiRunning() {
		return threadPushDiskusiRunning;
	}
	public void setThreadFetchDiskusiRunning(boolean threadRunning) {
		this.threadFetchDiskusiRunning = threadRunning;
	}
	public boolean isThreadFetchDiskusiRunning() {
		return threadFetchDiskusiRunning;
	}

    /**
     * Returns rows from the discussion content URI whose status column equals "1". The caller owns
     * the returned cursor and must close it.
     */
    public Cursor getAllPendingDiskusiMessage() {
        Uri uri = DataProvider.CONTENT_URI_DISKUSI;
        Cursor c = getContentResolver().query(uri, null,
                "status = ?", new String[]{"1"}, null);
        assert c != null;
        return c;
    }

}
