/*
 * Shows lesson rows from a content provider as swipeable pages in a ViewPager, one page per row in
 * ascending date order. onCreateView queries the rows into the static cursor2, builds the pager
 * adapter over that same cursor, and then jumps to a date. That date is the lesson date of the
 * discussion-count row whose _id arrived as param1, or else today's date, which
 * setCurrentDateOnView writes into the application object. lessonInDate scans cursor2 to find the
 * matching page and records today's page as HOME_ITEM, which the home button and the today menu
 * entry return to. While the fragment is resumed, a sync status observer reruns
 * setRefreshActionButtonState on the UI thread on pending or active sync changes.
 */
package com.melderen.sekolahsabatapp;

import android.accounts.Account;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncStatusObserver;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melderen.sekolahsabatapp.data.AkunkuData;
import com.melderen.sekolahsabatapp.data.DiskusiCountData;
import com.melderen.sekolahsabatapp.models.DataProvider;
import com.melderen.sekolahsabatapp.syncadapter.GenericAccountService;
import com.melderen.sekolahsabatapp.syncadapter.SyncUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Several fields are static so that the static lessonInDate and setCurrentDateOnView can reach
 * them without an instance; each new instance's onCreateView overwrites them for every instance.
 */
public class Fragment2 extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SharedPreferences.OnSharedPreferenceChangeListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * Reassigned on every onCreateView; static callers always act on the pager found by the most
     * recent onCreateView.
     */
    static ViewPager mViewPager;
    private ScreenSlidePagerAdapter ScreenSlidePagerAdapter;
    Button button1;
    Button button2;
    Button button3;
    Button button4;
    /**
     * Today's date as Calendar returns it, with a zero-based month; used as the initial value of
     * the date picker dialog.
     */
    private static int year;
    private static int month;
    private static int day;
    static final int DATE_DIALOG_ID = 999;
    FragmentStatePagerAdapter adapter;
    private AdView mAdView;
    /**
     * Lesson rows sorted by tanggal ascending. The adapter reads this same cursor object, so a row
     * position here equals a page index in the pager.
     */
    static Cursor cursor2;

    TextView lessonListTextInfo;

    private static final String TAG = "Fragment2";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Fragment2.
     */
    public static Fragment2 newInstance(String param1, String param2) {
        // Arguments go in a Bundle rather than fields so they are available again in onCreate,
        // where they are read back.
        Fragment2 fragment = new Fragment2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public Fragment2() {
        // Required empty public constructor
    }

    static OpedApplication oped;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Must be set before onCreateView calls setCurrentDateOnView, which writes today's date
        // through this static reference.
        oped = (OpedApplication) getActivity().getApplication();

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        Log.d(TAG,"onCreate");
    }

    /**
     * One inflated view is shared in a static field; before it is inflated again it is removed
     * from its old parent so it is never attached twice, and if inflation throws, the previous
     * view is reused.
     */
    private static View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG,"onCreateView");

            if (view != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null)
                    parent.removeView(view);
            }
            try {
                view =  inflater.inflate(R.layout.fragment_fragment2, container, false);
            } catch (InflateException e) {
            }
        View rootView = view;
        lessonListTextInfo = (TextView)rootView.findViewById(R.id.lessonListTextInfo);
        try {
            // The info text is shown only when the query returns no rows; if the query throws,
            // cursor2 keeps whatever value it held before.
            cursor2 = getActivity().getContentResolver().query(DataProvider.CONTENT_URI_SSLESSON_CONTENT, null, null, null, "tanggal ASC");
            if(cursor2!=null && cursor2.getCount() > 0){
                lessonListTextInfo.setVisibility(View.GONE);
            }else{
                lessonListTextInfo.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){
            Log.e(TAG,"terjadi error saat re query cursor2");
        }
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        adapter=null;
        button1 = (Button)  rootView.findViewById(R.id.buttonPrev);
        button2 = (Button)  rootView.findViewById(R.id.buttonNext);
        button3 = (Button)  rootView.findViewById(R.id.buttonHome);
        button4 = (Button)  rootView.findViewById(R.id.jumpToDate);

        // Must run before lessonInDate, because both the fallback target date and the detection of
        // HOME_ITEM compare against TANGGAL_HARI_INI.
        setCurrentDateOnView();
        assignAdapter(cursor2);


        getLoaderManager().initLoader(1, null, this);

        // Look up the AdView as a resource and load a request.
        mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        String mSelectedId = mParam1;
        Log.i(TAG,"mParam1 "+mParam1);

        Log.i(TAG,"mParam2 "+mParam2);
        DiskusiCountData DiskusiRow=null;
        // A null or empty param1 skips the lookup. When several rows match, the last row read
        // wins.
        if(mSelectedId!=null && !"" .equalsIgnoreCase(mSelectedId)) {
            String selection = "_id = ?";
            Cursor c3 = getActivity().getContentResolver().query(DataProvider.CONTENT_URI_DISKUSICOUNT, null, selection, new String[]{"" + mSelectedId}, null);

            assert c3 != null;
            try {
                if (c3 != null && c3.getCount() > 0) {
                    while (c3.moveToNext()) {
                        DiskusiRow = new DiskusiCountData();
                        DiskusiRow.set_id(c3.getLong(c3.getColumnIndex("_id")));
                        DiskusiRow.set_title(c3.getString(c3.getColumnIndex("lesson_title")));
                        DiskusiRow.set_tanggal(c3.getString(c3.getColumnIndex("lesson_tanggal")));
                        DiskusiRow.set_jumlah(c3.getInt(c3.getColumnIndex("jumlah")));
                    }
                }
            } catch(Exception e){

            } finally {
                // Runs even when reading a column throws inside the swallowed catch, so c3 is
                // closed on every path past the query.
                c3.close();
            }
        }

        // Jumps to the date of the selected discussion's lesson when one was found, otherwise to
        // today's lesson.
        if(DiskusiRow!=null)
            lessonInDate(getActivity(),DiskusiRow.get_tanggal());
        else
            lessonInDate(getActivity(),oped.TANGGAL_HARI_INI);

        pageNavigation();
        ((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle("");
        return rootView;
    }

    /**
     * A new adapter is built on each call but installed only while the pager has none, so later
     * calls keep the first adapter and only register a new page listener.
     */
    public void assignAdapter(Cursor cursor){
        ScreenSlidePagerAdapter = new ScreenSlidePagerAdapter(getActivity().getSupportFragmentManager(),cursor);
        try {
            if(mViewPager.getAdapter()==null)
                mViewPager.setAdapter(ScreenSlidePagerAdapter);
        }catch (Exception e){
            Log.e(TAG, "error when assign Adapter: ",e);
        }
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Mirrors the selected page into CURRENT_ITEM so setRefreshActionButtonState can
                // put the pager back on it after a sync.
                int cu = mViewPager.getCurrentItem();

                CURRENT_ITEM = cu;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
    /**
     * Page index of today's lesson; it stays at its last value, starting at 0, until lessonInDate
     * finds a row dated today.
     */
    private static int HOME_ITEM = 0;
    private static int CURRENT_ITEM = 0;
    public void pageNavigation(){
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the index to the valid page range, so pressing previous on the
                // first page stays on that page.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(HOME_ITEM);
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pilihTanggal();
            }
        });
    }

    /**
     * The dialog opens on the date last stored by setCurrentDateOnView, not on the date picked
     * last time.
     */
    public void pilihTanggal(){
        DatePickerDialog
                datePickerDialog = new DatePickerDialog(getActivity(),
                datePickerListener, year, month, day);
        datePickerDialog.show();
    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            // The picker's month is zero-based, hence the +1, and month and day are padded to two
            // digits to match the stored yyyy-MM-dd text; for example, month index 2 and day 7
            // become "03" and "07".
            String tanggal = ""+selectedYear+"-"+(selectedMonth+1<10?"0"+(selectedMonth+1):selectedMonth+1)+"-"+(selectedDay<10?"0"+(selectedDay):selectedDay);
            lessonInDate(getActivity(),tanggal);
        }
    };

    /**
     * Static and writes through the static oped, so it needs onCreate of some instance to have run
     * first.
     */
    public static void setCurrentDateOnView() {

        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        String strMonth = "";
        if(month+1<10){
            strMonth = "0"+Integer.toString(month+1);
        }else{
            strMonth = Integer.toString(month+1);
        }
        // Builds the same zero-padded yyyy-MM-dd form as the date picker listener, so it can be
        // compared directly with the tanggal column.
        String tanggal = ""+year+"-"+strMonth+"-"+(day<10?"0"+(day):day);
        oped.TANGGAL_HARI_INI = tanggal;
    }

    // Called when a new Loader needs to be created
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        Log.d(TAG,"Auto Load query");
        return null;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> cursorLoader, final Cursor cursor) {

        Log.d(TAG,"Auto Load finished query");
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> cursorLoader) {

    }


    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        Log.i(TAG, "onSharedPreferenceChanged");

    }
    public static void lessonInDate3(Context context,String tanggal) {
        mViewPager.setCurrentItem(2);
    }
    // Moves the pager to the lesson of the given date (or the last lesson if none matches)
    // and records today's lesson position as HOME_ITEM.
    public static void lessonInDate(Context context,String tanggal) {
        // Requires cursor2 to be non-null; with an empty cursor nothing moves and no toast is
        // shown.
        if(cursor2.getCount() > 0) {
            int curPosition = cursor2.getPosition();
            // Row 0 is checked on its own because the loop's moveToNext starts at row 1. When row
            // 0 matches the requested date, the loop is skipped and HOME_ITEM changes only if row
            // 0 is also today.
            cursor2.moveToPosition(0);
            int movePosition = -1;
            String lessonDate = cursor2.getString(cursor2.getColumnIndexOrThrow("tanggal"));
            if(lessonDate.equals(tanggal)){
                movePosition = cursor2.getPosition();
                curPosition = cursor2.getPosition();
                if(lessonDate.equals(oped.TANGGAL_HARI_INI)){
                    HOME_ITEM = curPosition;
                }
            }else {
                // Scans every remaining row; with duplicate dates, the last match wins for both
                // the target page and HOME_ITEM.
                while (cursor2.moveToNext()) {
                    String lessonDate1 = cursor2.getString(cursor2.getColumnIndexOrThrow("tanggal"));
                    if(lessonDate1.equals(tanggal)){
                        movePosition = cursor2.getPosition();
                        curPosition = cursor2.getPosition();
                    }
                    if(lessonDate1.equals(oped.TANGGAL_HARI_INI)){
                        HOME_ITEM = cursor2.getPosition();
                    }
                }
            }
            if(movePosition > -1){
                mViewPager.setCurrentItem(curPosition);
            }else {
                // With no matching date, the pager shows the last page, which has the latest date,
                // and a toast says the lesson for the searched date has not been entered yet.
                cursor2.moveToLast();
                curPosition = cursor2.getPosition();
                mViewPager.setCurrentItem(curPosition);
                Toast.makeText(context, "Pelajaran di tanggal yang anda cari belum dientri.", Toast.LENGTH_LONG).show();

            }
        }
    }
    /**
     * Forwards the URI only while attached, because onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener. A sync refresh is also requested on
            // every attach.
            mListener = (OnFragmentInteractionListener) activity;
            SyncUtils.TriggerRefresh();
        } catch (ClassCastException e) {
            // Rethrown with the activity named, so a wrong host fails at attach time with a clear
            // message.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
        Log.d(TAG,"onAttach");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        // Called once directly so the refresh state reflects any sync already running, since the
        // listener registered next only reports later changes.
        mSyncStatusObserver.onStatusChanged(0);

        // Watch for sync state changes
        final int mask = ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE;
        mSyncObserverHandle = ContentResolver.addStatusChangeListener(mask, mSyncStatusObserver);
        Log.d(TAG,"onResume");
    }
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        // The handle is cleared after removal so a second pause does not try to remove the same
        // listener again.
        if (mSyncObserverHandle != null) {
            ContentResolver.removeStatusChangeListener(mSyncObserverHandle);
            mSyncObserverHandle = null;
        }
        Log.d(TAG,"onPause");
    }
    private Menu mOptionsMenu;
    MenuItem refreshItem;
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.fragment2_menu, menu);
        mOptionsMenu = menu;
        refreshItem = menu.findItem(R.id.menu_refresh);
        Log.d(TAG,"onCreateOptionsMenu");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other item is passed to the superclass.
        boolean result = true;
        Log.d(TAG,"onOptionsItemSelected");
        switch (item.getItemId()) {
            case R.id.action_lessons:
                startActivity(new Intent(getActivity(), LessonActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.action_today:
                mViewPager.setCurrentItem(HOME_ITEM);
                break;
            case R.id.action_jumptodate:
                pilihTanggal();
                break;
            case R.id.menu_refresh:
                Log.i(TAG,"menu refresh pressed");
                Toast.makeText(getActivity(),"Reloading data",Toast.LENGTH_SHORT).show();
                SyncUtils.TriggerRefresh();

                break;
            case R.id.menu_likeusonfacebook:
                likeOnFacebookAction();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Tries an app URI first, and if no activity can handle it, falls back to the web page address
     * before starting the activity.
     */
    public void likeOnFacebookAction(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("fb://page/000000000000000"));
        List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities.size() == 0) {
            intent.setData(Uri.parse("https://www.facebook.com/examplepage"));
        }
        startActivity(intent);
    }

    /**
     * When a sync is active or pending, it recomputes today's date, rewires the buttons and
     * returns the pager to CURRENT_ITEM; a false state does nothing besides logging.
     */
    public void setRefreshActionButtonState(boolean refreshing) {
        Log.d(TAG,"setRefreshActionButtonState "+refreshing);
        if (refreshing) {
            setCurrentDateOnView();
            pageNavigation();
            mViewPager.setCurrentItem(CURRENT_ITEM);
        }
    }

    /**
     * Non-null only between onResume, which registers the listener, and onPause, which removes it.
     */
    private Object mSyncObserverHandle;
    private SyncStatusObserver mSyncStatusObserver = new SyncStatusObserver() {
        /** Callback invoked with the sync adapter status changes. */
        @Override
        public void onStatusChanged(final int which) {
            // Sync status callbacks arrive off the main thread, and the pager and views may only
            // be touched on the UI thread; a callback after detach has no activity and is dropped.
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(TAG,"SyncStatusObserver");
                    final Account account = GenericAccountService.GetAccount();
                    if (account == null) {
                        // No account available; treat as "not refreshing".
                        setRefreshActionButtonState(false);
                        return;
                    }

                    // Test the ContentResolver to see if the sync adapter is active or pending.
                    // Set the state of the refresh button accordingly.
                    final boolean syncActive = ContentResolver.isSyncActive(
                            account, "com.melderen.sekolahsabatapp");
                    final boolean syncPending = ContentResolver.isSyncPending(
                            account, "com.melderen.sekolahsabatapp");
                    setRefreshActionButtonState(syncActive || syncPending);
                }
            });
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Only drops the static reference; the cursor itself is not closed here.
        if(cursor2!=null){
            cursor2=null;
        }
        // Builds an adapter over null, whose getCount is 0; it is installed only if the pager has
        // no adapter yet.
        assignAdapter(null);
        Log.d(TAG,"onDetach");
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
        public AkunkuData getAkunData();
        public void ReloadMe(String stringA);
    }

    /**
     * Supplies one page per cursor row, with a count of 0 when it has no cursor.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private Cursor cursor;

        private LayoutInflater mInflater;

        public ScreenSlidePagerAdapter(FragmentManager fm, Cursor cursor) {
            super(fm);
            this.cursor=cursor;
        }

        @Override
        public Fragment getItem(int position) {

            // The cursor is the same object as cursor2, so this also moves the position that
            // lessonInDate scans; each reader moves the cursor itself before reading.
            cursor.moveToPosition(position);

            final String pageTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            final String lessonDate = cursor.getString(cursor.getColumnIndexOrThrow("tanggal"));
            final String triwulanke = cursor.getString(cursor.getColumnIndexOrThrow("triwulanke"));
            final String pelajaranke = cursor.getString(cursor.getColumnIndexOrThrow("pelajaranke"));
            final String fromDate = cursor.getString(cursor.getColumnIndexOrThrow("from_date"));
            final String untilDate = cursor.getString(cursor.getColumnIndexOrThrow("until_date"));
            final String isi_html = cursor.getString(cursor.getColumnIndexOrThrow("isi_html"));

            final String lesson_id = cursor.getString(cursor.getColumnIndexOrThrow("lesson_content_id"));
            final int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

            // Each page gets its row's HTML body, title, date, quarter and lesson numbers, date
            // range, lesson content id and row id.
            return WebViewFragment.newInstance(cursor.getString(cursor.getColumnIndexOrThrow("isi_html")),pageTitle,lessonDate,triwulanke,pelajaranke,fromDate,untilDate,lesson_id,_id);
        }

        @Override
        public int getCount() {
            return (getCursor() == null) ? 0 : getCursor().getCount();
        }

        public Cursor getCursor() {
            return cursor;
        }
    }

    /**
     * Renders one lesson with a header above a WebView. Its data is set in fields by newInstance
     * rather than in arguments, so the data lives only on the instance that newInstance built.
     */
    public static class ObjectFragment extends Fragment {
        public static final String ARG_OBJECT = "object";

        /**
         * Shared by every ObjectFragment instance and handled with the same detach-then-inflate
         * pattern as the outer fragment.
         */
        private static View view;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            if (view != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null)
                    parent.removeView(view);
            }
            try {
                view =  inflater.inflate(R.layout.fragment_collection_object, container, false);
            } catch (InflateException e) {
            }

            rootView = view;

            // Maps the English day name to an Indonesian one; an unrecognised or empty day leaves
            // the title empty.
            String title = "";

            // Day names come from the English "EEEE" format in newInstance; a page recreated without
            // it, or whose date failed to parse, has no day and an empty title.
            if(hari.toLowerCase().equals("sunday"))
                title="Minggu";

            if(hari.toLowerCase().equals("monday"))
                title="Senin";

            if(hari.toLowerCase().equals("tuesday"))
                title="Selasa";

            if(hari.toLowerCase().equals("wednesday"))
                title="Rabu";

            if(hari.toLowerCase().equals("thursday"))
                title="Kamis";

            if(hari.toLowerCase().equals("friday"))
                title="Jumat";

            if(hari.toLowerCase().equals("saturday"))
                title="Sabtu";

            // The title is made bold and larger before the lesson body is appended to it.
            urlTitle = "<div style=\"font-size:1.2em;\"><b>"+urlTitle+"</b></div>";

            // A Saturday page shows the lesson number and its week range instead of a day name.
            // For example, days 7 to 13 in the same month show "(7 - 13 Month)", using the lesson
            // date's month name; a range across two months names both months.
            if(hari.toLowerCase().equals("saturday")){
                TextView ti = ((TextView)rootView.findViewById(R.id.lessonInfo));
                ti.setText(Html.fromHtml("Pelajaran "+pelajaranke));
                if(fromDateBulan != null && fromDateBulan.equals(untilDateBulan)){
                    ((TextView)rootView.findViewById(R.id.lessonDate)).setText(Html.fromHtml("("+fromDateTgl+" - "+untilDateTgl+" "+Bulan+")"));
                }else{
                    ((TextView) rootView.findViewById(R.id.lessonDate)).setText(Html.fromHtml("("+fromDateTgl + " " + fromDateBulan + " - " + untilDateTgl + " " + untilDateBulan+")"));
                }
                urlTitle = "<center><div><b>"+urlTitle+"</b></div></center>";
            }else{
                ((TextView)rootView.findViewById(R.id.lessonInfo)).setText(Html.fromHtml(title));
                ((TextView)rootView.findViewById(R.id.lessonDate)).setText(Html.fromHtml(tglBulan));
            }

            browser = ((WebView) rootView.findViewById(R.id.text1));

            browser.setWebViewClient(new WebViewClient());

            // The asset base URL lets relative references in the lesson HTML resolve to files
            // bundled in the app's assets.
            browser.loadDataWithBaseURL("file:///android_asset/", urlTitle + url, "text/html", "utf-8", null);

            ((ScrollView)rootView.findViewById(R.id.pageScroll)).scrollTo(0, 0);

            // The scroll is reset again once loading reaches 100, after the content has taken its
            // full height.
            browser.setWebChromeClient(new WebChromeClient() {

                public static final String TAG = "Object Fragment";
                @Override

                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (newProgress >= 100) {
                        ((ScrollView) rootView.findViewById(R.id.pageScroll)).scrollTo(0, 0);
                    }
                }
            });
            return rootView;
        }

        View rootView;
        WebView browser;
        String lessonDate;
        String pelajaranke;
        String url = "";
        String urlTitle = "";
        String triwulanke;
        String hari = "";
        String tanggal;
        String tanggalnext;
        String tglBulan = "";
        String Bulan;
        String fromDateHari;
        String fromDateTgl;
        String fromDateBulan;
        String fromDateTahun;
        String untilDateHari;
        String untilDateTgl;
        String untilDateBulan;
        String untilDateTahun;
        public ObjectFragment() {}

        /**
         * lessonDate must be yyyy-MM-dd. The day name uses an English locale so the "saturday"
         * checks work on any device, while month names use the default locale. On a
         * ParseException, fields already set are kept, the rest keep their defaults, and
         * lessonDate stays as given.
         */
        public static Fragment newInstance(String url, String urlTitle, String lessonDate, String triwulanke, String pelajaranke, String fromDate, String untilDate) {
            ObjectFragment f = new ObjectFragment();
            f.url=url;
            f.urlTitle=urlTitle;
            f.triwulanke="Q"+triwulanke;
            f.pelajaranke=pelajaranke;

            SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd");
            String tanggalAsli = lessonDate;
            Date date = null;
            try {

                date = sdfSource.parse(lessonDate);

                SimpleDateFormat sdfDestination = new SimpleDateFormat("E, MMMM dd yyyy");
                SimpleDateFormat hari = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                SimpleDateFormat tglbulan = new SimpleDateFormat("d MMMM");
                SimpleDateFormat bulan = new SimpleDateFormat("MMMM");
                SimpleDateFormat tanggal = new SimpleDateFormat("d");
                SimpleDateFormat tahun = new SimpleDateFormat("yyyy");

                lessonDate = sdfDestination.format(date);
                f.hari = hari.format(date);
                f.tglBulan = tglbulan.format(date);
                f.tanggal = tanggal.format(date);
                f.Bulan = bulan.format(date);
                int nextgl = Integer.parseInt(f.tanggal) + 6;
                f.tanggalnext = ""+nextgl;
                // A Saturday lesson covers the week from that day until six days later.
                if(f.hari.toLowerCase().equals("saturday")){
                    // Calendar.add rolls over month and year ends; for example, day 28 of a 30-day
                    // month plus 6 gives day 4 of the next month.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar c = Calendar.getInstance();
                    c.setTime(sdf.parse(tanggalAsli));
                    fromDate = tanggalAsli;
                    c.add(Calendar.DATE, 6);
                    untilDate = sdf.format(c.getTime());
                }


                // Only the day number, month name and year of each range end are kept for the
                // Saturday header.
                if(fromDate!=null){
                    date = sdfSource.parse(fromDate);
                    sdfDestination = new SimpleDateFormat("E, MMMM dd yyyy");
                    hari = new SimpleDateFormat("EEEE");
                    tglbulan = new SimpleDateFormat("d MMMM");
                    bulan = new SimpleDateFormat("MMMM");
                    tanggal = new SimpleDateFormat("d");
                    tahun = new SimpleDateFormat("yyyy");
                    sdfDestination.format(date);
                    f.fromDateTgl = tanggal.format(date);
                    f.fromDateBulan = bulan.format(date);
                    f.fromDateTahun = tahun.format(date);
                }

                if(untilDate!=null) {
                    date = sdfSource.parse(untilDate);
                    sdfDestination = new SimpleDateFormat("E, MMMM dd yyyy");
                    hari = new SimpleDateFormat("EEEE");
                    tglbulan = new SimpleDateFormat("d MMMM");
                    bulan = new SimpleDateFormat("MMMM");
                    tanggal = new SimpleDateFormat("d");
                    tahun = new SimpleDateFormat("yyyy");
                    sdfDestination.format(date);
                    f.untilDateTgl = tanggal.format(date);
                    f.untilDateBulan = bulan.format(date);
                    f.untilDateTahun = tahun.format(date);
                }


            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Holds the "E, MMMM dd yyyy" form when parsing succeeded, otherwise the raw input.
            f.lessonDate=lessonDate;
            return f;
        }


    }

}
