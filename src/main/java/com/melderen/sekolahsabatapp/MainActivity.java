/*
 * Entry screen. On create it builds the shared image loader, makes sure the sync account exists,
 * starts UpdaterService, registers with GCM when no usable registration is stored, and then picks
 * a fragment from the launching intent. A later intent to the running activity reaches the same
 * choice through onNewIntent. The menu and Fragment2's ReloadMe swap the container's fragment
 * through show.
 */
package com.melderen.sekolahsabatapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melderen.sekolahsabatapp.client.ServerUtilities;
import com.melderen.sekolahsabatapp.data.AkunkuData;
import com.melderen.sekolahsabatapp.imageutils.ImageLoader;
import com.melderen.sekolahsabatapp.syncadapter.SyncUtils;

import java.io.IOException;

/**
 * The start: shows the lessons (Fragment2), or the broadcast channels (Fragment5) when a
 * notification opens it with fragment_open "2".
 */
public class MainActivity extends ActionBarActivity implements
		Fragment2.OnFragmentInteractionListener, Fragment5.OnFragmentInteractionListener {
	/**
	 * Static and reassigned on every onCreate, so other classes reading it get the loader built by
	 * the latest MainActivity.
	 */
	public static ImageLoader imgLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		imgLoader = new ImageLoader(this);
		SyncUtils.CreateSyncAccount(this);
		startService(new Intent(this, UpdaterService.class));
		// The file is named after the class, MainActivity; the tests read the registration data
		// from that same file.
		SharedPreferences prefs = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		// Registers again when no id is stored or the stored app version differs. With version 3
		// stored and the app now at 4, the check fails and a new id is requested. The MIN_VALUE
		// default makes a missing version count as different.
		if (prefs.getString("regId", "").isEmpty()
				|| prefs.getInt("appVersion", Integer.MIN_VALUE) != GCMNotificationIntentService.getAppVersion(this)) {
			registerInBackground(prefs);
		}
		openFragment(getIntent());
	}

	/**
	 * Asks GCM for a registration id, tells the server, stores it as GCMNotificationIntentService
	 * does (only once the server has it, so a failure is tried again at the next start), then
	 * broadcasts ACTION_REGISTER with the status.
	 */
	private void registerInBackground(final SharedPreferences prefs) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				try {
					String regId = GoogleCloudMessaging.getInstance(MainActivity.this)
							.register(OpedApplication.getSenderId());
					ServerUtilities.register(OpedApplication.getPreferredEmail(), regId);
					prefs.edit().putString("regId", regId)
							.putInt("appVersion", GCMNotificationIntentService.getAppVersion(MainActivity.this))
							.putInt("isRegistered", 1).commit();
					return OpedApplication.STATUS_SUCCESS;
				} catch (IOException e) {
					return OpedApplication.STATUS_FAILED;
				}
			}

			@Override
			protected void onPostExecute(Integer status) {
				sendBroadcast(new Intent(OpedApplication.ACTION_REGISTER)
						.putExtra(OpedApplication.EXTRA_STATUS, status));
			}
		}.execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would keep returning the first launch intent.
		setIntent(intent);
		openFragment(intent);
	}

	private void openFragment(Intent intent) {
		// An absent extra gives null, which equals no string, so the lessons fragment is the
		// default.
		if ("2".equals(intent.getStringExtra("fragment_open"))) {
			show(Fragment5.newInstance("", ""));
		} else {
			show(Fragment2.newInstance("", ""));
		}
	}

	private void show(Fragment fragment) {
		// Replace drops whatever the container held. The commit takes effect on a later pass of
		// the main looper, which is why the tests idle it.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_show_lessons:
				show(Fragment2.newInstance("", ""));
				return true;
			case R.id.action_channels:
				show(Fragment5.newInstance("", ""));
				return true;
			case R.id.action_profile:
				startActivity(new Intent(this, ProfileEditActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
	}

	@Override
	public AkunkuData getAkunData() {
		return OpedApplication.getAkunData();
	}

	@Override
	public void ReloadMe(String stringA) {
		show(Fragment2.newInstance(stringA, ""));
	}
}
