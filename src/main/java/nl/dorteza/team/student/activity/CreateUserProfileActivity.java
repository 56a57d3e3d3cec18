/*
 * Collects a new user profile for the saved school: first and last name, the selected gender's
 * label and a date of birth no later than one year ago. Pressing the create button builds a
 * UserDTO and shows a please-wait dialog. The upload starts only once that dialog is visible, and
 * the dialog is handed to the response callback. Success closes the screen. Errors go to the
 * shared error handler with this screen's TAG, the source the EventBus handler filters on while
 * the screen is started.
 */
package nl.dorteza.team.student.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.android.material.textfield.TextInputLayout;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.handler.CustomCallback;
import nl.dorteza.team.student.handler.InnerCallback;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.model.UserDTO;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;
import nl.dorteza.team.student.util.Translate;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.LocalDateTime;

public class CreateUserProfileActivity extends AppCompatActivity {
    private static final String TAG = "CreateUserProfileActivity";
    private UserContext userContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_user_profile_activity);
        // A named reference to the activity, used inside the lambdas and callbacks below.
        final CreateUserProfileActivity activity = this;
        userContext = CommonUtil.loadContext();

        TextView subTitle = findViewById(R.id.create_user_profile_activity_sub_title_text_view);
        final TextInputLayout firstNameTextView = findViewById(R.id.create_user_profile_activity_first_name_text_view);
        final TextInputLayout lastNameTextView = findViewById(R.id.create_user_profile_activity_last_name_text_view);
        final RadioGroup radioGroup = findViewById(R.id.create_user_profile_activity_radio_group);
        TextView dateOfBirthTextView = findViewById(R.id.create_user_profile_activity_date_picker_text_view);
        final DatePicker datePicker = findViewById(R.id.create_user_profile_activity_date_picker);
        Button createUserProfileButton = findViewById(R.id.create_user_profile_activity_create_button);

        subTitle.setText(Translate.key("student_app.create_user_profile.sub_title"));
        firstNameTextView.setHint(Translate.key("student_app.create_user_profile.first_name_input_place_holder"));
        lastNameTextView.setHint(Translate.key("student_app.create_user_profile.last_name_input_place_holder"));
        dateOfBirthTextView.setText(Translate.key("student_app.create_user_profile.date_of_birth_label"));
        createUserProfileButton.setText(Translate.key("student_app.create_user_profile.create_button"));

        // latest selectable date of birth is one year ago
        datePicker.setMaxDate(LocalDateTime.now().minusYears(1).toDate().getTime());

        // Field values are read when the button is pressed, so each press sends what the form
        // holds at that moment.
        createUserProfileButton.setOnClickListener(v -> {
            String firstName = firstNameTextView.getEditText().getText().toString();
            String lastName = lastNameTextView.getEditText().getText().toString();
            // With no option checked the group reports -1, findViewById finds no view and the
            // gender falls back to an empty string. Otherwise the gender is the checked button's
            // visible label.
            RadioButton radioButton = findViewById(radioGroup.getCheckedRadioButtonId());
            String gender = radioButton != null ? radioButton.getText().toString() : "";
            int day = datePicker.getDayOfMonth();
            // DatePicker months are zero-based
            int month = datePicker.getMonth() + 1;
            String year = String.valueOf(datePicker.getYear());
            // Builds a day-month-year string with a two-digit day and month. For 5 March 2001,
            // getMonth() returns 2, so month is 3 and the result is 05-03-2001.
            String dateOfBirth = String.format("%s-%s-%s",
                    day < 10 ? "0" + day : String.valueOf(day),
                    month < 10 ? "0" + month : String.valueOf(month),
                    year
            );
            UserDTO userDTO = new UserDTO();
            // The school comes from the saved context, not from this form.
            userDTO.setSchoolId(userContext.getSchoolId());
            userDTO.setFirstName(firstName);
            userDTO.setLastName(lastName);
            userDTO.setGender(gender);
            userDTO.setDateOfBirth(dateOfBirth);

            AlertDialog alertDialog = CommonUtil.buildDialog(Translate.key("general.please_wait"), "", "INFO", activity).create();
            // Starting the request from the show listener means it is sent only after the
            // please-wait dialog is on screen.
            alertDialog.setOnShowListener(dialogInterface -> {
                try {
                    // The JSON sits in a single multipart form part, named userDTO and given the
                    // filename userDTO, with an application/json content type.
                    MultipartBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("userDTO", "userDTO", RequestBody.create(CommonUtil.getMapper().writeValueAsString(userDTO), MediaType.parse("application/json")))
                            .build();

                    Request request = new Request.Builder()
                            .url(Constants.CREATE_USER_PROFILE_URL)
                            .addHeader("Accept-Language", CommonUtil.getAcceptLanguage())
                            .post(requestBody)
                            .build();

                    OkHttpSingleton.instance().client
                            .newCall(request)
                            .enqueue(new CustomCallback(alertDialog, activity, new InnerCallback() {
                                @Override
                                public void onSuccess(Response response) {
                                    // On success the screen closes, returning the user to the
                                    // screen that started it.
                                    finish();
                                }

                                @Override
                                public void onError(Response response) {
                                    CommonUtil.errorHandler(TAG, activity, response);
                                }
                            }));
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            });
            // show() fires the listener above, which sends the request; each press creates a new
            // dialog and a new request.
            alertDialog.show();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Only events tagged with this screen's TAG are handled.
        if (messageEvent.source.equals(TAG)) {
            Log.i(TAG, String.format("EventBusMessage: %s:%s:%s",
                    messageEvent.source,
                    messageEvent.action,
                    messageEvent.data
            ));

            // The event carries a ready-built error dialog, which is shown here on the main
            // thread.
            if (messageEvent.action.equals("HANDLE_ERROR")) {
                messageEvent.getErrorDialog().show();
            }
        }
    }
}
