/*
 * Runs the app's sync adapter end to end in Robolectric. Each test requests syncs through
 * SyncUtils, and ShadowSyncContentResolver.performSyncs() runs them through SyncService against
 * the StubServer from Fixtures. The test then reads the outcome back through DataProvider's
 * content URIs with Fixtures.count and Fixtures.one. Between syncs, the server's data is edited
 * with change() and postDiskusi(), or replaced by a non-JSON answer through brokenAnswer, so a
 * second sync shows which rows the adapter updates, keeps or adds.
 */
package com.melderen.sekolahsabatapp.syncadapter;

import static com.melderen.sekolahsabatapp.Fixtures.EMAIL;
import static com.melderen.sekolahsabatapp.Fixtures.lastNotification;
import static com.melderen.sekolahsabatapp.Fixtures.one;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import com.melderen.sekolahsabatapp.Fixtures;
import com.melderen.sekolahsabatapp.ShadowSyncContentResolver;
import com.melderen.sekolahsabatapp.models.DataProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Fixtures.serverForMember();
        app = RuntimeEnvironment.getApplication();
    }

    private int count(Uri uri) {
        return Fixtures.count(uri, null);
    }

    @Test
    public void lessonsVersesAndAccountSyncAndLaterChangesUpdateTheSameRows() throws Exception {
        // TriggerRefresh only asks for the sync; nothing reaches the tables until performSyncs()
        // runs what was requested.
        SyncUtils.TriggerRefresh();
        ShadowSyncContentResolver.performSyncs();
        // These counts are the stub server's seed data after one full sync: seven lessons, one DI
        // and one RP row, five verses, and the account of Fixtures.EMAIL.
        assertEquals(7, count(DataProvider.CONTENT_URI_SSLESSON_CONTENT));
        assertEquals("Triwulan 4: Terang Allah", one(DataProvider.CONTENT_URI_DI, "head", "tanggal = ?", "2026-12-12"));
        assertEquals(1, count(DataProvider.CONTENT_URI_DI));
        assertEquals(1, count(DataProvider.CONTENT_URI_RP));
        assertEquals(5, count(DataProvider.CONTENT_URI_ALKITAB));
        assertEquals("Siahaan", one(DataProvider.CONTENT_URI_AKUNKU, "lname", "email = ?", EMAIL));
        assertEquals("7C3A1E", one(DataProvider.CONTENT_URI_AKUNKU, "pass", "email = ?", EMAIL));
        assertEquals("4B2D9F", one(DataProvider.CONTENT_URI_AKUNKU, "pincode", "email = ?", EMAIL));

        // One lesson title and one verse text change on the server, and the second sync must
        // rewrite those rows in place, so each count stays where it was.
        server.change("lessons", "ss-2026-12-12", "title", "Terang yang Baru");
        server.change("alkitab", "ayat-Kej-1-1", "isiayat", "Pada mulanya Allah menjadikan segala sesuatu.");
        SyncUtils.TriggerRefresh();
        ShadowSyncContentResolver.performSyncs();

        assertEquals(7, count(DataProvider.CONTENT_URI_SSLESSON_CONTENT));
        assertEquals("Terang yang Baru", one(DataProvider.CONTENT_URI_SSLESSON_CONTENT, "title", "tanggal = ?", "2026-12-12"));
        // The DI row of the same date takes the new lesson title as well.
        assertEquals("Terang yang Baru", one(DataProvider.CONTENT_URI_DI, "title", "tanggal = ?", "2026-12-12"));
        assertEquals(1, count(DataProvider.CONTENT_URI_DI));
        assertEquals(5, count(DataProvider.CONTENT_URI_ALKITAB));
        assertEquals("Pada mulanya Allah menjadikan segala sesuatu.",
                one(DataProvider.CONTENT_URI_ALKITAB, "isiayat", "alkitab_id = ?", "ayat-Kej-1-1"));
    }

    @Test
    public void onAnIndonesianPhoneTheSabbathLessonStillHeadsTheContents() throws Exception {
        Locale before = Locale.getDefault();
        // "in" is Java's legacy code for Indonesian; the sync runs under it, and finally restores
        // the default even if the sync throws, so later tests are unaffected.
        Locale.setDefault(new Locale("in", "ID"));
        try {
            SyncUtils.TriggerRefresh();
            ShadowSyncContentResolver.performSyncs();
        } finally {
            Locale.setDefault(before);
        }
        assertEquals("Triwulan 4: Terang Allah", one(DataProvider.CONTENT_URI_DI, "head", "tanggal = ?", "2026-12-12"));
    }

    @Test
    public void aServerThatAnswersNoJsonLeavesTheTablesAsTheyWere() throws Exception {
        SyncUtils.TriggerRefresh();
        ShadowSyncContentResolver.performSyncs();
        // The change is staged before the server breaks, so if any sync still read JSON, the new
        // title would appear.
        server.change("lessons", "ss-2026-12-13", "title", "Tidak sampai");
        server.brokenAnswer = "<html>Sedang perbaikan</html>";

        SyncUtils.TriggerRefresh();
        SyncUtils.TriggerRefreshNotify();
        SyncUtils.TriggerRefreshBroadcastMessage();
        SyncUtils.TriggerRefreshDiskusi("", EMAIL);
        ShadowSyncContentResolver.performSyncs();

        // The title is still the one from the first sync, and the three tables that sync never
        // filled stay empty: a bad answer neither writes nor clears rows.
        assertEquals("Firman yang Menciptakan", one(DataProvider.CONTENT_URI_SSLESSON_CONTENT, "title", "tanggal = ?", "2026-12-13"));
        assertEquals(0, count(DataProvider.CONTENT_URI_NOTIFY));
        assertEquals(0, count(DataProvider.CONTENT_URI_PROFILE));
        assertEquals(0, count(DataProvider.CONTENT_URI_DISKUSI));
    }

    @Test
    public void notifyRowsSync() throws Exception {
        SyncUtils.TriggerRefreshNotify();
        ShadowSyncContentResolver.performSyncs();
        assertEquals("Pelajaran baru", one(DataProvider.CONTENT_URI_NOTIFY, "title", "notify_id = ?", "notify-1"));
    }

    @Test
    public void broadcastMessagesFollowTheirChannelAndNotifyTheLastOne() throws Exception {
        SyncUtils.TriggerRefreshBroadcastMessage();
        ShadowSyncContentResolver.performSyncs();

        // There is one profile row for the channel, marked as followed, with a count of 2 matching
        // the two message rows; the notification carries the text of the last message.
        assertEquals(1, count(DataProvider.CONTENT_URI_PROFILE));
        assertEquals("1", one(DataProvider.CONTENT_URI_PROFILE, "isfollow", "groupid = ?", "berita-jemaat"));
        assertEquals("2", one(DataProvider.CONTENT_URI_PROFILE, "count", "groupid = ?", "berita-jemaat"));
        assertEquals(2, count(DataProvider.CONTENT_URI_MESSAGES));
        assertEquals("Doa bersama hari Rabu pukul 19.00.", lastNotification());
    }

    @Test
    public void ownDiscussionMessageComesBackAsItsRowAndAnotherSendersIsCountedAndNotified() throws Exception {
        SyncUtils.TriggerRefresh();
        ShadowSyncContentResolver.performSyncs();
        // A minute in the past, used for every time field of both messages.
        long sent = System.currentTimeMillis() - 60000;
        ContentValues mine = new ContentValues();
        mine.put("lesson_id", "ss-2026-12-14");
        mine.put("senderEmail", EMAIL);
        mine.put("message", "Amin");
        // The local row starts with status 3, and after the sync the same row must hold 2.
        mine.put("status", 3);
        mine.put("createdon", sent);
        mine.put("createdonlocal", sent);
        mine.put("modifiedon", sent);
        // insert returns the new row's URI, whose last segment is its _id; that id goes out as
        // sqlite_id so the server's echo can be matched to this row.
        long id = Long.parseLong(app.getContentResolver().insert(DataProvider.CONTENT_URI_DISKUSI, mine).getLastPathSegment());
        server.postDiskusi(message(id, sent, EMAIL, "Maria", "Amin"));
        // sqlite_id 0 and another email: a message with no local row yet.
        server.postDiskusi(message(0, sent, "budi@homepage.example", "Budi", "Selamat pagi"));

        SyncUtils.TriggerRefreshDiskusi("ss-2026-12-14", EMAIL);
        ShadowSyncContentResolver.performSyncs();

        // Two rows, not three: the echoed own message updated its row with diskusi-1 and status 2
        // instead of adding one, and the other sender's message was inserted.
        assertEquals(2, count(DataProvider.CONTENT_URI_DISKUSI));
        assertEquals("diskusi-1", one(DataProvider.CONTENT_URI_DISKUSI, "diskusi_id", "_id = ?", "" + id));
        assertEquals("2", one(DataProvider.CONTENT_URI_DISKUSI, "status", "_id = ?", "" + id));
        // The lesson's count is 1 although it has two messages, and the notification names the
        // other sender with their text.
        assertEquals("1", one(DataProvider.CONTENT_URI_DISKUSICOUNT, "jumlah", "lesson_id = ?", "ss-2026-12-14"));
        assertEquals("Budi: Selamat pagi", lastNotification());
    }

    /**
     * Builds a discussion message in the JSON shape postDiskusi takes, always for lesson
     * ss-2026-12-14 with lesson_id_inc 3, type 0 and an empty MsgSenderMsisdn.
     */
    static JSONObject message(long sqliteId, long sent, String email, String name, String text) throws Exception {
        return new JSONObject().put("sqlite_id", sqliteId).put("createdon", sent)
                .put("createdonlocal", sent).put("lesson_id", "ss-2026-12-14").put("lesson_id_inc", 3)
                .put("tanggal", "2026-12-14").put("senderEmail", email).put("type", 0)
                .put("MsgSenderMsisdn", "").put("senderName", name).put("message", text);
    }
}
