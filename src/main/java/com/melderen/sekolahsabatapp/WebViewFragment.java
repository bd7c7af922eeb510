/*
 * Builds one lesson page from an HTML string and a lesson date. newInstance turns the date into
 * day, month and range strings and stores them with the content in the fragment's arguments.
 * onCreateView reads those back and fills the header. It then splits the content into <p>
 * paragraphs: each becomes its own WebView, where Bible references are turned into clickable
 * links, or, if it holds note markers, a set of yellow note fields. reloadCurrentCatatan loads the
 * saved notes for the date into currCatatan, which is used to prefill the fields and, in
 * CustomTextWatcher, to choose between an insert and an update on every edit.
 */
package com.melderen.sekolahsabatapp;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.melderen.sekolahsabatapp.data.AkunkuData;
import com.melderen.sekolahsabatapp.data.AlkitabData;
import com.melderen.sekolahsabatapp.data.CatatanData;
import com.melderen.sekolahsabatapp.friendlychat.MainchatActivity;
import com.melderen.sekolahsabatapp.lib.JsHandler;
import com.melderen.sekolahsabatapp.lib.MyEditText;
import com.melderen.sekolahsabatapp.models.DataProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The preference listener method is empty. Font size changes reach the page through the MyReceiver
 * broadcast instead.
 */
