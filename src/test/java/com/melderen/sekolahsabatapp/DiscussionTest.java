/*
 * Robolectric tests that drive the member's profile form, the lesson discussion list, sending and
 * syncing discussion messages, the updater service and the lesson chat against a stub server. Each
 * test starts the stub through Fixtures.serverForMember, which also stores the fixed email as the
 * phone's preferred chat account. Rows are set up and checked straight through the app's content
 * resolver. Fixtures.waitFor handles work that finishes off the main thread by polling a condition
 * for up to 20 seconds while idling the main looper.
 */
package com.melderen.sekolahsabatapp;

import static com.melderen.sekolahsabatapp.Fixtures.EMAIL;
import static com.melderen.sekolahsabatapp.Fixtures.count;
import static com.melderen.sekolahsabatapp.Fixtures.one;
import static com.melderen.sekolahsabatapp.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melderen.sekolahsabatapp.data.AkunkuData;
import com.melderen.sekolahsabatapp.friendlychat.MainchatActivity;
import com.melderen.sekolahsabatapp.models.DataProvider;
import com.melderen.sekolahsabatapp.syncadapter.GenericAccountService;
import com.melderen.sekolahsabatapp.syncadapter.SyncUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * Every test gets a fresh Robolectric application, so the content provider tables start empty
 * apart from what a test inserts.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {
    /**
     * The stub server of this test: its requests list holds one entry per request with the path in
     * element 0, and its diskusi array holds the messages pushed to it.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // This must run before any activity starts, because screens read the preferred email that
        // this call stores.
        server = Fixtures.serverForMember();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Inserts a discussion row sent from the preferred email and returns its row id. The
     * createdonlocal value is used for all three timestamps, so a test controls a row's age with
     * one number.
     */
    private long message(String lesson, int status, long createdonlocal, String text) {
        ContentValues v = new ContentValues();
        v.put("lesson_id", lesson);
        v.put("senderEmail", EMAIL);
        v.put("senderName", "Maria Siahaan");
        v.put("message", text);
        v.put("status", status);
        v.put("createdon", createdonlocal);
        v.put("createdonlocal", createdonlocal);
        v.put("modifiedon", createdonlocal);
        // The provider returns the new row's URI, and its last path segment is the numeric id, so
        // for example a URI ending in 7 returns 7.
        return Long.parseLong(app.getContentResolver().insert(DataProvider.CONTENT_URI_DISKUSI, v).getLastPathSegment());
    }

    /**
     * Reaches the profile screen the way a user does, through the main menu.
     */
    private ProfileEditActivity profileFromTheMenu() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_profile);
        // Builds the activity from the intent MainActivity actually started, so any extras
        // MainActivity puts on it reach the profile screen.
        return Robolectric.buildActivity(ProfileEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void profileShowsTheStoredAccount() {
        ContentValues v = new ContentValues();
        v.put("email", EMAIL);
        v.put("name", "Maria");
        v.put("lname", "Siahaan");
        v.put("jemaat", "Jemaat Manado");
        // The account row uses the same email as the preferred account, so the profile screen
        // finds it and fills its fields from it.
        app.getContentResolver().insert(DataProvider.CONTENT_URI_AKUNKU, v);
        ProfileEditActivity profile = profileFromTheMenu();
        assertEquals("Maria", ((EditText) profile.findViewById(R.id.profile_first_name)).getText().toString());
        assertEquals("Siahaan", ((EditText) profile.findViewById(R.id.profile_last_name)).getText().toString());
        assertEquals("Jemaat Manado", ((EditText) profile.findViewById(R.id.profile_jemaat_name)).getText().toString());
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        ProfileEditActivity profile = profileFromTheMenu();
        // Opening MainActivity makes exactly one request. Waiting for it first means the final
        // count of 1 shows that the submit added nothing.
        waitFor(() -> server.requests.size() == 1);
        ((EditText) profile.findViewById(R.id.profile_first_name)).setText("Budi");
        // Only the first name is filled, so the last name and congregation fields stay empty.
        profile.findViewById(R.id.btnSubmitData).performClick();
        // A fixed pause and then an idle give a submit sent off the main thread time to run and
        // post back, so the assertion that no request was made means something.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Data belum lengkap.", ((TextView) profile.findViewById(R.id.error_msg)).getText().toString());
        assertEquals("/gcmserver", server.requests.get(0)[0]);
        // The stub still holds only the opening /gcmserver request.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void submittedProfileIsStoredAndOpensTheDiscussion() throws Exception {
        final ProfileEditActivity profile = profileFromTheMenu();
        ((EditText) profile.findViewById(R.id.profile_first_name)).setText("Budi");
        ((EditText) profile.findViewById(R.id.profile_last_name)).setText("Santoso");
        ((EditText) profile.findViewById(R.id.profile_jemaat_name)).setText("Jemaat Bandung");
        profile.findViewById(R.id.btnSubmitData).performClick();
        // The activity finishes only after the server's answer has been handled, so waiting for it
        // orders the checks after the save.
        waitFor(() -> profile.isFinishing());

        assertEquals("Santoso", one(DataProvider.CONTENT_URI_AKUNKU, "lname", "email = ?", EMAIL));
        // The stored pincode must equal the application's preferred pincode.
        assertEquals(OpedApplication.getPreferredPincode(), one(DataProvider.CONTENT_URI_AKUNKU, "pincode", "email = ?", EMAIL));
        // A count of 1 means the submit added or updated a single account row for the email.
        assertEquals(1, count(DataProvider.CONTENT_URI_AKUNKU, null));
        // A successful save goes on to the discussion list screen.
        assertEquals(DiskusiMessageListActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The in-memory account is updated too, not only the table.
        assertEquals("Budi", OpedApplication.getAkunData().get_name());
    }

    @Test
    public void aServerErrorShowsItsMessage() throws Exception {
        // With no preferred email stored, the stub rejects the submit. The test then expects the
        // server's message on screen and no saved account.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("chat_email_id").commit();
        final ProfileEditActivity profile = profileFromTheMenu();
        ((EditText) profile.findViewById(R.id.profile_first_name)).setText("Budi");
        ((EditText) profile.findViewById(R.id.profile_last_name)).setText("Santoso");
        ((EditText) profile.findViewById(R.id.profile_jemaat_name)).setText("Jemaat Bandung");
        profile.findViewById(R.id.btnSubmitData).performClick();
        final TextView error = (TextView) profile.findViewById(R.id.error_msg);
        // The error text is set once the background call returns, so the test polls until it is
        // not empty.
        waitFor(() -> error.getText().length() > 0);
        assertEquals("Email tidak dikenal.", error.getText().toString());
        assertEquals(0, count(DataProvider.CONTENT_URI_AKUNKU, null));
    }

    @Test
    public void discussionListsItsLessonsMessagesOrAllAndClearsItsCount() {
        // Two rows belong to lesson ss-1 and one to ss-2, which is what lets the lesson filter be
        // told apart from the unfiltered list.
        message("ss-1", 2, 1000, "satu");
        message("ss-1", 2, 2000, "dua");
        message("ss-2", 2, 3000, "tiga");
        // An unread counter of 2 for ss-1. Opening that lesson's discussion is expected to remove
        // the row.
        ContentValues count = new ContentValues();
        count.put("lesson_id", "ss-1");
        count.put("jumlah", 2);
        app.getContentResolver().insert(DataProvider.CONTENT_URI_DISKUSICOUNT, count);

        DiskusiMessageListActivity one = Robolectric.buildActivity(DiskusiMessageListActivity.class,
                new Intent(app, DiskusiMessageListActivity.class).putExtra("lesson_content_id", "ss-1")).setup().get();
        // Idling lets the list's loader deliver its rows before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ListView) one.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals(0, count(DataProvider.CONTENT_URI_DISKUSICOUNT, null));
        assertTrue(one.findViewById(R.id.msg_edit) != null);

        // Without a lesson_content_id extra the list shows every lesson's messages: 2 plus 1 gives
        // 3.
        DiskusiMessageListActivity all = Robolectric.setupActivity(DiskusiMessageListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ListView) all.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    /**
     * Opens the discussion of a freshly inserted lesson with an in-memory account set, the state a
     * send needs.
     */
    private DiskusiMessageListActivity discussionOfTheLesson() {
        LessonReaderTest.lesson("2026-12-14", "<p>Teks</p>");
        // The lesson row's _id is passed on as an int extra. The send test expects it back in the
        // message's lesson_id_inc column.
        long id = Long.parseLong(one(DataProvider.CONTENT_URI_SSLESSON_CONTENT, "_id", "tanggal = ?", "2026-12-14"));
        AkunkuData akun = new AkunkuData();
        akun.set_name("Maria");
        akun.set_lname("Siahaan");
        akun.set_msisdn("6281234567890");
        OpedApplication.setAkunData(akun);
        // The lesson_content_id follows lesson()'s "ss-" + date scheme, so the message can be
        // linked back to that lesson row.
        return Robolectric.buildActivity(DiskusiMessageListActivity.class, new Intent(app, DiskusiMessageListActivity.class)
                .putExtra("lesson_content_id", "ss-2026-12-14").putExtra("_id", (int) id)).setup().get();
    }

    @Test
    public void sendStoresTheMessageClearsTheInputAndPushesIt() throws Exception {
        DiskusiMessageListActivity discussion = discussionOfTheLesson();
        EditText input = (EditText) discussion.findViewById(R.id.msg_edit);
        // With an empty input the click must store nothing.
        discussion.findViewById(R.id.send_btn).performClick();
        assertEquals(0, count(DataProvider.CONTENT_URI_DISKUSI, null));

        input.setText("Selamat Sabat");
        // The stored senderName joins the account's first and last name with a space. tanggal and
        // lesson_id_inc come from the opened lesson.
        discussion.findViewById(R.id.send_btn).performClick();
        assertEquals("", input.getText().toString());
        assertEquals("Maria Siahaan", one(DataProvider.CONTENT_URI_DISKUSI, "senderName", "lesson_id = ?", "ss-2026-12-14"));
        assertEquals("2026-12-14", one(DataProvider.CONTENT_URI_DISKUSI, "tanggal", "message = ?", "Selamat Sabat"));
        assertEquals(one(DataProvider.CONTENT_URI_SSLESSON_CONTENT, "_id", "tanggal = ?", "2026-12-14"),
                one(DataProvider.CONTENT_URI_DISKUSI, "lesson_id_inc", null));
        // Only the latest broadcast is checked, which is the push request the send fires.
        assertEquals(OpedApplication.ACTION_PUSHNEWMESSAGEDISKUSI,
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        // The row reaches status 3 only after the background push to the stub; the stub's diskusi
        // array then holds the text.
        waitFor(() -> "3".equals(one(DataProvider.CONTENT_URI_DISKUSI, "status", null)));
        assertEquals("Selamat Sabat", server.diskusi.getJSONObject(0).getString("message"));
    }

    @Test
    public void theSentMessageComesBackAsTheSameRow() throws Exception {
        DiskusiMessageListActivity discussion = discussionOfTheLesson();
        ((EditText) discussion.findViewById(R.id.msg_edit)).setText("Amin");
        discussion.findViewById(R.id.send_btn).performClick();
        waitFor(() -> "3".equals(one(DataProvider.CONTENT_URI_DISKUSI, "status", null)));

        // A refresh sync for the same lesson and email brings back from the stub the message just
        // pushed.
        SyncUtils.TriggerRefreshDiskusi("ss-2026-12-14", EMAIL);
        ShadowSyncContentResolver.performSyncs();

        // Still one row: the returned message merges into the local row, which takes the server's
        // id diskusi-1 and status 2, instead of adding a second row.
        assertEquals(1, count(DataProvider.CONTENT_URI_DISKUSI, null));
        assertEquals("diskusi-1", one(DataProvider.CONTENT_URI_DISKUSI, "diskusi_id", null));
        assertEquals("2", one(DataProvider.CONTENT_URI_DISKUSI, "status", null));
    }

    @Test
    public void updaterServicePushesPendingRowsExpiresOldOnesAndFetches() throws Exception {
        long now = System.currentTimeMillis();
        final long fresh = message("ss-1", 1, now, "baru");
        // Both rows start at status 1. The second is 2 × 86400000 ms, or 48 hours, older than the
        // first, which is what sets their outcomes apart.
        final long old = message("ss-1", 1, now - 2 * 86400000L, "lama");
        Robolectric.setupActivity(MainActivity.class);
        // Starting MainActivity is what starts the updater service, and this intent is reused so
        // the service gets the same extras.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdaterService.class.getName(), started.getComponent().getClassName());
        // Clears the sync requests made so far, so the later sync check can only see a request the
        // service made.
        ShadowContentResolver.reset();

        // Robolectric does not run the started service on its own, so the test creates it and
        // calls onStartCommand with flags 0 and start id 1.
        ServiceController<UpdaterService> service = Robolectric.buildService(UpdaterService.class, started).create()
                .startCommand(0, 1);
        try {
            waitFor(() -> "3".equals(one(DataProvider.CONTENT_URI_DISKUSI, "status", "_id = ?", "" + fresh)));
            // The fresh row is pushed and ends at status 3. The two-day-old one ends at 4 without
            // being pushed, so the stub holds just one message.
            assertEquals("4", one(DataProvider.CONTENT_URI_DISKUSI, "status", "_id = ?", "" + old));
            assertEquals(1, server.diskusi.length());
            // After pushing, the service requests a sync whose extras carry act 5.
            waitFor(() -> ShadowContentResolver.getStatus(GenericAccountService.GetAccount(),
                    "com.melderen.sekolahsabatapp").syncExtras != null);
            assertEquals(5, ShadowContentResolver.getStatus(GenericAccountService.GetAccount(),
                    "com.melderen.sekolahsabatapp").syncExtras.getInt("act"));
        } finally {
            // Destroying the service in finally stops its background work even when an assertion
            // fails.
            service.destroy();
        }
    }

    @Test
    public void lessonChatShowsAndAddsFriendlyMessages() throws Exception {
        // The service is created but never started, so it only has to exist for its listener to
        // log what the chat writes.
        ServiceController<UpdaterService> service = Robolectric.buildService(UpdaterService.class).create();
        ShadowLog.clear();
        // A lesson key no other run uses, so the chat shows only what this test sends.
        String lesson = "chat-" + System.nanoTime();
        MainchatActivity chat = Robolectric.buildActivity(MainchatActivity.class, new Intent(app, MainchatActivity.class)
                .putExtra("lesson_content_id", lesson).putExtra("_id", "3")).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.messageListView);
        // With an empty input the send button adds nothing to the list.
        chat.findViewById(R.id.sendButton).performClick();
        assertEquals(0, list.getAdapter().getCount());

        ((EditText) chat.findViewById(R.id.messageEditText)).setText("Shalom");
        chat.findViewById(R.id.sendButton).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // An item reads the preferred email, a colon and the text.
        assertEquals(EMAIL + ": Shalom", list.getAdapter().getItem(0));

        // A second chat screen on the same lesson loads the sent message again.
        MainchatActivity again = Robolectric.buildActivity(MainchatActivity.class, new Intent(app, MainchatActivity.class)
                .putExtra("lesson_content_id", lesson)).setup().get();
        assertEquals(1, ((ListView) again.findViewById(R.id.messageListView)).getAdapter().getCount());
        boolean read = false;
        // The service logs under the tag UpdaterService. A line starting with onDataChange2 that
        // contains text=Shalom shows it received the message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UpdaterService")) {
            read |= item.msg.startsWith("onDataChange2 {") && item.msg.contains("text=Shalom");
        }
        assertTrue(read);

        // Once the service is destroyed, a further send must log nothing under its tag.
        service.destroy();
        ShadowLog.clear();
        ((EditText) again.findViewById(R.id.messageEditText)).setText("Amin");
        again.findViewById(R.id.sendButton).performClick();
        assertTrue(ShadowLog.getLogsForTag("UpdaterService").isEmpty());
    }
}
