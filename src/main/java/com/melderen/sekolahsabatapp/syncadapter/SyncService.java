package com.melderen.sekolahsabatapp.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the sync adapter to the system's sync manager. One adapter serves every sync.
 */
public class SyncService extends Service {
    private static final Object sSyncAdapterLock = new Object();
    private static SyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static field under the lock gives one adapter per process, even if the service is
        // created again.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                // The application context, so the adapter does not hold on to this service.
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