public class WebViewFragment extends Fragment
implements SharedPreferences.OnSharedPreferenceChangeListener {
    /* ********** LOG **********/
    String TAG = "WebViewFragment";

    /**
     * Keys under which newInstance stores its derived values. onCreateView, reloadCurrentCatatan,
     * CustomTextWatcher and the discuss button read them back through getArguments() rather than
     * from the fields.
     */
    private static final String ARG_HARI = "param1";
    private static final String ARG_URL_TITLE = "param2";
    private static final String ARG_PELAJARANKE = "param3";
    private static final String ARG_FROM_DATE_BULAN = "param4";
    private static final String ARG_UNTIL_DATE_BULAN = "param5";
    private static final String ARG_FROM_DATE_TGL = "param6";
    private static final String ARG_UNTIL_DATE_TGL = "param7";
    private static final String ARG_BULAN = "param8";
    private static final String ARG_TGL_BULAN = "param9";
    private static final String ARG_URL = "param10";
    private static final String ARG_TANGGAL_DEFAULT_FORMAT = "param11";
    private static final String ARG_LESSON_ID = "param12";
    private static final String ARG_ID = "param13";

    /**
     * Holds the WebView created by the latest setWebViewParagraf call; each call replaces it.
     */
    WebView browser;
    String url;
    private String mParam1;
    private String mParam2;

    private WebView mWebView;
    private int pos;
    /**
     * Kept across onCreateView calls so that a view still attached to an old parent can be
     * detached before a new one is inflated.
     */
    private View view;
    private String content_html;
    /**
     * Bridge object exposed to page scripts under the name JsHandler. A new one is made with each
     * paragraph WebView.
     */
    private JsHandler _jsHandler;
    String urlTitle;
    String triwulanke;
    String pelajaranke;
    String lessonDate;

    String hari;
    String tanggal;
    String tanggalnext;
    String Bulan;
    String fromDateTgl;
    String fromDateBulan;
    String fromDateTahun;
    String untilDateTgl;
    String untilDateBulan;
    String untilDateHari;
    String untilDateTahun;
    String tglBulan;
    /**
     * Lesson date in its raw yyyy-MM-dd form. It is the tanggal value under which notes are stored
     * and queried.
     */
    String tanggalDefaultFormat;
    View rootView;
    LinearLayout mlinearLayout;
    android.widget.Button buttonDiskusi;
    private MyReceiver fontSizeReceiver;

    /** HashMap **/
        EditText[] DynamicFields    = new  EditText[100 ];
        /**
         * Counts every note marker in the lesson, including any beyond the hundredth, which get no
         * field.
         */
        int jumlahCatatan           = 0;
        Iterator<String> iteratorKeyCatatan = null;

                    /**
                     * Note key to its field. If a key appears twice, the field created last wins.
                     */
                    HashMap<String,EditText> mapHashEditText = new HashMap();
        /**
         * Saved notes for this lesson date, keyed by catatan_key and rebuilt by
         * reloadCurrentCatatan. A key present here means the next edit updates that row instead of
         * inserting one.
         */
        HashMap<String,CatatanData> currCatatan              = new HashMap();

        /**
         * Static and shared by every instance. contentFontSize() gives the text size for both note
         * fields and WebViews.
         */
        static OpedApplication comm;

        ArrayList<String> list=new ArrayList<String>();

    /**
     * Derives display strings from lessonDate, fromDate and untilDate (all yyyy-MM-dd) and copies
     * them into the argument Bundle. For a Saturday lesson the passed range is replaced by the
     * lesson date and the six days after it.
     */
    public static WebViewFragment newInstance(String url,
                                              String urlTitle,
                                              String lessonDate,
                                              String triwulanke,
                                              String pelajaranke,
                                              String fromDate,
                                              String untilDate,
                                              String lesson_id,
                                              int _id
                                              ) {
        // The fields set here are temporary. Only the Bundle survives when the framework
        // re-creates the fragment through the empty constructor.
        WebViewFragment f = new WebViewFragment();
        f.url = url;

        f.urlTitle = urlTitle;
        // The quarter number is prefixed, so "2" becomes "Q2".
        f.triwulanke = "Q"+triwulanke;
        f.pelajaranke    = pelajaranke;

        /** lesson date information */
        SimpleDateFormat sdfSource    = new SimpleDateFormat("yyyy-MM-dd");
        String tanggalAsli = lessonDate;
        // Saved before lessonDate is overwritten with the display format below.
        f.tanggalDefaultFormat = lessonDate;
        // A ParseException is only printed. Any field not yet set stays null, and lessonDate keeps
        // its raw value.
        try{
            Date date                = sdfSource.parse(lessonDate);
            SimpleDateFormat sdfDestination = new SimpleDateFormat("E, MMMM dd yyyy");
            // Locale.ENGLISH keeps weekday names comparable with the English literals here and in
            // onCreateView. The other formats use the default locale, so month names in the header
            // follow the device language.
            SimpleDateFormat hari           = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            SimpleDateFormat tglbulan       = new SimpleDateFormat("d MMMM");
            SimpleDateFormat bulan          = new SimpleDateFormat("MMMM");
            SimpleDateFormat tanggal        = new SimpleDateFormat("d");
            SimpleDateFormat thn            = new SimpleDateFormat("yyyy");
            lessonDate = sdfDestination.format(date);
            f.hari          =hari.format(date);
            f.tglBulan      =tglbulan.format(date);
            f.tanggal       =tanggal.format(date);
            f.Bulan         =bulan.format(date);
            int nextgl = Integer.parseInt(f.tanggal)+6;
            f.tanggalnext = ""+nextgl;


                // A Calendar adds the six days, so month and year roll over. A Saturday on the
                // 28th of a 30-day month gives an untilDate on the 4th of the next month; the two
                // month fields then differ, and the header shows both.
                if (f.hari.toLowerCase().equals("saturday")) {
                    SimpleDateFormat   sdf;
                    sdf        = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar c = Calendar.getInstance();
                    c.setTime( sdf.parse(tanggalAsli) );
                    fromDate   =tanggalAsli;
                    c.add( Calendar.DATE, +6 );
                    untilDate = sdf.format( c.getTime() );
                }


            // With no fromDate (or untilDate), the matching day, month and year fields stay null.
            if(fromDate != null){
                date = sdfSource.parse(fromDate);
                sdfDestination = new SimpleDateFormat("E, MMMM dd yyyy");
                hari           = new SimpleDateFormat("EEEE");
                tglbulan       = new SimpleDateFormat("d MMMM");
                bulan          = new SimpleDateFormat("MMMM");
                tanggal        = new SimpleDateFormat("d");
                thn            = new SimpleDateFormat("yyyy");
                String hasil   = sdfDestination.format(date);
                f.fromDateTgl  =tanggal.format(date);
                f.fromDateBulan=bulan.format(date);
                f.fromDateTahun=thn.format(date);
            }
            if(untilDate != null){
                date = sdfSource.parse(untilDate);
                sdfDestination = new SimpleDateFormat("E, MMMM dd yyyy");
                hari           = new SimpleDateFormat("EEEE");
                tglbulan       = new SimpleDateFormat("d MMMM");
                bulan          = new SimpleDateFormat("MMMM");
                tanggal        = new SimpleDateFormat("d");
                thn            = new SimpleDateFormat("yyyy");
                String hasil   = sdfDestination.format(date);
                f.untilDateTgl  =tanggal.format(date);
                f.untilDateBulan=bulan.format(date);
                f.untilDateTahun=thn.format(date);
            }
        }catch (ParseException e){
            e.printStackTrace();
        }
        f.lessonDate = lessonDate;

        Bundle args = new Bundle();
        args.putString(ARG_HARI, f.hari);
        args.putString(ARG_URL_TITLE, f.urlTitle);
        args.putString(ARG_PELAJARANKE, f.pelajaranke);
        args.putString(ARG_FROM_DATE_BULAN, f.fromDateBulan);
        args.putString(ARG_UNTIL_DATE_BULAN, f.untilDateBulan);
        args.putString(ARG_FROM_DATE_TGL, f.fromDateTgl);
        args.putString(ARG_UNTIL_DATE_TGL, f.untilDateTgl);
        args.putString(ARG_BULAN, f.Bulan);
        args.putString(ARG_TGL_BULAN, f.tglBulan);
        args.putString(ARG_URL, f.url);
        args.putString(ARG_TANGGAL_DEFAULT_FORMAT, f.tanggalDefaultFormat);
        // lesson_id and _id are kept only in the Bundle; the discuss button reads them from there.
        args.putString(ARG_LESSON_ID, lesson_id);
        args.putInt(ARG_ID, _id);
        f.setArguments(args);

        return f;
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment from its
     * saved arguments.
     */
    public WebViewFragment(){
    }

    /**
     * onCreateView reads the arguments again itself, so mParam1 and mParam2 are only copies.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_HARI);
            mParam2 = getArguments().getString(ARG_URL_TITLE);
        }

    }

    /**
     * Builds the header, then the title WebView, then the paragraph views in document order inside
     * contentSekolahsabat, and registers the font size receiver.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        /* ************** untuk cek existing Fragment *****************/
        if(view!=null){
            // Detaches the view left over from a previous call so it does not stay attached to its
            // old parent.
            ViewGroup parent=(ViewGroup)view.getParent();
            if(parent!=null)
                parent.removeView(view);
        }
        // An InflateException is swallowed. view then keeps whatever the previous call inflated,
        // or null on the first call.
        try{
            view = inflater.inflate(R.layout.fragment_collection_object_ss, container, false);

        }catch(InflateException e){}
        rootView=view;
        // These locals shadow the fields of the same names and take their values from the
        // arguments.
        String hari="";
        String urlTitle="";
        if (getArguments() != null) {
            hari            = getArguments().getString(ARG_HARI);
            urlTitle        = getArguments().getString(ARG_URL_TITLE);
            pelajaranke     = getArguments().getString(ARG_PELAJARANKE);
            fromDateBulan   = getArguments().getString(ARG_FROM_DATE_BULAN);
            untilDateBulan  = getArguments().getString(ARG_UNTIL_DATE_BULAN);
            fromDateTgl     = getArguments().getString(ARG_FROM_DATE_TGL);
            untilDateTgl    = getArguments().getString(ARG_UNTIL_DATE_TGL);
            Bulan           = getArguments().getString(ARG_BULAN);
            tglBulan        = getArguments().getString(ARG_TGL_BULAN);

            url             = getArguments().getString(ARG_URL);
        }

        // Maps the English weekday to an Indonesian display name. Any other value leaves it empty.
        String hariIndo = "";
        if (hari.toLowerCase().equals("sunday"  )) { hariIndo = "Minggu"; }
        if (hari.toLowerCase().equals("monday"  )) { hariIndo = "Senin" ; }
        if (hari.toLowerCase().equals("tuesday" )) { hariIndo = "Selasa"; }
        if (hari.toLowerCase().equals("wednesday")){ hariIndo = "Rabu"  ; }
        if (hari.toLowerCase().equals("thursday")) { hariIndo = "Kamis" ; }
        if (hari.toLowerCase().equals("friday")  ) { hariIndo = "Jumat" ; }
        if (hari.toLowerCase().equals("saturday")) { hariIndo = "Sabtu" ; }

        // The title is wrapped in HTML. On Saturday it is wrapped a second time, centered.
        urlTitle = "<div style=\"font-size:1.2em;\"><b>"+urlTitle+"</b></div>";
        // Saturday shows the lesson number and the week's range. The range is "(from - until
        // Month)" when both ends fall in the same month, otherwise "(fromDay fromMonth - untilDay
        // untilMonth)". TextUtils.equals tolerates nulls.
        if(hari.toLowerCase().equals("saturday")){
            ((TextView) rootView.findViewById(R.id.lessonInfo )).setText( Html.fromHtml("Pelajaran "+ pelajaranke ));
            if(TextUtils.equals(fromDateBulan, untilDateBulan)){
                ((TextView) rootView.findViewById(R.id.lessonDate )).setText( Html.fromHtml("("+fromDateTgl+" - "+ untilDateTgl+" "+ Bulan+")"));
            }else{
                ((TextView) rootView.findViewById(R.id.lessonDate )).setText( Html.fromHtml("("+fromDateTgl+" "+ fromDateBulan+" - "+ untilDateTgl+" "+ untilDateBulan+")"));
            }
            urlTitle = "<center><div><b>"+urlTitle+"</b></div></center>";
        }else{
            ((TextView) rootView.findViewById(R.id.lessonInfo )).setText( Html.fromHtml( hariIndo ));
            ((TextView) rootView.findViewById(R.id.lessonDate )).setText( Html.fromHtml( tglBulan ));
        }

        // Container that receives every paragraph view, in the order they are added.
        mlinearLayout = (LinearLayout) rootView.findViewById(R.id.contentSekolahsabat);

        // The title goes through the same renderer as the paragraphs, so AYAT markers in it also
        // become links.
        setWebViewParagraf(urlTitle);

        // Opens the chat screen for this lesson.
        buttonDiskusi   = (android.widget.Button) rootView.findViewById(R.id.buttonDiskusi);
        buttonDiskusi.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Log.d(TAG, "buton diskusi was clicked");
                comm.getPreferredEmail();
                comm.getAppEmail();
                // Each row of the account cursor overwrites AD, so AD ends with the values of the
                // last row. Read errors are swallowed, and the cursor is still closed in finally.
                AkunkuData AD = new AkunkuData();
                Cursor c_akunku = getActivity().getContentResolver().query(DataProvider.CONTENT_URI_AKUNKU, null, null, null, null);
                assert c_akunku != null;

                try{
                    while(c_akunku.moveToNext()){
                        AD.set_id(c_akunku.getLong(c_akunku.getColumnIndex("_id")));
                        AD.set_akunku_idreff(c_akunku.getString(c_akunku.getColumnIndex("akunku_idreff")));
                        AD.set_akunku_id(c_akunku.getString(c_akunku.getColumnIndex("akunku_id")));
                        AD.set_email(c_akunku.getString(c_akunku.getColumnIndex("email")));

                        AD.set_name(c_akunku.getString(c_akunku.getColumnIndex("name")));
                        AD.set_lname(c_akunku.getString(c_akunku.getColumnIndex("lname")));
                        AD.set_jemaat(c_akunku.getString(c_akunku.getColumnIndex("jemaat")));
                        AD.set_user(c_akunku.getString(c_akunku.getColumnIndex("user")));
                        AD.set_pass(c_akunku.getString(c_akunku.getColumnIndex("pass")));

                        AD.set_msisdn(c_akunku.getString(c_akunku.getColumnIndex("msisdn")));

                        AD.set_modifiedon(c_akunku.getInt(c_akunku.getColumnIndex("modifiedon")));
                        AD.set_createdon(c_akunku.getInt(c_akunku.getColumnIndex("createdon")));

                        AD.set_status(c_akunku.getInt(c_akunku.getColumnIndex("status")));
                    }
                }catch(Exception e){
                }finally{
                    c_akunku.close();
                }
//get email
                if(AD.get_email() == null || "".equalsIgnoreCase(AD.get_email())){
                    Log.i(TAG, "akunku email " + AD.get_email());
                }
                if(AD.get_lname() == null || "".equalsIgnoreCase(AD.get_lname())){
                    Log.i(TAG, "akunku get_lname " + AD.get_lname());
                }
                if(AD.get_name() == null || "".equalsIgnoreCase(AD.get_name())){
                    Log.i(TAG, "akunku get_name " + AD.get_name());
                }
                if(AD.get_jemaat() == null || "".equalsIgnoreCase(AD.get_jemaat())){
                    Log.i(TAG, "akunku get_jemaat " + AD.get_jemaat());
                }
                // Both ids come from the Bundle and are passed to the chat activity as string
                // extras.
                String lesson_id = getArguments().getString(ARG_LESSON_ID);
                Log.d(TAG, "lesson_id = "+lesson_id);

                int _id = getArguments().getInt(ARG_ID);
                Log.d(TAG, "lesson _id = "+_id);

                Intent intent = new Intent(getActivity(), MainchatActivity.class);
                intent.putExtra("lesson_content_id", ""+lesson_id);
                intent.putExtra("_id", ""+_id);
                startActivity(intent);
            }
        });

        // Saved notes must be loaded before the fields are built so that the fields can be
        // prefilled.
        reloadCurrentCatatan();

        // Line breaks are removed because '.' in the paragraph pattern does not match line
        // terminators. Without this, a paragraph spanning lines would not match.
        url = url.replaceAll("\\r|\\n", "");

        // Non-greedy, so each <p>…</p> pair matches separately. Text outside paragraphs is not
        // shown.
        Pattern pattern = Pattern.compile("(<p>)(.*?)(</p>)");
        Matcher matcher = pattern.matcher(url);
        ArrayList<String> list=new ArrayList<String>();
        // Reset so that a rebuilt view numbers its note fields from zero again.
        mapHashEditText= new HashMap();
        jumlahCatatan = 0;
        TextWatcher txtWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i(TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i(TAG, "onTextChanged");
                if(!s.equals("")){
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        };


        while (matcher.find()) {
            String isiParagraf = matcher.group(2);

            // Each #CATATAN[key] yields one field. A paragraph with "#CATATAN[a1] … #CATATAN[a2]"
            // gives two fields, keyed a1 and a2, and the paragraph text itself is not rendered.
            Pattern pattern2 = Pattern.compile("(#CATATAN\\[)(.*?)(\\])");
            Matcher matcher2 = pattern2.matcher(isiParagraf);
            int incCatatan=0;
            MyEditText mEditText;
            while (matcher2.find()) {
                String strKeyCatatan= matcher2.group(2);

                mEditText= new MyEditText(getActivity());
                TableLayout.LayoutParams params = new TableLayout.LayoutParams();
                       // The negative top margin pulls the field up against the view above it.
                       params.setMargins(0, -10, 0, 10);
                mEditText.setLayoutParams(params);
                mEditText.setTextSize(comm.contentFontSize());
                mEditText.setTextColor(Color.DKGRAY);
                mEditText.setHintTextColor(Color.GRAY);
                mEditText.setBackgroundColor(Color.YELLOW);

                // A saved non-empty note is shown as text. An empty or missing note shows the
                // "Catatan" hint instead.
                CatatanData matchCurrentCatatanRecord = currCatatan.get(strKeyCatatan);
                if(matchCurrentCatatanRecord != null) {
                    if(matchCurrentCatatanRecord.get_catatan_content().length() > 0) {
                        mEditText.setText(matchCurrentCatatanRecord.get_catatan_content());
                    }else
                    {
                        mEditText.setHint("Catatan");
                    }
                }else
                {
                    mEditText.setHint("Catatan");
                }
                // DynamicFields holds 100 entries, so markers past the hundredth are counted but
                // not added to the layout.
                if(jumlahCatatan < 100){
                    // Each field gets its own watcher and carries its key, which the watcher uses
                    // to find and store the note.
                    mEditText.addTextChangedListener(new CustomTextWatcher(mEditText));
                    mEditText.set_keyString(strKeyCatatan);
                    DynamicFields[jumlahCatatan] = mEditText;

                    mlinearLayout.addView(mEditText);
                    mapHashEditText.put(strKeyCatatan, mEditText);

                }
                incCatatan++;
                jumlahCatatan++;
            }
            // Only a paragraph with no note markers is rendered as a WebView.
            if(incCatatan == 0){
                setWebViewParagraf(isiParagraf);
            }

        }

        // Registered per view and unregistered in onDestroyView, so each created view has exactly
        // one registration.
        fontSizeReceiver = new MyReceiver(mlinearLayout);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(fontSizeReceiver, new IntentFilter("com.melderen.sekolahsabatapp.CONTENT_FONT_SIZE_CHANGING"));

        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(fontSizeReceiver);
    }

    /**
     * Renders one HTML fragment in a new WebView appended to mlinearLayout. Each AYAT[ref] marker
     * is looked up through cariAyat, and the verse text is stored in a script variable ayatN. The
     * marker is then replaced by a link whose click passes that variable to JsHandler.jsFnCall.
     * With "AYAT[B.3:16]" the page gets ayat0 = "B.3 \n [16] …" and a bold link B.3:16.
     */
    public void setWebViewParagraf(String isiParagraf){
        Pattern pattern2 = Pattern.compile("(AYAT\\[)(.*?)(\\])");
        Matcher matcher2 = pattern2.matcher(isiParagraf);
        String ayat="";
        String isiAyat="";
        String javascript = "<script> ";
        int ayatInc=0;
        while (matcher2.find()) {
            ayat= matcher2.group(2);
            // Any lookup failure, such as a reference missing '.' or ':' or a non-numeric verse,
            // falls back to "==> ref", so the link still appears.
            try{
                isiAyat   = cariAyat(ayat);
            }catch(Exception e){
                Log.e(TAG, "Exception: "+e);
                StackTraceElement[] sts = e.getStackTrace();
                for (StackTraceElement st : sts) {
                    Log.e(TAG, " at " + st);
                }
                isiAyat   = "==> "+ayat;
            }

            // The text sits in a double-quoted script string. The literal \n sequences built by
            // cariAyat become line breaks in the script value.
            javascript += " ayat"+ayatInc+" = \""+isiAyat+"\"; ";
            // String.replace swaps every occurrence. A reference repeated in one paragraph
            // therefore links every copy to the first variable.
            isiParagraf=isiParagraf.replace("AYAT["+ayat+"]","<a href='#' onClick='callTojavaFn(ayat"+ayatInc+")'><b>"+ayat+"</b></a>");
            ayatInc++;
        }
        javascript += "  function callTojavaFn(isiAayat){  JsHandler.jsFnCall(isiAayat);  } ";
        javascript += "</script>";

            // A separate WebView per call, so the title and each plain paragraph are independent
            // views sized to their own content.
            browser = new WebView(getActivity());

            browser.getSettings().setDefaultFontSize(comm.contentFontSize());

            browser.getSettings().setJavaScriptEnabled(true);
            _jsHandler = new JsHandler(getActivity(), browser);
            // The name must match the JsHandler reference in the generated callTojavaFn script.
            browser.addJavascriptInterface(_jsHandler, "JsHandler");
            browser.setWebChromeClient(new WebChromeClient());
            browser.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon){
                    super.onPageStarted(view, url, favicon);
                }
                @Override
                public void onPageFinished(WebView view, String url){
                    super.onPageFinished(view, url);
                }
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
                    super.onReceivedSslError(view, handler, error);
                }

            });

        browser.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Content is generated locally on each call, so no cache is used.
        browser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        browser.requestFocus(View.FOCUS_DOWN);

            // The assets base URL lets the content refer to bundled files by relative path. The
            // script is placed before the paragraph so the ayatN variables exist before any link
            // is clicked.
            browser.loadDataWithBaseURL("file:///android_asset/",javascript + " "+isiParagraf, "text/html", "utf-8", null);

            mlinearLayout.addView(browser);
        Log.i(TAG, "set paragraf");
    }

    /**
     * Rebuilds currCatatan from the notes provider rows whose tanggal equals the raw lesson date.
     * A later row with the same catatan_key overwrites an earlier one. Read errors are swallowed,
     * and the cursor is always closed.
     */
    public void reloadCurrentCatatan(){
        currCatatan = new HashMap();

        Uri uri = DataProvider.CONTENT_URI_CATATAN;
        String catatanTanggal = getArguments().getString(ARG_TANGGAL_DEFAULT_FORMAT);

        Cursor c = getActivity().getContentResolver().query(uri, null, " tanggal = ? ", new String[]{""+ catatanTanggal}, null);
        assert c != null;

        int jumlahDisimpanCatatanDiSilesema = c.getCount();

        try{
            while(c.moveToNext()){
                String catatanKey = c.getString(c.getColumnIndex("catatan_key"));
                CatatanData dataRow = new CatatanData();
                dataRow.set_id(c.getLong(c.getColumnIndex("_id")));
                dataRow.set_catatan_key(c.getString(c.getColumnIndex("catatan_key")));
                dataRow.set_catatan_content(c.getString(c.getColumnIndex("catatan_content")));

                currCatatan.put(catatanKey, dataRow);
            }
        }catch(Exception e){
        }finally{
            c.close();
        }
    }

    /**
     * Parses "book.chapter:verses" and returns the chapter header followed by one "[n] text" line
     * per verse. Verses may be a comma list ("3:16,18" looks up 16 and 18), an inclusive range
     * ("3:1-3" looks up 1, 2 and 3) or a single verse. The comma form is checked first. A
     * reference lacking '.' or ':' throws ArrayIndexOutOfBoundsException, which setWebViewParagraf
     * catches.
     */
    public  String cariAyat(String ayatAlkitab){
        String buku="";
        String pasal="";
        String ayat="";
        Log.i(TAG, "split "+ayatAlkitab);
        String[] split1 = ayatAlkitab.split("\\.");
        if(split1.length>0){buku= split1[0];}
        Log.i(TAG, "split by titik "+ayatAlkitab);
        String[] split2 = null;
        if(split1.length>0){split2= split1[1].split("\\:");}
        Log.i(TAG, "split by titik dua "+ayatAlkitab);
        if(split2.length > 0){pasal= split2[0];}
        String[] split3 = null;
        if(split2.length > 0){split3= split2[1].split("\\,");}
        Log.i(TAG, "split by koma "+ayatAlkitab);
        String[] split4 = null;
        if(split2.length > 0){split4= split2[1].split("\\-");}
        Log.i(TAG, "split by - "+ayatAlkitab);

        // The separators are a literal backslash-n, meant to be read as an escape inside the
        // script string.
        ayatAlkitab=buku+"."+pasal+" \\n ";
        String isiAyat="";

        if(split3.length > 1){
            Log.i(TAG, "per ayat");
            for (String ayats: split3) {
                ayat = ayats;
                isiAyat   = cariDalamAyat(buku, pasal, ayat);
                ayatAlkitab=ayatAlkitab+"["+ayat+"] "+isiAyat + " \\n ";
            }
        }else if(split4.length > 1){
            // Both ends are inclusive. A start greater than the end adds no verses and leaves only
            // the header.
            for (int awal  = Integer.parseInt(split4[0]); awal <= Integer.parseInt(split4[1]); awal++){
                ayat = ""+awal;
                isiAyat   = cariDalamAyat(buku, pasal, ayat);
                ayatAlkitab=ayatAlkitab+"["+ayat+"] "+isiAyat + " \\n ";
            }

        }else{
            ayat = split2[1];
            isiAyat   = cariDalamAyat(buku, pasal, ayat);
            ayatAlkitab=ayatAlkitab+"["+ayat+"] "+isiAyat + " \\n ";
        }
        return ayatAlkitab;
    }

    /**
     * Whitespace is removed first, so "3: 16" still parses. A non-numeric chapter or verse throws
     * NumberFormatException to the caller. The book is bound as a parameter, while chapter and
     * verse go in as ints. If several rows match, the text of the last one is kept.
     */
    public String cariDalamAyat(String buku, String pasal, String ayat){
        pasal=pasal.replaceAll("\\s","");
        ayat=ayat.replaceAll("\\s", "");
        int    intPasal = Integer.parseInt(pasal);
        int    intAyat =  Integer.parseInt(ayat);

        AlkitabData AD = new AlkitabData();
        HashMap<String,AlkitabData> hashmapDataAlkitab=new HashMap();

        Uri uri = DataProvider.CONTENT_URI_ALKITAB;

        Cursor c = getActivity().getContentResolver().query(uri, new String[] {
                "isiayat",
                "buku"}," buku=? and pasal="+intPasal+" and ayat="+intAyat+" ", new String[]{buku}, null);
        assert c != null;
        try{
            while(c.moveToNext()){
                AD.set_isiayat(c.getString(c.getColumnIndex("isiayat")));
                }
        }catch(Exception e){
        }finally{
            c.close();
        }
        // A missing or empty verse yields the "Belum diEntry" placeholder instead of an empty
        // string.
        String result = (AD.get_isiayat() != null && !"".equals(AD.get_isiayat()))? AD.get_isiayat():"Belum diEntry";
        // escape the text, it ends up inside a JavaScript string literal within a <script> block
        return result.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("'", "\\'")
                .replace("<", "\\u003c")
                .replace(">", "\\u003e")
                .replace("\r", "\\r")
                .replace("\n", "\\n")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * On each font size broadcast, sets the new size on every direct child note field and WebView.
     * Reassigning a WebView's own layout params requests a new layout, so its height follows the
     * new text size.
     */
    private class MyReceiver extends BroadcastReceiver {
        LinearLayout mlinearLayout;
        MyReceiver(LinearLayout mly){
            this.mlinearLayout=mly;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onSharedPreferenceChanged "+ comm.contentFontSize());
            for(int i=0;i<mlinearLayout.getChildCount();i++){
                if(mlinearLayout.getChildAt(i) instanceof EditText){
                    ((EditText) mlinearLayout.getChildAt(i)).setTextSize(comm.contentFontSize());
                }
                if(mlinearLayout.getChildAt(i) instanceof WebView){
                    ((WebView) mlinearLayout.getChildAt(i)).getSettings().setDefaultFontSize(comm.contentFontSize());
                    ViewGroup.LayoutParams vc = ((WebView) mlinearLayout.getChildAt(i)).getLayoutParams();
                    ((WebView) mlinearLayout.getChildAt(i)).setLayoutParams(vc);
                }
            }

        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /**
     * Bound to one note field. It saves the field's text on every change, so each keystroke may
     * write to the provider and reload the notes.
     */
    private class CustomTextWatcher implements TextWatcher {
        private MyEditText mMyEditText;
        public CustomTextWatcher(MyEditText e){
            mMyEditText=e;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i(TAG, "afterTextChanged");
            // Notes are keyed by the raw yyyy-MM-dd lesson date together with the field's key.
            String   untukTanggal = getArguments().getString(ARG_TANGGAL_DEFAULT_FORMAT);
            int isUpdateOrInsert = 0;
            CatatanData record= new  CatatanData();
            record.set_catatan_key(mMyEditText.get_keyString());
            record.set_catatan_content(mMyEditText.getText().toString());
            record.set_tanggal(untukTanggal);
            record.set_insertdate(new Date().toString());
            record.set_editdate(new Date().toString());

            /* CEK APAKAH SUDAH ADA A CONTENT DENGAN KEY CATATAN_KEY  */
            CatatanData matchCurrentCatatanRecord = currCatatan.get(mMyEditText.get_keyString());

            ArrayList<ContentProviderOperation> batch = new ArrayList<>();
            Uri uri = DataProvider.CONTENT_URI_CATATAN;

            // For an existing note, an update is sent only when the text actually changed.
            // Clearing an existing note stores an empty string rather than deleting the row.
            if (matchCurrentCatatanRecord != null) {     /*  bila sudah ada*/
                Log.i(TAG, "keyTemp "+matchCurrentCatatanRecord.get_id() + " sudh ada: "+matchCurrentCatatanRecord.get_catatan_content());
                if(!matchCurrentCatatanRecord.get_catatan_content().equals(record.get_catatan_content())){
                    /*  update HANYA bila teks berubah  */
                    isUpdateOrInsert = 1;
                    // The row id is appended as the last path segment; for example, id 42 becomes
                    // CONTENT_URI_CATATAN/42.
                    Uri existingUri = uri.buildUpon().appendPath((matchCurrentCatatanRecord.get_id() + "")).build();
                    batch.add(ContentProviderOperation.newUpdate(existingUri)
                            .withValue("catatan_content", record.get_catatan_content())
                            .withValue("editdate",        record.get_editdate())
                            .build());

                }
            } else {                              /*  bila belum ada */
                Log.i(TAG, "keyTemp belum ada: "+record.get_catatan_content());
                // A note not yet saved is inserted only once it has text, so editing an empty new
                // field writes nothing.
                if(record.get_catatan_content().length() > 0){
                    isUpdateOrInsert = 1;
                    batch.add(ContentProviderOperation.newInsert(uri)
                                    .withValue("catatan_content", record.get_catatan_content())
                                    .withValue("catatan_key", record.get_catatan_key())
                                    .withValue("tanggal", record.get_tanggal())
                                    .withValue("editdate", record.get_editdate())
                                    .withValue("insertdate", record.get_insertdate())
                                    .build()
                    );

                    // Recorded in the map right away. After a successful batch,
                    // reloadCurrentCatatan replaces it with the stored row, which carries its id.
                    currCatatan.put(record.get_catatan_key(), record);

                }

            }
            if(isUpdateOrInsert == 1){
                try {
                    // The authority string has to match the provider's authority for applyBatch to
                    // find it. notifyChange then tells observers of the notes URI about the
                    // change.
                    getActivity().getContentResolver().applyBatch("com.melderen.sekolahsabatapp", batch);
                    getActivity().getContentResolver().notifyChange(uri, null, false);
                    Log.i(TAG, "do insert");
                    // The reload refreshes ids and content, so the next edit compares against what
                    // was actually stored.
                    reloadCurrentCatatan();  // reload hashmap catatan
                } catch (RemoteException e) {
                    // Failures are only logged, and the map is not reloaded.
                    Log.e(TAG, " RemoteException "+e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, " OperationApplicationException "+e);
                }

            }
        }

    }
}
