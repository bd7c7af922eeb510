/*
 * Robolectric tests of what MainActivity does on launch, each against the StubServer that setUp
 * takes from Fixtures. The first test checks the screen and the sync set-up: Fragment2 in the
 * container, one account of the sync adapter's type, and a requested sync with act=1 in its
 * extras. The second follows push registration through the ACTION_REGISTER broadcasts, the
 * MainActivity preferences and the server's request log: a first launch registers and posts to
 * /gcmserver, and a second launch adds nothing. After appVersion is reset to 0, the next launch
 * registers again with a different regId.
 */
package com.melderen.sekolahsabatapp;

import static com.melderen.sekolahsabatapp.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.melderen.sekolahsabatapp.syncadapter.GenericAccountService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Fixtures.serverForMember();
    }

    @Test
    public void startsOnTheLessons() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the work posted to the main looper during start-up, such as the fragment
        // transaction, before the assertions read its results.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Fragment2);
        assertEquals(1, AccountManager.get(activity).getAccountsByType(GenericAccountService.ACCOUNT_TYPE).length);
        // The shadow keeps the last sync requested for this account and authority, so syncExtras
        // are the extras MainActivity passed.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(GenericAccountService.GetAccount(),
                "com.melderen.sekolahsabatapp");
        Bundle extras = status.syncExtras;
        assertEquals(1, extras.getInt("act"));
    }

    private List<Integer> registerStatuses(Application app) {
        List<Integer> statuses = new ArrayList<Integer>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (OpedApplication.ACTION_REGISTER.equals(sent.getAction())) {
                // Statuses are kept in broadcast order, and a broadcast without the extra is
                // recorded as 100.
                statuses.add(sent.getIntExtra(OpedApplication.EXTRA_STATUS, 100));
            }
        }
        return statuses;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aFreshInstallRegistersForPushesOnceAndAgainUnderANewBuild() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupActivity(MainActivity.class);
        // Registration completes asynchronously, so the test polls until exactly one register
        // broadcast has been sent.
        waitFor(() -> registerStatuses(app).size() == 1);
        assertEquals(OpedApplication.STATUS_SUCCESS, (int) registerStatuses(app).get(0));
        SharedPreferences prefs = app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", "");
        assertEquals(1, prefs.getInt("appVersion", 0));
        assertEquals(1, prefs.getInt("isRegistered", 0));
        assertEquals(1, server.requests.size());
        assertEquals("/gcmserver", server.requests.get(0)[0]);
        Map<String, String> params = (Map<String, String>) server.requests.get(0)[1];
        assertEquals(regId, params.get("regId"));
        assertEquals(Fixtures.EMAIL, params.get("senderEmail"));

        Robolectric.setupActivity(MainActivity.class);
        // Nothing is awaited here because nothing should happen; the pause and idle give a stray
        // registration time to show up in the counts below.
        Thread.sleep(300);
        Fixtures.idle();
        assertEquals(1, server.requests.size());
        assertEquals(1, registerStatuses(app).size());

        // commit() writes at once, so the next launch sees a stored version other than 1 and
        // registers again.
        prefs.edit().putInt("appVersion", 0).commit();
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> registerStatuses(app).size() == 2);
        assertEquals(2, server.requests.size());
        // The GoogleCloudMessaging stub makes a new random id on each register(), so a
        // re-registration must store a different regId.
        assertNotEquals(regId, prefs.getString("regId", ""));
        assertEquals(1, prefs.getInt("appVersion", 0));
    }
}
