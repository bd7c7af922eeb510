package com.melderen.sekolahsabatapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the tests share: the replacement server for a member's phone, reading rows, waiting. */
public class Fixtures {
    public static final String EMAIL = "anggota@homepage.example";

    /** Starts the replacement server; the phone's preferred account is the member of data.json. */
    public static StubServer serverForMember() throws IOException {
        StubServer server = StubServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("chat_email_id", EMAIL).commit();
        return server;
    }

    /** The column of the first row that matches, or null. */
    public static String one(Uri uri, String column, String selection, String... args) {
        // Null selection and no args match every row. The cursor is closed even when the column is
        // missing.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
        try {
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The number of matching rows; a null selection counts all of them.
     */
    public static int count(Uri uri, String selection, String... args) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    public static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    public static String lastNotification() {
        // Fails if nothing was posted. Returns the text of the first notification in the list.
        return notifications().get(0).extras.getString(Notification.EXTRA_TEXT);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread work until the background work the condition waits for is done. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 s. Each round runs the main looper so that posted results land, then
        // sleeps 20 ms for background threads. A condition that is already true returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            Thread.sleep(20);
        }
    }
}
