/*
 * Runs as a started Android service that keeps two background worker threads alive and mirrors
 * their running state into the OpedApplication object. The push worker wakes every 60 seconds and
 * reads local discussion rows with status 1. It marks rows older than a day as status 4, posts the
 * rest to the server as one JSON array, and marks them status 3 once the server answers "OK". The
 * fetch worker asks SyncUtils for a discussion refresh every 30 seconds. onCreate builds both
 * workers and attaches logging-only Firebase listeners, onStartCommand raises the run flags and
 * starts the workers, and onDestroy clears the flags, interrupts the workers and detaches the
 * listeners.
 */
package com.melderen.sekolahsabatapp;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melderen.sekolahsabatapp.friendlychat.FriendlyMessage;
import com.melderen.sekolahsabatapp.lib.UserFunctions;
import com.melderen.sekolahsabatapp.models.DataProvider;
import com.melderen.sekolahsabatapp.syncadapter.SyncUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdaterService extends Service {

    /**
     * Pause in milliseconds between push cycles: 60000 ms is one minute.
     */
    static final int DELAY_PUSH_DISKUSI = 60000;
    /**
     * Pause between fetch cycles: 1000 * 30 = 30000 ms, half a minute.
     */
    static final int DELAY_FETCH_DISKUSI = 1000 * 30;

    /**
     * Kept so that onDestroy removes both listeners from the same reference they were added to.
     */
    private DatabaseReference mFirebaseDatabaseReference;
    private ChildEventListener childEventListener;
    private ValueEventListener valueEventListener;
    private Updater updater;
    /**
     * Created in onCreate and set to null by stopPushDiskusiThread; after that,
     * startPushDiskusiThread does nothing for this service instance.
     */
    private UpdaterPushDiskusi pushDiskusiThread;
    private UpdaterFetchDiskusi fetchDiskusiThread;

    String TAG = "UpdaterService";
    private OpedApplication oped;
    // Flag that controls whether this service is running currently
    private boolean runFlag = false;
    /**
     * Loop condition read by UpdaterPushDiskusi.run on every pass; the stop method, the interrupt
     * override and an InterruptedException in the loop all clear it.
     */
    private boolean runUpdaterPushDiskusiFlag = false;
    private boolean runUpdaterFetchDiskusiFlag = false;

    /**
     * Returns a new worker separate from pushDiskusiThread; the caller must start it, and its loop
     * still runs only while runUpdaterPushDiskusiFlag is true.
     */
    public UpdaterPushDiskusi getUpdaterPushDiskusi(Context ctx) {
        return new UpdaterPushDiskusi(ctx);
    }

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast requires the application class to be OpedApplication; any other class throws
        // ClassCastException here.
        oped = (OpedApplication) this.getApplication();
        // Both workers are built once per service instance in the NEW state, which is the state
        // the start methods check before calling start.
        pushDiskusiThread = new UpdaterPushDiskusi(this);
        fetchDiskusiThread = new UpdaterFetchDiskusi(this);
        Log.d(TAG, "onCreated");

        // Listeners hang off the database root, so every top-level child and every change below it
        // is reported here; they only log, and onDestroy removes them.
        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();
        // New child entries
        childEventListener = mFirebaseDatabaseReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Log.d(TAG, "onChildAdded " + dataSnapshot.getValue());
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Log.d(TAG, "onChildChanged " + dataSnapshot.getValue());
                // For a changed top-level child, each grandchild is mapped to FriendlyMessage and
                // its text is logged.
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    FriendlyMessage fm = postSnapshot.getValue(FriendlyMessage.class);
                    Log.d(TAG, "onChildChanged getDateLastChanged "+  fm.getText());
                }

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d(TAG, "onChildRemoved " + dataSnapshot.getValue());
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                Log.d(TAG, "onChildMoved " + dataSnapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "onCancelled " + databaseError.getMessage());
            }
        });

        // A value listener fires once with the current data and again on every change anywhere
        // under the root; it walks two levels and logs each second-level entry as a
        // FriendlyMessage.
        valueEventListener = mFirebaseDatabaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // getChildrenCount counts only the top-level children, which the log calls
                // discussions.
                Log.d(TAG, "There are " + snapshot.getChildrenCount()+" diskusi");
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {

                    for (DataSnapshot postSnapshot2 : postSnapshot.getChildren()) {
                        Log.d(TAG, "onDataChange2 " + postSnapshot2.getValue());
                        FriendlyMessage fm = postSnapshot2.getValue(FriendlyMessage.class);
                        Log.d(TAG, "onDataChange2 getDateLastChanged " + fm.getDateLastChangedLong());
                    }
                    Log.d(TAG, "onDataChange1 " + postSnapshot.getValue());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "onCancelled " + databaseError.getMessage());
            }
        });
    }

    /**
     * Each start request goes through here; repeated requests do not restart threads that are
     * already running, because the start methods call start only in the NEW state.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        runFlag = true;
        oped.setServiceUpdaterRunning(true);

        startPushDiskusiThread();
        startFetchDiskusiThread();

        Log.d(TAG, "onStarted");

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky
        return START_STICKY;
    }

    /**
     * Raises the run flag, records the state in the application object and starts the worker the
     * first time; a worker that was already stopped and cleared to null is not revived.
     */
    public synchronized void startPushDiskusiThread() {
        if (pushDiskusiThread != null) {
            runUpdaterPushDiskusiFlag = true;
            oped.setThreadPushDiskusiRunning(true);
            if (pushDiskusiThread.getState() == Thread.State.NEW) pushDiskusiThread.start();
        }
    }

    /**
     * Counterpart of startPushDiskusiThread for the fetch worker, with its own flag and
     * application state.
     */
    public synchronized void startFetchDiskusiThread() {
        if (fetchDiskusiThread != null) {
            runUpdaterFetchDiskusiFlag = true;
            oped.setThreadFetchDiskusiRunning(true);
            if (fetchDiskusiThread.getState() == Thread.State.NEW) fetchDiskusiThread.start();
        }
    }

    /**
     * Stopping sets service-running false in the application object and drops the reference, so
     * the push worker cannot be started again until a new service instance runs onCreate.
     */
    public synchronized void stopPushDiskusiThread() {
        if (pushDiskusiThread != null) {
            oped.setThreadPushDiskusiRunning(false);
            // This calls the UpdaterPushDiskusi override, which wakes the thread from sleep and
            // clears the run flag and the application state itself.
            pushDiskusiThread.interrupt();
            oped.setServiceUpdaterRunning(false);
            pushDiskusiThread = null;
            runUpdaterPushDiskusiFlag = false;
        }
    }

    /**
     * Unlike the push stop, this leaves the service-running state in the application object
     * untouched.
     */
    public synchronized void stopFetchDiskusiThread() {
        if (fetchDiskusiThread != null) {
            oped.setThreadFetchDiskusiRunning(false);
            runUpdaterFetchDiskusiFlag = false;
            fetchDiskusiThread.interrupt();
            fetchDiskusiThread = null;
        }
    }

    @Override
    public void onDestroy() {
        // Teardown undoes setup: the run state is cleared, both workers are interrupted and
        // dropped, then both Firebase listeners are detached.
        super.onDestroy();
        runFlag = false;
        oped.setServiceUpdaterRunning(false);
        stopPushDiskusiThread();
        stopFetchDiskusiThread();
        // Without removal the listeners would keep firing after the service is destroyed.
        mFirebaseDatabaseReference.removeEventListener(childEventListener);
        mFirebaseDatabaseReference.removeEventListener(valueEventListener);
        Log.d(TAG, "onDestroyed");
    }

    /**
     * Each loop pass executes a new AsyncTask and sleeps without waiting for that task to finish,
     * so the sleep only spaces out the launches.
     */
    public class UpdaterPushDiskusi extends Thread {
        /**
         * Number of server posts tried per cycle before giving up until the next cycle.
         */
        int MAX_ATTEMPTS = 5;
        /**
         * Base retry wait; jitter makes the first wait between 2000 and 2999 ms, and each later
         * wait doubles.
         */
        private final int BACKOFF_MILLI_SECONDS = 2000;
        private final Random random = new Random();

        private AsyncTask registrationTask;
        Context ctx;

        public UpdaterPushDiskusi(Context context) {
            super("UpdaterService-Updater");
            ctx = context;
        }

        @Override
        public void run() {
            UpdaterService updaterService = UpdaterService.this;

            // The flag is checked once per pass, so a cleared flag ends the loop only after the
            // current launch and sleep.
            while (updaterService.runUpdaterPushDiskusiFlag) {
                try {
                    pushBackground();
                    Log.d(TAG, "UpdaterPushDiskusi sleep");
                    // An interrupt during this sleep lands in the InterruptedException branch,
                    // which clears the flag and ends the loop.
                    Thread.sleep(DELAY_PUSH_DISKUSI);
                } catch (InterruptedException e) {
                    // Waking up to finish the thread
                    updaterService.runUpdaterPushDiskusiFlag = false;
                } catch (Exception e) {
                    // Just in case, we don't want to the service to stop
                    // because of any errors
                }
            }
        }

        /**
         * Clearing the flag as well as interrupting makes the while test fail on the next pass,
         * even if the interrupt arrives while the thread is not sleeping.
         */
        @Override public void interrupt() {
            super.interrupt();
            UpdaterService updaterService = UpdaterService.this;
            updaterService.oped.setThreadPushDiskusiRunning(false);
            updaterService.runUpdaterPushDiskusiFlag = false;
        }


        /**
         * Builds and executes one AsyncTask that scans, expires, pushes and updates the status of
         * local rows on a background thread.
         */
        public void pushBackground() {
            registrationTask = new AsyncTask<String, String, JSONObject>() {
                @Override
                protected JSONObject doInBackground(String... args) {
                    JSONObject jsonResp = new JSONObject();
                    JSONArray jsonArr = new JSONArray();
                    UpdaterService service = UpdaterService.this;
                    // Example: nextInt(1000) returning 400 gives 2400 ms, then 4800, 9600 and
                    // 19200 ms across failed attempts.
                    long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000); // Add jitter.
                    JSONObject json = new JSONObject();
                    int count_curr_rec = 0;
                    boolean isApplyBatch = false;
                    ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                    Uri uri = DataProvider.CONTENT_URI_DISKUSI;

                    // select for sync to server
                    Uri cursorUri = DataProvider.CONTENT_URI_DISKUSI;
                    ContentResolver cr;
                    cr = ctx.getContentResolver();
                    // Only status "1" rows are candidates, so rows already set to 3 or 4 are
                    // skipped in later cycles.
                    Cursor c = cr.query(cursorUri, null, "status = ?", new String[]{"1"}, null);
                    assert c != null;
                    // Any exception while reading rows silently ends the scan; rows collected and
                    // expirations queued up to that point are still pushed and applied.
                    try {
                        if (c != null && c.getCount() > 0) {
                            while (c.moveToNext()) {
                                long createdonLocal =   c.getLong(c.getColumnIndex("createdonlocal"));
                                long sekarang =     new Date().getTime();
                                // One day in milliseconds: 86,400,000.
                                long duration =     (long) (86400000); // 60 * 60 * 24 * 1000 (millis) = 1 hari
                                // Age of the row in ms; a row created 25 hours ago gives
                                // 90,000,000, which is more than 86,400,000, so it is expired.
                                long selisi =   sekarang - createdonLocal;
                                String message_id =  c.getString(c.getColumnIndex("_id"));

                                // update status to expired. 4 expired.
                                if (selisi > duration) {
                                    Log.i(TAG, "syncDis message_id " + message_id + " sudah expire. update status jadi 4");
                                    // A single row's URI is the table URI with its _id appended as
                                    // a path segment.
                                    Uri existingUri = uri.buildUpon().appendPath( "" + message_id ).build();
                                    // set expired and not to sync
                                    batch.add(
                                            ContentProviderOperation.newUpdate( existingUri )
                                                    .withValue( "status", "4" )
                                                    .build()
                                    );
                                    isApplyBatch = true;
                                } else {
                                    // collect for push; status becomes 3 after a successful push
                                    Log.i(TAG, "syncDis message_id " + message_id + " blm expire. update status jadi 3");
                                    json.put("lesson_id",  c.getString(c.getColumnIndex("lesson_id")));
                                    json.put("type",  c.getString(c.getColumnIndex("type")));
                                    json.put("senderName",  c.getString(c.getColumnIndex("senderName")));
                                    json.put("senderEmail",  c.getString(c.getColumnIndex("senderEmail")));
                                    json.put("MsgSenderMsisdn",  c.getString(c.getColumnIndex("MsgSenderMsisdn")));
                                    json.put("message",  c.getString(c.getColumnIndex("message")));
                                    json.put("tanggal",  c.getString(c.getColumnIndex("tanggal")));
                                    json.put("createdon",  c.getString(c.getColumnIndex("createdon")));
                                    // The payload's createdonlocal field is filled from the
                                    // createdon column.
                                    json.put("createdonlocal",  c.getString(c.getColumnIndex("createdon"))); // beda server / di local
                                    json.put("modifiedon",  c.getString(c.getColumnIndex("modifiedon")));
                                    json.put("lesson_id_inc",  c.getString(c.getColumnIndex("lesson_id_inc")));
                                    // _id is sent under two names; the success branch reads _id
                                    // back from the array to build each row's update URI.
                                    json.put("_id",  c.getString(c.getColumnIndex("_id")));
                                    json.put("sqlite_id",  c.getString(c.getColumnIndex("_id")));
                                    json.put("client",  "android");
                                    jsonArr.put(json);
                                    // A fresh object is needed for each row, because the array
                                    // holds the reference, and reusing one object would make every
                                    // slot the same last row.
                                    json = new JSONObject();
                                    count_curr_rec++;
                                }

                            } // end while (c.moveToNext())
                        }
                    } catch (Exception e) {
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                    // The post happens only if at least one unexpired row was collected; a cycle
                    // with only expired rows still applies its status-4 batch below.
                    if (count_curr_rec > 0) {
                        HashMap<String, String> paramsPost = new HashMap<String, String>();
                        Log.i(TAG, "syncDis data message " + jsonArr.toString());
                        // The whole array goes as one form field, "data", holding the JSON text.
                        paramsPost.put("data", jsonArr.toString());

                        UserFunctions userFunction = new UserFunctions();
                        // Only an exception from the call, including the one from a null response,
                        // sleeps and doubles the backoff; a non-OK status or an unreadable reply
                        // retries at once with no wait.
                        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
                            try {
                                Log.i(TAG, "push to server");
                                jsonResp = userFunction.submitDataDiskusiMessage(paramsPost);
                                if (jsonResp instanceof JSONObject) {
                                    try {
                                        // The comparison ignores case, so "ok" also counts as
                                        // success.
                                        if ("OK".equalsIgnoreCase(jsonResp.getString("status"))) {
                                            Log.i(TAG, "success submit lakukan update status jadi 3");
                                            // Every pushed row gets a status-3 update, and the
                                            // break below then ends the attempts.
                                            for (int k = 0; k < jsonArr.length(); k++) {
                                                JSONObject jsonRow = new JSONObject();
                                                jsonRow = jsonArr.getJSONObject(k);
                                                if (jsonRow instanceof JSONObject) {
                                                    // update the original entry
                                                    Uri existingUri = uri.buildUpon().appendPath( "" + jsonRow.getString("_id") ).build();
                                                    batch.add(
                                                            ContentProviderOperation.newUpdate( existingUri )
                                                                    .withValue( "status", "3" )
                                                                    .build()
                                                    );
                                                    isApplyBatch = true;
                                                }
                                            }
                                            break;
                                        } else {
                                            Log.e(TAG, "failed submit lakukan update");
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "error saat consume response");
                                        e.getStackTrace();
                                    }
                                } else {
                                    Log.e(TAG, "bukan instanse of json object: " + jsonResp.toString());
                                }

                            } catch (Exception e) {
                                Log.e(TAG, "error waktu push to server " + e);
                                // Here we are simplifying and retrying on any error; in a real
                                // application, it should retry only on unrecoverable errors
                                // (like HTTP error code 503).
                                if (i == MAX_ATTEMPTS) {
                                    Log.e(TAG, "capai max attempts");
                                    break;
                                }
                                try {
                                    Thread.sleep(backoff);
                                } catch (InterruptedException e1) {
                                    // Activity finished before we complete - exit.
                                    Thread.currentThread().interrupt();
                                }
                                // After an interrupt the restored flag makes each later sleep
                                // throw at once, so the remaining attempts run with no wait.
                                backoff *= 2;
                            }
                        }
                    } else {
                        Log.i(TAG, "Tidak ada message diskusi baru.");
                    }

                    // lakukan update untuk seluruh status yang berhasil push to server
                    if (isApplyBatch) {
                        // One applyBatch carries both the status-4 expirations and the status-3
                        // confirmations; if it fails, it is only logged, and the pushed rows stay
                        // status 1 and are resent next cycle.
                        try {
                            //applying all insert/update operation using one transaction
                            cr.applyBatch("com.melderen.sekolahsabatapp", batch);
                            // notifyChange on the table URI lets content observers of the
                            // discussion table reload.
                            cr.notifyChange(uri, null, false);
                        } catch (RemoteException e) {
                            Log.e(TAG, "update status diskusi RemoteException " + e);
                        } catch (OperationApplicationException e) {
                            Log.e(TAG, "update status diskusi OperationApplicationException " + e);
                        }
                    }
                    // Returns the last server reply, or an empty JSONObject when nothing was
                    // posted.
                    return jsonResp;
                }

                @Override
                protected void onPostExecute(JSONObject json) {
                    ArrayList<ContentProviderOperation> batch;
                    batch = new ArrayList<ContentProviderOperation>();
                    Uri uri = DataProvider.CONTENT_URI_DISKUSI;
                }
            };
            // execute AsyncTask
            registrationTask.execute(new String[]{null, null, null});
        }
    }

    /**
     * Same loop, flag and interrupt pattern as the push worker, but each 30-second cycle only
     * starts a refresh task.
     */
    public class UpdaterFetchDiskusi extends Thread {
        int MAX_ATTEMPTS = 5;
        private final int BACKOFF_MILLI_SECONDS = 2000;
        private final Random random = new Random();

        private AsyncTask fetchTask;
        Context ctx;

        public UpdaterFetchDiskusi(Context context) {
            super("UpdaterService-Updater");
            ctx = context;
        }

        @Override
        public void run() {
            UpdaterService updaterService = UpdaterService.this;
            while (updaterService.runUpdaterFetchDiskusiFlag) {
                try {
                    fetchBackground();
                    Log.i(TAG, "UpdaterFetchDiskusi sleep " + String.valueOf(3000));
                    Thread.sleep(DELAY_FETCH_DISKUSI);
                } catch (InterruptedException e) {
                    // Waking up to finish the thread
                    updaterService.runUpdaterFetchDiskusiFlag = false;
                } catch (Exception e) {
                    // Just in case, we don't want to the service to stop
                    // because of any errors
                }
            }
        }

        @Override public void interrupt() {
            super.interrupt();
            UpdaterService updaterService = UpdaterService.this;
            updaterService.oped.setThreadFetchDiskusiRunning(false);
            updaterService.runUpdaterFetchDiskusiFlag = false;
        }


        public void fetchBackground() {
            fetchTask = new AsyncTask<String, String, JSONObject>() {
                JSONArray jsonArr = new JSONArray();

                @Override
                protected JSONObject doInBackground(String... args) {
                    // Passes an empty first argument and the preferred email to
                    // SyncUtils.TriggerRefreshDiskusi; the task returns null, so onPostExecute
                    // gets null.
                    Log.i(TAG, "run SyncUtils.TriggerRefreshDiskusi " + OpedApplication.getPreferredEmail());
                    SyncUtils.TriggerRefreshDiskusi("", OpedApplication.getPreferredEmail());

                    return null;
                }

                @Override
                protected void onPostExecute(JSONObject json) {

                }
            };
            // execute AsyncTask
            fetchTask.execute(new String[]{null, null, null});
        }
    }


    private class Updater extends Thread {
        // Default public constructor
        public Updater() {
            super("UpdaterService-Updater");
        }

        @Override
        public void run() {

            UpdaterService updaterService = UpdaterService.this;
        }
    }
}
