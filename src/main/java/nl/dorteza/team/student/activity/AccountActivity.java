/*
 * Shows the signed-in student's profile as a list of seven icon rows and lets each row be edited
 * through a dialog. onCreate builds the list from an empty UserDTO so placeholder labels show
 * first, and every onResume fetches the profile and rebuilds the list from the shared userDTO
 * field. A tap maps the row position to a dialog; the name, birth date, phone and location dialogs
 * write into userDTO and post the whole object, while email goes through its own request built
 * from a separate object. A successful profile save replaces userDTO with the server's copy and
 * tells other screens over EventBus to refresh their toolbars.
 */
package nl.dorteza.team.student.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.handler.CustomCallback;
import nl.dorteza.team.student.handler.InnerCallback;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.ProfileIconTextItem;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.model.UserDTO;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;
import nl.dorteza.team.student.util.StudentUtil;
import nl.dorteza.team.student.util.Translate;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Acts as its own item-click listener: it is passed as the listener argument when the
 * FlexibleAdapter is built, so taps arrive in onItemClick below.
 */
public class AccountActivity extends Activity implements FlexibleAdapter.OnItemClickListener {
    /**
     * Loaded at the end of onCreate and used only by the EditTexts built in the edit dialogs, so
     * it is set before any dialog can open.
     */
    private Typeface gravityRegularTypeFace;

    /**
     * Untranslated placeholder shown in the email row when the profile has no email.
     */
    public static final String EMAIL = "Email";
    /**
     * Untranslated placeholder shown in the name row when the first name is empty.
     */
    public static final String NAME = "Name";

