/*
 * Robolectric tests of channels and messaging against a stub server built by Fixtures. They cover
 * the channel list and its images, opening a channel and its info screen, GCM pushes handled by
 * GCMNotificationIntentService, and the form posts of ServerUtilities and UserFunctions. Each test
 * builds rows through the content provider, drives activities by hand, and idles the main looper
 * so that posted work such as fragment commits and loader results runs before the assertions.
 */
package com.melderen.sekolahsabatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melderen.sekolahsabatapp.client.ServerUtilities;
import com.melderen.sekolahsabatapp.lib.UserFunctions;
import com.melderen.sekolahsabatapp.models.DataProvider;
import com.melderen.sekolahsabatapp.syncadapter.GenericAccountService;
import com.melderen.sekolahsabatapp.syncadapter.SyncUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.IOException;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh stub server; tests change its answers or read the requests it
        // recorded.
        server = Fixtures.serverForMember();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Inserts a followed channel whose status is "Status " plus its name, and returns its row id
     * from the last segment of the returned Uri; a Uri ending in 7 gives 7.
     */
    private long channel(String groupid, String name, int count) {
        ContentValues v = new ContentValues();
        v.put("groupid", groupid);
        v.put("name", name);
        v.put("profilestatus", "Status " + name);
        v.put("isfollow", 1);
        v.put("count", count);
        return Long.parseLong(app.getContentResolver().insert(DataProvider.CONTENT_URI_PROFILE, v).getLastPathSegment());
    }

    /**
     * Reads the width of the shown bitmap; the tests expect 64 for a downloaded image and 48 for
     * the placeholder. A drawable that is not a BitmapDrawable throws ClassCastException.
     */
    private static int width(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    private MainActivity channels() {
        // fragment_open "2" makes MainActivity open Fragment5 instead of the lessons.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fragment_open", "2")).setup().get();
        // The fragment commit and the filling of the list run on later looper passes, so the
        // looper is drained before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void channelsListNewestFirstWithTheirNewMessagesAndImages() throws Exception {
        channel("gereja-a", "Gereja A", 0);
        // Gereja B is inserted second and is expected first. Its count of 3 is shown as "3 new
        // messages", while a count of 0 hides that line.
        channel("gereja-b", "Gereja B", 3);
        MainActivity main = channels();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Fragment5);
        ListView list = (ListView) main.findViewById(R.id.contactslist);
        View newest = list.getChildAt(0);
        assertEquals("Gereja B", ((TextView) newest.findViewById(R.id.text1)).getText().toString());
        assertEquals("3 new messages", ((TextView) newest.findViewById(R.id.text2)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.text2).getVisibility());

        final ImageView avatar = (ImageView) newest.findViewById(R.id.avatar);
        // The image arrives later, so the test waits until the placeholder gives way to the
        // 64-pixel download.
        Fixtures.waitFor(() -> width(avatar) == 64);
    }

    @Test
    public void aFailedImageLoadKeepsThePlaceholder() throws Exception {
        // With the stub answering this broken text, the image load is expected to fail.
        server.brokenAnswer = "tidak ada";
        channel("gereja-c", "Gereja C", 0);
        MainActivity main = channels();
        ImageView avatar = (ImageView) ((ListView) main.findViewById(R.id.contactslist)).getChildAt(0).findViewById(R.id.avatar);
        // A failure cannot be awaited as a change, so the test keeps draining the looper for three
        // seconds to let any late update land, then checks that the placeholder is still shown.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(48, width(avatar));
    }

    @Test
    public void aTapOpensTheChannel() {
        long id = channel("gereja-a", "Gereja A", 0);
        // Started without the extra, the activity first shows the lessons, and the menu item then
        // swaps in the channel list.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_channels);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.contactslist);
        // The click carries the row's id from the adapter, and the started chat intent must carry
        // that id as profile_id text.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("" + id, chat.getStringExtra("profile_id"));
    }

    @Test
    public void channelScreenShowsItsNameStatusMessagesAndInfo() throws Exception {
        // Runs the requested sync so that profile 1 and its two messages exist before the chat
        // opens.
        SyncUtils.TriggerRefreshBroadcastMessage();
        ShadowSyncContentResolver.performSyncs();
        String id = "1";
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("profile_id", id)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ChatActivity chat = controller.get();
        assertEquals("Berita Jemaat", chat.getSupportActionBar().getTitle());
        assertEquals("connecting ...", chat.getSupportActionBar().getSubtitle());
        assertEquals(2, ((ListView) chat.findViewById(android.R.id.list)).getAdapter().getCount());

        // The subtitle starts as "connecting ...". It turns to offline on registration status 0,
        // to the channel status on 1, and to any status sent with ACTION_UPDATE_PROFILE.
        chat.sendBroadcast(new Intent(OpedApplication.ACTION_REGISTER).putExtra("status", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("offline", chat.getSupportActionBar().getSubtitle());
        chat.sendBroadcast(new Intent(OpedApplication.ACTION_REGISTER).putExtra("status", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kabar jemaat setiap minggu", chat.getSupportActionBar().getSubtitle());
        chat.sendBroadcast(new Intent(OpedApplication.ACTION_UPDATE_PROFILE).putExtra("status", "Libur"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Libur", chat.getSupportActionBar().getSubtitle());

        shadowOf(chat).clickMenuItem(R.id.info_channel);
        // The info intent is read from the application shadow and fed to a new
        // InfoChannelActivity, which shows that the intent carries the name and synopsis and an
        // image that loads.
        Intent info = shadowOf(app).getNextStartedActivity();
        InfoChannelActivity infoScreen = Robolectric.buildActivity(InfoChannelActivity.class, info).setup().get();
        assertEquals("Berita Jemaat", ((TextView) infoScreen.findViewById(R.id.channel_name)).getText().toString());
        assertEquals("Kabar jemaat setiap minggu", ((TextView) infoScreen.findViewById(R.id.channel_synopsis)).getText().toString());
        final ImageView image = (ImageView) infoScreen.findViewById(R.id.channel_image);
        Fixtures.waitFor(() -> width(image) == 64);

        shadowOf(chat).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // Pausing the chat is expected to reset the channel's unread count to 0.
        controller.pause();
        assertEquals("0", Fixtures.one(DataProvider.CONTENT_URI_PROFILE, "count", "_id = 1"));
    }

    /**
     * Delivers the extras as a GCM receive broadcast and checks that the receiver started
     * GCMNotificationIntentService. It then runs that service's handler on the delivered intent,
     * because Robolectric only records started services.
     */
    private void push(Intent extras) {
        app.sendOrderedBroadcast(extras.setAction("com.google.android.c2dm.intent.RECEIVE"), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent delivered = shadowOf(app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), delivered.getComponent().getClassName());
        Robolectric.buildIntentService(GCMNotificationIntentService.class, delivered).create().handleIntent();
    }

    @Test
    public void aMessagePushStoresTheRegistrationDownloadsTheMessagesAndNotifies() {
        // A message push carries a new registration id and the receiver's number, and both are
        // expected in the MainActivity preferences.
        push(new Intent().putExtra("action", "message").putExtra("regid", "reg-2").putExtra("MsgReceiverMsisdn", "6281234567890"));
        assertEquals("reg-2", app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("regId", null));
        assertEquals("6281234567890", app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("msisdnku", null));
        assertEquals("1", Fixtures.one(DataProvider.CONTENT_URI_PROFILE, "isfollow", "_id = 1"));
        Cursor messages = app.getContentResolver().query(DataProvider.CONTENT_URI_MESSAGES, null, null, null, null);
        assertEquals(2, messages.getCount());
        messages.close();
        assertEquals("Doa bersama hari Rabu pukul 19.00.", Fixtures.notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Berita Jemaat", Fixtures.one(Uri.withAppendedPath(DataProvider.CONTENT_URI_PROFILE_EMAIL,
                "berita@homepage.example"), "name", null));
        // ORs over every notified Uri, so a single notification of the joined messages-profile
        // view is enough; observers of that view are told to requery.
        boolean joinedViewTold = false;
        for (ShadowContentResolver.NotifiedUri told : shadowOf(app.getContentResolver()).getNotifiedUris()) {
            joinedViewTold |= told.uri.equals(DataProvider.CONTENT_URI_MESSAGES_PROFILE);
        }
        assertTrue(joinedViewTold);
    }

    @Test
    public void aDiscussionPushRequestsTheLessonsDiscussionSync() {
        // Marks the device registered in the same preferences file that MainActivity writes after
        // registering.
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putInt("isRegistered", 1).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lesson_id", "ss-2026-12-14").commit();
        push(new Intent().putExtra("action", "diskusi"));
        android.os.Bundle sync = ShadowContentResolver.getStatus(GenericAccountService.GetAccount(),
                "com.melderen.sekolahsabatapp").syncExtras;
        // A discussion push is expected to request a sync whose extras carry act 5 and the stored
        // lesson_id.
        assertEquals(5, sync.getInt("act"));
        assertEquals("ss-2026-12-14", sync.getString("lesson_id"));
        assertEquals("Discution Message", Fixtures.notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void sendErrorsAndDeletedMessagesNotifyAndAnEmptyPushDoesNothing() {
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putInt("isRegistered", 1).commit();
        push(new Intent());
        assertEquals(0, Fixtures.notifications().size());
        // Each typed push is checked by the prefix of its notification text. The first entry of
        // the notification list holds the text of the push just sent.
        push(new Intent().putExtra("message_type", "send_error").putExtra("error", "timeout"));
        assertTrue(Fixtures.notifications().get(0).extras.getString(Notification.EXTRA_TEXT).startsWith("Send error: "));
        push(new Intent().putExtra("message_type", "deleted").putExtra("total_deleted", "3"));
        assertTrue(Fixtures.notifications().get(0).extras.getString(Notification.EXTRA_TEXT).startsWith("Deleted messages on server: "));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void serverUtilitiesPostToTheGcmServerPreference() throws Exception {
        // Points ServerUtilities at a path of the stub server through the server_url_pref
        // preference.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_url_pref", "http://homepage.example/gcmserver2").commit();
        ServerUtilities.register("anggota@homepage.example", "reg-1");
        ServerUtilities.sendbymsisdn("Halo", "6281200000001");
        // Requests are recorded in call order as a path and a parameter map. register posts to the
        // preference path, send adds /send to it, and UserFunctions posts to its own fixed path
        // whatever the preference says.
        assertEquals("/gcmserver2", server.requests.get(0)[0]);
        assertEquals("reg-1", ((Map<String, String>) server.requests.get(0)[1]).get("regId"));
        assertEquals("/gcmserver2/send", server.requests.get(1)[0]);
        assertEquals("6281200000001", ((Map<String, String>) server.requests.get(1)[1]).get("receiverMsisdn"));
        assertNull(((Map<String, String>) server.requests.get(1)[1]).get("senderEmail"));
        new UserFunctions().registerByEmail(Fixtures.EMAIL, "reg-1");
        assertEquals("/gcmserver/registerbyemail/", server.requests.get(2)[0]);
        assertEquals(Fixtures.EMAIL, ((Map<String, String>) server.requests.get(2)[1]).get("email"));
    }

    @Test
    public void aRegistrationTheServerRefusesFailsForItsCaller() {
        // The stub server refuses this path, so register is expected to throw IOException.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_url_pref", "http://homepage.example/tidak-ada").commit();
        // Interrupted, the retry loop stops after the first refusal instead of waiting to try again.
        Thread.currentThread().interrupt();
        try {
            ServerUtilities.register(Fixtures.EMAIL, "reg-1");
            fail();
        } catch (IOException expected) {
        } finally {
            // Clears the interrupt flag so it does not leak into later tests on this thread.
            Thread.interrupted();
        }
        // Exactly one recorded request shows that no retry was made.
        assertEquals(1, server.requests.size());
    }
}
