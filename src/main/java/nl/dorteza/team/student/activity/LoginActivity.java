/*
 * Signs a user in by email and password and keeps the login screen's labels in the device
 * language. Each create starts a download that saves translation.json in app storage and reloads
 * Translate. On resume, the presence of that file decides whether the form is translated and a
 * saved login is checked, or whether the form waits behind a spinner. A successful login stores
 * the returned account id in a fresh user context and opens SchoolsActivity, where a saved login
 * with a positive id is also sent. Network callbacks reach the views through EventBus events
 * tagged with this screen's TAG.
 */
package nl.dorteza.team.student.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.app.AppController;
import nl.dorteza.team.student.handler.CustomCallback;
import nl.dorteza.team.student.handler.InnerCallback;
import nl.dorteza.team.student.model.JsonLogin;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.model.UserDTO;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;
import nl.dorteza.team.student.util.Translate;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends Activity {
    private static final String TAG = "LoginActivity";
    private Activity activity;
    private ImageView imageView;
    private Button loginWithEmailButton;
    private Button forgotYourPasswordButton;
    private TextInputLayout emailTextView, passwordTextView;
    private SpinKitView spinKitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        activity = this;
        spinKitView = findViewById(R.id.login_spin_kit_view);
        imageView = findViewById(R.id.login_image_view);
        emailTextView = findViewById(R.id.login_email_text_view);
        passwordTextView = findViewById(R.id.login_password_text_view);
        loginWithEmailButton = findViewById(R.id.login_with_email_button);
        forgotYourPasswordButton = findViewById(R.id.login_forgot_your_password_button);

        RequestOptions requestOptions = CommonUtil.glideRequestOptions();
        // The logo is looked up by resource name at run time; getIdentifier returns 0 when no
        // drawable has that name.
        Glide
                .with(this)
                .load(getResources().getIdentifier("logo", "drawable", getPackageName()))
                .apply(requestOptions)
                .into(imageView);

        loginWithEmailButton.setOnClickListener(view -> {
            // The shared dialog builder gets a cancel button here, and its null listener simply
            // dismisses the dialog.
            AlertDialog.Builder builder = CommonUtil.buildDialog(
                    Translate.key("general.please_wait"),
                    Translate.key("student_app.login.loading_dialog_sub_title"),
                    "INFO",
                    activity
            );
            builder.setNegativeButton(Translate.key("general.cancel"), null);
            AlertDialog alertDialog = builder.create();
            // Credentials are read and the request is sent only when the dialog appears, so the
            // dialog is already showing when CustomCallback receives it.
            alertDialog.setOnShowListener(dialogInterface -> {
                // The credentials are serialized through a JsonLogin object into an
                // application/json body.
                RequestBody requestBody = RequestBody.create(
                        CommonUtil.objectToJson(new JsonLogin(
                                        emailTextView.getEditText().getText().toString(),
                                        passwordTextView.getEditText().getText().toString()
                                )), MediaType.parse("application/json")
                );
                Request request = new Request.Builder()
                        .url(Constants.LOGIN_URL)
                        .addHeader("Accept-Language", CommonUtil.getAcceptLanguage())
                        .post(requestBody)
                        .build();
                OkHttpSingleton.instance().client
                        .newCall(request)
                        .enqueue(new CustomCallback(alertDialog, activity, new InnerCallback() {
                            @Override
                            public void onSuccess(Response response) throws IOException {
                                String json = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                                UserDTO userDTO = CommonUtil.getMapper().readValue(json, UserDTO.class);
                                // A new context holding only the account id is saved in place of
                                // whatever context was stored before.
                                UserContext userContext = new UserContext();
                                userContext.setUserAccountId(userDTO.getUserAccountId());
                                CommonUtil.saveContext(userContext);

                                Intent i = new Intent(activity, SchoolsActivity.class);
                                // If a SchoolsActivity is already in the task, the activities
                                // above it are closed rather than another one being stacked over
                                // them.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }

                            @Override
                            public void onError(Response response) {
                                CommonUtil.errorHandler(TAG, activity, response);
                            }
                        }));
            });
            alertDialog.show();
        });

        forgotYourPasswordButton.setOnClickListener(v -> startActivity(new Intent(activity, ResetPasswordActivity.class)));
        // Translations are fetched on every create, even when a file already exists, and a
        // successful download overwrites that file.
        downloadTranslations();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the screen is stopped are not
        // delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presence of translation.json decides the path. If it exists, labels are translated
        // and a saved login is checked. If not, the form stays hidden until the download posts
        // HIDE_LOGIN_LOADING_INDICATOR, or an error when it fails.
        final File translationJson = new File(AppController.getInstance().getFilesDir(), "translation.json");
        if (translationJson.exists()) {
            translateLabels();
            checkIfLoggedIn();
        } else {
            showLoadingIndicator();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Other screens post the same event type, and the source filter keeps only this screen's
        // events.
        if (messageEvent.source.equals(TAG)) {
            Log.i(TAG, String.format("EventBusMessage: %s:%s:%s",
                    messageEvent.source,
                    messageEvent.action,
                    messageEvent.data
            ));

            if (messageEvent.action.equals("HANDLE_ERROR")) {
                messageEvent.getErrorDialog().show();
            }

            // Posted by downloadTranslations after a successful save, so the form reappears with
            // the new labels.
            if (messageEvent.action.equals("HIDE_LOGIN_LOADING_INDICATOR")) {
                hideLoadingIndicator();
            }
        }
    }

    public void checkIfLoggedIn() {
        final UserContext userContext = CommonUtil.loadContext();
        // Any account id above 0 counts as a saved login; 0 or below keeps the user on this
        // screen.
        if (userContext.getUserAccountId() > 0) {
            final Intent intent = new Intent(activity, SchoolsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Called from onResume when the file already exists and from hideLoadingIndicator after a
     * download, so labels are set whenever the form becomes usable.
     */
    public void translateLabels() {
        forgotYourPasswordButton.setText(Translate.key("student_app.login.forgot_password"));
        loginWithEmailButton.setText(Translate.key("student_app.login.login_button"));
        emailTextView.setHint(Translate.key("student_app.login.email_input_place_holder"));
        passwordTextView.setHint(Translate.key("student_app.login.password_input_place_holder"));
    }

    /**
     * INVISIBLE hides every input and button while keeping their space in the layout, so nothing
     * can be used before the labels exist.
     */
    public void showLoadingIndicator() {
        loginWithEmailButton.setVisibility(View.INVISIBLE);
        emailTextView.setVisibility(View.INVISIBLE);
        passwordTextView.setVisibility(View.INVISIBLE);
        forgotYourPasswordButton.setVisibility(View.INVISIBLE);
        spinKitView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingIndicator() {
        spinKitView.setVisibility(View.INVISIBLE);
        loginWithEmailButton.setVisibility(View.VISIBLE);
        emailTextView.setVisibility(View.VISIBLE);
        passwordTextView.setVisibility(View.VISIBLE);
        forgotYourPasswordButton.setVisibility(View.VISIBLE);
        // Labels are set here because Translate has already been reinitialized with the downloaded
        // file before the event that calls this is posted.
        translateLabels();
    }

    public void downloadTranslations() {
        String url = Constants.GET_TRANSLATIONS;
        // The URL takes the device's language code, for example nl for a Dutch locale.
        url = url.replace("{language}", Locale.getDefault().getLanguage());
        Request request = new Request.Builder().
                url(url)
                .addHeader("Accept-Language", CommonUtil.getAcceptLanguage())
                .build();
        // Only a first start, with no translations saved yet, waits for this download, so only
        // then is a failed download shown; otherwise the saved translations stay in use.
        final File translationJson = new File(AppController.getInstance().getFilesDir(), "translation.json");

        // The plain OkHttp Callback runs off the main thread, so view changes go through the
        // EventBus event instead of being made here.
        OkHttpSingleton.instance().client
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // An error status (an unsupported language, a server error) is not
                            // saved as the translations.
                            if (!response.isSuccessful()) {
                                if (!translationJson.exists()) {
                                    CommonUtil.errorHandler(TAG, activity, response);
                                }
                                return;
                            }
                            String json = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                            // The final false overwrites the file instead of appending to it.
                            FileUtils.writeStringToFile(translationJson, json, StandardCharsets.UTF_8, false);
                            // Translate is reloaded before the event is posted, so
                            // hideLoadingIndicator reads the new text.
                            Translate.initialize();
                            MessageEvent messageEvent = new MessageEvent(TAG, "HIDE_LOGIN_LOADING_INDICATOR", "");
                            EventBus.getDefault().post(messageEvent);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A read or write failure takes the same path as a network failure.
                            onFailure(call, e);
                        } finally {
                            // Closing in finally releases the response on every path, including
                            // the early return for an error status.
                            response.close();
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // With a saved file present the failure is silent and the old translations
                        // stay in use. On a first start no hide event follows either, so the form
                        // stays hidden behind the spinner while the error handler runs.
                        if (!translationJson.exists()) {
                            CommonUtil.errorHandler(activity);
                        }
                    }
                });
    }
}
