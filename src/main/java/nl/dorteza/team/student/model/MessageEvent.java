/*
 * Carries an event between app components as source, action and data strings. The first
 * constructor sets all three directly. The second builds an error event with the action
 * HANDLE_ERROR and empty data, plus an alert dialog whose buttons depend on the message and on
 * whether unpaid invoices were reported. Callers get that dialog through getErrorDialog, which
 * returns null for events made with the first constructor.
 */
package nl.dorteza.team.student.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

import nl.dorteza.team.student.activity.LoginActivity;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Translate;

import org.apache.commons.lang3.StringUtils;

public class MessageEvent {

    public static final String LOAD_DATA = "LOAD_DATA";
    public static final String HANDLE_ERROR = "HANDLE_ERROR";
    public static final String HIDE_LOGIN_LOADING_INDICATOR = "HIDE_LOGIN_LOADING_INDICATOR";
    public static final String UPDATE_TOOLBAR = "UPDATE_TOOLBAR";
    private AlertDialog.Builder errorDialog;
    public final String source;
    public final String action;
    public final String data;

    public MessageEvent(String source, String action, String data) {
        this.source = source;
        this.action = action;
        this.data = data;
    }

    /**
     * message and optionalParams must be non-null, because both are dereferenced below.
     */
    public MessageEvent(String source, String title, String message, Map<String,String> optionalParams, Activity activity) {
        this.source = source;
        this.action = HANDLE_ERROR;
        this.data = "";
        errorDialog = CommonUtil.buildDialog(title, message, "ERROR", activity);
        String unPaidInvoices = optionalParams.get(JsonResponseDataKey.UNPAID_INVOICES);

        if (errorDialog != null) {
            // Requires an exact text match. This path clears the HTTP cookies, saves an empty
            // UserContext and opens LoginActivity; CLEAR_TOP with SINGLE_TOP returns to an
            // existing LoginActivity and finishes the activities above it, instead of stacking a
            // new one.
            if (message.equals("Please login")) {
                errorDialog.setNeutralButton(Translate.key("general.continue"), (dialog, which) -> {
                    OkHttpSingleton.instance().clearCookieJar();
                    CommonUtil.saveContext(new UserContext());
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                });
            } else {
                // Any non-empty UNPAID_INVOICES value offers Cancel and Pay. Pay opens the url
                // entry of optionalParams through a browser chooser, so that entry must hold a
                // URL.
                if (StringUtils.isNotEmpty(unPaidInvoices)){

                    errorDialog.setNegativeButton(Translate.key("general.cancel"), null);
                    errorDialog.setPositiveButton(Translate.key("general.pay"), (dialog, which) -> {
                        Uri webpage = Uri.parse(optionalParams.get("url"));
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        activity.startActivity(Intent.createChooser(intent, "Browse with"));
                    });

                } else {
                    // The fallback button has no listener, so tapping it only dismisses the
                    // dialog.
                    errorDialog.setNeutralButton("Continue", null);
                }
            }
        }
    }

    public AlertDialog.Builder getErrorDialog() {
        return errorDialog;
    }
}
