/*
 * Builds a string-to-string parameter map for each server call and passes it, with a fixed
 * endpoint URL, to a shared JSONParser, returning whatever JSON object that gives. Account calls
 * send a tag value naming the action, and several of them share one URL. Sync fetches send a
 * paging triple, newer_modifiedon, maximal_reload_newer and count_curr_rec, together with the
 * stored email read from OpedApplication. Methods keep no state between calls apart from the
 * parser instance.
 */
package com.melderen.sekolahsabatapp.lib;

import com.melderen.sekolahsabatapp.OpedApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class UserFunctions {
    /**
     * Base hosts; the endpoint constants below that use them are concatenated once at class
     * initialisation.
     */
    public static final String TOPDOMAIN="http://sync-main.example";
    public static final String TOPDOMAIN1="http://sync-dev.example";
    public static final String TOPDOMAIN2="http://sync-talk.example";
	/**
	 * Login, register, forgot-password and change-password all share this path, so the server can
	 * tell the calls apart only by the tag parameter.
	 */
	private static String loginURL = "https://sync-main.example/androidloginapi/";
	private static String registerURL = "https://sync-main.example/androidloginapi/";
    private static String forpassURL = "https://sync-main.example/androidloginapi/";
    private static String chgpassURL = "https://sync-main.example/androidloginapi/";
    private static String fetchNewMessageURL = "http://sync-main.example/androidsyncmessage/";
    private static String androidsyncdataURL = "http://sync-main.example/androidsyncdata/";

    /**
     * These three are written out in full, so changing TOPDOMAIN does not move them.
     */
    private static String androidSyncNewerChannelURL = "http://sync-main.example/androidSyncNewerChannelURL/";
    private static String androidSyncOlderChannelURL = "http://sync-main.example/androidSyncOlderChannelURL/";
    private static String androidSyncNewerGwURL = "http://sync-main.example/androidSyncNewerGwURL/";
    private static String androidSyncNewerSSLessonsURL = TOPDOMAIN+"/androidSyncNewerSSLessonsURL/";
    private static String androidSyncNewerSSLessonsContentURL = TOPDOMAIN+"/androidSyncNewerSSLessonsContentURL/";
    private static String androidSyncNewerRenunganpagiURL = TOPDOMAIN+"/androidSyncNewerRenunganpagiURL/";
    private static String androidSyncNewerAlkitabURL = TOPDOMAIN+"/androidSyncNewerAlkitabURL/";
    /**
     * Discussion endpoints live on TOPDOMAIN2 under /SS/; the submit URL below has no trailing
     * slash, unlike the others.
     */
    private static String androidSyncNewerDiskusiURL = TOPDOMAIN2+"/SS/androidSyncNewerDiskusiURL/";
    private static String androidSyncNewerAkunkuURL = TOPDOMAIN+"/androidSyncNewerAkunkuURL/";
    private static String androidSubmitDataProfileURL = TOPDOMAIN+"/androidSubmitDataProfileURL/";
    private static String registerbyemail = TOPDOMAIN+"/gcmserver/registerbyemail/";

    private static String androidSubmitDataDiskusiMessageURL = TOPDOMAIN2+"/SS/androidSubmitDataDiskusiMessageURL";
    private static String androidSyncNewerDaftarisiURL = TOPDOMAIN+"/androidSyncNewerDaftarisiURL/";
    private static String androidSyncNewerNotifyURL = TOPDOMAIN+"/androidSyncNewerNotifyURL/";

    static OpedApplication Common;
	
	/**
	 * Tag values sent under the key tag to pick the action at a shared URL.
	 */
	private static String login_tag = "login";
	private static String register_tag = "register";
    private static String sendregid_tag = "sendregid";
    private static String sendmsisdn_tag = "sendmsisdn";
    private static String activateregid_tag = "activateregid";
    private static String forpass_tag = "forpass";
    private static String chgpass_tag = "chgpass";

	/**
	 * function make Login Request
	 * @param email
	 * @param password
	 * */
	public JSONObject loginUser(String email, String password){
		// Building Parameters
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("tag", login_tag);
		params.put("email", email);
		params.put("password", password);
		
		// The parser's result is returned unchecked, so callers must handle whatever it yields for
		// a failed request.
		JSONObject json = jsonParser.getJSONFromUrlV2(loginURL, params);
		
		return json;
	}

    /**
     * Takes the new password first and the email second, the reverse of loginUser's order, and
     * names the account by email alone.
     */
    public JSONObject chgPass(String newpas, String email){
        // Building Parameters
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tag", chgpass_tag);
        params.put("newpas", newpas);
        params.put("email", email);

        JSONObject json = jsonParser.getJSONFromUrlV2(chgpassURL, params);

        return json;
    }

	public JSONObject forPass(String forgotpassword){
		// Building Parameters
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tag", forpass_tag);
		// The single input travels under the key forgotpassword.
		params.put("forgotpassword", forgotpassword);

		JSONObject json = jsonParser.getJSONFromUrlV2(forpassURL, params);
		
		return json;
	}
	
	/**
	 * function make Register Request
	 * @param email
	 * @param password
	 * @param fname
	 * @param lname
	 * */
	public JSONObject registerUser(String fname, String lname, String email, String uname, String password){
		// Building Parameters
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tag", register_tag);
		params.put("fname", fname);
		params.put("lname", lname);
		params.put("email", email);
		params.put("uname", uname);
		params.put("password", password);
		// Registration reuses the shared account URL, told apart by the tag register.
		JSONObject json = jsonParser.getJSONFromUrlV2(registerURL, params);
		
		// return json
		return json;
	}

    /**
     * function send regid to server
     * @param msisdn
     * @param regid
     * */
    public JSONObject sendregid(String msisdn, String regid, String pin){
        // Building Parameters
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tag", sendregid_tag);
        params.put("regid", regid);
        params.put("msisdn", msisdn);
        params.put("pin", pin);
        JSONObject json = jsonParser.getJSONFromUrlV2(registerURL, params);

        // return json
        return json;
    }

    /**
     * function send msisdn to server
     * @param msisdn
     * @param regid
     * */
    public JSONObject sendmsisdn(String msisdn, String regid, String pin){
        // Building Parameters
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tag", sendmsisdn_tag);
        params.put("regid", regid);
        params.put("msisdn", msisdn);
        params.put("pin", pin);
        // Despite its name this also posts to registerURL, with the tag sendmsisdn.
        JSONObject json = jsonParser.getJSONFromUrlV2(registerURL, params);

        // return json
        return json;
    }

    /**
     * @param maxNumber
     * */
    public JSONObject fetchAllNewMessage(long maxNumber){
        // Building Parameters
        HashMap<String, String> params = new HashMap<String, String>();
        // Email and msisdn come from values stored in OpedApplication, not from arguments.
        params.put("email", OpedApplication.getPreferredEmail());
        params.put("msisdn", OpedApplication.getPreferredMsisdn());
        // The long is sent as decimal text, for example 1500 becomes "1500".
        params.put("createdon", ""+maxNumber);
        JSONObject lngJSON = jsonParser.getJSONFromUrlV2(fetchNewMessageURL, params);

        // return json
        return lngJSON;
    }

    /**
     * @param email
     * register by email from user
     * */
    public JSONObject registerByEmail(String email, String regid){
        // Building Parameters
        HashMap<String, String> params = new HashMap<String, String>();
        // Each value has "" appended, so a null becomes the text null rather than a null entry.
        // The argument goes out as senderEmail, while email and gcmname both carry the stored
        // email.
        params.put("senderEmail", email+"");
        params.put("senderMsisdn", OpedApplication.getPreferredMsisdn()+"");
        params.put("regId", regid+"");
        params.put("email", OpedApplication.getPreferredEmail()+"");
        params.put("gcmname", OpedApplication.getPreferredEmail()+"");
        params.put("pincode", OpedApplication.getPreferredPincode()+"");
        JSONObject lngJSON = jsonParser.getJSONFromUrlV2(registerbyemail, params);

        // return json
        return lngJSON;
    }

    /**
     * Numbers go out as decimal text. Email is put as is here, so a null stored email leaves a
     * null value in the map, while the variants that prepend "" send the text null.
     */
    public JSONObject fetchAllNewUpdateDataSSLessons(long newer_modifiedon, int maximal_reload_newer, int count_curr_rec){
        // Building Parameters
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("maximal_reload_newer", ""+maximal_reload_newer);
        params.put("count_curr_rec", ""+count_curr_rec);
        params.put("newer_modifiedon", newer_modifiedon+"");
        params.put("email", OpedApplication.getPreferredEmail());

        JSONObject lngJSON = jsonParser.getJSONFromUrlV2(androidSyncNewerSSLessonsURL, params);

        // return json
        return lngJSON;
    }

    public JSONObject fetchAllNewUpdateDataSSLessonsContent(long newer_modifiedon, int maximal_reload_newer, int count_curr_rec){
        // Building Parameters
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("maximal_reload_newer", ""+maximal_reload_newer);
        params.put("count_curr_rec", ""+count_curr_rec);
        params.put("newer_modifiedon", newer_modifiedon+"");
        params.put("email", ""+OpedApplication.getPreferredEmail());

        JSONObject lngJSON = jsonParser.getJSONFromUrlV2(androidSyncNewerSSLessonsContentURL, params);

        // return json
        return lngJSON;
    }

    public JSONObject fetchAllNewUpdateDataAlkitab(long newer_modifiedon, int maximal_reload_newer, int count_curr_rec){
        // Building Parameters
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("maximal_reload_newer", ""+maximal_reload_newer);
        params.put("count_curr_rec", ""+count_curr_rec);
        params.put("newer_modifiedon", newer_modifiedon+"");
        params.put("email", ""+OpedApplication.getPreferredEmail());

        JSONObject lngJSON = jsonParser.getJSONFromUrlV2(androidSyncNewerAlkitabURL, params);

        // return json
        return lngJSON;
    }

    public JSONObject fetchAllNewUpdateDataDiskusi(long newer_modifiedon, int maximal_reload_newer, int count_curr_rec, String current_lesson_id){
        // Building Parameters
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("maximal_reload_newer", ""+maximal_reload_newer);
        params.put("count_curr_rec", ""+count_curr_rec);
        params.put("newer_modifiedon", newer_modifiedon+"");
        // Only the discussion fetch adds current_lesson_id, and it posts to the TOPDOMAIN2 host.
        params.put("current_lesson_id", current_lesson_id+"");
        params.put("email", ""+OpedApplication.getPreferredEmail());

        JSONObject lngJSON = jsonParser.getJSONFromUrlV2(androidSyncNewerDiskusiURL, params);

        // return json
        return lngJSON;
    }

    /**
     * The caller builds the whole map; nothing is added here, not even the stored email.
     */
    public JSONObject submitDataProfile(HashMap<String, String> params){
        JSONObject lngJSON = jsonParser.getJSONFromUrlV2(androidSubmitDataProfileURL, params);
        return lngJSON;
    }

    public JSONObject submitDataDiskusiMessage(HashMap<String, String> params){
       // Passes the caller's map through unchanged, like submitDataProfile.
       JSONObject lngJSON = jsonParser.getJSONFromUrlV2(androidSubmitDataDiskusiMessageURL, params);
        return lngJSON;
    }

    /**
     * Same request shape as the lessons fetch; only the endpoint differs.
     */
    public JSONObject fetchAllNewUpdateDataAkunku(long newer_modifiedon, int maximal_reload_newer, int count_curr_rec){
        // Building Parameters
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("maximal_reload_newer", ""+maximal_reload_newer);
        params.put("count_curr_rec", ""+count_curr_rec);
        params.put("newer_modifiedon", newer_modifiedon+"");
        params.put("email", ""+OpedApplication.getPreferredEmail());

        JSONObject lngJSON = jsonParser.getJSONFromUrlV2(androidSyncNewerAkunkuURL, params);

        // return json
        return lngJSON;
    }

    /**
     * Same paging triple plus the stored email, sent to the Renunganpagi endpoint.
     */
    public JSONObject fetchAllNewUpdateDataRenunganpagi(long newer_modifiedon, int maximal_reload_newer, int count_curr_rec){
        // Building Parameters
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("maximal_reload_newer", ""+maximal_reload_newer);
        params.put("count_curr_rec", ""+count_curr_rec);
        params.put("newer_modifiedon", newer_modifiedon+"");
        params.put("email", ""+OpedApplication.getPreferredEmail());

        JSONObject lngJSON = jsonParser.getJSONFromUrlV2(androidSyncNewerRenunganpagiURL, params);

        // return json
        return lngJSON;
    }

    /**
     * Same paging triple plus the stored email, sent to the Notify endpoint.
     */
    public JSONObject fetchAllNewUpdateDataNotify(long newer_modifiedon, int maximal_reload_newer, int count_curr_rec){
        // Building Parameters
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("maximal_reload_newer", ""+maximal_reload_newer);
        params.put("count_curr_rec", ""+count_curr_rec);
        params.put("newer_modifiedon", newer_modifiedon+"");
        params.put("email", ""+OpedApplication.getPreferredEmail());

        JSONObject lngJSON = jsonParser.getJSONFromUrlV2(androidSyncNewerNotifyURL, params);

        // return json
        return lngJSON;
    }

    public JSONObject fetchAllNewUpdateDaftarisi(long newer_modifiedon, int maximal_reload_newer, int count_curr_rec){
        // Building Parameters
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("maximal_reload_newer", ""+maximal_reload_newer);
        params.put("count_curr_rec", ""+count_curr_rec);
        params.put("newer_modifiedon", newer_modifiedon+"");
        // As in fetchAllNewUpdateDataSSLessons, email is put without "" here, so null stays null.
        params.put("email", OpedApplication.getPreferredEmail());

        JSONObject lngJSON = jsonParser.getJSONFromUrlV2(androidSyncNewerDaftarisiURL, params);

        // return json
        return lngJSON;
    }

	/**
	 * One parser per UserFunctions instance; field initialisers run before any method call, so
	 * declaring it last still makes it ready for every method.
	 */
	private JSONParser jsonParser = new JSONParser();
}
