/*
 * Handles push intents passed on by GcmBroadcastReceiver. Send-error and deleted message types
 * only post a notification that has no tap action. For normal messages, the "action" extra picks
 * the work. "message" stores any new registration id, asks the server for messages newer than the
 * latest stored one, and saves profile upserts and message inserts in a single batch. "diskusi"
 * requests a discussion sync for the current lesson. Notifications only appear while the
 * "isRegistered" preference is non-zero, and all of them share one id, so each new one replaces
 * the last.
 */
package com.melderen.sekolahsabatapp;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melderen.sekolahsabatapp.lib.UserFunctions;
import com.melderen.sekolahsabatapp.models.DataProvider;
import com.melderen.sekolahsabatapp.models.TbMessage;
import com.melderen.sekolahsabatapp.models.TbProfile;
import com.melderen.sekolahsabatapp.syncadapter.SyncUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMNotificationIntentService extends IntentService {
    /**
     * All notifications from this service use this id, so a new one replaces the one already
     * shown.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    public static final String TAG = "GCMNotification";
    private ContentResolver mContentResolver;
    private Context ctx;
    static OpedApplication Common;
    public GCMNotificationIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        ctx = getApplicationContext();
        mContentResolver = ctx.getContentResolver();
        String messageType = gcm.getMessageType(intent);
        Log.i(TAG, "GCM DATAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAANG");
        // An intent without extras is ignored completely, whatever its message type.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            Log.i(TAG, "extras not empty");
            /**
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             * */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
            	Log.i(TAG, "MESSAGE_TYPE_SEND_ERROR");
                sendNotification2("Send error: " + extras.toString(), false);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                Log.i(TAG, "MESSAGE_TYPE_DELETED");
                sendNotification2("Deleted messages on server: "
                        + extras.toString(), false);
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                Log.i(TAG, "MESSAGE_TYPE_MESSAGE");
          
                      String message = intent.getStringExtra("message");
                      String action = intent.getStringExtra("action"); // updatestatus,updatedp, , message, diskusi
                      String profilestatus = intent.getStringExtra("profilestatus");
                      String channel_name = intent.getStringExtra("name");
                      intent.getStringExtra("groupid");
                      String senderEmail = intent.getStringExtra("senderEmail");
                      String receiverEmail= intent.getStringExtra("receiverEmail");
                      String senderMsisdn = intent.getStringExtra("MsgSenderMsisdn");
                      String groupid = intent.getStringExtra("groupid");
                      if (channel_name == "" || channel_name == null) {
                        channel_name = "0"+senderMsisdn;
                      }
                      String receiverMsisdn = intent.getStringExtra("MsgReceiverMsisdn");
                      String regid = intent.getStringExtra("regid");
                	Log.i(TAG, "senderMsisdn: "+senderMsisdn+" msisdnku: "+OpedApplication.getMsisdnku());
                	Log.i(TAG, "action: "+action);
                	Log.i(TAG, "groupid: "+groupid);
                	Log.i(TAG, "oldRegId: "+regid);
                	  String group_name = intent.getStringExtra("group_name");
                	Log.i(TAG, "group_name: "+group_name);
                	
                		// These update actions fall through with no work, so an intent with any of
                		// them only leads to the final log line.
                		if ("updatestatus".equals(action) ||  "updatedp".equals(action) || "updatestatusupdatedp".equals(action))
	                    {
                			// status and picture updates are not handled here
	                    }
                		else if ("message".equals(action))
                        {
                			//-------insert/update profile dan message ----------- 
                			String msgs = "";
                			Log.i(TAG, "Action "+action);
	                        ContentResolver contentResolver = ctx.getContentResolver();
	                        Uri uriProfile = DataProvider.CONTENT_URI_PROFILE;
	                        Uri uriMessages = DataProvider.CONTENT_URI_MESSAGES;
	            			// Reads every local profile into a map keyed by groupid, so a later
	            			// row with the same groupid replaces an earlier one. Any exception
	            			// while reading is swallowed, which leaves the map with the rows read
	            			// so far, and the cursor is still closed in finally.
	            			final Cursor c_profile = contentResolver.query(uriProfile, null, 
	            					null, null, null);
	            						   
	            			int countProfile = 0;
	            			assert c_profile != null;
	            						   countProfile = c_profile.getCount();
	            						    HashMap<String, DataProvider.profile> currRecMap = new HashMap<String, DataProvider.profile>();
	            						    try
	            						    {
	            							    while (c_profile.moveToNext())
			            						    {
			            						    	String id = c_profile.getString(c_profile.getColumnIndex("_id"));
			            					        	String content_id = c_profile.getString(c_profile
			            					                    .getColumnIndex("groupid"));
			
			            					            int profile_modifiedon = c_profile.getInt(c_profile
			            					                    .getColumnIndex("modifiedon"));
			            					        	
			            					            DataProvider.profile dataRow = new DataProvider.profile(id,content_id,
			            					            		profile_modifiedon);
			            					            currRecMap.put(content_id, dataRow);
			            						    }
	            						    }
	            						    catch (Exception e)
	            						    {
	            						    }
	            						    finally
	            						    {
	            						    	c_profile.close();
	            						    }
	            			// Records the channel ids that already have a profile update or insert
	            			// queued in this batch. A channel that appears in many rows therefore
	            			// gets one profile operation, while each of its messages still gets
	            			// its own insert.
	            			HashMap<String,String> channelEditedMap = new HashMap<String,String>();
	    	                SharedPreferences prefs = getSharedPreferences(
	    	                        MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	    	                SharedPreferences.Editor pref = prefs.edit();
	    	                // A non-empty regid in the push stores the registration, the receiver
	    	                // msisdn and the current app version, and sets isRegistered to 1. That
	    	                // flag is what sendNotification2 checks before showing anything.
	    	                // commit writes synchronously, which is acceptable on this worker
	    	                // thread.
	    	                if(regid!=null && !regid.isEmpty()){
	    	                //update registration id, simpan msisdn dan registered
	    	                    pref.putString("regId", regid);
	    	                    pref.putString("msisdnku", receiverMsisdn);
	    	                    pref.putInt("appVersion",getAppVersion(ctx));
	    					    pref.putInt("isRegistered", 1);
	    					    pref.commit();
	    	                }
	    	                TbMessage tbMessageModal = new TbMessage(ctx); 
	    	              
	    	                // Column 0 of the first row becomes the lower bound passed to
	    	                // fetchAllNewMessage, so only messages newer than the latest local one
	    	                // are requested. The cursor and the model are closed even when the
	    	                // read fails.
	    	                Cursor chanLastMsg = tbMessageModal.getLastCreatedon();
	    	                assert chanLastMsg != null;
	    	                long LastCreatedon = 0;
	    	                try
	    	                {
	    	                	chanLastMsg.moveToFirst();
	    	                	LastCreatedon = chanLastMsg.getLong(0);
	    	                }
	    	                finally{
	    	                	chanLastMsg.close();
	    	                	tbMessageModal.close();
	    	                }
	    	                TbProfile tbProfileModel = new TbProfile(ctx);
	    						
	    	            final Cursor c_all_channel = tbProfileModel.fetchAll2(); 
	    	            						   
	    	            					   
	    	    	     assert c_all_channel != null;
	    	    	     
	    	    	      // Maps each local groupid to its profile _id. A hit means that channel's
	    	    	      // profile is updated through the URI with that _id appended; a miss
	    	    	      // means it is inserted.
	    	    	      final HashMap<String,String> channelMap = new HashMap<String,String>();
					
	    	    	      try{
		    	    	    while (c_all_channel.moveToNext())
		    	                {		
		    	    				channelMap.put(c_all_channel.getString(c_all_channel.getColumnIndex("groupid")), c_all_channel.getString(c_all_channel.getColumnIndex("_id"))) ;
		    	                }
	    	    	      }
	    	    	      finally{
	    	    	    	  c_all_channel.close();
	    	    	    	  tbProfileModel.close();
	    	    	      }
	    	                 
	    					   UserFunctions userFunction = new UserFunctions();
			    	           JSONObject json = userFunction.fetchAllNewMessage(LastCreatedon);			    	                    
			    	           // This test is false only when the call returned null; in that case
			    	           // nothing is stored and nothing is notified.
			    	           if(json instanceof JSONObject)
			    	           {								    	            		
			    	            	Log.i(TAG, "dapat json");
			    	            	Log.d(TAG, json+"");
			    	                try {
			    	                	// The "new_message" field holds a JSON array. Each element
			    	                	// is one message together with its channel's profile
			    	                	// fields.
			    	                	JSONArray json2 = new JSONArray(json.getString("new_message"));
			    	                	int i = 0, n=json2.length();
			    	                	ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		       	                        Log.i(TAG, "get array new_message");
		       	                        for (i = 0; i < n; i++)
					                    	 {
						                    	JSONObject row = json2.getJSONObject(i);
						                    	String channelexist = channelMap.get(row.getString("channel_id"));
					                	    String channelEdited = channelEditedMap.get(row.getString("channel_id"));
						                  
						                    	  Log.i(TAG, "get row channel_id="+row.getString("channel_id"));
						                    	  
					                    	    {
					                	            // A row with an empty channel_id is skipped
					                	            // completely, including its message insert.
					                	            if( row.getString("channel_id").length()>0){
					                	            		
					                	            	if (channelEdited == null){
					                	            		if (channelexist != null){
																//update profile
					                	            			  Log.i(TAG, "channel sudah ada "+row.getString("channel_id"));
				                	            		 
					                	            			  // Setting isfollow to 1 here, and in the insert
					                	            			  // below, makes the channel appear in Fragment5's
					                	            			  // followed list.
					                	            			  batch.add(ContentProviderOperation.newUpdate(uriProfile.buildUpon()
									                	                                .appendPath(channelexist).build())
									                	                        .withValue("name", row.getString("channel_name"))
					                	                                        .withValue("groupid", row.getString("channel_id"))
					                	                                        .withValue("msisdn", row.getString("sender_msisdn"))
					                	                                        .withValue("email", row.getString("sender_email"))
					                	                                        .withValue("modifiedon", row.getString("channel_modifiedon"))
					                	                                        .withValue("createdon", row.getString("channel_createdon"))
									                	                        .withValue("isfollow",1)
									                	                        .withValue("profilestatus", row.getString("channel_slogan"))
									                	                        .withValue("channel_desc", row.getString("group_desc"))
									                	                        .build());
					                	            			  
					                	            			  channelMap.remove(row.getString("channel_id"));
					                	            			  Log.i(TAG, "update profile name");
					                	            			  }
					                	            		  else{
					                	            			  batch.add(ContentProviderOperation.newInsert(uriProfile)
									                	                        .withValue("name", row.getString("channel_name"))
					                	                                        .withValue("groupid", row.getString("channel_id"))
					                	                                        .withValue("msisdn", row.getString("sender_msisdn"))
					                	                                        .withValue("email", row.getString("sender_email"))
					                	                                        .withValue("modifiedon", row.getString("channel_modifiedon"))
					                	                                        .withValue("createdon", row.getString("channel_createdon"))
									                	                        .withValue("isfollow",1)
									                	                        .withValue("profilestatus", row.getString("channel_slogan"))
									                	                        .withValue("channel_desc", row.getString("group_desc"))
									                	                        .build());   
					                	            			// After an insert, the map value is the channel id
					                	            			// rather than a row _id. Later rows for this channel
					                	            			// never read it, because channelEditedMap already
					                	            			// guards them.
					                	            			channelMap.put(row.getString("channel_id"),row.getString("channel_id")) ;
					            						}
					                	            		channelEditedMap.put(row.getString("channel_id"),row.getString("channel_id")) ;
				                            		   }
					                	//------------isi--------------
					                	            	Log.i(TAG, "insert new message "+row.getString("message"));
						                	      // Each row becomes an INCOMING message, stored by
						                	      // its ordinal in the "type" column.
						                	      batch.add(ContentProviderOperation.newInsert(uriMessages)
				                	                              .withValue("type",DataProvider.MessageType.INCOMING.ordinal())
	                                                              .withValue("message", row.getString("message"))
	                                                              .withValue("senderEmail", row.getString("sender_email"))
	                                                              .withValue("groupid", row.getString("channel_id"))
	                                                              .withValue("createdon", row.getString("msg_createdon"))
	                                                              .withValue("MsgSenderMsisdn", row.getString("sender_msisdn"))
	                                                              .withValue("MsgReceiverMsisdn", row.getString("receiver_msisdn"))
	                                                              .withValue("receiverEmail", row.getString("receiver_email"))
	                                                              .build());
						                	            	// Keeps the text of the last row processed. Only
						                	            	// that text goes into the notification, and an empty
						                	            	// value suppresses it.
						                	            	msgs= row.getString("message");
	                                                            Log.i(TAG, "ok sip");
						                                    }
					                	            }
					                	            	
					                //end add data row
					                	           
					                     }
		       	        				// the downloaded profiles and messages are stored in one batch
		       	        				try {
		       	        					// All queued operations go to the provider in one
		       	        					// applyBatch call under this authority. A failure is
		       	        					// only logged, and the notification check below still
		       	        					// runs.
		       	        					contentResolver.applyBatch("com.melderen.sekolahsabatapp", batch);
		       	        				} catch (RemoteException | OperationApplicationException e) {
		       	        					Log.e(TAG, "Error waktu simpan message " + e);
		       	        				}
		       	        				OpedApplication vals = Common;
					                   if(vals.isNotify() && msgs.length()>0){
					                	   
					   					sendNotification(msgs,"");
					   				}
					              } catch (JSONException e) {
								// A parse error in any row ends the loop before applyBatch, so
								// none of the rows from this push are stored.
								Log.e(TAG, "Error waktu get json dari array "+e);
					              }
                        
			    	           }
			    	           
		    	            else {
		    	            	
		    	            	Log.e(TAG,"Error reading from network: Format json salah");
		    	            	
		    	            }
			    	           
                    }
	                		else if ("diskusi".equals(action))
	                        { 
 			                       OpedApplication vals = Common;
 			                       String pref_lessonId = vals.getCurrentLessonId();
 			                       vals = Common;
 			                       String pref_alias = vals.getPreferredEmail();
 			                       // Sends the current lesson id and the preferred email to a
 			                       // discussion sync, then notifies with a fixed text if
 			                       // notifications are enabled.
 			                       SyncUtils.TriggerRefreshDiskusi(pref_lessonId,pref_alias);
			                       vals = Common;  
	                			if(vals.isNotify()){
	                				sendNotification("Discution Message" ,"");
	                			}
					}
              
               	
                Log.i(TAG, "Received: " + extras.toString());
            }
        }

    }
    /**
     * Returns the installed versionCode, which is stored with the registration id. Looking up the
     * app's own package should always succeed, so failure is turned into an unchecked exception.
     */
    static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			Log.d(TAG, "AppVersion:" +packageInfo.versionCode);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			Log.d(TAG, "I never expected this! Going down, going down!" + e);
			throw new RuntimeException(e);
		}


		
	}
    /**
     * The msgfrom argument is not used; the notification it posts always opens MainActivity when
     * tapped.
     */
    private void sendNotification(String msg, String msgfrom) {
        Log.d(TAG, "Preparing to send notification...: " + msg);
        sendNotification2(msg,true);
    }
    private void sendNotification2(String msg, boolean mainactivity) {
    	SharedPreferences prefs = getSharedPreferences(
                MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
         // Without a saved registration, which sets isRegistered to 1, every notification is
         // dropped silently.
         int isRegistered = prefs.getInt("isRegistered", 0);
        if(isRegistered != 0){
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
        builder.setContentTitle(ctx.getString(R.string.app_name));
        builder.setContentText(msg);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_launcher);
        // A custom sound is used only when the stored ringtone string is non-empty, and it is
        // parsed as a URI.
        if (!TextUtils.isEmpty(Common.getRingtone()))
        {
        	builder.setSound(Uri.parse(Common.getRingtone()));
        }
        Notification note = builder.build();
        // The vibrate default goes on the builder, which the notify call below builds again.
        builder.setDefaults(note.defaults | Notification.DEFAULT_VIBRATE);
        if(mainactivity == true){
        	Intent intent = new Intent(ctx, MainActivity.class);
	         // NEW_TASK is required to start an activity from a service context. SINGLE_TOP reuses
	         // MainActivity if it is already on top, and FLAG_UPDATE_CURRENT replaces the extras
	         // of an existing pending intent with request code 0.
	         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	         PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	         builder.setContentIntent(pIntent);
        }
         mNotificationManager.notify(NOTIFICATION_ID, builder.build());
        }
        
         
    }
	

}
