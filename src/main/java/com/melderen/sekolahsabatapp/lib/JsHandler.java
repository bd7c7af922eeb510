/*
 * Exposes methods to script in a WebView; only those annotated @JavascriptInterface can be called
 * from the page. jsFnCall shows the given text in an alert dialog, and javaFnCall sends the text
 * back by calling the page function diplayJavaMsg through a javascript: URL. Both hand their work
 * to the Activity's UI thread.
 */
package com.melderen.sekolahsabatapp.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melderen.sekolahsabatapp.R;

import org.json.JSONObject;

public class JsHandler {
    Activity activity;
    String TAG="JsHandler";
    WebView webView;

    public JsHandler(Activity _contxt, WebView _webView) {
        activity = _contxt;
        webView = _webView;
    }

    @JavascriptInterface
    public void jsFnCall(final String jsString) {
        Log.i(TAG, "jsFnCall");
        // The bridge calls in on its own thread; the dialog is made on the UI thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showDialog(jsString);
            }
        });
    }

    @JavascriptInterface
    public void javaFnCall(final String jsString) {
        Log.i(TAG, "javaFnCall");
        // the message is passed as an escaped JS string literal
        final String webUrl = "javascript:diplayJavaMsg(" + JSONObject.quote(String.valueOf(jsString)) + ")";
            // No callback is posted once the activity is finishing. String.valueOf turns null into
            // the text null before quoting, and quoting turns He said "hi" into "He said \"hi\"".
            if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    webView.loadUrl(webUrl);
                }
            });
        }
    }

    /**
     * Builds the dialog on the activity and must run on the UI thread; the single OK button only
     * dismisses it.
     */
    public void showDialog(String msg){
        Log.i(TAG, "showDialog");
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(activity.getString(R.string.ayat_dialog_title));
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok_text),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }
}
