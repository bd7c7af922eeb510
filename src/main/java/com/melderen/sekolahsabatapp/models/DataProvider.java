/*
 * Exposes the app's local SQLite tables to other components through a single content-provider
 * authority, mapping each content URI path to a table and, for paths that end in a number, to one
 * row of it. The static block registers every path with a UriMatcher. Query, insert, delete and
 * update each run the same match and switch on its integer code, so a new path has to be added to
 * the matcher and to every method that should serve it. All four methods reach SQLite through the
 * one DatabaseHelper created in onCreate. Each write calls notifyChange, and the cursors returned
 * by query watch their own URI, so they see those changes.
 */
package com.melderen.sekolahsabatapp.models;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.melderen.sekolahsabatapp.DatabaseHelper;

/**
 * The table, column and URI constants are public so callers can build ContentValues, projections
 * and selections from the same strings the provider passes to SQLite. The provider itself adds
 * only the row-id, msisdn, groupid, email and lesson_content_id filters for single-row paths.
 */
public class DataProvider  extends ContentProvider {

    /**
     * Tag for the Log.d lines written by query and insert.
     */
    String TAG = "DataProvider";
    /**
     * Every CONTENT_URI below and every matcher entry is built from this string, so it must be the
     * authority under which the platform routes URIs to this provider. A URI with any other
     * authority matches no entry, and each method then throws IllegalArgumentException.
     */
    public static final String CONTENT_AUTHORITY = "com.melderen.sekolahsabatapp";

    //tables
    public static final String TABLE_MESSAGES = "messages";
    /**
     * Each table name is passed verbatim to setTables, insertOrThrow, delete and update, so it
     * must name a table that exists in the database the helper opens.
     */
    public static final String TABLE_PROFILE = "profile";
    public static final String TABLE_ACCOUNT = "account";
    public static final String TABLE_GATEWAY = "gateway";
    public static final String TABLE_SSKITAB = "ss_kitab";
    public static final String TABLE_SSLESSON = "ss_lesson";
    public static final String TABLE_SSLESSON_CONTENT = "ss_lesson_content";
    public static final String TABLE_RP = "renunganpagi";
    public static final String TABLE_DI = "daftarisi";
    public static final String TABLE_NOTIFY = "notify";
    public static final String TABLE_CATATAN = "tb_catatan";
    public static final String TABLE_ALKITAB = "tb_alkitab";
    public static final String TABLE_DISKUSI= "diskusi";
    public static final String TABLE_AKUNKU= "akunku";
    public static final String TABLE_DISKUSICOUNT= "diskusicount";


    /**
     * FROM clause for the messagesprofile URI. Every message row is kept; its profile columns are
     * filled from the profile with the same groupid, or left NULL when there is none. groupid
     * exists in both tables, so a bare groupid in a projection or selection would be ambiguous to
     * SQLite; callers qualify it, for example messages.groupid.
     */
    String TABLE_MESSAGES_PROFILE = TABLE_MESSAGES + " LEFT OUTER JOIN " + TABLE_PROFILE + " ON (" + TABLE_MESSAGES + ".groupid = "+ TABLE_PROFILE+".groupid)";


    //uri for content provider
    public static final Uri CONTENT_URI_PROFILE = Uri.parse("content://" +
            CONTENT_AUTHORITY + "/profile");
    /**
     * Without a suffix this resolves to PROFILE_ALLROWS2, which reads and inserts the whole
     * profile table just as /profile does. With a numeric suffix, delete and update match the
     * number against _id, not against groupid.
     */
    public static final Uri CONTENT_URI_PROFILE_GROUPID = Uri.parse("content://" +
            CONTENT_AUTHORITY + "/profilegroupid");
    /**
     * Base for PROFILE_SINGLE_ROW1: append digits, for example /profile/msisdn/12345, and query
     * filters on msisdn = 12345. Only query has a case for this code.
     */
    public static final Uri CONTENT_URI_PROFILE_MSISDN = Uri.parse("content://" +
            CONTENT_AUTHORITY + "/profile/msisdn");
    /**
     * The bare path matches no entry; a segment must be appended, for example with
     * Uri.withAppendedPath, which encodes the email. getLastPathSegment in query decodes it back
     * before it is bound.
     */
    public static final Uri CONTENT_URI_PROFILE_EMAIL = Uri.parse("content://" +
            CONTENT_AUTHORITY + "/profilebyemail");
    public static final Uri CONTENT_URI_MESSAGES= Uri.parse("content://" +
            CONTENT_AUTHORITY + "/messages");
    public static final Uri CONTENT_URI_ACCOUNT = Uri.parse("content://" +
            CONTENT_AUTHORITY + "/account");
    public static final Uri CONTENT_URI_GW = Uri.parse("content://" +
            CONTENT_AUTHORITY + "/gw");
    /**
     * Only query handles this code, reading the messages/profile join. Insert, delete and update
     * reach their default branch for it, and inserting a message notifies this URI directly.
     */
    public static final Uri CONTENT_URI_MESSAGES_PROFILE= Uri.parse("content://" +
            CONTENT_AUTHORITY + "/messagesprofile");
    /**
     * With a text segment appended, query filters profile by groupid using the segment as a quoted
     * SQL literal, so non-numeric group ids work here.
     */
    public static final Uri CONTENT_URI_PROFILE_BYGROUPID= Uri.parse("content://" +
            CONTENT_AUTHORITY + "/profilebygroupid");
    public static final Uri CONTENT_URI_SSKITAB= Uri.parse("content://" +
            CONTENT_AUTHORITY + "/sskitab");
    public static final Uri CONTENT_URI_SSLESSON= Uri.parse("content://" +
            CONTENT_AUTHORITY + "/sslesson");
    public static final Uri CONTENT_URI_SSLESSON_CONTENT= Uri.parse("content://" +
            CONTENT_AUTHORITY + "/sslessoncontent");
    /**
     * A number appended here is compared against lesson_content_id, whereas /sslessoncontent/#
     * selects by _id. Only query has a case for this code.
     */
    public static final Uri CONTENT_URI_SSLESSON_CONTENT_BYMONGO= Uri.parse("content://" +
            CONTENT_AUTHORITY + "/sslessoncontentbymongo");
    public static final Uri CONTENT_URI_RP= Uri.parse("content://" +
            CONTENT_AUTHORITY + "/rp");
    public static final Uri CONTENT_URI_DI= Uri.parse("content://" +
            CONTENT_AUTHORITY + "/di");
    public static final Uri CONTENT_URI_NOTIFY= Uri.parse("content://" +
            CONTENT_AUTHORITY + "/notify");