    public FlexibleAdapter<IFlexible> adapter;
    /**
     * Shared profile state: the dialogs write edits into it, updateUserRequest serializes it, and
     * the download and save callbacks replace it with the server's copy before the list is
     * rebuilt.
     */
    public UserDTO userDTO;
    private UserContext userContext;
    public Activity activity;
    /**
     * Serves as both the log tag and the EventBus source name that onMessageEvent filters on.
     */
    public static final String TAG = AccountActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_layout);
        userContext = CommonUtil.loadContext();

        // Starts empty so the first buildDataSource call, made just below, shows only placeholder
        // labels until downloadData replaces it.
        userDTO = new UserDTO();

        Toolbar toolbar = findViewById(R.id.account_activity_toolbar);
        toolbar.setTitle("Account");

        // Must be assigned before the adapter is built, because the adapter receives it as its
        // click listener.
        activity = this;
        RecyclerView recyclerView = findViewById(R.id.account_activity_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new FlexibleAdapter<>(buildDataSource(), activity);
        recyclerView.setAdapter(adapter);

        gravityRegularTypeFace = Typeface.createFromAsset(AccountActivity.this.getAssets(), "fonts/gravity/gravity_regular.ttf");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so events arrive only while the screen
        // is visible, and the pairing keeps EventBus from seeing a second registration of the same
        // object, which it rejects.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Runs on every resume, so coming back from another screen always fetches a fresh profile
        // and redraws the list.
        downloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Events from other sources are ignored; the LOAD_DATA event posted by downloadData passes
        // this check but is only logged.
        if(messageEvent.source.equals(TAG)) {
            Log.i(TAG, String.format("EventBusMessage: %s:%s:%s", messageEvent.source, messageEvent.action, messageEvent.data));

            if(messageEvent.action.equals("HANDLE_ERROR")) {
                messageEvent.getErrorDialog().show();
            }
        }
    }

    public void downloadData() {
        // Fills the school and user profile ids from the saved context into the URL template.
        String url = Constants.GET_USER_PROFILE_URL
                .replace("{schoolId}", String.valueOf(userContext.getSchoolId()))
                .replace("{userProfileId}", String.valueOf(userContext.getUserProfileId()));
        Request request = new Request.Builder().url(url).addHeader("Accept-Language", CommonUtil.getAcceptLanguage()).build();
        OkHttpSingleton.instance().client.newCall(request).enqueue(new CustomCallback(activity, new InnerCallback() {

            @Override
            public void onSuccess(Response response) throws IOException {
                // Reads the whole body as UTF-8 text before parsing, then replaces the shared
                // userDTO with the parsed profile.
                InputStream inputStream = response.body().byteStream();
                String json = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
                userDTO = StudentUtil.parseJsonToObject(json);

                List<IFlexible> items = buildDataSource();
                // Rebuilds every row from the new userDTO; the true flag asks the adapter to
                // animate the change.
                adapter.updateDataSet(items, true);

                EventBus.getDefault().post(new MessageEvent(TAG, "LOAD_DATA", ""));
            }

            @Override
            public void onError(Response response) {
                CommonUtil.errorHandler(TAG, activity, response);
            }
        }));
    }

    /**
     * Row order is what onItemClick relies on: name 0, gender 1, birth date 2, email 3, phone 4,
     * address 5, zip code with city 6. The birth date item is created after email but added before
     * it, so reordering these add calls changes which dialog a tap opens.
     */
    public List<IFlexible> buildDataSource() {
        ProfileIconTextItem profileName = new ProfileIconTextItem(getName(userDTO), getResources().getDrawable(R.drawable.name_icon), null);
        ProfileIconTextItem profileGender = new ProfileIconTextItem(getGender(userDTO), getResources().getDrawable(R.drawable.feminism), null);
        ProfileIconTextItem profileEmail = new ProfileIconTextItem(getEmail(userDTO), getResources().getDrawable(R.drawable.email), null);
        ProfileIconTextItem profileDOB = new ProfileIconTextItem(getBirthDate(userDTO), getResources().getDrawable(R.drawable.birthday_calendar), null);
        ProfileIconTextItem profilePhone = new ProfileIconTextItem(getPhone(userDTO), getResources().getDrawable(R.drawable.phone), null);
        ProfileIconTextItem profileAddress = new ProfileIconTextItem(getAddress(userDTO), getResources().getDrawable(R.drawable.city), null);
        ProfileIconTextItem profileZipCode = new ProfileIconTextItem(getZipCode(userDTO), getResources().getDrawable(R.drawable.city), null);

        List<IFlexible> iFlexibles = new ArrayList<>();

        iFlexibles.add(profileName);
        iFlexibles.add(profileGender);
        iFlexibles.add(profileDOB);
        iFlexibles.add(profileEmail);
        iFlexibles.add(profilePhone);
        iFlexibles.add(profileAddress);
        iFlexibles.add(profileZipCode);

        return iFlexibles;
    }

    /**
     * An empty first name gives the NAME placeholder; otherwise first and last name are joined by
     * one space, so "Anna" and "Jansen" give "Anna Jansen".
     */
    public String getName(UserDTO userDTO) {
        String name = NAME;

        if(StringUtils.isEmpty(userDTO.getFirstName())) {
            return name;
        }

        name = String.format("%s %s", userDTO.getFirstName(), userDTO.getLastName());

        return name;
    }

    /**
     * An empty gender gives the translated gender dialog title as the label; otherwise the stored
     * value is shown unchanged.
     */
    public String getGender(UserDTO userDTO) {
        String gender = Translate.key("student_app.profile.account.gender_dialog_title");

        if(StringUtils.isEmpty(userDTO.getGender())) {
            return gender;
        }

        gender = userDTO.getGender();

        return gender;
    }

    /**
     * Shows the translated label when no birth date is set. Otherwise the stored "dd-MM-yyyy"
     * value is shown with the display pattern "d MMMM yyyy". It is a date without a time, so it is
     * read and shown in the same zone (UTC) and stays the same day in every device zone.
     */
    public String getBirthDate(UserDTO userDTO) {
        String dob = Translate.key("student_app.profile.account.date_of_birth");

        if(StringUtils.isEmpty(userDTO.getDateOfBirth())) {
            return dob;
        }

        dob = CommonUtil.convertDate(userDTO.getDateOfBirth(), "dd-MM-yyyy", DateTimeZone.UTC, "d MMMM yyyy", DateTimeZone.UTC);

        return dob;
    }

    /**
     * Same pattern as getName: EMAIL when empty, otherwise the stored address as is.
     */
    public String getEmail(UserDTO userDTO) {
        String email = EMAIL;

        if(StringUtils.isEmpty(userDTO.getEmail())) {
            return email;
        }

        email = userDTO.getEmail();

        return email;
    }

    /**
     * The translated mobile phone label doubles as the empty placeholder, the same key used as the
     * edit field hint.
     */
    public String getPhone(UserDTO userDTO) {
        String phone = Translate.key("student_app.profile.account.mobile_phone");

        if(StringUtils.isEmpty(userDTO.getPhone())) {
            return phone;
        }

        phone = userDTO.getPhone();

        return phone;
    }

    public String getAddress(UserDTO userDTO) {
        String address = Translate.key("student_app.profile.account.address");

        if(StringUtils.isEmpty(userDTO.getAddress())) {
            return address;
        }

        address = userDTO.getAddress();

        return address;
    }

    /**
     * Each half falls back to its own translated label, so a zip code of 1234AB with no city shows
     * "1234AB, " followed by the city label, and neither part can leave the row blank.
     */
    public String getZipCode(UserDTO userDTO) {
        String zipCode = userDTO.getZipCode();
        String city = userDTO.getCity();

        return String.format("%s, %s",
                StringUtils.isEmpty(zipCode) ? Translate.key("student_app.profile.account.zipcode") : zipCode,
                StringUtils.isEmpty(city) ? Translate.key("student_app.profile.account.city") : city);
    }

    /**
     * Prefills both fields with the current names. The first name is checked before the last name,
     * so only the first missing field is reported.
     */
    public void updateNameDialog() {
        AlertDialog.Builder updateNameDialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        updateNameDialog.setTitle(Translate.key("student_app.profile.account.enter_your_name"));

        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);

        final EditText firstNameEditText = new EditText(activity);
        firstNameEditText.setHint(Translate.key("student_app.profile.account.first_name"));
        firstNameEditText.setText(userDTO.getFirstName());
        firstNameEditText.setTypeface(gravityRegularTypeFace);
        ll.addView(firstNameEditText);

        final EditText lastNameEditText = new EditText(activity);
        lastNameEditText.setHint(Translate.key("student_app.profile.account.last_name"));
        lastNameEditText.setText(userDTO.getLastName());
        lastNameEditText.setTypeface(gravityRegularTypeFace);
        ll.addView(lastNameEditText);

        updateNameDialog.setView(ll);

        updateNameDialog.setPositiveButton("OK", (dialog, which) -> {
            String firstName = firstNameEditText.getText().toString();
            String lastName = lastNameEditText.getText().toString();

            if (StringUtils.isEmpty(firstName)) {
                showInputValidationDialog(Translate.key(("student_app.profile.account.make_sure_you_enter_a_first_name")));
            }
            else if (StringUtils.isEmpty(lastName)) {
                showInputValidationDialog(Translate.key("student_app.profile.account.make_sure_you_enter_a_last_name"));
            }
            else {
                // Both names are written into userDTO before the request is sent; if the request
                // fails they stay there until the next downloadData replaces the object.
                userDTO.setFirstName(firstName);
                userDTO.setLastName(lastName);

                updateUserRequest();
            }

            // Runs in every branch, so after a validation warning the typed text is discarded and
            // the user has to reopen the dialog.
            dialog.dismiss();
        });

        updateNameDialog.setNegativeButton(Translate.key("general.cancel"), (dialog, which) -> dialog.cancel());

        updateNameDialog.show();
    }

    /**
     * Only shows an informational message with an OK button; nothing in userDTO is changed and no
     * request is made.
     */
    public void updateGenderDialog() {
        AlertDialog.Builder updateGenderDialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);

        updateGenderDialog.setTitle(Translate.key("student_app.profile.account.gender_dialog_title"));
        updateGenderDialog.setMessage(Translate.key("student_app.profile.account.gender_dialog_sub_title"));

        updateGenderDialog.setNeutralButton("OK", (dialog, which) -> dialog.dismiss());
        updateGenderDialog.show();
    }

    public void updateBirthDateDialog() {
        // Defaults the picker to today on the device clock, and uses the stored birth date instead
        // when one is present.
        int year = LocalDateTime.now().getYear();
        int month = LocalDateTime.now().getMonthOfYear();
        int day = LocalDateTime.now().getDayOfMonth();

        if(StringUtils.isNotEmpty(userDTO.getDateOfBirth())) {
            // Parses with the same "dd-MM-yyyy" pattern that the picker callback below writes, so
            // a saved value reopens on the same day.
            LocalDateTime convertedDate = LocalDateTime.parse(userDTO.getDateOfBirth(), DateTimeFormat.forPattern("dd-MM-yyyy"));
            year = convertedDate.getYear();
            month = convertedDate.getMonthOfYear();
            day = convertedDate.getDayOfMonth();
        }

        // DatePickerDialog works with zero-based months
        DatePickerDialog dialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog, (view, year1, monthOfYear, dayOfMonth) -> {
            // Turns the zero-based picker month back into a calendar month. Day and month are then
            // padded to two digits, so a day of 5 with a picker month of 2 becomes "05-03-"
            // followed by the year.
            monthOfYear = monthOfYear + 1;

            String newDate = String.format("%s-%s-%s",
                    dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth),
                    monthOfYear < 10 ? "0" + monthOfYear : String.valueOf(monthOfYear),
                    String.valueOf(year1));

            // Unlike the text dialogs there is no OK step: choosing a date in the picker saves it
            // right away.
            userDTO.setDateOfBirth(newDate);
            updateUserRequest();
        }, year, month - 1, day);

        dialog.setTitle(Translate.key("student_app.create_user_profile.date_of_birth_label"));
        dialog.show();
    }

    /**
     * The field starts empty rather than with the current email, and a non-empty entry is sent
     * through updateEmailRequest instead of being written into userDTO.
     */
    public void updateEmailDialog() {
        AlertDialog.Builder updateEmailDialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        updateEmailDialog.setTitle(Translate.key("student_app.profile.account.email_dialog_title"));

        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);

        final EditText emailEditText = new EditText(activity);
        emailEditText.setHint("mail@example.com");
        emailEditText.setText("");
        emailEditText.setTypeface(gravityRegularTypeFace);
        ll.addView(emailEditText);

        updateEmailDialog.setView(ll);
        updateEmailDialog.setPositiveButton("OK", (dialog, which) -> {
            String email = emailEditText.getText().toString();

            if (StringUtils.isEmpty(email)) {
                showInputValidationDialog(Translate.key("student_app.profile.account.email_dialog_validation"));
            }
            else {
                // Uses the account id from the downloaded profile; the shown email row only
                // changes after a later downloadData.
                updateEmailRequest(userDTO.getUserAccountId(), email);
            }

            dialog.dismiss();
        });

        updateEmailDialog.setNegativeButton(Translate.key("general.cancel"), (dialog, which) -> dialog.cancel());
        updateEmailDialog.show();
    }

    public void updatePhoneDialog() {
        AlertDialog.Builder updatePhoneDialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        updatePhoneDialog.setTitle(Translate.key("student_app.profile.account.phone_dialog_title"));

        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);

        final EditText phoneEditText = new EditText(activity);
        phoneEditText.setHint(Translate.key("student_app.profile.account.mobile_phone"));
        phoneEditText.setText(userDTO.getPhone());
        phoneEditText.setTypeface(gravityRegularTypeFace);
        ll.addView(phoneEditText);

        updatePhoneDialog.setView(ll);
        updatePhoneDialog.setPositiveButton("OK", (dialog, which) -> {
            String phone = phoneEditText.getText().toString();

            if (StringUtils.isEmpty(phone)) {
                showInputValidationDialog(Translate.key("student_app.profile.account.phone_dialog_validation"));
            }
            else {
                userDTO.setPhone(phone);

                updateUserRequest();
            }

            dialog.dismiss();
        });

        updatePhoneDialog.setNegativeButton(Translate.key("general.cancel"), (dialog, which) -> dialog.cancel());
        updatePhoneDialog.show();
    }

    /**
     * All three fields are required and are checked in the order address, zip code, city, so only
     * the first empty one is reported.
     */
    public void updateLocationDetailsDialog() {
        AlertDialog.Builder updateLocationDetailsDialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        updateLocationDetailsDialog.setTitle(Translate.key("student_app.profile.account.location_dialog_title"));

        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);

        final EditText addressEditText = new EditText(activity);
        addressEditText.setHint(Translate.key("student_app.profile.account.address"));
        addressEditText.setText(userDTO.getAddress());
        addressEditText.setTypeface(gravityRegularTypeFace);
        ll.addView(addressEditText);

        final EditText zipCodeEditText = new EditText(activity);
        zipCodeEditText.setHint(Translate.key("student_app.profile.account.zipcode"));
        zipCodeEditText.setText(userDTO.getZipCode());
        zipCodeEditText.setTypeface(gravityRegularTypeFace);
        ll.addView(zipCodeEditText);

        final EditText cityEditText = new EditText(activity);
        cityEditText.setHint(Translate.key("student_app.profile.account.city"));
        cityEditText.setText(userDTO.getCity());
        cityEditText.setTypeface(gravityRegularTypeFace);
        ll.addView(cityEditText);

        updateLocationDetailsDialog.setView(ll);
        updateLocationDetailsDialog.setPositiveButton("OK", (dialog, which) -> {
            String address = addressEditText.getText().toString();
            String zipCode = zipCodeEditText.getText().toString();
            String city = cityEditText.getText().toString();

            if (StringUtils.isEmpty(address)) {
                showInputValidationDialog(Translate.key("student_app.profile.account.location_dialog_address_validation"));
            }
            else if (StringUtils.isEmpty(zipCode)) {
                showInputValidationDialog(Translate.key("student_app.profile.account.location_dialog_zipcode_validation"));
            }
            else if (StringUtils.isEmpty(city)) {
                showInputValidationDialog(Translate.key("student_app.profile.account.location_dialog_city_validation"));
            }
            else {
                // The three values are written together only after all pass, so userDTO never
                // holds a partial location update.
                userDTO.setAddress(address);
                userDTO.setZipCode(zipCode);
                userDTO.setCity(city);

                updateUserRequest();
            }

            dialog.dismiss();
        });

        updateLocationDetailsDialog.setNegativeButton(Translate.key("general.cancel"), (dialog, which) -> dialog.cancel());

        updateLocationDetailsDialog.show();
    }

    /**
     * Used by every edit dialog for its empty-input warning; the single OK button only closes it.
     */
    public void showInputValidationDialog(String message) {
        AlertDialog.Builder dialog = CommonUtil.buildDialog("Attention", message, "WARNING", activity);
        dialog.setNeutralButton("OK", (dialog1, which) -> dialog1.dismiss());
        dialog.show();
    }

    public void updateEmailRequest(long userAccountId, String email) {
        // A separate object carrying only the account id, new email and school id, so none of the
        // other profile fields from userDTO are sent with this request.
        UserDTO emailUpdate = new UserDTO();
        emailUpdate.setUserAccountId(userAccountId);
        emailUpdate.setEmail(email);
        emailUpdate.setSchoolId(userContext.getSchoolId());

        AlertDialog.Builder wait = CommonUtil.buildDialog(Translate.key("general.please_wait"), "", "INFO", this);
        AlertDialog waitDialog = wait.create();

        // The request is built and sent inside the show listener, so it only starts once the wait
        // dialog is visible; the dialog is handed to CustomCallback together with the activity.
        waitDialog.setOnShowListener(dialog -> {
            try {
                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                // Sends the JSON as one multipart form part named "userDTO" with the same file
                // name, the format the profile update request below also uses.
                bodyBuilder = bodyBuilder.addFormDataPart("userDTO", "userDTO", RequestBody.create(CommonUtil.getMapper().writeValueAsString(emailUpdate), MediaType.parse("application/json")));

                RequestBody requestBody = bodyBuilder.build();

                Request request = new Request.Builder().url(Constants.UPDATE_PROFILE_EMAIL_URL).addHeader("Accept-Language", CommonUtil.getAcceptLanguage()).post(requestBody).build();

                OkHttpSingleton.instance().client.newCall(request).enqueue(new CustomCallback(waitDialog, activity, new InnerCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        AlertDialog.Builder requestDialog = new AlertDialog.Builder(AccountActivity.this.activity, R.style.AlertDialogTheme);

                        requestDialog.setTitle(Translate.key("student_app.profile.account.email_request_dialog_title"));
                        // The {email} placeholder in the translated text is replaced with the
                        // address the user typed, not a value from the response.
                        requestDialog.setMessage(Translate.key("student_app.profile.account.email_request_dialog_sub_title").replace("{email}", email));

                        requestDialog.setNeutralButton("OK", (dialog, which) -> dialog.dismiss());

                        AccountActivity.this.activity.runOnUiThread(requestDialog::show);
                    }

                    @Override
                    public void onError(Response response) {
                        CommonUtil.errorHandler(TAG, AccountActivity.this.activity, response);
                    }
                }));
            }
            catch (JsonProcessingException e) {
                // On a serialization failure the stack trace is printed and no request is
                // enqueued.
                e.printStackTrace();
            }
        });

        waitDialog.show();
    }

    /**
     * Sets the school id on the shared userDTO and then serializes that whole object, so every
     * edit dialog sends the full profile, not just the field it changed.
     */
    public void updateUserRequest() {
        userDTO.setSchoolId(userContext.getSchoolId());

        // Dialog creation is wrapped in runOnUiThread so the method can be called from the click
        // and picker callbacks regardless of which thread they run on.
        runOnUiThread(() -> {
            AlertDialog.Builder wait = CommonUtil.buildDialog(Translate.key("general.please_wait"), "", "INFO", this);
            AlertDialog waitDialog = wait.create();

            waitDialog.setOnShowListener(dialog -> {
                try {
                    MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    bodyBuilder = bodyBuilder.addFormDataPart("userDTO", "userDTO", RequestBody.create(CommonUtil.getMapper().writeValueAsString(userDTO), MediaType.parse("application/json")));

                    RequestBody requestBody = bodyBuilder.build();

                    Request request = new Request.Builder().url(Constants.UPDATE_PROFILE_INFO_URL).addHeader("Accept-Language", CommonUtil.getAcceptLanguage()).post(requestBody).build();

                    OkHttpSingleton.instance().client.newCall(request).enqueue(new CustomCallback(waitDialog, activity, new InnerCallback() {
                        @Override
                        public void onSuccess(Response response) throws IOException {
                            InputStream inputStream = response.body().byteStream();
                            String json = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
                            // The server's answer replaces userDTO, so the list below shows what
                            // was stored rather than what was typed.
                            userDTO = CommonUtil.getMapper().readValue(json, UserDTO.class);

                            // Keeps the saved context's full name in step with the profile; it is
                            // saved before the toolbar events are posted so the listening screens
                            // can read the new name.
                            userContext.setUserFullName(String.format("%s %s", userDTO.getFirstName(), userDTO.getLastName()));
                            CommonUtil.saveContext(userContext);

                            // One UPDATE_TOOLBAR event per named source, because receivers such as
                            // onMessageEvent here only act on events carrying their own source
                            // name.
                            EventBus.getDefault().post(new MessageEvent("CalendarFragment", "UPDATE_TOOLBAR", ""));
                            EventBus.getDefault().post(new MessageEvent("MyActivitiesFragment", "UPDATE_TOOLBAR", ""));
                            EventBus.getDefault().post(new MessageEvent("VideoFolderFragment", "UPDATE_TOOLBAR", ""));
                            EventBus.getDefault().post(new MessageEvent("ProfileFragment", "UPDATE_TOOLBAR", ""));

                            List<IFlexible> items = buildDataSource();
                            adapter.updateDataSet(items, true);
                        }

                        @Override
                        public void onError(Response response) {
                            CommonUtil.errorHandler(TAG, AccountActivity.this.activity, response);
                        }
                    }));
                }
                catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            });

            waitDialog.show();
        });
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // Only profile rows react, and the position picks the dialog using the order fixed in
        // buildDataSource.
        if (adapter.getItem(position) instanceof ProfileIconTextItem) {
            if (position == 0) {
                updateNameDialog();
            }

            if(position == 1) {
                updateGenderDialog();
            }

            if (position == 2) {
                updateBirthDateDialog();
            }

            if (position == 3) {
                updateEmailDialog();
            }

            if (position == 4) {
                updatePhoneDialog();
            }

            // The address row and the zip code with city row both open the same location dialog,
            // because it edits all three fields.
            if (position == 5 || position == 6) {
                updateLocationDetailsDialog();
            }
        }

        // Returns true for every tap, including positions that match no dialog.
        return true;
    }
}
