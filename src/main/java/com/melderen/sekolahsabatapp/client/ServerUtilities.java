/*
 * Sends form-encoded POST requests to paths under OpedApplication.getServerUrl(). Each public
 * sender fills a HashMap of parameters, some of them read from the shared Common instance, and
 * hands it to the retrying post. The retrying post calls the single-shot post up to MAX_ATTEMPTS
 * times. The single-shot post builds the URL, the body and the HttpURLConnection, and turns any
 * status other than 200 into an IOException, so the retry loop treats a server rejection like a
 * network error. The last failure reaches the caller as an IOException; getPincode stands apart
 * and only generates a random code.
 */
package com.melderen.sekolahsabatapp.client;

import android.annotation.SuppressLint;
import android.util.Log;

import com.melderen.sekolahsabatapp.OpedApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Helper class used to communicate with the server.
 */
public class ServerUtilities {

  /**
   * Five tries means at most four sleeps between them, because the last failure is rethrown
   * without waiting.
   */
  private static final int MAX_ATTEMPTS = 5;
  private static final int BACKOFF_MILLI_SECONDS = 2000;
  /**
   * Used only to add jitter to the first backoff; the pincode uses its own SecureRandom instead.
   */
  private static final Random random = new Random();
  private static final String TAG = "ServerUtilities";
  
  /**
   * Shared instance whose getters supply the sender's stored email, msisdn and pincode to the
   * request bodies of the senders below.
   */
  private static final OpedApplication Common = new OpedApplication();

  /**
   * Register this account/device pair within the server.
   *
   */

  public static void register(final String senderEmail, final String regId) throws IOException {
    // Appending an empty string leaves the base URL as it is, so register posts to the server root
    // rather than to a sub-path.
    String serverUrl = OpedApplication.getServerUrl()+"";
    Map<String, String> params = new HashMap<String, String>();
    params.put("senderEmail", senderEmail);
    params.put("regId", regId);

      // The last failure goes on to the caller, which then knows registration didn't reach the
      // server.
      post(serverUrl, params, MAX_ATTEMPTS);
  }
    
    /**
     * Builds 4 symbols drawn from a 15-character set, giving 15^4 = 50625 possible codes, with a
     * fresh SecureRandom on each call.
     */
    public static String getPincode() {
    	String passwordchars = "0123456789ABCDE";
    	int N = passwordchars.length();
        String res = "";
        SecureRandom r = new SecureRandom();
        for(int i = 0; i < 4; i++)
           res += (passwordchars.charAt(r.nextInt(N)));
        return res;
    }
    
    public static void registerByEmail(final String email, final String regId) throws IOException {
        String serverUrl = OpedApplication.getServerUrl() + "/registerbyemail";
        Map<String, String> params = new HashMap<String, String>();
        params.put("senderEmail", email);
        // The email argument goes to senderEmail, while email and gcmname both come from the
        // stored preferred email, so the server receives two email fields that can differ.
        params.put("senderMsisdn", Common.getPreferredMsisdn());
        params.put("regId", regId);
        params.put("email", Common.getPreferredEmail());
        params.put("gcmname", Common.getPreferredEmail());
        params.put("pincode", Common.getPreferredPincode());
    	
        post(serverUrl, params, MAX_ATTEMPTS);
      }
    
    public static void registerByMsisdn(final String msisdn, final String regId) throws IOException {
        String serverUrl = OpedApplication.getServerUrl() + "/registerbymsisdn";
        Map<String, String> params = new HashMap<String, String>();
        params.put("senderMsisdn", msisdn);
        params.put("regId", regId);
        params.put("email", Common.getPreferredEmail());
        params.put("gcmname", Common.getPreferredEmail());

        post(serverUrl, params, MAX_ATTEMPTS);
      }

  /**
   * Unregister this account/device pair within the server.
   */
  public static void unregister(final String senderEmail) throws IOException {
    String serverUrl = OpedApplication.getServerUrl()+"/unregister";
    Map<String, String> params = new HashMap<String, String>();
    params.put("senderEmail", senderEmail);
    post(serverUrl, params, MAX_ATTEMPTS);
  }
  

  /**
   * Like the register calls, this one passes the final IOException on to the caller.
   */
  public static void send(String msg, String to) throws IOException {
    String serverUrl = OpedApplication.getServerUrl()+"/send";
    Map<String, String> params = new HashMap<String, String>();
    params.put("message", msg);
    params.put("senderEmail", Common.getPreferredEmail());
    params.put("receiverEmail", to);

    post(serverUrl, params, MAX_ATTEMPTS);
  }
  
