/*
 * Receives push broadcasts and hands each one to GCMNotificationIntentService. It sets that
 * service as the intent's component and starts it with startWakefulService, which holds a wake
 * lock while the service starts. Any exception during this handoff is logged and the broadcast is
 * dropped. The private notification helper builds the same kind of notification as the service.
 */
package com.melderen.sekolahsabatapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.util.Log;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    static OpedApplication Common;
	public static final String TAG = "GcmBroadcastReceiver";
	private Context ctx;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GCMNotificationIntentService will handle the intent.
    	ctx = context;
        try{
        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMNotificationIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // RESULT_OK is set only after the service has started; if starting fails, the catch block
        // skips this line.
        setResultCode(Activity.RESULT_OK);
        Log.i(TAG, "aplikasi menerima pesan");
        
        }
        catch(Exception err){
        	Log.e(TAG, "ada yang error saat terima gcm "+err);
        }
    }
    /**
     * This uses the same value as the service's NOTIFICATION_ID, so notifications from the two
     * classes replace one another.
     */
    private static final int NOTIFY_ID = 1;
   
    
    @SuppressLint("NewApi")
	private void sendNotification(String msg, boolean mainactivity) {
    	 NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

	     NotificationCompat.Builder  mBuilder = new NotificationCompat.Builder(ctx);
	     mBuilder.setContentTitle(ctx.getString(R.string.app_name));
	     mBuilder.setContentText(msg);
	     mBuilder.setAutoCancel(true);
	     mBuilder.setSmallIcon(R.drawable.ic_launcher);
	     if (!TextUtils.isEmpty(Common.getRingtone()))
	     {
	     	mBuilder.setSound(Uri.parse(Common.getRingtone()));
	     }
	     Notification note = mBuilder.build();
	     note.defaults |= Notification.DEFAULT_VIBRATE;
	    if(mainactivity == true){
	        Intent intent = new Intent(ctx, MainActivity.class);
	         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	         PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	         mBuilder.setContentIntent(pIntent);
	    }
        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
	}
	 

}