    public static final Uri CONTENT_URI_CATATAN= Uri.parse("content://" +
            CONTENT_AUTHORITY + "/catatan");
    public static final Uri CONTENT_URI_ALKITAB= Uri.parse("content://" +
            CONTENT_AUTHORITY + "/alkitab");

    public static final Uri CONTENT_URI_DISKUSI= Uri.parse("content://" +
            CONTENT_AUTHORITY + "/diskusi");
    public static final Uri CONTENT_URI_DISKUSICOUNT= Uri.parse("content://" +
            CONTENT_AUTHORITY + "/diskusicount");
    public static final Uri CONTENT_URI_AKUNKU= Uri.parse("content://" +
            CONTENT_AUTHORITY + "/akunku");

    /**
     * Plain key strings kept apart from the column constants. MESSAGE equals the message column,
     * but RECEIVER_MSISDN and SENDER_MSISDN (receiverMsisdn, senderMsisdn) differ from the
     * MsgReceiverMsisdn and MsgSenderMsisdn columns, so they cannot stand in for them in
     * ContentValues.
     */
    public static final String MESSAGE = "message";
    public static final String RECEIVER_EMAIL = "receiverEmail";
    public static final String RECEIVER_MSISDN = "receiverMsisdn";
    public static final String REG_ID = "regId";
    public static final String SENDER_EMAIL = "senderEmail";
    public static final String SENDER_MSISDN = "senderMsisdn";

    //Column names
    public static final String COL_ID = BaseColumns._ID;

    /**
     * groupid links messages to profile: the join above and the per-profile message counter in
     * insert both key on it. COL_ID resolves to _id; query filters with COL_ID, while delete and
     * update spell _id literally, so the two must stay equal.
     */
    public static final String COL_GROUPID = "groupid";
    public static final String COL_NAME = "name";
    public static final String COL_STATUS = "status";
    public static final String COL_PROFILE_PHOTO = "profilephoto";
    public static final String COL_MSISDN = "msisdn";
    /**
     * The stored names differ from the Java names for the msisdn columns (MsgReceiverMsisdn,
     * MsgSenderMsisdn) but not for the email columns.
     */
    public static final String COL_RECEIVER_MSISDN = "MsgReceiverMsisdn";
    public static final String COL_SENDER_MSISDN = "MsgSenderMsisdn";
    public static final String COL_RECEIVER_EMAIL = "receiverEmail";
    public static final String COL_SENDER_EMAIL = "senderEmail";
    public static final String COL_MESSAGE = "message";
    public static final String COL_TIME = "time";
    public static final String COL_TYPE = "type";
    public static final String COL_MODIFIEDON = "modifiedon";
    /**
     * Per-profile message counter; each message inserted through /messages raises it by one on the
     * profile with the same groupid.
     */
    public static final String COL_COUNT = "count";
    public static final String COL_EMAIL = "email";
    public static final String COL_REGID = "regid";
    public static final String COL_GWID = "gwid";
    public static final String COL_CREATEDON = "createdon";
    public static final String COL_GW_TYPE = "gw_type";
    public static final String COL_GW_AKUN = "akun";
    public static final String COL_ISFOLLOW = "isfollow";
    public static final String COL_DI_HEAD = "head";
    public static final String COL_PROFILE_STATUS = "profilestatus";
    public static final String COL_PROFILE_DESC = "channel_desc";
    /**
     * The gateway constants reuse the same strings as the profile ones (groupid, status,
     * modifiedon, createdon). They carry no table prefix, so in a joined query they must be
     * qualified by the caller.
     */
    public static final String COL_GW_GROUPID = "groupid";
    public static final String COL_GW_STATUS = "status";
    public static final String COL_GW_MODIFIEDON = "modifiedon";
    public static final String COL_GW_CREATEDON = "createdon";
    public static final String COL_NOTIFY_ID = "notify_id";
    public static final String COL_NOTIFY_TITLE = "title";
    public static final String COL_NOTIFY_AUTHOR = "author";
    public static final String COL_NOTIFY_DURATION = "durasi";
    public static final String COL_NOTIFY_ISIHTML = "isi_html";
    public static final String COL_NOTIFY_STATUS = "status";
    public static final String COL_NOTIFY_CREATEDON = "createdon";
    public static final String COL_NOTIFY_MODIFIEDON = "modifiedon";
    public static final String COL_NOTIFY_ACTIVEDATE = "activedate";

    //columns catatan
    public static final String COL_CATATAN_ID = "catatan_id";
    public static final String COL_CATATAN_KEY = "catatan_key";
    public static final String COL_CATATAN_TGL = "tanggal";
    public static final String COL_CATATAN_CONTENT = "catatan_content";
    public static final String COL_CATATAN_SEQ = "catatan_seq";
    public static final String COL_CATATAN_INSERTDATE = "insertdate";
    public static final String COL_CATATAN_EDITDATE = "editdate";

    //columns diskusi
    public static final String COL_DISKUSI_ID = "diskusi_id";
    public static final String COL_DISKUSI_STATUS = "status";
    public static final String COL_DISKUSI_MESSAGE = "message";
    public static final String COL_DISKUSI_TYPE = "type";
    public static final String COL_DISKUSI_LESSON_ID = "lesson_id";
    public static final String COL_DISKUSI_SENDER_NAME = "senderName";
    /**
     * The diskusi sender and receiver columns use the same names as the message columns, so one
     * set of ContentValues keys fits both tables.
     */
    public static final String COL_DISKUSI_SENDER_MSISDN = "MsgSenderMsisdn";
    public static final String COL_DISKUSI_SENDER_EMAIL = "senderEmail";
    public static final String COL_DISKUSI_RECEIVER_MSISDN = "MsgReceiverMsisdn";
    public static final String COL_DISKUSI_RECEIVER_EMAIL = "receiverEmail";
    public static final String COL_DISKUSI_LESSON_ID_INC = "lesson_id_inc";
    public static final String COL_DISKUSI_SEQ = "seq";
    public static final String COL_DISKUSI_TANGGAL = "tanggal";
    public static final String COL_DISKUSI_TIME = "time";
    public static final String COL_DISKUSI_CREATEDON = "createdon";
    public static final String COL_DISKUSI_CREATEDONLOCAL = "createdonlocal";
    public static final String COL_DISKUSI_MODIFIEDON = "modifiedon";

