/*
 * Robolectric tests of the daily lesson reader: the date-ordered pager and its buttons, menu and
 * date picker, page headers, linked Bible verses, saved notes, font size, the contents list and
 * the discussion button. Lessons go straight into the content provider through lesson(), with
 * dates built by day() relative to today so the "today" logic is tested on the real date. start()
 * builds MainActivity and idles the main looper so the pager has made its pages. page() then finds
 * a page's WebViewFragment by date. Pager positions are read from the static Fragment2.mViewPager.
 */
package com.melderen.sekolahsabatapp;

import static com.melderen.sekolahsabatapp.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melderen.sekolahsabatapp.friendlychat.MainchatActivity;
import com.melderen.sekolahsabatapp.lib.JsHandler;
import com.melderen.sekolahsabatapp.models.DataProvider;
import com.melderen.sekolahsabatapp.syncadapter.GenericAccountService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubserver.StubServer;

/**
 * Each test inserts its own lessons before start(), because the pager reads them when MainActivity
 * is set up.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonReaderTest {
    /** The start registers for pushes with the server. */
    @Before
    public void setUp() throws IOException {
        StubServer.start();
    }

    /**
     * Formats today moved by the given number of days as yyyy-MM-dd, the form stored in the
     * tanggal column. For example, -1 gives yesterday's date.
     */
    static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Inserts a lesson whose lesson_content_id is "ss-" followed by the date, with lesson number
     * 11 and quarter 4. Tests that check headers or chat extras rely on these values.
     */
    static void lesson(String tanggal, String html) {
        ContentValues v = new ContentValues();
        v.put("lesson_content_id", "ss-" + tanggal);
        v.put("tanggal", tanggal);
        v.put("title", "Pelajaran " + tanggal);
        v.put("title_head", "Terang Allah");
        v.put("isi_html", html);
        v.put("pelajaranke", 11);
        v.put("triwulanke", 4);
        RuntimeEnvironment.getApplication().getContentResolver().insert(DataProvider.CONTENT_URI_SSLESSON_CONTENT, v);
    }

    /**
     * The idle runs the queued work that loads lessons and builds the pager pages.
     */
    static MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    /** The lesson page of the given date, once the pager has made it. */
    static WebViewFragment page(MainActivity activity, String tanggal) {
        // Only fragments the pager has already made are searched, so a page outside its kept range
        // is not found.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebViewFragment && tanggal.equals(((WebViewFragment) f).tanggalDefaultFormat)) {
                return (WebViewFragment) f;
            }
        }
        // A missing page fails the test here instead of giving null to the caller.
        throw new AssertionError("no page for " + tanggal);
    }

    /**
     * Reads the HTML the page last loaded through loadDataWithBaseURL, which the shadow WebView
     * records without rendering it.
     */
    static String html(WebView web) {
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void pagerHoldsTheLessonsInDateOrderAndOpensOnToday() {
        lesson(day(1), "<p>besok</p>");
        lesson(day(-1), "<p>kemarin</p>");
        lesson(day(0), "<p>hari ini</p>");
        start();
        // The lessons were inserted out of order. Sorted by date they become yesterday, today,
        // tomorrow, so today sits at index 1.
        assertEquals(3, Fragment2.mViewPager.getAdapter().getCount());
        assertEquals(1, Fragment2.mViewPager.getCurrentItem());
    }

    @Test
    public void withoutTodaysLessonThePagerOpensOnTheLastOneAndSaysSo() {
        lesson(day(-3), "<p>a</p>");
        lesson(day(-2), "<p>b</p>");
        start();
        // The two lessons are three and two days old, so the pager falls back to the later one at
        // index 1 and shows a toast.
        assertEquals(1, Fragment2.mViewPager.getCurrentItem());
        assertEquals("Pelajaran di tanggal yang anda cari belum dientri.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void prevNextAndHomeButtonsMoveThePager() {
        // Five lessons from two days ago to two days ahead, so today is at index 2.
        for (int i = -2; i <= 2; i++) lesson(day(i), "<p>" + i + "</p>");
        MainActivity activity = start();
        activity.findViewById(R.id.buttonNext).performClick();
        activity.findViewById(R.id.buttonNext).performClick();
        // Two Next clicks from index 2 reach index 4, the last page.
        assertEquals(4, Fragment2.mViewPager.getCurrentItem());
        activity.findViewById(R.id.buttonPrev).performClick();
        assertEquals(3, Fragment2.mViewPager.getCurrentItem());
        activity.findViewById(R.id.buttonHome).performClick();
        // Home returns to today's index 2, not to the first page.
        assertEquals(2, Fragment2.mViewPager.getCurrentItem());
    }

    @Test
    public void theChosenDateMovesToItsLesson() {
        for (int i = 0; i <= 3; i++) lesson(day(i), "<p>" + i + "</p>");
        MainActivity activity = start();
        activity.findViewById(R.id.jumpToDate).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 3);
        // The picker is set to three days ahead, whose lesson is at index 3 when the lessons run
        // from today to three days ahead.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the date moves the pager through queued work, so the idle comes before the
        // check.
        assertEquals(3, Fragment2.mViewPager.getCurrentItem());
    }

    @Test
    public void menuMovesToTodayAndToADateRefreshesAndOpensTheContents() {
        for (int i = -1; i <= 1; i++) lesson(day(i), "<p>" + i + "</p>");
        MainActivity activity = start();
        // Moving away first means the action_today check shows a real move back to index 1.
        Fragment2.mViewPager.setCurrentItem(0);
        shadowOf(activity).clickMenuItem(R.id.action_today);
        assertEquals(1, Fragment2.mViewPager.getCurrentItem());

        shadowOf(activity).clickMenuItem(R.id.action_jumptodate);
        assertTrue(ShadowAlertDialog.getLatestDialog() instanceof DatePickerDialog);

        // Clears earlier sync records, so the status read next belongs to the refresh click.
        ShadowContentResolver.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // The refresh menu item requests a sync with act 1.
        assertEquals(1, ShadowContentResolver.getStatus(GenericAccountService.GetAccount(),
                "com.melderen.sekolahsabatapp").syncExtras.getInt("act"));

        shadowOf(activity).clickMenuItem(R.id.action_lessons);
        assertEquals(LessonActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageHeaderNamesTheDayOrTheLessonAndItsWeek() {
        lesson("2026-12-12", "<p>sabat</p>");
        lesson("2026-12-14", "<p>senin</p>");
        MainActivity activity = start();
        // Moves the pager to the first of the two dates so both pages are made before page() looks
        // for them.
        Fragment2.lessonInDate(activity, "2026-12-12");
        idle();
        View sabbath = page(activity, "2026-12-12").getView();
        // On the first date the header shows "Pelajaran" and the lesson number 11, and the date
        // line spans that date's seven-day week.
        assertEquals("Pelajaran 11", ((TextView) sabbath.findViewById(R.id.lessonInfo)).getText().toString());
        assertEquals("(12 - 18 December)", ((TextView) sabbath.findViewById(R.id.lessonDate)).getText().toString());
        View monday = page(activity, "2026-12-14").getView();
        // On the second date the header shows the weekday name and just that day's date.
        assertEquals("Senin", ((TextView) monday.findViewById(R.id.lessonInfo)).getText().toString());
        assertEquals("14 December", ((TextView) monday.findViewById(R.id.lessonDate)).getText().toString());
    }

    @Test
    public void versesOfEachFormAreLinkedWithTheirTextAndAnUnknownOneSaysSo() throws Exception {
        // Storing the preferred account lets the first start's sync fetch data from the stub
        // server before the lesson is inserted.
        Fixtures.serverForMember();
        MainActivity first = start();
        ShadowSyncContentResolver.performSyncs();
        lesson(day(0), "<p>AYAT[Kej.1:1] AYAT[Kej.1:1,3] AYAT[Kej.1:1-3] AYAT[Why.22:21]</p>");
        // The lesson was inserted after the first start had built its pages, so a new start is
        // needed to show it.
        first.finish();
        MainActivity activity = start();

        // Child 1 of the page's layout is the WebView that holds the lesson HTML.
        String page = html((WebView) page(activity, day(0)).mlinearLayout.getChildAt(1));
        assertTrue(page.contains("callTojavaFn(ayat0)'><b>Kej.1:1</b>"));
        // Each AYAT marker becomes a link that calls callTojavaFn with a variable ayatN, numbered
        // in marker order, holding that reference's verses joined with escaped newlines.
        assertTrue(page.contains("ayat0 = \"Kej.1 \\n [1] Pada awalnya Allah menjadikan langit dan bumi. \\n \""));
        assertTrue(page.contains("ayat1 = \"Kej.1 \\n [1] Pada awalnya Allah menjadikan langit dan bumi. \\n "
                + "[3] Allah berfirman: Jadilah terang. Maka terang itu ada. \\n \""));
        // The range form 1-3 includes verse 2, which neither the single nor the comma form lists.
        assertTrue(page.contains("[2] Bumi masih kosong dan gelap, dan Roh Allah melayang di atas air."));
        // A reference with no stored verse still gets its variable, holding the text Belum
        // diEntry.
        assertTrue(page.contains("ayat3 = \"Why.22 \\n [21] Belum diEntry \\n \""));
    }

    @Test
    public void theVerseThePageHandsOverShowsInADialog() throws InterruptedException {
        lesson(day(0), "<p>AYAT[Kej.1:1]</p>");
        MainActivity activity = start();
        WebView web = (WebView) page(activity, day(0)).mlinearLayout.getChildAt(1);
        // The page calls into this object through the JavaScript bridge registered under the name
        // JsHandler.
        final JsHandler handler = (JsHandler) shadowOf(web).getJavascriptInterface("JsHandler");
        // The page calls in on the bridge's own thread.
        Thread bridge = new Thread(() -> handler.jsFnCall("Kej.1 \n [1] Pada awalnya"));
        // Joining before idling makes sure the bridge call has posted its work before the main
        // looper runs it.
        bridge.start();
        bridge.join();
        // The dialog is shown from work posted to the main looper, so it exists only after the
        // idle.
        idle();
        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Ayat", dialog.getTitle().toString());
        assertEquals("Kej.1 \n [1] Pada awalnya", dialog.getMessage().toString());
    }

    @Test
    public void notesAreSavedForTheLessonsDateAndShownAgain() {
        lesson(day(0), "<p>Renungkan.</p><p>#CATATAN[doa]</p>");
        MainActivity activity = start();
        EditText note = (EditText) page(activity, day(0)).mlinearLayout.getChildAt(2);
        // Every change is saved. After two edits the table must hold one row for the date and key,
        // with the later text.
        note.setText("Berdoa untuk keluarga");
        note.setText("Berdoa untuk jemaat");
        Cursor c = activity.getContentResolver().query(DataProvider.CONTENT_URI_CATATAN, null,
                "tanggal = ? and catatan_key = ?", new String[] {day(0), "doa"}, null);
        // Notes are keyed by the lesson's date and the name inside #CATATAN, here doa.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Berdoa untuk jemaat", c.getString(c.getColumnIndex("catatan_content")));
        c.close();

        // A new MainActivity must read the saved note back into the field.
        activity.finish();
        MainActivity again = start();
        assertEquals("Berdoa untuk jemaat",
                ((EditText) page(again, day(0)).mlinearLayout.getChildAt(2)).getText().toString());
    }

    @Test
    public void changingTheFontSizeResizesThePageButNoClosedOne() {
        lesson(day(0), "<p>Teks</p><p>#CATATAN[a]</p>");
        // An activity opened and then fully closed before the setting changes. Its note's size
        // must not follow the later change.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        EditText closedNote = (EditText) page(closed.get(), day(0)).mlinearLayout.getChildAt(2);
        float closedSize = closedNote.getTextSize();
        closed.pause().stop().destroy();
        MainActivity activity = start();
        WebViewFragment page = page(activity, day(0));
        // Committing the preference is what makes the open page resize. The idle lets the
        // resulting work run.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("contentFontSize", "30").commit();
        idle();
        EditText note = (EditText) page.mlinearLayout.getChildAt(2);
        // The note takes the setting as 30 sp converted to pixels with the display metrics, while
        // the WebView takes 30 as its default font size.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30,
                activity.getResources().getDisplayMetrics()), note.getTextSize(), 0.01);
        assertEquals(30, ((WebView) page.mlinearLayout.getChildAt(1)).getSettings().getDefaultFontSize());
        // The closed page's note keeps the size it had when the activity was destroyed.
        assertEquals(closedSize, closedNote.getTextSize(), 0.01);
    }

    @Test
    public void contentsListTheLessonsAndATapMovesTheReaderThere() throws Exception {
        MainActivity first = start();
        // The sync run on the first start stores lessons from the stub, so the pager holds more
        // than the one inserted here.
        ShadowSyncContentResolver.performSyncs();
        lesson("2026-12-19", "<p>minggu depan</p>");
        ContentValues next = new ContentValues();
        next.put("di_id", "ss-2026-12-19");
        next.put("tanggal", "2026-12-19");
        next.put("title", "Pelajaran 2026-12-19");
        next.put("head", "Triwulan 4: Terang Allah");
        // A contents entry for the inserted lesson. Its tanggal is what a tap moves the reader to.
        first.getContentResolver().insert(DataProvider.CONTENT_URI_DI, next);
        first.finish();
        start();

        ActivityController<LessonActivity> contents = Robolectric.buildActivity(LessonActivity.class).setup();
        ListView list = (ListView) ((ViewGroup) contents.get().findViewById(android.R.id.content)).getChildAt(0);
        // The list holds two entries.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        // The expected index 7 follows from every lesson stored by then, not only the inserted
        // one. The contents screen finishes after the tap.
        assertEquals(7, Fragment2.mViewPager.getCurrentItem());
        assertTrue(contents.get().isFinishing());
    }

    @Test
    public void discussionButtonOpensTheLessonsChat() {
        lesson(day(0), "<p>Teks</p>");
        MainActivity activity = start();
        page(activity, day(0)).getView().findViewById(R.id.buttonDiskusi).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainchatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat gets the page's lesson_content_id, "ss-" followed by today's date as lesson()
        // builds it.
        assertEquals("ss-" + day(0), chat.getStringExtra("lesson_content_id"));
    }
}
