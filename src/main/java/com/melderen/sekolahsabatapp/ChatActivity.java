/*
 * Shows one profile or channel screen. onCreate reads the profile row whose id arrives in the
 * launching intent from the app's content provider, keeps its fields and puts the name in the
 * action bar title. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * then rewrites the subtitle from registration and profile-update events. The stored fields are
 * shared by the listener getters, the options menu, the background send task and the receiver.
 * onPause resets the profile's count column to zero.
 */
package com.melderen.sekolahsabatapp;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.melderen.sekolahsabatapp.client.ServerUtilities;
import com.melderen.sekolahsabatapp.models.DataProvider;
import com.melderen.sekolahsabatapp.models.TbProfile;

public class ChatActivity extends ActionBarActivity 
implements MessagesFragment.OnFragmentInteractionListener, EditContactDialog.OnFragmentInteractionListener, View.OnClickListener {
	String TAG="ChatActivity";
	private String profileName;
	private String profileId;
	private String profileEmail;
	private String profileMsisdn;
	private String profileGroupid;
	private String profileStatus;
	private Context context;
	private FragmentActivity sfa;
	
	OpedApplication Common;
	/**
	 * Static, so it holds the action bar of whichever instance ran onCreate most recently.
	 */
	static ActionBar actionBar = null;
	OpedApplication comm;
	private String groupid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		context = getApplicationContext();
		Log.d(TAG, "begin ChatActivity onCreate");
		
		Intent intent = getIntent();

		// Used as the last path segment of the profile URI, both here and in onPause.
		profileId = intent.getStringExtra("profile_id");
		Log.d(TAG, "profileId = " + profileId);
		
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The new instance is not kept.
		new TbProfile(this);
		// Appending the id to the profile URI selects a single row, and columns are read by name.
		// If no row matches, every profile field stays null and the title keeps its default.
		Cursor c = getContentResolver().query(
				Uri.withAppendedPath(DataProvider.CONTENT_URI_PROFILE, profileId), 
				null, null, null, null);
    	if(c.moveToFirst())
    	{
    		profileName = c.getString(c.getColumnIndex("name"));
    		profileEmail = c.getString(c.getColumnIndex("email"));
    		profileMsisdn = c.getString(c.getColumnIndex("msisdn"));
    		profileStatus = c.getString(c.getColumnIndex("profilestatus"));
    		profileGroupid = c.getString(c.getColumnIndex("groupid"));
    		
    		actionBar.setTitle(profileName);
    		OpedApplication.getGroupImageUrl(profileGroupid);
    	}
    	c.close();
    	
    	// Placeholder that stays until the receiver gets a REGISTER status of success or failure.
    	actionBar.setSubtitle("connecting ...");

    	// One receiver handles both actions and tells them apart by the intent's action string.
    	IntentFilter filter = new IntentFilter("com.melderen.sekolahsabatapp.REGISTER");
    	filter.addAction(OpedApplication.ACTION_UPDATE_PROFILE);
    	registerReceiver(registrationStatusReceiver, filter);
		
    	Log.d(TAG, "end onCreate");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.chat, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// CLEAR_TOP brings an existing MainActivity in the task forward and finishes the
			// activities above it, instead of stacking a new copy.
			Intent upIntent = new Intent(this, MainActivity.class);
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(upIntent);
			return true;

		case R.id.info_channel:
			// Passes the values loaded in onCreate, which are null when the profile row was not
			// found.
			Intent i = new Intent(getApplicationContext(), InfoChannelActivity.class);
			i.putExtra("channel_name"			, profileName );
			i.putExtra("channel_synopsis"		, profileStatus );
			i.putExtra("profileGroupid"			, profileGroupid );
			i.putExtra("profile_id"				, profileId );
			startActivity(i);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onEditContact(String name) {
		getSupportActionBar().setTitle(name);
	}

	/**
	 * The getters serve the fragments through their listener interfaces and return null until
	 * onCreate has loaded a row.
	 */
	@Override
	public String getProfileEmail() {
		return this.profileEmail;
	}

	@Override
	public String getProfileMsisdn() {
		return this.profileMsisdn;
	}

	@Override
	public String getProfileGroupid() {
		return this.profileGroupid;
	}

	/**
	 * Runs off the main thread. The text goes to the server by msisdn first, and the outgoing row
	 * is inserted into messages only if that call returns without throwing. Any exception skips
	 * the insert and sets a message that onPostExecute shows as a toast on the main thread.
	 */
	private void send(final String txt) {
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				Log.d(TAG, "Send doInBackground " + profileMsisdn);
				String msg = "";
				try
				{
					ServerUtilities.sendbymsisdn(txt, profileMsisdn);
					
					ContentValues values = new ContentValues(2);
					// Stored as the enum ordinal, so reordering MessageType changes what existing
					// rows mean.
					values.put("type", 
							DataProvider.MessageType.OUTGOING.ordinal());
					values.put("message", txt);
					values.put("receiverEmail", profileEmail);
					values.put("senderEmail", OpedApplication.getPreferredEmail());
					values.put("MsgReceiverMsisdn", profileMsisdn);
					values.put("MsgSenderMsisdn", OpedApplication.getMsisdnku());
					
					getContentResolver().insert(
							DataProvider.CONTENT_URI_MESSAGES, 
							values);
					Log.d(TAG, "Send success");
				}
				catch (Exception ex)
				{
					msg = "Message could not be sent";
					Log.e(TAG, "Message could not be sent: " + ex);
				}
				// An empty string means success, and onPostExecute shows nothing in that case.
				return msg;
			}
			@Override
			protected void onPostExecute(String msg)
			{
				if (!TextUtils.isEmpty(msg))
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		}.execute(null, null, null);
	}
	@Override
	protected void onPause()
	{
		// Each pause puts this profile's count back to 0, the schema default for that column.
		ContentValues values = new ContentValues(1);
		values.put("count"	, 0);
		getContentResolver().update(
				Uri.withAppendedPath(DataProvider.CONTENT_URI_PROFILE, profileId), 
				values, null, null);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		Log.d(TAG, "Begin onDestroy");
		Log.d(TAG, "unregisterReceiver registrationStatusReceiver");
		// Pairs with the registerReceiver call in onCreate; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(registrationStatusReceiver);
		super.onDestroy();
		Log.d(TAG, "End onDestroy");
	}

	private BroadcastReceiver registrationStatusReceiver = new BroadcastReceiver() {
		String TAG = "registrationStatusReceiver"; 
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "Begin onReceive");
			
			if(intent != null )
			{
				String action = intent.getAction();
				if ("com.melderen.sekolahsabatapp.REGISTER".equals(action) ) 
				{
					// 100 is the fallback when the extra is absent. Any value other than the two
					// status constants leaves the subtitle unchanged.
					final int status = intent.getIntExtra("status", 100);
					switch(status)
					{
					case OpedApplication.STATUS_FAILED:
						getSupportActionBar().setSubtitle("offline");
						break;
					case OpedApplication.STATUS_SUCCESS:
						getSupportActionBar().setSubtitle(profileStatus);
						break;
					default:
						break;
					}
				}
			}
			
			// A separate test rather than an else, so each intent is checked against both actions.
			if(intent != null && 
			   "com.melderen.sekolahsabatapp.UPDATE_PROFILE".equals(intent.getAction()))
			{
				
				String newStatus = intent.getStringExtra("status");
				Log.d(TAG, "newStatus: " + newStatus);
				ActionBar actionBar = getSupportActionBar();
				actionBar.setSubtitle(newStatus);
				String imageurl="";
				imageurl = intent.getStringExtra("dp_url");
				// Skipped when the dp_url extra is absent or empty.
				if(imageurl != null && !imageurl.isEmpty())
				{
					Log.d(TAG, "registrationStatusReceiver url: " + imageurl);
					MainActivity.imgLoader.RemImage(imageurl);
				}
			}
			Log.d(TAG, "End onReceive");
		}
	};
	
    @SuppressLint("InlinedApi")
	private Uri requestPhoto(String email) {
		Uri photo = null;

		Cursor emailCur = null;
		try {
			final int SDK_INT = Build.VERSION.SDK_INT;
			if (SDK_INT >= 11) {
				String[] projection = new String[] { ContactsContract.CommonDataKinds.Email.PHOTO_URI };
				ContentResolver cr = context.getContentResolver();
				emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						projection,
						ContactsContract.CommonDataKinds.Email.DATA + " = ?", 
						new String[]{email}, 
						null);
				if(emailCur != null && emailCur.getCount() > 0 ){
					if (emailCur.moveToNext()) {
						String photoUri = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_URI));
						if (photoUri != null)
							photo = Uri.parse(photoUri);
					}
				}
			} else if (SDK_INT < 11) {
				String[] projection = new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID};
				ContentResolver cr = context.getContentResolver();
				emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						projection, 
						ContactsContract.CommonDataKinds.Email.DATA + " = ?",
						new String[]{email}, 
						null);
				if (emailCur.moveToNext()) {
					int columnIndex = emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
					long contactId = emailCur.getLong(columnIndex);
					photo = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, contactId);
					photo = Uri.withAppendedPath(photo,
							android.provider.ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (emailCur != null) {
				try {
					emailCur.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return photo;		
	}	
}