    //columns diskusicount
    public static final String COL_DISKUSICOUNT_COUNT = "jumlah";
    /**
     * lesson_id here, in diskusi and in the lesson columns is the same string, so a single
     * selection such as lesson_id = ? works against any of those tables.
     */
    public static final String COL_DISKUSICOUNT_LESSON_ID = "lesson_id";
    public static final String COL_DISKUSICOUNT_LESSON_TITLE = "lesson_title";
    public static final String COL_DISKUSICOUNT_LESSON_TANGGAL = "lesson_tanggal";

    //columns akunku
    public static final String COL_AKUNKU_ID = "akunku_id";
    public static final String COL_AKUNKU_IDREFF = "akunku_idreff";
    public static final String COL_AKUNKU_NAME = "name";
    public static final String COL_AKUNKU_LNAME = "lname";
    public static final String COL_AKUNKU_USER = "user";
    public static final String COL_AKUNKU_PASS = "pass";
    public static final String COL_AKUNKU_EMAIL = "email";
    public static final String COL_AKUNKU_MSISDN = "msisdn";
    public static final String COL_AKUNKU_JEMAAT = "jemaat";
    public static final String COL_AKUNKU_PINCODE = "pincode";
    public static final String COL_AKUNKU_STATUS = "status";
    public static final String COL_AKUNKU_CREATEDON = "createdon";
    public static final String COL_AKUNKU_MODIFIEDON = "modifiedon";

    //columns sabbath school lesson
    public static final String COL_SS_JUDUL = "title";
    public static final String COL_SS_JUDUL_HEAD = "title_head";
    public static final String COL_SS_FROMDATE = "from_date";
    public static final String COL_SS_UNTILDATE = "until_date";
    public static final String COL_SS_MODIFIEDON = "modifiedon";
    public static final String COL_SS_CREATEDON= "createdon";
    public static final String COL_SS_HARI = "hari";
    public static final String COL_SS_TANGGAL = "tanggal";
    public static final String COL_SS_TANGGAL_FULL = "date_full";
    public static final String COL_SS_ISIHTML = "isi_html";
    public static final String COL_SS_ISINONHTML = "isi_non_html";
    /**
     * lesson_content_id is the column SS_CONTENT_SINGLEROW filters on; every other single-row path
     * in this class filters on the local _id.
     */
    public static final String COL_SS_CONTENTID = "lesson_content_id";
    public static final String COL_SS_LESSONID = "lesson_id";
    public static final String COL_SS_PELAJARANKE = "pelajaranke";
    public static final String COL_SS_TRIWULANKE = "triwulanke";

    //columns renunganpagi
    public static final String COL_RP_ID = "rp_id";
    public static final String COL_RP_TITLE = "title";
    public static final String COL_RP_ISIHTML = "isi_html";
    public static final String COL_RP_ISINONHTML = "isi_non_html";
    public static final String COL_RP_MODIFIEDON = "modifiedon";
    public static final String COL_RP_CREATEDON = "createdon";
    public static final String COL_RP_TANGGAL = "tanggal";

    //columns daftarisi
    public static final String COL_DI_ID = "di_id";
    public static final String COL_DI_TITLE = "title";
    public static final String COL_DI_MODIFIEDON = "modifiedon";
    public static final String COL_DI_CREATEDON= "createdon";
    public static final String COL_DI_TANGGAL = "tanggal";
    //columns alkitab
    public static final String COL_ALKITAB_ID = "alkitab_id";
    public static final String COL_ALKITAB_BUKU = "buku";
    public static final String COL_ALKITAB_PASAL = "pasal";
    public static final String COL_ALKITAB_AYAT = "ayat";
    public static final String COL_ALKITAB_ISIAYAT = "isiayat";
    public static final String COL_ALKITAB_MODIFIEDON = "modifiedon";
    public static final String COL_ALKITAB_CREATEDON= "createdon";


    //columns account
    public static final String COL_ACCEMAIL = "email";
    public static final String COL_ACCMSISDN = "msisdn";
    public static final String COL_ACC_FB = "facebook";
    public static final String COL_ACC_TWITTER = "twitter";

    /**
     * Codes returned by uriMatcher.match and used as case labels in all four CRUD methods. Each
     * must be distinct and none may equal UriMatcher.NO_MATCH (-1), or an unregistered URI would
     * land on a real case.
     */
    private static final int MESSAGES_ALLROWS = 1;
    private static final int MESSAGES_SINGLE_ROW = 2;
    private static final int PROFILE_ALLROWS = 3;
    private static final int PROFILE_SINGLE_ROW = 4;
    private static final int ACCOUNT_ALLROWS = 5;
    private static final int ACCOUNT_SINGLE_ROW = 6;
    private static final int PROFILE_SINGLE_ROW1= 7;
    private static final int PROFILE_SINGLE_ROW2= 8;
    private static final int PROFILE_ALLROWS2 = 9;
    private static final int GW_ALLROWS = 10;
    private static final int GW_SINGLE_ROWS = 11;
    public  static  final int MESSAGESPROFILE_ALLROWS = 12;
    public  static  final int PROFILEBYGROUPID_ALLROWS = 13;
    public  static  final int PROFILEBYGROUPID_SINGLEROW = 14;
    public static final int sskitab_ALLROWS= 15;
    public static final int sskitab_SINGLEROW= 16;
    public static final int sslesson_ALLROWS= 17;
    public static final int sslesson_SINGLEROW= 18;
    public static final int sslessoncontent_ALLROWS= 19;
    public static final int sslessoncontent_SINGLEROW= 20;
    public static final int RP_ALLROWS= 21;
    public static final int RP_SINGLEROW= 22;
    public static final int DI_ALLROWS= 23;
    public static final int DI_SINGLEROW= 24;
    public static final int NOTIFY_ALLROWS= 25;
    public static final int NOTIFY_SINGLEROW= 26;
    public static final int PROFILE_SINGLE_ROW3= 27;

