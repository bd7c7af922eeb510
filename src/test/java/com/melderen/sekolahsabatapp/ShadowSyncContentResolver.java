package com.melderen.sekolahsabatapp;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.SyncStatusObserver;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.melderen.sekolahsabatapp.syncadapter.SyncService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host's part that Robolectric leaves out of Android's sync manager. It keeps every sync the
 * app requests, and performSyncs() does them the way the sync manager does: it binds the app's
 * SyncService and starts each sync on the adapter it returns, with the requested extras. A
 * requested sync is thus never left waiting, and the status observers are taken and dropped.
 */
@Implements(ContentResolver.class)
public class ShadowSyncContentResolver extends ShadowContentResolver {
    /**
     * Each entry holds the account, the authority, a copy of the extras and the Application
     * current when asked. The list is static, so it outlives a test, and newProcess drops other
     * tests' entries.
     */
    private static final List<Object[]> requested = Collections.synchronizedList(new ArrayList<Object[]>());
    private static Application process;

    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        // Still records the request in Robolectric's shadow, so ShadowContentResolver.getStatus
        // sees it.
        ShadowContentResolver.requestSync(account, authority, extras);
        // The extras are copied, so later changes by the caller don't alter the queued sync.
        requested.add(new Object[] {account, authority, new Bundle(extras), RuntimeEnvironment.getApplication()});
    }

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        // No sync is ever pending, so the app never waits on one; syncs run only when performSyncs
        // is called.
        return false;
    }

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        // The callback is its own handle; no status change is ever reported to it.
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
    }

    /** The app's SyncService keeps its adapter: a new test is a new process, so it is dropped. */
    private static void newProcess() throws ReflectiveOperationException {
        // The next bind must build a new adapter for this test's Application, not reuse the last
        // test's.
        Field adapter = SyncService.class.getDeclaredField("sSyncAdapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
        synchronized (requested) {
            for (Iterator<Object[]> i = requested.iterator(); i.hasNext(); ) {
                // Drops requests made under an earlier test's Application.
                if (i.next()[3] != RuntimeEnvironment.getApplication()) i.remove();
            }
        }
        process = RuntimeEnvironment.getApplication();
    }

    /** Does each requested sync in turn; then lets the main thread take the changes. */
    public static void performSyncs() throws Exception {
        // A different Application means a new test, which counts as a new process.
        if (process != RuntimeEnvironment.getApplication()) newProcess();
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.setupService(SyncService.class)
                .onBind(new Intent("android.content.SyncAdapter")));
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the sync manager calls as the system
        // A sync requested while another runs joins the list and also runs before this returns.
        while (!requested.isEmpty()) {
            Object[] sync = requested.remove(0);
            // Like the sync manager, a sync that finds the last one still ending is tried again.
            final SyncResult[] result = new SyncResult[1];
            do {
                final CountDownLatch finished = new CountDownLatch(1);
                adapter.startSync(new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult syncResult) {
                        result[0] = syncResult;
                        finished.countDown();
                    }
                }, (String) sync[1], (Account) sync[0], (Bundle) sync[2]);
                // Fails the run instead of hanging when the adapter never calls onFinished.
                if (!finished.await(60, TimeUnit.SECONDS)) throw new AssertionError("sync did not finish");
                // Gives the last sync time to end before a retry or the next sync.
                Thread.sleep(5);
            } while (result[0].syncAlreadyInProgress);
        }
        ShadowBinder.setCallingUid(Process.myUid());
        // Runs what the syncs posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
