package com.melderen.sekolahsabatapp;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's part that Robolectric leaves out of its sync manager: whether a sync waits (in these
 * runs a requested sync is done at once, by SyncRunner, so none waits) and the status observers,
 * which it takes and drops without ever calling.
 */
@Implements(ContentResolver.class)
public class ShadowSyncContentResolver extends ShadowContentResolver {
    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        return false;
    }

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
    }
}
