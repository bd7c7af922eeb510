/*
 * Lets the user edit the account's first name, last name and jemaat, then sends the edit to the
 * server and stores the returned account locally. onCreate loads the stored akunku row into AD and
 * fills the fields from it. A tap on submit checks that no field is empty, then starts NetCheck.
 * If the network is reachable, NetCheck chains into ProcessSubmitData, which posts the values
 * through UserFunctions. On an OK status it writes the returned account back through the content
 * provider and opens DiskusiMessageListActivity with the lesson extras kept in SD.
 */
package com.melderen.sekolahsabatapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melderen.sekolahsabatapp.data.AkunkuData;
import com.melderen.sekolahsabatapp.data.SekolahsabatData;
import com.melderen.sekolahsabatapp.lib.UserFunctions;
import com.melderen.sekolahsabatapp.models.DataProvider;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditActivity extends ActionBarActivity {
	private Toolbar toolbar;
	/**
	 * Static, so the reference is shared by every instance of this activity and is only assigned
	 * when the layout has a toolbar.
	 */
	static ActionBar actionBar = null;
	String TAG="ProfileEditActivity";
	
	static OpedApplication comm;
	/**
	 * lesson_id and SD only carry the lesson extras through this screen so they can be forwarded
	 * unchanged on success.
	 */
	private String lesson_id;
	/**
	 * AD holds the locally stored account row; its id later decides whether the submit updates or
	 * inserts.
	 */
	private AkunkuData AD;
	private SekolahsabatData SD;
	
	AlertDialog alertDialog;
	Button btnSubmit;
	EditText edtText_first_name;
	EditText edtText_last_name;
	EditText edtText_jemaat_name;
	TextView txtViewErrorMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_edit);

		AD = new AkunkuData();
		SD = new SekolahsabatData();
		lesson_id = getIntent().getStringExtra("lesson_content_id");
		SD.setLesson_content_id(lesson_id);
		// A missing "_id" extra defaults to 0.
		SD.set_id(getIntent().getIntExtra("_id",0));
		
		toolbar = (Toolbar) findViewById(R.id.toolbar); 
		// The layout may lack a toolbar, so the action bar is only set up when one is found.
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			toolbar.setBackgroundColor(getResources().getColor(R.color.material_deep_teal_500));
			actionBar = getSupportActionBar();
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("Edit Profile");
		}

		
		// No projection or selection is given, so every column of every akunku row is returned.
		Cursor c_akunku = getContentResolver().query(DataProvider.CONTENT_URI_AKUNKU, null, null, null,null);
		assert c_akunku != null;
		try {
			// Each row overwrites AD, so AD ends up with the last row's values. With an empty
			// cursor AD keeps whatever new AkunkuData() gave it.
			while (c_akunku.moveToNext()) {
				AD.set_id(c_akunku.getLong(c_akunku.getColumnIndex("_id")));
				AD.set_akunku_idreff(c_akunku.getString(c_akunku.getColumnIndex("akunku_idreff")));
				AD.set_akunku_id(c_akunku.getString(c_akunku.getColumnIndex("akunku_id")));
				AD.set_email(c_akunku.getString(c_akunku.getColumnIndex("email")));
				AD.set_name(c_akunku.getString(c_akunku.getColumnIndex("name")));
				AD.set_lname(c_akunku.getString(c_akunku.getColumnIndex("lname")));
				AD.set_jemaat(c_akunku.getString(c_akunku.getColumnIndex("jemaat")));
				AD.set_user(c_akunku.getString(c_akunku.getColumnIndex("user")));
				AD.set_pass(c_akunku.getString(c_akunku.getColumnIndex("pass")));
				AD.set_msisdn(c_akunku.getString(c_akunku.getColumnIndex("msisdn")));
				AD.set_modifiedon(c_akunku.getInt(c_akunku.getColumnIndex("modifiedon")));
				AD.set_createdon(c_akunku.getInt(c_akunku.getColumnIndex("createdon")));
				AD.set_status(c_akunku.getInt(c_akunku.getColumnIndex("status")));
			}
		} catch (Exception e) {
		} finally {
			// The cursor is closed in finally, so it is released even when reading a column
			// throws.
			c_akunku.close();
		}
		
		
		// Publishes the loaded account application-wide before any edit is made.
		OpedApplication.setAkunData(AD);
		
		// inisialisasi dialog message
		alertDialog = new AlertDialog.Builder(getApplicationContext()).create();
		
		btnSubmit = (Button) findViewById(R.id.btnSubmitData);
		edtText_first_name = (EditText) findViewById(R.id.profile_first_name);
		edtText_last_name = (EditText) findViewById(R.id.profile_last_name);
		edtText_jemaat_name = (EditText) findViewById(R.id.profile_jemaat_name);
		txtViewErrorMsg = (TextView) findViewById(R.id.error_msg);
		
		// Prefills the fields so an unchanged submit resends the stored values.
		edtText_first_name.setText(AD.get_name());
		edtText_last_name.setText(AD.get_lname());
		edtText_jemaat_name.setText(AD.get_jemaat());
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean isvalid = true;
				// retrive editdata from text field
				String first_name = edtText_first_name.getText().toString();
				String last_name = edtText_last_name.getText().toString();
				String jemaat_name = edtText_jemaat_name.getText().toString();

				// Only the empty string fails the check. A field holding "  " counts as filled,
				// and one empty field is enough to block the submit.
				if (first_name==null || "".equalsIgnoreCase(first_name)) isvalid = false;
				if (last_name==null || "".equalsIgnoreCase(last_name)) isvalid = false;
				if (jemaat_name==null || "".equalsIgnoreCase(jemaat_name)) isvalid = false;
				// Check if Editdata are filled    
				if (isvalid) {
					// NetAsync rereads the three fields itself, so the strings checked here are
					// not the ones passed on.
					ProfileEditActivity.this.NetAsync(v);
				} else {
					txtViewErrorMsg.setTextColor(getResources().getColor(R.color.red01));
					txtViewErrorMsg.setText("Data belum lengkap.");					
				}
			}
		});
	}

	public void NetAsync(View view){
        // The argument order is first name, last name, jemaat. Both tasks read args[0], args[1]
        // and args[2] in that order.
        new NetCheck().execute(edtText_first_name.getText().toString(), edtText_last_name.getText().toString(),edtText_jemaat_name.getText().toString());
	}
	
	/**
	 * Runs a reachability check off the UI thread and keeps the three values so it can hand them
	 * to ProcessSubmitData.
	 */
	private class NetCheck extends AsyncTask<String,String,Boolean>
	{
		private ProgressDialog nDialog;
		private String fname;
		private String jemaat;
		private String lname;
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// The activity, not the application context, is used so the dialog has a window to
			// attach to.
			nDialog = new ProgressDialog(ProfileEditActivity.this);
			nDialog.setMessage("Loading..");
			nDialog.setTitle("Checking Network");
			nDialog.setIndeterminate(false);
			nDialog.setCancelable(true);
			nDialog.show();
			Log.i(TAG,"NetCheck show dialog");
		}

		@Override
		protected Boolean doInBackground(String... args){
			/**
			 * Gets current device state and checks for working internet connection by trying Google.
			 */
			Log.i(TAG,"NetCheck doInBackground");
			
			fname = args[0];
			lname = args[1];
			jemaat = args[2];
			
			ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// With no active connected network, no HTTP call is made and the result is false.
			if (netInfo != null && netInfo.isConnected()) {
				try {
					Log.i(TAG,"check network dengan melakukan hit ke http://www.google.com");
					URL url = new URL("http://www.google.com");
					HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
					// The 6000 ms limit covers only connecting; an IOException such as a timeout
					// skips both checks and reaches the final return false.
					urlc.setConnectTimeout(6000);
					Log.i(TAG,"HIT ke http://www.google.com");
					urlc.connect();
					Log.i(TAG,"response dari http://www.google.com");
					// A 200 from the first address counts as online. Any other code tries the
					// second address, and its code alone decides the result.
					if (urlc.getResponseCode() == 200) {
						return true;
					}else{
						URL url2 = new URL("http://homepage.example");
						HttpURLConnection urlc2 = (HttpURLConnection) url2.openConnection();
						urlc2.setConnectTimeout(6000);
						urlc2.connect();
							if (urlc2.getResponseCode() == 200) {
								return true;
							}else{
								return false;
							}
					}
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean th)
		{
			Log.i(TAG,"onPostExecute checking network "+th);
			// The progress dialog is dismissed before the submit task opens its own, so the two
			// never show together.
			if(th == true){
				nDialog.dismiss();
				// The values captured in doInBackground are passed on in the same order.
				new ProcessSubmitData().execute(fname, lname, jemaat);
			}
			else{
				nDialog.dismiss();
				txtViewErrorMsg.setTextColor(getResources().getColor(R.color.red01));
				txtViewErrorMsg.setText("Error in Network Connection");
			}
		}
	}
	
	/**
	 * Posts the edited profile and, on success, persists the server's copy of the account and
	 * moves on to the discussion list.
	 */
	private class ProcessSubmitData extends AsyncTask<String, String, JSONObject> {
		private ProgressDialog pDialog;
		private String fname;
		private String lname;
		private String jemaat;
 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ProfileEditActivity.this);
			pDialog.setTitle("Contacting Servers");
			pDialog.setMessage("Submit data ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}
 
		@Override
		protected JSONObject doInBackground(String... args) {
			fname = args[0];
			lname = args[1];
			jemaat = args[2];
			UserFunctions userFunction = new UserFunctions();
			HashMap<String,String> params = new HashMap<String,String>();
			// Concatenating with "" turns a null into the text "null" instead of storing null in
			// the map.
			params.put("name", "" + fname);
			params.put("lname", "" + lname);
			params.put("jemaat", "" + jemaat);
			// Email and pincode come from the application's stored preferences, and the pincode is
			// sent under the key "pass".
			params.put("email", "" + OpedApplication.getPreferredEmail());
			String pincode = OpedApplication.getPreferredPincode();
			params.put("pass", "" + pincode);

			
			JSONObject json = userFunction.submitDataProfile(params);
			Log.i(TAG,"json response received");

			return json;
		}
 
		@Override
		protected void onPostExecute(JSONObject json) {
			/**
			 * Checks for success message.
			 **/
			JSONObject d = null;
			AkunkuData dataRow = new AkunkuData();
			String res ="", err_res="";
			// A null response fails instanceof, so nothing at all is handled.
			if (json instanceof JSONObject) {
				try {
					// getString throws when a key is missing, and the catch resets res to "". For
					// example, a reply with status "OK" but no error_msg still takes the failure
					// branch, showing an empty message.
					res = json.getString("status");
					err_res = json.getString("error_msg");
					 d = json.getJSONObject("data");
				} catch (JSONException e) {
					res = "";
					e.printStackTrace();
				}

				if (json instanceof JSONObject) {
					try {
						// Server keys map to local names: "_id" to akunku_id, "reff" to idreff and
						// "updatedon" to modifiedon. The first missing key stops the copy, leaving
						// later fields unset.
						dataRow.set_akunku_id(d.getString("_id"));
						dataRow.set_akunku_idreff(d.getString("reff"));
						dataRow.set_email(d.getString("email"));
						dataRow.set_name(d.getString("name"));
						dataRow.set_lname(d.getString("lname"));
						dataRow.set_jemaat(d.getString("jemaat"));
						dataRow.set_user(d.getString("user"));
						dataRow.set_pass(d.getString("pass"));
						dataRow.set_pincode(d.getString("pincode"));
						dataRow.set_msisdn(d.getString("msisdn"));
						dataRow.set_modifiedon(d.getLong("updatedon"));
						dataRow.set_createdon(d.getLong("createdon"));
						dataRow.set_status(d.getInt("status"));
					} catch (Exception e) {
					}
				}

				// The status match ignores case, so "ok" also counts as success.
				if("OK".equalsIgnoreCase(res)) {
					Uri uri = DataProvider.CONTENT_URI_AKUNKU;
					// _id is not put in the values, so an update never changes the row key.
					ContentValues values = new ContentValues();
					values.put("name", dataRow.get_name());
					values.put("lname", dataRow.get_lname());
					values.put("jemaat", dataRow.get_jemaat());
					values.put("pincode", dataRow.get_pincode());
					values.put("email", dataRow.get_email());
					values.put("akunku_idreff", dataRow.get_akunku_idreff());
					values.put("akunku_id", dataRow.get_akunku_id());
					values.put("createdon", dataRow.get_createdon());
					values.put("modifiedon", dataRow.get_modifiedon());
					values.put("msisdn", dataRow.get_msisdn());
					values.put("pass", dataRow.get_pass());
					values.put("status", dataRow.get_status());
					values.put("user", dataRow.get_user());
					
					// A nonzero id means a row was read in onCreate, and that row is updated by
					// _id. Otherwise a new row is inserted.
					if (AD.get_id() != 0) {
						Log.i(TAG,"update akunku");
						getContentResolver().update(uri, values, "_id = ? ", new String[] { "" + AD.get_id() });
					} else {
						// insert akunku
						Log.i(TAG,"insert akunku");
						getContentResolver().insert(uri, values);
					}					
					
					//set akunku data
					if (dataRow.get_akunku_id() != null) {
						// The application-wide account is replaced only when the server supplied
						// an _id.
						OpedApplication.setAkunData(dataRow);
					} 
					txtViewErrorMsg.setTextColor(getResources().getColor(R.color.green01));
					txtViewErrorMsg.setText("");	
					pDialog.setTitle("Getting Data");
					pDialog.setMessage("Loading Info");
					txtViewErrorMsg.setText("Successfully Submit");
					pDialog.dismiss();
					Log.i(TAG,"run WebViewFragment DiskusiAktivity COL_SS_CONTENTID="+SD.getLesson_content_id());
					Log.i(TAG,"run WebViewFragment DiskusiAktivity COL_ID="+SD.get_id());
					Intent ii = new Intent(getApplicationContext(),DiskusiMessageListActivity.class);
					ii.putExtra("lesson_content_id", SD.getLesson_content_id());
					// The lesson extras go out under the same keys this activity read them from.
					ii.putExtra("_id", Integer.parseInt(""+SD.get_id()));
					startActivity(ii);
					// Finishing keeps the edit screen out of the back stack after a successful
					// submit.
					finish();
				} else {
					txtViewErrorMsg.setTextColor(getResources().getColor(R.color.red01));
					// On failure the server's error_msg is shown in red, and the activity stays
					// open so the user can retry.
					txtViewErrorMsg.setText(err_res);
				}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_profile_edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// The Up/Home button simply closes this screen without saving.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
