/*
 * Sends a forgot-password request for the e-mail address typed into the form. A click on submit
 * builds a "please wait" dialog; the request is started from that dialog's show listener, so the
 * address is read and the call is made only once the dialog is on screen, and the dialog is handed
 * to the callback. On success a second dialog confirms which address was used, and its continue
 * button closes this activity. Errors go to CommonUtil.errorHandler, and HANDLE_ERROR events
 * tagged with this class show the dialog they carry.
 */
package nl.dorteza.team.student.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.handler.CustomCallback;
import nl.dorteza.team.student.handler.InnerCallback;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.UserDTO;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;
import static nl.dorteza.team.student.util.Translate.key;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResetPasswordActivity extends Activity {

    private final static String TAG = ResetPasswordActivity.class.getSimpleName();

    private TextInputLayout textInputLayout;
    /**
     * The DTO is sent as the JSON form part; its e-mail is overwritten from the input field each
     * time the wait dialog appears.
     */
    private UserDTO userDTO = new UserDTO();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_activity_layout);

        userDTO.setEmail("mail@example.com");
        userDTO.setToken("ABC-123");

        TextView descriptionTextView = findViewById(R.id.reset_password_description_text_view);
        textInputLayout = findViewById(R.id.reset_password_input_layout);
        Button submitButton = findViewById(R.id.reset_password_submit_button);

        descriptionTextView.setText(key("student_app.reset_password.description"));
        submitButton.setText(key("student_app.reset_password.submit_button"));

        final Activity activity = this;

        // Each click builds a new dialog and therefore sends a new request.
        submitButton.setOnClickListener(v -> {
            OkHttpClient client = OkHttpSingleton.instance().client;

            AlertDialog.Builder builder = CommonUtil.buildDialog(
                    key("general.please_wait"),
                    key("general.validating_your_input"),
                    "INFO",
                    activity);

            // Cancel only dismisses the dialog; a request that has already been enqueued keeps
            // running.
            builder.setNegativeButton(key("general.cancel"), (dialog, id) -> dialog.dismiss());

            AlertDialog dialog = builder.create();

            // The address is read at show time, so it is whatever the field holds when the dialog
            // opens.
            dialog.setOnShowListener(dialogInterface -> {
                userDTO.setEmail(textInputLayout.getEditText().getText().toString());

                // The body is a multipart form with one part named "userDTO" whose content is the
                // DTO serialised as JSON.
                client.newCall(new Request.Builder()
                        .url(Constants.FORGOT_PASSWORD_URL)
                        .addHeader("Accept-Language", CommonUtil.getAcceptLanguage())
                        .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                                .addFormDataPart("userDTO", "userDTO",
                                        RequestBody.create(
                                                CommonUtil.objectToJson(userDTO),
                                                MediaType.parse("application/json")
                                        )
                                ).build())
                        .build())
                        .enqueue(new CustomCallback(dialog, activity, new InnerCallback() {
                            @Override
                            public void onSuccess(Response response) {
                                // OkHttp calls onSuccess on a worker thread, so building and
                                // showing the dialog is moved to the UI thread.
                                activity.runOnUiThread(() -> {
                                    String message = key("student_app.reset_password.success_send_email").replace("{email}", userDTO.getEmail());

                                    AlertDialog.Builder builder = CommonUtil.buildDialog(
                                            key("general.success"),
                                            message,
                                            "INFO",
                                            activity);

                                    builder.setPositiveButton(key("general.continue"), (dialog, id) -> {
                                        dialog.dismiss();
                                        // Closing this activity after confirmation returns the
                                        // user to the screen that opened it.
                                        finish();
                                    });

                                    builder.create().show();
                                });
                            }

                            @Override
                            public void onError(Response response) {
                                CommonUtil.errorHandler(TAG, activity, response);
                            }
                        }));
            });
            dialog.show();
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop so error events reach this activity only while it is
        // visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.source.equals(TAG)) {
            Log.i(TAG, String.format("EventBusMessage: %s:%s:%s", event.source, event.action, event.data));

            if (event.action.equals("HANDLE_ERROR")) {
                event.getErrorDialog().show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up button, just closes the screen.
        finish();
        return true;
    }
}