    public static final int CATATAN_ALLROWS= 28;
    public static final int CATATAN_SINGLEROW= 29;

    public static final int ALKITAB_ALLROWS= 30;
    public static final int ALKITAB_SINGLEROW= 31;

    public static final int DISKUSI_ALLROWS= 32;
    public static final int DISKUSI_SINGLEROW= 33;
    /**
     * Read-only lookup code: only query has a case for it, so insert, delete and update throw
     * IllegalArgumentException for the by-lesson_content_id path.
     */
    public static final int SS_CONTENT_SINGLEROW= 34;
    public static final int AKUNKU_ALLROWS= 35;
    public static final int AKUNKU_SINGLEROW= 36;
    public static final int DISKUSICOUNT_ALLROWS= 37;
    public static final int DISKUSICOUNT_SINGLEROW= 38;


    /**
     * Built once in the static block and then only read by match in each method. Its root code is
     * NO_MATCH, so any path not registered returns -1 and falls to a default branch that throws.
     */
    private static final UriMatcher uriMatcher;

    public enum MessageType {
        INCOMING, OUTGOING
    }
    /**
     * Immutable value holder: all three fields are final and set once by the constructor, so a
     * changed row needs a new instance.
     */
    public static class profile {
        public final String id;
        public final String content_id;
        public final long modifiedon;

        public profile(String id, String content_id, long modifiedon) {
            this.id = id;
            this.content_id = content_id;
            this.modifiedon= modifiedon;

        }
    }

    /**
     * Same shape as profile: a row id, a content id and a long modification time, all fixed at
     * construction.
     */
    public static class renunganpagi {
        public final String id;
        public final String content_id;
        public final long modifiedon;

        public renunganpagi(String id, String content_id, long modifiedon) {
            this.id = id;
            this.content_id = content_id;
            this.modifiedon = modifiedon;
        }
    }
    /**
     * Same shape as profile and renunganpagi, fixed at construction.
     */
    public static class daftarisi {
        public final String id;
        public final String content_id;
        public final long modifiedon;

        public daftarisi(String id, String content_id, long modifiedon) {
            this.id = id;
            this.content_id = content_id;
            this.modifiedon= modifiedon;

        }
    }
    /**
     * Immutable snapshot holding a row id, the notify_id key, a status code and two timestamps
     * kept as int.
     */
    public static class notify {
        public final String id;
        public final String notify_id;
        public final int status;
        public final int modifiedon;
        public final int createdon;

        public notify(String id, String notify_id, int status, int modifiedon,int createdon) {
            this.id = id;
            this.notify_id = notify_id;
            this.status = status;
            this.modifiedon = modifiedon;
            this.createdon = createdon;
        }
    }

    /**
     * Holds the row id, content id and modification time of a lesson-content row, all final.
     */
    public static class ss_content {
        public final String id;
        public final String content_id;
        public final long modifiedon;

        public ss_content(String id, String content_id, long modifiedon) {
            this.id = id;
            this.content_id = content_id;
            this.modifiedon= modifiedon;

        }
    }
    /**
     * The constructor's parameter names do not match the fields it fills: id goes to channel_id,
     * title to channel_name and link to sender_msisdn, while channel_slogan keeps its name.
     */
    public static class channels {
        public final String channel_id;
        public final String channel_name;
        public final String channel_slogan;
        public final long modifiedon;
        public final long createdon;
        public final String sender_msisdn;

        public channels(String id, String title, String link, long modifiedon, long createdon, String channel_slogan) {
            this.channel_id = id;
            this.channel_name = title;
            this.sender_msisdn = link;
            this.modifiedon= modifiedon;
            this.createdon = createdon;
            this.channel_slogan = channel_slogan;
        }
    }
    /**
     * Immutable holder of a gateway account string, its integer type, a groupid and a row id.
     */
    public static class channels_gw {
        public final String id;
        public final String gw_akun;
        public final String groupid;
        public final int gw_akun_type;

        public channels_gw(String id, String gw_akun, String groupid, int gw_akun_type) {
            this.id = id;
            this.gw_akun = gw_akun;
            this.groupid = groupid;
            this.gw_akun_type = gw_akun_type;
        }
    }

    //SQLiteOpenHelper
    private DatabaseHelper dbHelper;

