/*
 * Base response handler for the app's AsyncHttpClient calls: subclasses implement onSuccessRetCode
 * and may override onFailRetCode or onFailure(). The constructor decides the side effects. Without
 * a context nothing is shown on failure, and the dialog needs both an Activity context and a
 * progress text. The dialog field is set in onStart and cleared in onFinish.
 */
package com.selrozo.quanliren.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.selrozo.quanliren.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Reads the server envelope {"status", "info", "responses"}: status 0 goes to onSuccessRetCode,
 * any other to onFailRetCode, and a failed or unreadable request to onFailure(). With a progress
 * text a ProgressDialog shows from onStart to onFinish.
 */
public abstract class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {

    private static final String TAG = "MyJsonHttpResponse";

    private Context context;
    private String progressText;
    private ProgressDialog dialog;

    public MyJsonHttpResponseHandler() {
    }

    public MyJsonHttpResponseHandler(Context context) {
        this.context = context;
    }

    public MyJsonHttpResponseHandler(Context context, String progressText) {
        this.context = context;
        this.progressText = progressText;
    }

    public abstract void onSuccessRetCode(JSONObject jo) throws Throwable;

    public void onFailRetCode(JSONObject jo) {
        // The server's info text is toasted as it is; a missing info gives an empty toast.
        if (context != null) {
            Util.toast(context, jo.optString("info"));
        }
    }

    public void onFailure() {
        if (context != null) {
            Util.toast(context, "网络连接失败");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A finishing activity cannot show a dialog, so none is made then.
        if (progressText != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = Util.progress(context, progressText);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Dismissing after the activity's window is gone can throw, and that is logged instead of
        // breaking the callback.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w(TAG, "dismiss", e);
        }
        // Cleared so that a reused handler never dismisses an old dialog.
        dialog = null;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (response == null) {
            onFailure();
        } else if (response.optInt("status", -1) == 0) {
            try {
                onSuccessRetCode(response);
            } catch (Throwable e) {
                // Exceptions thrown while handling a success are logged and swallowed, and no
                // failure callback runs.
                Log.e(TAG, "onSuccessRetCode", e);
            }
        } else {
            onFailRetCode(response);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        // An array or plain-text body does not fit the envelope and is handled like a network
        // failure.
        onFailure();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        onFailure();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        failed(statusCode, throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        failed(statusCode, throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        failed(statusCode, throwable);
    }

    private void failed(int statusCode, Throwable throwable) {
        // HTTP errors, timeouts and unreadable bodies all end in the same onFailure().
        Log.w(TAG, "request failed, HTTP " + statusCode, throwable);
        onFailure();
    }
}
