package com.melderen.sekolahsabatapp.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class SyncUtils {
	/**
	 * 1 * 60 * 60 * 24 = 86400 seconds. addPeriodicSync takes its period in seconds.
	 */
	private static final long SYNC_FREQUENCY = 1 * 60 * 60 * 24;  // 1 days (in seconds)
	private static final String PREF_SETUP_COMPLETE = "setup_complete";
    private static final String CONTENT_AUTHORITY =
            "com.melderen.sekolahsabatapp";
    private static final String TAG = "SyncUtils";

	/**
	 * Create a new dummy account for the sync adapter
	 *
	 * @param context
	 *            The application context
	 */
    public static void CreateSyncAccount(Context context) {
		boolean newAccount = false;
		// Read before touching the account. It is false on first run and after app data is
		// cleared, even if the account survived.
		boolean setupComplete = PreferenceManager
                .getDefaultSharedPreferences(context).getBoolean(
                        PREF_SETUP_COMPLETE, false);

		// Create account, if it's missing. (Either first run, or user has
		// deleted account.)
		Account account = GenericAccountService.GetAccount();
		AccountManager accountManager = (AccountManager) context
                .getSystemService(Context.ACCOUNT_SERVICE);
		// addAccountExplicitly returns false when the account already exists, so the syncable,
		// auto-sync and periodic settings are applied only when it is first added.
		if (accountManager.addAccountExplicitly(account, null, null)) {
			// Inform the system that this account supports sync
			ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
			// Inform the system that this account is eligible for auto sync
			// when the network is up
			ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY,
					true);
			// Recommend a schedule for automatic synchronization. The system
			// may modify this based on other scheduled syncs and
			// network utilization.
			ContentResolver.addPeriodicSync(
					account,
					CONTENT_AUTHORITY,
					new Bundle(),
					SYNC_FREQUENCY);
			// Forces the initial sync below even when the preference still says setup is complete.
			newAccount = true;
		}

		// Schedule an initial sync if we detect problems with either our
		// account or our local data has been deleted. (Note that it's possible
		// to clear app data WITHOUT affecting the account list, so wee need
		// to check both.)
		if (newAccount || !setupComplete) {
            // The sync is requested before the flag is saved. If this step is skipped, the flag
            // stays false and the next call retries.
            SyncUtils.TriggerRefresh();
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putBoolean(PREF_SETUP_COMPLETE, true).commit();
		}
	}

    /*
       Helper method to trigger an immediate sync ("refresh").
     */
    public static void TriggerRefresh() {
        Bundle b = new Bundle();
        // The sync adapter reads "act" to choose its job. Each helper here sends its own value
        // from 1 to 5, so keep them distinct.
        b.putInt("act", 1);
        // Disable sync backoff and ignore sync preferences. In other words...
        // perform sync NOW!
        Log.i(TAG, "TriggerRefresh act 1");
        // MANUAL and EXPEDITED together make the request skip backoff and the user's auto-sync
        // setting.
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL,
                true);
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED,
                true);
        // The same account object is passed to requestSync below.
        Log.i(TAG, "Account:" + GenericAccountService.GetAccount() + " authority:" + CONTENT_AUTHORITY);
        ContentResolver.requestSync(
                GenericAccountService.GetAccount(), // Sync account
                CONTENT_AUTHORITY, // Content authority
                b); // Extras

    }

    /*
       Helper method to trigger an immediate sync Diskusi ("refresh").
     */
    public static void TriggerRefreshDiskusi(String lesson_id, String myPrefEmail) {
        // Sync job 5 expects lesson_id and email under exactly these keys.
        Bundle b = new Bundle();
        b.putInt("act", 5);
        b.putString("email", myPrefEmail);
        b.putString("lesson_id", lesson_id);
        // Disable sync backoff and ignore sync preferences. In other words...
        // perform sync NOW!
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL,
                true);
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED,
                true);
        ContentResolver.requestSync(
                GenericAccountService.GetAccount(), // Sync account
                CONTENT_AUTHORITY, // Content authority
                b); // Extras

    }

    /*
        Helper method to trigger an immediate sync Notify ("refresh").
     */
    public static void TriggerRefreshNotify() {
        Bundle b = new Bundle();
        // Value 3 selects the Notify sync. Apart from "act", its extras are the same as
        // TriggerRefresh.
        b.putInt("act", 3);
        // Disable sync backoff and ignore sync preferences. In other words...
        // perform sync NOW!
        Log.i(TAG, "TriggerRefresh");
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL,
                true);
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED,
                true);
        ContentResolver.requestSync(
                GenericAccountService.GetAccount(), // Sync account
                CONTENT_AUTHORITY, // Content authority
                b); // Extras

    }

    /*
            Helper method to trigger an immediate sync Broadcast Message ("refresh").
         */
    public static void TriggerRefreshBroadcastMessage() {
        Bundle b = new Bundle();
        // Value 4 selects the broadcast-message sync. No extra parameters are sent.
        b.putInt("act", 4);
        // Disable sync backoff and ignore sync preferences. In other words...
        // perform sync NOW!
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL,
                true);
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED,
                true);
        ContentResolver.requestSync(
                GenericAccountService.GetAccount(), // Sync account
                CONTENT_AUTHORITY, // Content authority
                b); // Extras

    }

    /*
        Helper method to trigger an immediate sync Renunganpagi ("refresh").
     */
    public static void TriggerRefreshRenunganpagi() {
        Bundle b = new Bundle();
        // Value 2 selects the Renunganpagi sync. The log text is the same as in
        // TriggerRefreshNotify.
        b.putInt("act", 2);
        // Disable sync backoff and ignore sync preferences. In other words...
        // perform sync NOW!
        Log.i(TAG, "TriggerRefresh");
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL,
                true);
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED,
                true);
        ContentResolver.requestSync(
                GenericAccountService.GetAccount(), // Sync account
                CONTENT_AUTHORITY, // Content authority
                b); // Extras

    }

}
