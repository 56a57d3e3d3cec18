/*
 * Adapts an OkHttp Callback for screens. When a call ends, it first dismisses the optional dialog.
 * It then passes a completed response to the InnerCallback's onSuccess or onError, chosen by the
 * HTTP status. A transport failure, or an IOException thrown by either handler, goes to onFailure,
 * which records it with Firebase Crashlytics and calls CommonUtil.errorHandler when an activity
 * was given.
 */
package nl.dorteza.team.student.handler;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import nl.dorteza.team.student.util.CommonUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CustomCallback implements Callback {

    private InnerCallback innerCallback;
    private AlertDialog alertDialog;
    private Activity activity;

    public CustomCallback(AlertDialog alertDialog, Activity activity, InnerCallback innerCallback) {
        this.alertDialog = alertDialog;
        this.innerCallback = innerCallback;
        this.activity = activity;
    }

    /**
     * Leaves alertDialog null, so both callbacks skip the dismiss step.
     */
    public CustomCallback(Activity activity, InnerCallback innerCallback) {
        this.innerCallback = innerCallback;
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // With a null activity a failure is neither recorded nor reported, and the inner callback
        // is never told of it.
        if(activity != null) {
            FirebaseCrashlytics.getInstance().recordException(e);
            CommonUtil.errorHandler(activity);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {

        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        // Exactly one of onSuccess and onError runs, chosen by the HTTP status. An IOException
        // they throw is handled as a failed request.
        if (response.isSuccessful()) {
            try {
                innerCallback.onSuccess(response);
            } catch (IOException e) {
                e.printStackTrace();
                onFailure(call, e);
            }
        }

        if (!response.isSuccessful()) {
            try {
                innerCallback.onError(response);
            } catch (IOException e) {
                e.printStackTrace();
                onFailure(call, e);
            }
        }
    }
}