    //URI definitions
    static {
        // In the patterns below, # matches exactly one segment made only of digits, and * matches
        // any single segment. So /messages/abc and /messages/1/2 both miss, and the literal msisdn
        // in profile/msisdn/# cannot be taken for the # of profile/#.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        //uri with messages end point
        uriMatcher.addURI(CONTENT_AUTHORITY,"messages", MESSAGES_ALLROWS);
        //uri with a single message id
        uriMatcher.addURI(CONTENT_AUTHORITY,"messages/#", MESSAGES_SINGLE_ROW);
        //uri with profile end point
        uriMatcher.addURI(CONTENT_AUTHORITY,"profile", PROFILE_ALLROWS);
        //uri with a single profile id
        uriMatcher.addURI(CONTENT_AUTHORITY,"profile/#", PROFILE_SINGLE_ROW);
        //uri with account end point
        uriMatcher.addURI(CONTENT_AUTHORITY,"account", ACCOUNT_ALLROWS);
        //uri with a single account id
        uriMatcher.addURI(CONTENT_AUTHORITY,"account/#", ACCOUNT_SINGLE_ROW);
        //uri with a single profile based on msisdn id
        uriMatcher.addURI(CONTENT_AUTHORITY,"profile/msisdn/#", PROFILE_SINGLE_ROW1);
        //uri with a single profile based on groupid id
        uriMatcher.addURI(CONTENT_AUTHORITY,"profilegroupid/#", PROFILE_SINGLE_ROW2);

        //get by email
        uriMatcher.addURI(CONTENT_AUTHORITY,"profilebyemail/*", PROFILE_SINGLE_ROW3);
        //uri with profile end point
        uriMatcher.addURI(CONTENT_AUTHORITY,"profilegroupid", PROFILE_ALLROWS2);


        //uri with GW end point
        uriMatcher.addURI(CONTENT_AUTHORITY,"gw", GW_ALLROWS);
        //uri with a single GW id
        uriMatcher.addURI(CONTENT_AUTHORITY,"gw/#", GW_SINGLE_ROWS);
        //uri with messages joined with profile
        uriMatcher.addURI(CONTENT_AUTHORITY,"messagesprofile", MESSAGESPROFILE_ALLROWS);
        //uri with profile group id
        uriMatcher.addURI(CONTENT_AUTHORITY,"profilebygroupid", PROFILEBYGROUPID_ALLROWS);
        //uri with a single profile groupId id
        uriMatcher.addURI(CONTENT_AUTHORITY,"profilebygroupid/*", PROFILEBYGROUPID_SINGLEROW);
        //uri with all sskitab endpoint
        uriMatcher.addURI(CONTENT_AUTHORITY,"sskitab", sskitab_ALLROWS);
        //uri with single row sskitab endpoint
        uriMatcher.addURI(CONTENT_AUTHORITY,"sskitab/#", sskitab_SINGLEROW);
        //uri with all sslsson endpoint
        uriMatcher.addURI(CONTENT_AUTHORITY,"sslesson", sslesson_ALLROWS);
        //uri with single row sslesson endpoint
        uriMatcher.addURI(CONTENT_AUTHORITY,"sslesson/#", sslesson_SINGLEROW);
        //uri with all sslsson conent endpoint
        uriMatcher.addURI(CONTENT_AUTHORITY,"sslessoncontent", sslessoncontent_ALLROWS);
        //uri with single row sslesson conent endpoint
        uriMatcher.addURI(CONTENT_AUTHORITY,"sslessoncontent/#", sslessoncontent_SINGLEROW);

        //uri with all renunganpagi endpoint
        uriMatcher.addURI(CONTENT_AUTHORITY,"rp", RP_ALLROWS);
        //uri with single row renunganpagi endpoint
        uriMatcher.addURI(CONTENT_AUTHORITY,"rp/#", RP_SINGLEROW);


        //uri with all daftarisi endpoint
        uriMatcher.addURI(CONTENT_AUTHORITY,"di", DI_ALLROWS);
        //uri with single row daftarisi endpoint
        uriMatcher.addURI(CONTENT_AUTHORITY,"di/#", DI_SINGLEROW);


        //uri with all notify endpoint
        uriMatcher.addURI(CONTENT_AUTHORITY,"notify", NOTIFY_ALLROWS);
        //uri with single row notify endpoint
        uriMatcher.addURI(CONTENT_AUTHORITY,"notify/#", NOTIFY_SINGLEROW);

        //catatan
        uriMatcher.addURI(CONTENT_AUTHORITY,"catatan", CATATAN_ALLROWS);
        // Each table from here on follows the same pair: the bare path covers all rows (query with
        // the caller's selection, insert, bulk delete and update), and path/# targets one row by
        // _id.
        uriMatcher.addURI(CONTENT_AUTHORITY,"catatan/#", CATATAN_SINGLEROW);

        //alkitab
        uriMatcher.addURI(CONTENT_AUTHORITY,"alkitab", ALKITAB_ALLROWS);
        uriMatcher.addURI(CONTENT_AUTHORITY,"alkitab/#", ALKITAB_SINGLEROW);

        //diskusi
        uriMatcher.addURI(CONTENT_AUTHORITY,"diskusi", DISKUSI_ALLROWS);
        uriMatcher.addURI(CONTENT_AUTHORITY,"diskusi/#", DISKUSI_SINGLEROW);

        //uri with sslsson conent endpoint selected by lesson_content_id
        uriMatcher.addURI(CONTENT_AUTHORITY,"sslessoncontentbymongo/#", SS_CONTENT_SINGLEROW);
        //akunku
        uriMatcher.addURI(CONTENT_AUTHORITY,"akunku", AKUNKU_ALLROWS);
        uriMatcher.addURI(CONTENT_AUTHORITY,"akunku/#", AKUNKU_SINGLEROW);

        //diskusicount
        uriMatcher.addURI(CONTENT_AUTHORITY,"diskusicount", DISKUSICOUNT_ALLROWS);
        uriMatcher.addURI(CONTENT_AUTHORITY,"diskusicount/#", DISKUSICOUNT_SINGLEROW);

    }