  public static void sendbymsisdn(String msg, String to) throws IOException {
	    Log.i(TAG, "sending message (to = " + to + " msg = " + msg + ")");
	    String serverUrl = OpedApplication.getServerUrl()+"/send";
	    Map<String, String> params = new HashMap<String, String>();
	    // The "action=send" pair is added here and in sendContactAdd but not in send, although
	    // send posts to the same /send path.
	    params.put("action", "send");
	    params.put("message", msg);
	    // The sender number comes from getMsisdnku, not from the getPreferredMsisdn used by
	    // registerByEmail.
	    params.put("senderMsisdn", Common.getMsisdnku());
	    params.put("receiverMsisdn", to);

	    post(serverUrl, params, MAX_ATTEMPTS);
  }
  
  public static void sendContactAdd(String msg, String to) throws IOException {
	    Log.i(TAG, "sending message (to = " + to + " msg = " + msg + ")");
	    String serverUrl = OpedApplication.getServerUrl()+"/sendContactAddFromAndroid";
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("action", "send");
	    params.put("message", msg);
	    params.put("senderMsisdn", Common.getMsisdnku());
        params.put("senderEmail", Common.getPreferredEmail());
	    params.put("receiverMsisdn", to);

	    post(serverUrl, params, MAX_ATTEMPTS);
  }
  
  
  public static void sendNewChannel(String name, String slogan, String desc) throws IOException {
  }

  /**
   * Issue a POST request to the server, retrying with exponential backoff.
   *
   * @param endpoint POST address.
   * @param params request parameters.
   * @param maxattempt maximum number of attempts.
   *
   * @throws IOException propagated from POST.
   */
  @SuppressLint("NewApi")
  private static void post(String endpoint, Map<String, String> params, int maxattempt)
      throws IOException {
    // The first wait is 2000 to 2999 ms and doubles after each failure. For example, a start of
    // 2500 gives waits of 2500, 5000, 10000 and 20000 ms, about 37.5 s before the fifth attempt
    // fails.
    long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
    // As the server might be down, retry it a couple of times.
    for (int i = 1; i <= maxattempt; i++) {
      Log.d(TAG, "Attempt #" + i);
      try {
        post(endpoint, params);
        return;
      } catch (IOException e) {
        // Retries on any I/O error.
        Log.e(TAG, "Failed on attempt " + i + ":" + e);
        // On the last attempt the error is rethrown at once, so no sleep follows the final
        // failure.
        if (i == maxattempt) {
          throw e;
        }
        try {
          Thread.sleep(backoff);
        } catch (InterruptedException e1) {
          // Interrupted - stop retrying; the caller gets this attempt's failure.
          Thread.currentThread().interrupt();
          // The caller receives the pending IOException rather than the InterruptedException, with
          // the thread's interrupt flag set again.
          throw e;
        }
        backoff *= 2;
      } catch (IllegalArgumentException e) {
        // This comes from a malformed endpoint in the inner post. It is wrapped and thrown without
        // retrying, since the same URL would fail the same way each time.
        throw new IOException(e.getMessage(), e);
      }
    }
  }

  /**
   * Issue a POST request to the server.
   *
   * @param endpoint POST address.
   * @param params request parameters.
   *
   * @throws IOException propagated from POST.
   */
  private static void post(String endpoint, Map<String, String> params)
      throws IOException {
    URL url;
    
    try {
      url = new URL(endpoint);
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("invalid url: " + endpoint);
    }
    StringBuilder bodyBuilder = new StringBuilder();
    Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
    // constructs the POST body using the parameters
    while (iterator.hasNext()) {
        Map.Entry<String, String> param = iterator.next();
        String value = param.getValue();
        bodyBuilder.append(param.getKey()).append('=')
                .append(value == null ? null : URLEncoder.encode(value, "UTF-8"));
        if (iterator.hasNext()) {
            bodyBuilder.append('&');
        }
    }
    String body = bodyBuilder.toString();
    Log.v(TAG, "Posting to " + url);
    // The encoded values are ASCII, and the keys used in this class are plain ASCII, so the byte
    // count matches the characters sent.
    byte[] bytes = body.getBytes();
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) url.openConnection();
      conn.setDoOutput(true);
      conn.setUseCaches(false);
      // The connection expects exactly this many bytes, so the body must not change after this
      // point.
      conn.setFixedLengthStreamingMode(bytes.length);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type",
          "application/x-www-form-urlencoded;charset=UTF-8");
      // post the request
      OutputStream out = conn.getOutputStream();
      out.write(bytes);
      out.close();
      // handle the response
      int status = conn.getResponseCode();
        // Any other status, including other 2xx codes, counts as a failure and triggers a retry in
        // the caller's loop.
        if (status != 200) {
        throw new IOException("Post failed with error code " + status);
      }
    } finally {
      // Runs on success and on failure, so each attempt releases its connection before any backoff
      // sleep.
      if (conn != null) {
        conn.disconnect();
      }
    }
  }
}