    /**
     * The helper built here is the only database handle the other methods use. Returning true
     * reports to the platform that the provider loaded.
     */
    @Override
    public boolean onCreate() {
        //initialising sqlite database
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Resolves the URI to a table and, for single-row paths, to a WHERE term added with
     * appendWhere. SQLiteQueryBuilder then combines that term with the caller's selection using
     * AND; for example, rp/7 with selection tanggal = ? runs as (_id = 7) AND (tanggal = ?).
     * projection and sortOrder pass through unchanged.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        //query SQLite database
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // A new builder on every call, so tables and where terms never carry over from one query
        // to the next.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case MESSAGES_ALLROWS:
                //return a cursor w all messages
                qb.setTables(TABLE_MESSAGES);
                break;
            // The # pattern guarantees the last segment is all digits, so each numeric single-row
            // case can splice it into the WHERE text as an integer literal.
            case MESSAGES_SINGLE_ROW:
                qb.setTables(TABLE_MESSAGES);
                //returns a cursur w a selection of messages
                //based on message id passed to it as part of uri
                qb.appendWhere(COL_ID + " = " + uri.getLastPathSegment());
                break;
            case PROFILE_ALLROWS:
                //return a cursor w all profiles
                qb.setTables(TABLE_PROFILE);
                break;
            case PROFILE_SINGLE_ROW:
                qb.setTables(TABLE_PROFILE);

                //based on profile id passed to it as part of uri
                qb.appendWhere(COL_ID + " = " + uri.getLastPathSegment());
                break;
            // The digits go in unquoted, so msisdn is compared against an integer literal, for
            // example msisdn = 12345.
            case PROFILE_SINGLE_ROW1:
                //return a cursor w all profile via msisdn
                qb.setTables(TABLE_PROFILE);
                qb.appendWhere(COL_MSISDN + " = " + uri.getLastPathSegment());
                Log.d(TAG,"PROFILE_SINGLE_ROW1");
                break;
            // The same unfiltered profile read as PROFILE_ALLROWS, reached through
            // /profilegroupid.
            case PROFILE_ALLROWS2:
                qb.setTables(TABLE_PROFILE);
                break;
            case ACCOUNT_ALLROWS:
                //return all accounts
                qb.setTables(TABLE_ACCOUNT);
                break;
            case ACCOUNT_SINGLE_ROW:
                //based on account id passed to it as part of uri
                qb.setTables(TABLE_ACCOUNT);
                qb.appendWhere(COL_ID + " = " + uri.getLastPathSegment());
                break;
            case GW_ALLROWS:
                //return a cursor w all gw
                qb.setTables(TABLE_GATEWAY);
                break;
            case GW_SINGLE_ROWS:
                qb.setTables(TABLE_GATEWAY);
                qb.appendWhere(COL_ID + " = " + uri.getLastPathSegment());
                break;
            // The caller's projection and selection apply to the joined rows, so they can name
            // columns of either table, qualified where a name is shared.
            case MESSAGESPROFILE_ALLROWS:
                qb.setTables(TABLE_MESSAGES_PROFILE);
                break;
            // The groupid segment may be any text, so appendWhereEscapeString wraps it in single
            // quotes and doubles any quote inside; for example, ab'c becomes 'ab''c'. The
            // builder's where text then reads groupid = 'ab''c'.
            case PROFILEBYGROUPID_SINGLEROW:
                //return a cursor w the profile of the given groupid
                qb.setTables(TABLE_PROFILE);
                qb.appendWhere(" " + COL_GROUPID + " = ");
                qb.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            case PROFILE_SINGLE_ROW3:
                //return a cursor w the profile of the given email
                qb.setTables(TABLE_PROFILE);
                // The email is bound as a parameter; the builder's where clause comes before the
                // caller's selection, so its argument goes first.
                qb.appendWhere(COL_EMAIL + " = ?");
                // Example: caller args {"1"} for status = ? become {email, "1"}. With null caller
                // args the result is just {email}, matching the single ? in the builder's term.
                selectionArgs = DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, selectionArgs);
                break;
            case sskitab_ALLROWS:
                 qb.setTables(TABLE_SSKITAB);
                break;
            case sskitab_SINGLEROW:
                qb.setTables(TABLE_SSKITAB);
                qb.appendWhere(COL_ID + " = " + uri.getLastPathSegment());
                break;
            case sslesson_ALLROWS:
                qb.setTables(TABLE_SSLESSON);
                break;
            case sslesson_SINGLEROW:
                qb.setTables(TABLE_SSLESSON);
                qb.appendWhere(COL_ID + " = " + uri.getLastPathSegment());
                break;
            case sslessoncontent_ALLROWS:
                qb.setTables(TABLE_SSLESSON_CONTENT);
                break;
            case sslessoncontent_SINGLEROW:
                qb.setTables(TABLE_SSLESSON_CONTENT);
                qb.appendWhere(COL_ID + " = " + uri.getLastPathSegment());
                break;
            case RP_ALLROWS:
                qb.setTables(TABLE_RP);
                break;
            case RP_SINGLEROW:
                qb.setTables(TABLE_RP);
                qb.appendWhere(COL_ID + " = " + uri.getLastPathSegment());
                break;
            case DI_ALLROWS:
                qb.setTables(TABLE_DI);
                break;
            case DI_SINGLEROW:
                qb.setTables(TABLE_DI);
                qb.appendWhere(COL_ID + " = " + uri.getLastPathSegment());
                break;
            case NOTIFY_ALLROWS:
                qb.setTables(TABLE_NOTIFY);
                break;

            case NOTIFY_SINGLEROW:
                qb.setTables(TABLE_NOTIFY);
                qb.appendWhere(COL_ID + " = " + uri.getLastPathSegment());
                break;
            case CATATAN_ALLROWS:
                qb.setTables(TABLE_CATATAN);
                break;
            case CATATAN_SINGLEROW:
                qb.setTables(TABLE_CATATAN);
                qb.appendWhere(COL_ID + " = " + uri.getLastPathSegment());
                break;
            case ALKITAB_ALLROWS:
                qb.setTables(TABLE_ALKITAB);
                break;
            case ALKITAB_SINGLEROW:
                qb.setTables(TABLE_ALKITAB);
                qb.appendWhere(COL_ID + " = " + uri.getLastPathSegment());
                break;
            // This case and sslessoncontent_SINGLEROW both read TABLE_SSLESSON_CONTENT; they
            // differ only in the column the number is matched against.
            case SS_CONTENT_SINGLEROW:
                qb.setTables(TABLE_SSLESSON_CONTENT);
                //based on lesson_content_id passed to it as part of uri
                qb.appendWhere(COL_SS_CONTENTID  + " = " + uri.getLastPathSegment());
                break;
            case DISKUSI_ALLROWS:
                qb.setTables(TABLE_DISKUSI);
                break;
            case DISKUSI_SINGLEROW:
                qb.setTables(TABLE_DISKUSI);
                qb.appendWhere(COL_ID+" = "+uri.getLastPathSegment());
                break;

            case AKUNKU_ALLROWS:
                qb.setTables(TABLE_AKUNKU);
                break;
            case AKUNKU_SINGLEROW:
                qb.setTables(TABLE_AKUNKU);
                qb.appendWhere(COL_ID + " = " + uri.getLastPathSegment());
                break;

            case DISKUSICOUNT_ALLROWS:
                qb.setTables(TABLE_DISKUSICOUNT);
                break;
            case DISKUSICOUNT_SINGLEROW:
                qb.setTables(TABLE_DISKUSICOUNT);
                qb.appendWhere(COL_ID + " = " + uri.getLastPathSegment());
                break;

            // Any code without a case here, including -1 for an unregistered URI, ends in this
            // exception, after the database handle was taken but before anything runs.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // groupBy and having are always null, so no aggregation can be requested through this
        // provider. Any limit or grouping has to come from the caller's own SQL fragments.
        Cursor c = qb.query(
                db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
        //pasang notif biar menyesuaikan jika datanya berubah di content provider
        c.setNotificationUri(getContext().getContentResolver(),uri);
        // setNotificationUri registers the cursor for the query URI and its descendants. So a
        // notifyChange on .../rp/7, as insert sends, also reaches a cursor opened on .../rp.
        return c;
    }

    /**
     * Returns null for every URI, so callers asking for a MIME type get none from this provider.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Only all-rows paths accept inserts. Each uses insertOrThrow, so a constraint violation or
     * other failure throws SQLException and skips the counter update and every notification. The
     * new row id is appended to the request URI; for example, an insert through .../catatan that
     * gets id 12 returns .../catatan/12.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Every case assigns it and the default throws, which is what lets the compiler accept its
        // use after the switch.
        long _id;
        switch (uriMatcher.match(uri)){
            case PROFILE_ALLROWS:
                Log.d(TAG,"PROFILE_ALLROWS");
                _id = db.insertOrThrow(TABLE_PROFILE,null,values);
                break;
            // Writes to profile exactly like PROFILE_ALLROWS, but the returned and notified URI is
            // built on /profilegroupid. Cursors opened on /profile therefore are not told about
            // this insert.
            case PROFILE_ALLROWS2:
                Log.d(TAG,"PROFILE_ALLROWS2");
                _id = db.insertOrThrow(TABLE_PROFILE,null,values);
                break;
            // The debug lines print the routing fields of the new message; a key missing from
            // values prints null.
            case MESSAGES_ALLROWS:
                Log.d(TAG,"MESSAGES_ALLROWS insert");
                Log.d(TAG,"COL_RECEIVER_EMAIL: "+values.get(COL_RECEIVER_EMAIL));
                Log.d(TAG,"COL_RECEIVER_MSISDN: "+values.get(COL_RECEIVER_MSISDN));
                Log.d(TAG,"COL_SENDER_MSISDN: "+values.get(COL_SENDER_MSISDN));
                Log.d(TAG,"COL_GROUPID: "+values.get(COL_GROUPID));
                // The insert runs first, so if it throws, the counter is not raised. For a message
                // with groupid g, the following update adds one to count on every profile row
                // whose groupid is g. If no profile has g, or values carries no groupid (bound as
                // NULL), no row changes.
                _id = db.insertOrThrow(TABLE_MESSAGES,null,values);
                //increment the message counter of the profile
                db.execSQL("update profile set count = count+1 where groupid = ?",
                        new Object[]{values.get(COL_GROUPID)});
                // Observers of the profile list and of messages joined with profiles are told
                // separately, since neither is under the message URI.
                getContext().getContentResolver().notifyChange(CONTENT_URI_PROFILE, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI_MESSAGES_PROFILE, null);
                break;
            case ACCOUNT_ALLROWS:
                Log.d(TAG,"ACCOUNT_ALLROWS");
                _id = db.insertOrThrow(TABLE_ACCOUNT, null, values);
                break;
            case GW_ALLROWS:
                Log.d(TAG,"ACCOUNT_ALLROWS");
                _id = db.insertOrThrow(TABLE_GATEWAY, null, values);
                break;
            case sskitab_ALLROWS:
                _id = db.insertOrThrow(TABLE_SSKITAB, null, values);
                break;
            case sslesson_ALLROWS:
                _id = db.insertOrThrow(TABLE_SSLESSON, null, values);
                break;
            case sslessoncontent_ALLROWS:
                _id = db.insertOrThrow(TABLE_SSLESSON_CONTENT, null, values);
                break;
            case RP_ALLROWS:
                _id = db.insertOrThrow(TABLE_RP, null, values);
                break;

            case DI_ALLROWS:
                _id = db.insertOrThrow(TABLE_DI, null, values);
                break;
            case NOTIFY_ALLROWS:
                _id = db.insertOrThrow(TABLE_NOTIFY, null, values);
                break;
            case CATATAN_ALLROWS:
                _id = db.insertOrThrow(TABLE_CATATAN,null,values);
                break;
            case ALKITAB_ALLROWS:
                _id = db.insertOrThrow(TABLE_ALKITAB,null,values);
                break;
            case DISKUSI_ALLROWS:
                _id = db.insertOrThrow(TABLE_DISKUSI, null, values);
                break;
            case AKUNKU_ALLROWS:
                _id = db.insertOrThrow(TABLE_AKUNKU, null, values);
                break;
            case DISKUSICOUNT_ALLROWS:
                _id = db.insertOrThrow(TABLE_DISKUSICOUNT, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // insertOrThrow either returns the new rowid or throws, so the id appended here is always
        // a real row, never -1.
        Uri insertUri = ContentUris.withAppendedId(uri, _id);
        // Because cursors register for descendants, this child URI also reaches cursors opened on
        // the table's bare path.
        getContext().getContentResolver().notifyChange(insertUri, null);
        return insertUri;
    }

    /**
     * Bare paths pass the caller's selection straight to SQLiteDatabase.delete, where a null
     * selection removes every row of the table. A path/# URI deletes the one row whose _id equals
     * the segment and ignores selection and selectionArgs; for example, deleting .../di/4 with
     * selection x = 1 removes row 4 whatever x holds. Returns the number of rows removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)){
            case PROFILE_ALLROWS:
                count = db.delete(TABLE_PROFILE, selection, selectionArgs);
                break;
            case MESSAGES_ALLROWS:
                count = db.delete(TABLE_MESSAGES, selection, selectionArgs);
                break;
            // Matches _id, not groupid, even though the path is /profilegroupid/#. The id is bound
            // as an argument here rather than spliced into the SQL.
            case PROFILE_SINGLE_ROW2:
                count = db.delete(TABLE_PROFILE, " _id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case MESSAGES_SINGLE_ROW:
                count = db.delete(TABLE_MESSAGES, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case PROFILE_SINGLE_ROW:
                count = db.delete(TABLE_PROFILE, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case ACCOUNT_ALLROWS:
                count = db.delete(TABLE_ACCOUNT, selection, selectionArgs);
                break;
            case ACCOUNT_SINGLE_ROW:
                count = db.delete(TABLE_ACCOUNT, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case GW_ALLROWS:
                count = db.delete(TABLE_GATEWAY, selection, selectionArgs);
                break;
            case GW_SINGLE_ROWS:
                count = db.delete(TABLE_GATEWAY, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case sskitab_ALLROWS:
                count = db.delete(TABLE_SSKITAB, selection, selectionArgs);
                break;
            case sskitab_SINGLEROW:
                count = db.delete(TABLE_SSKITAB, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case sslesson_ALLROWS:
                count = db.delete(TABLE_SSLESSON, selection, selectionArgs);
                break;
            case sslesson_SINGLEROW:
                count = db.delete(TABLE_SSLESSON, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case sslessoncontent_ALLROWS:
                count = db.delete(TABLE_SSLESSON_CONTENT, selection, selectionArgs);
                break;
            case sslessoncontent_SINGLEROW:
                count = db.delete(TABLE_SSLESSON_CONTENT, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case RP_ALLROWS:
                count = db.delete(TABLE_RP, selection, selectionArgs);
                break;
            case RP_SINGLEROW:
                count = db.delete(TABLE_RP, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case DI_ALLROWS:
                count = db.delete(TABLE_DI, selection, selectionArgs);
                break;
            case DI_SINGLEROW:
                count = db.delete(TABLE_DI, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case NOTIFY_ALLROWS:
                count = db.delete(TABLE_NOTIFY, selection, selectionArgs);
                break;
            case NOTIFY_SINGLEROW:
                count = db.delete(TABLE_NOTIFY, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case CATATAN_ALLROWS:
                count = db.delete(TABLE_CATATAN, selection, selectionArgs);
                break;
            case CATATAN_SINGLEROW:
                count = db.delete(TABLE_CATATAN, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case ALKITAB_ALLROWS:
                count = db.delete(TABLE_ALKITAB, selection, selectionArgs);
                break;
            case ALKITAB_SINGLEROW:
                count = db.delete(TABLE_ALKITAB, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case DISKUSI_ALLROWS:
                count = db.delete(TABLE_DISKUSI, selection, selectionArgs);
                break;
            case DISKUSI_SINGLEROW:
                count = db.delete(TABLE_DISKUSI, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case AKUNKU_ALLROWS:
                count = db.delete(TABLE_AKUNKU, selection, selectionArgs);
                break;
            case AKUNKU_SINGLEROW:
                count = db.delete(TABLE_AKUNKU, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case DISKUSICOUNT_ALLROWS:
                count = db.delete(TABLE_DISKUSICOUNT, selection, selectionArgs);
                break;
            case DISKUSICOUNT_SINGLEROW:
                count = db.delete(TABLE_DISKUSICOUNT, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Notifies even when count is 0, and only on the request URI. A single-row delete on
        // .../rp/7 therefore reaches cursors on .../rp/7 and on .../rp.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Same routing as delete. Bare paths apply values to the rows matching the caller's selection,
     * or to all rows when it is null. A path/# URI targets one _id and drops the caller's
     * selection, so an update on .../catatan/3 with selection catatan_seq = ? changes only row 3.
     * Returns the number of rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)){
            case PROFILE_ALLROWS:
                count = db.update(TABLE_PROFILE, values, selection, selectionArgs);
                break;
            case MESSAGES_ALLROWS:
                count = db.update(TABLE_MESSAGES, values, selection, selectionArgs);
                break;
            case PROFILE_SINGLE_ROW:
                count = db.update(TABLE_PROFILE, values, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            // Updates by _id under the /profilegroupid path, the same as PROFILE_SINGLE_ROW does
            // under /profile.
            case PROFILE_SINGLE_ROW2:
                count = db.update(TABLE_PROFILE, values, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case MESSAGES_SINGLE_ROW:
                count = db.update(TABLE_MESSAGES, values, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            // Only the all-rows account path is handled here; an account/# URI reaches the default
            // branch and throws.
            case ACCOUNT_ALLROWS:
                count = db.update(TABLE_ACCOUNT, values, selection, selectionArgs);
                break;

            case GW_ALLROWS:
                count = db.update(TABLE_GATEWAY, values, selection, selectionArgs);
                break;

            case GW_SINGLE_ROWS:
                count = db.update(TABLE_GATEWAY, values, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case sskitab_ALLROWS:
                count = db.update(TABLE_SSKITAB, values, selection, selectionArgs);
                break;
            case sskitab_SINGLEROW:
                count = db.update(TABLE_SSKITAB, values, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case sslesson_ALLROWS:
                count = db.update(TABLE_SSLESSON, values, selection, selectionArgs);
                break;
            case sslesson_SINGLEROW:
                count = db.update(TABLE_SSLESSON, values, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case sslessoncontent_ALLROWS:
                count = db.update(TABLE_SSLESSON_CONTENT, values, selection, selectionArgs);
                break;
            case sslessoncontent_SINGLEROW:
                count = db.update(TABLE_SSLESSON_CONTENT, values, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case RP_ALLROWS:
                count = db.update(TABLE_RP, values, selection, selectionArgs);
                break;
            case RP_SINGLEROW:
                count = db.update(TABLE_RP, values, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case DI_ALLROWS:
                count = db.update(TABLE_DI, values, selection, selectionArgs);
                break;
            case DI_SINGLEROW:
                count = db.update(TABLE_DI, values, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case NOTIFY_ALLROWS:
                count = db.update(TABLE_NOTIFY, values, selection, selectionArgs);
                break;
            case NOTIFY_SINGLEROW:
                count = db.update(TABLE_NOTIFY, values, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case CATATAN_ALLROWS:
                count = db.update(TABLE_CATATAN, values, selection, selectionArgs);
                break;
            case CATATAN_SINGLEROW:
                count = db.update(TABLE_CATATAN, values, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case ALKITAB_ALLROWS:
                count = db.update(TABLE_ALKITAB, values, selection, selectionArgs);
                break;
            case ALKITAB_SINGLEROW:
                count = db.update(TABLE_ALKITAB, values, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case DISKUSI_ALLROWS:
                count = db.update(TABLE_DISKUSI, values, selection, selectionArgs);
                break;
            case DISKUSI_SINGLEROW:
                count = db.update(TABLE_DISKUSI, values, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case AKUNKU_ALLROWS:
                count = db.update(TABLE_AKUNKU, values, selection, selectionArgs);
                break;
            case AKUNKU_SINGLEROW:
                count = db.update(TABLE_AKUNKU, values, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            case DISKUSICOUNT_ALLROWS:
                count = db.update(TABLE_DISKUSICOUNT, values, selection, selectionArgs);
                break;
            case DISKUSICOUNT_SINGLEROW:
                count = db.update(TABLE_DISKUSICOUNT, values, "_id = ?",
                        new String[] { uri.getLastPathSegment()});
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // As in delete, the change is reported on the request URI whatever the count, so observers
        // refresh even when nothing matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
