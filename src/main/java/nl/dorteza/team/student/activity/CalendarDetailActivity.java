/*
 * Shows the details of one calendar entry and lets the student join it, cancel a reservation, or
 * join or leave its waiting list. The entry first comes as JSON in the launching Intent and is
 * fetched again from the server on every resume. Network callbacks either post a LOAD_DATA event
 * to this activity through EventBus, so the main thread rebuilds the sectioned list and the join
 * button from the shared calendarEntryDTO, or they call downloadData again. A join-button tap
 * branches on the status string built from the entry's join-button properties, and the dialogs it
 * opens chain into requests for products, joining, the sign-out check, cancelling and medal
 * requests. Most of these requests start inside a loading dialog's show listener, so each call
 * begins only once its dialog is on screen, and that dialog is passed into the callback.
 */
package nl.dorteza.team.student.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.handler.CustomCallback;
import nl.dorteza.team.student.handler.InnerCallback;
import nl.dorteza.team.student.model.AlertMessageDTO;
import nl.dorteza.team.student.model.CalendarDetailAttendance;
import nl.dorteza.team.student.model.CalendarDetailZoom;
import nl.dorteza.team.student.model.CalendarEntryDTO;
import nl.dorteza.team.student.model.CalendarEntryStatus;
import nl.dorteza.team.student.model.JoinButtonPropertiesWrapper;
import nl.dorteza.team.student.model.JsonResponseDTO;
import nl.dorteza.team.student.model.MaxSignOutResult;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.ProductDTO;
import nl.dorteza.team.student.model.ProductType;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.util.CalendarDetailUtil;
import nl.dorteza.team.student.util.CalendarUtil;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;
import nl.dorteza.team.student.util.ProductUtil;
import nl.dorteza.team.student.util.Translate;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the adapter's item-click listener so that taps on list rows reach onItemClick, which
 * is passed as the listener when the adapter is created.
 */
public class CalendarDetailActivity extends AppCompatActivity implements FlexibleAdapter.OnItemClickListener {
    /**
     * Used as the log tag and also as the EventBus source label, so onMessageEvent can ignore
     * events on the shared default bus that this activity did not post.
     */
    private final static String TAG = "CalendarDetailActivity";
    /**
     * Kept as the Context for dialogs and as the target of runOnUiThread, because many callbacks
     * below run on OkHttp worker threads.
     */
    private Activity activity;
    private UserContext userContext;
    /**
     * The entry on screen. It is set from the Intent and then replaced by the responses from
     * downloadData and joinReservation. updateJoinButton, goToCalendarProducts and the LOAD_DATA
     * handler read it.
     */
    private CalendarEntryDTO calendarEntryDTO;
    private FlexibleAdapter<IFlexible> adapter;
    private RecyclerView recyclerView;
    private RelativeLayout joinButtonRelativeLayoutContainer;
    private TextView joinButtonTextView;
    private ImageView joinButtonImageView;
    private SpinKitView spinKitView;
    /**
     * Starts true so the first download shows the spinner. onResume clears it after each download,
     * a join-button tap sets it again, and opening an attendance detail clears it, so returning
     * from there refreshes without hiding the list.
     */
    private boolean showLoadingIndicator = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_detail_activity);
        activity = this;
        // The user context supplies the school id, user profile id and health-check setting used
        // to fill request URLs and choose dialog paths.
        userContext = CommonUtil.loadContext();
        try {
            // If the JSON cannot be parsed, only the stack trace is printed and the field keeps
            // its default value.
            calendarEntryDTO = CommonUtil.getMapper().readValue(getIntent().getStringExtra("calendarEntryDTOJson"), CalendarEntryDTO.class);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        spinKitView = findViewById(R.id.calendar_detail_activity_spin_kit_view);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.calendar_detail_activity_toolbar);
        // The toolbar title is built from the Intent's entry. The same formatter supplies the
        // navigation title passed to the products screen.
        toolbar.setTitle(CalendarUtil.formatCalendarTitle(calendarEntryDTO));

        // Adapter
        adapter = new FlexibleAdapter<>(new ArrayList<>(), this);

        // Main RecyclerView
        recyclerView = findViewById(R.id.calendar_detail_activity_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Section headers are shown from the start and stay pinned while their section scrolls.
        adapter.setDisplayHeadersAtStartUp(true)
                .setStickyHeaders(true)
                .showAllHeaders();

        joinButtonRelativeLayoutContainer = findViewById(R.id.calendar_detail_activity_join_button_relative_layout_container);
        joinButtonTextView = findViewById(R.id.calendar_detail_activity_join_button_text);
        joinButtonImageView = findViewById(R.id.calendar_detail_activity_join_button_image_view);
        // The first draw of the button uses the Intent's copy of the entry, before any server data
        // arrives.
        updateJoinButton();
        // The lambda reads the field when the click happens, so after a refresh it passes the
        // newest entry, not the one from onCreate.
        joinButtonRelativeLayoutContainer.setOnClickListener(v -> joinButtonOnClickHandler(calendarEntryDTO));
        // The list stays invisible (alpha 0) behind the spinner until the LOAD_DATA handler fades
        // it in.
        spinKitView.setVisibility(View.VISIBLE);
        recyclerView.setAlpha(0f);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests run on every resume, so returning from a purchase or another screen
        // refreshes the alert and the entry.
        alertMessageRequest();
        downloadData();
        // downloadData reads the flag synchronously before this line, so only a resume that
        // follows onCreate or a join-button tap shows the spinner.
        this.showLoadingIndicator = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop. LOAD_DATA is posted as an ordinary,
        // non-sticky event, so one that arrives while stopped is lost, and the next onResume
        // downloads again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread even though it is posted from OkHttp
     * threads, which makes the view updates below allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.source.equals(TAG)) {
            Log.i(TAG, String.format("EventBusMessage: %s:%s:%s", messageEvent.source, messageEvent.action, messageEvent.data));
            if (messageEvent.action.equals("LOAD_DATA")) {
                // Rebuilds all list items from the current entry, which the posting callback has
                // already replaced.
                List<IFlexible> calendarItems = CalendarDetailUtil.sectionize(calendarEntryDTO);
                adapter.updateDataSet(calendarItems);
                this.updateJoinButton();
                spinKitView.setVisibility(View.INVISIBLE);
                // Fades the list from alpha 0 to 1 over 500 ms. This also covers the case where
                // the flag had skipped the spinner, because the alpha is already 1 then.
                recyclerView.animate().alpha(1f).setDuration(500);
            }

            if (messageEvent.action.equals("HANDLE_ERROR")) {
                // The event carries a ready-made error dialog, which is shown as it is.
                messageEvent.getErrorDialog().show();
            }
        }
    }

    public void updateJoinButton() {
        // The same build call is used in joinButtonOnClickHandler, so the button's look and the
        // status the click handler branches on come from one source.
        JoinButtonPropertiesWrapper joinButtonPropertiesWrapper = calendarEntryDTO.getJoinButtonPropertiesDTO().build(this);
        CalendarUtil.updateJoinButtonProperties(joinButtonRelativeLayoutContainer, joinButtonTextView, joinButtonImageView, joinButtonPropertiesWrapper);
    }

    public void downloadData() {
        // When the flag is off, the current list stays visible while the refresh runs in the
        // background.
        if (showLoadingIndicator) {
            spinKitView.setVisibility(View.VISIBLE);
            recyclerView.setAlpha(0f);
        }
        String serviceDetailUrl = Constants.GET_CALENDAR_ENTRY_URL;
        // Placeholders are filled by plain string replacement. For example, school 12, profile 34
        // and entry 56 turn {schoolId}, {userProfileId} and {calendarEntryId} into 12, 34 and 56.
        String completeUrl = serviceDetailUrl.replace("{schoolId}", String.valueOf(userContext.getSchoolId()))
                .replace("{userProfileId}", String.valueOf(userContext.getUserProfileId()))
                .replace("{calendarEntryId}", String.valueOf(calendarEntryDTO.getCalendarEntryId()));
        Request request = new Request.Builder()
                .url(completeUrl)
                .addHeader("Accept-Language", CommonUtil.getAcceptLanguage()).build();
        // The call runs asynchronously, and its callbacks run off the UI thread, so results reach
        // the views through EventBus and not by touching them directly.
        Call call = OkHttpSingleton.instance().client.newCall(request);
        // No loading dialog is passed here, unlike the dialog-driven requests further down.
        call.enqueue(new CustomCallback(null, activity, new InnerCallback() {
            @Override
            public void onSuccess(Response response) throws IOException {
                // Reads the whole response body as UTF-8 text before parsing.
                String jsonString = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                // The shared field is replaced before the event is posted, so the main-thread
                // handler rebuilds from the new data.
                calendarEntryDTO = CalendarUtil.parseJsonObject(jsonString);
                EventBus.getDefault().post(new MessageEvent(TAG, "LOAD_DATA", ""));
            }

            @Override
            public void onError(Response response) {
                CommonUtil.errorHandler(TAG, activity, response);
            }
        }));
    }

    /**
     * Fetches a message for this school and profile. handleAlertMessage shows it only when the
     * response sets showDialog.
     */
    public void alertMessageRequest() {
        String serviceDetailUrl = Constants.GET_ALERT_MESSAGE_URL;
        String completeUrl = serviceDetailUrl.replace("{schoolId}", String.valueOf(userContext.getSchoolId()))
                .replace("{userProfileId}", String.valueOf(userContext.getUserProfileId()));
        Request request = new Request.Builder().url(completeUrl).addHeader("Accept-Language", CommonUtil.getAcceptLanguage()).build();
        Call call = OkHttpSingleton.instance().client.newCall(request);
        call.enqueue(new CustomCallback(null, activity, new InnerCallback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String json = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                    AlertMessageDTO alertMessageDTO = CommonUtil.getMapper().readValue(json, AlertMessageDTO.class);
                    handleAlertMessage(alertMessageDTO);
                } catch (IOException e) {
                    // A read or parse failure is only recorded in Crashlytics, and no dialog is
                    // shown to the user.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(Response response) {
                CommonUtil.errorHandler(TAG, activity, response);
            }
        }));
    }

    public void handleAlertMessage(AlertMessageDTO alertMessageDTO) {
        // Switches to the UI thread because this is called from the network callback.
        activity.runOnUiThread(() -> {
            if (alertMessageDTO.isShowDialog()) {
                AlertDialog.Builder builder = CommonUtil.buildDialog("Attention", alertMessageDTO.getMessage(), "WARNING", activity);
                // The neutral button has no listener, so it only dismisses the dialog.
                builder.setNeutralButton("Continue", null);
                builder.show();
            }
        });
    }

    /**
     * Exits early on a repeated tap and does nothing for a cancelled entry. The status strings
     * handled are JOIN, WAITING_LIST, JOINED, FULL_INCLUDING and FULL_EXCLUDING, and any other
     * value falls through every branch with no effect.
     */
    public void joinButtonOnClickHandler(CalendarEntryDTO calendarParamDTO) {
        if (CommonUtil.preventDoubleClick()) {
            return;
        }
        if (calendarParamDTO.getCalendarEntryStatus() == CalendarEntryStatus.CANCELLED) {
            return;
        }
        // Set so that the next downloadData, from a later action or resume, shows the spinner
        // again.
        showLoadingIndicator = true;
        // The status is computed from the passed entry, which the click lambda takes from the
        // current field.
        String joinStatus = calendarParamDTO.getJoinButtonPropertiesDTO().build(this).getJoinStatus();
        if (joinStatus.equals("JOIN")) {
            AlertDialog loadingProductsDialog = CommonUtil.buildDialog(Translate.key("general.please_wait"), Translate.key("student_app.calendar_detail.loading_product_dialog_sub_title"), "INFO", activity).create();
            // The product request is started from the show listener, so the "please wait" dialog
            // is on screen first and can be handed to the callback.
            loadingProductsDialog.setOnShowListener(dialogInterface -> {
                String serviceDetailUrl = Constants.GET_ACTIVE_PRODUCTS_URL;
                String completeUrl = serviceDetailUrl.replace("{schoolId}", String.valueOf(userContext.getSchoolId()))
                        .replace("{userProfileId}", String.valueOf(userContext.getUserProfileId()));
                Request request = new Request.Builder().url(completeUrl).addHeader("Accept-Language", CommonUtil.getAcceptLanguage()).build();
                Call call = OkHttpSingleton.instance().client.newCall(request);
                call.enqueue(new CustomCallback(loadingProductsDialog, activity, new InnerCallback() {
                    @Override
                    public void onSuccess(Response response) throws IOException {
                        String json = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                        List<ProductDTO> productsList = ProductUtil.parseJsonToList(json);
                        // With no usable products, the user can only cancel or go to the product
                        // purchase screen.
                        if (productsList.size() == 0) {
                            AlertDialog.Builder builder = CommonUtil.buildDialog(Translate.key("general.choose"), Translate.key("student_app.calendar_detail.loading_product_dialog_without_products"), "WARNING", activity);
                            builder.setNegativeButton(Translate.key("general.cancel"), null);
                            builder.setPositiveButton(Translate.key("student_app.calendar_detail.loading_product_dialog_buy_products"), (dialog, which) -> goToCalendarProducts());
                            // The builder is prepared on the callback thread, but the dialog is
                            // created and shown on the UI thread.
                            activity.runOnUiThread(() -> builder.create().show());
                        } else {
                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                            builderSingle.setTitle("Which product would you like to use?");
                            // An anonymous subclass sets black text on every row and otherwise
                            // keeps the default single-choice row layout.
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice) {
                                @NonNull
                                @Override
                                public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                                    // Get the Item from ListView
                                    View view = super.getView(position, convertView, parent);

                                    // Initialize a TextView for ListView each Item
                                    TextView tv = view.findViewById(android.R.id.text1);
                                    tv.setTextColor(Color.BLACK);
                                    return view;
                                }
                            };
                            // Builds one label per product. A subscription titled Gym with 2
                            // missed classes reads "Gym | 2 missed classes", and with none it
                            // reads just "Gym". A punch card titled Yoga with 3 used of 10 reads
                            // "Yoga 3/10". Tickets show only the title.
                            for (int x = 0; x < productsList.size(); x++) {
                                ProductDTO productDTO = productsList.get(x);
                                String productDescription = productDTO.getTitle();
                                if (productDTO.getProductType() == ProductType.SUBSCRIPTION) {
                                    if (productDTO.getMissedClasses().size() > 0) {
                                        productDescription = String.format("%s | %s missed classes", productDTO.getTitle(), productDTO.getMissedClasses().size());
                                    }
                                }
                                if (productDTO.getProductType() == ProductType.PUNCH_CARD) {
                                    productDescription = String.format("%s %s/%s", productDTO.getTitle(), productDTO.getQuantityUsed(), productDTO.getQuantityAvailable());
                                }
                                if (productDTO.getProductType() == ProductType.CLASS_TICKET || productDTO.getProductType() == ProductType.EVENT_TICKET) {
                                    productDescription = String.format("%s", productDTO.getTitle());
                                }
                                arrayAdapter.add(productDescription);
                            }
                            // The buy row is appended last, so its index equals
                            // productsList.size().
                            arrayAdapter.add(Translate.key("student_app.calendar_detail.loading_product_dialog_buy_products"));
                            builderSingle.setAdapter(arrayAdapter, (dialog, which) -> {
                                // Row indexes match the product list. With 3 products, rows 0 to 2
                                // pick a product and row 3 opens the purchase screen.
                                if (which == productsList.size()) {
                                    goToCalendarProducts();
                                } else {
                                    // Only the exact value "NO" skips the health check. Any other
                                    // value shows the health-check dialog before joining.
                                    if (userContext.getShowCovidHealthCheck().equals("NO")) {
                                        joinReservation(calendarParamDTO, productsList.get(which));
                                    } else {
                                        openCoronaHealthCheckDialog(calendarParamDTO, productsList.get(which));
                                    }
                                }
                            });
                            builderSingle.setNegativeButton(Translate.key("general.cancel"), null);
                            activity.runOnUiThread(() -> {
                                AlertDialog alert = builderSingle.create();
                                alert.show();
                                Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                                okButton.setTextColor(getResources().getColor(R.color.red));
                            });
                        }
                    }

                    @Override
                    public void onError(Response response) {
                        CommonUtil.errorHandler(TAG, activity, response);
                    }
                }));
            });
            // Showing the dialog fires the show listener above, which sends the product request.
            loadingProductsDialog.show();
        }
        // Being on the waiting list, the user is asked whether to leave it, and yes calls
        // cancelWaitingList.
        if (joinStatus.equals("WAITING_LIST")) {
            AlertDialog.Builder builder = CommonUtil.buildDialog(Translate.key("student_app.calendar_detail.waiting_list_dialog_title"), Translate.key("student_app.calendar_detail.waiting_list_dialog_sub_title"), "WARNING", activity);
            builder.setNegativeButton(Translate.key("general.no"), null);
            builder.setPositiveButton(Translate.key("general.yes"), (dialog, which) -> cancelWaitingList(calendarParamDTO));
            builder.create().show();
        }
        if (joinStatus.equals("JOINED") || joinStatus.equals("FULL_INCLUDING")) {
            // The trailing true picks a dialog variant whose layout contains the reason field that
            // the yes handler reads.
            AlertDialog.Builder builder = CommonUtil.buildDialog(Translate.key("student_app.calendar_detail.cancel_reservation_dialog_title"), Translate.key("student_app.calendar_detail.cancel_reservation_with_reason_dialog_sub_title"), "WARNING", activity, true);
            builder.setNegativeButton(Translate.key("general.no"), null);
            builder.setPositiveButton(Translate.key("general.yes"), (dialog, which) -> {
                EditText editText = ((AlertDialog) dialog).findViewById(R.id.alert_dialog_reason_edit_text);
                String reason = editText.getText().toString();
                // Cancelling first goes through the sign-out check, which may ask for a
                // late-cancel confirmation before cancelReservation runs.
                validateMaxSignOut(calendarParamDTO, reason);
            });
            builder.create().show();
        }
        // A full lesson offers nothing beyond dismissing the dialog.
        if (joinStatus.equals("FULL_EXCLUDING")) {
            AlertDialog.Builder builder = CommonUtil.buildDialog(Translate.key("student_app.calendar_detail.full_lesson_dialog_title"), Translate.key("student_app.calendar_detail.full_lesson_dialog_sub_title"), "WARNING", activity);
            builder.setNegativeButton(Translate.key("general.cancel"), null);
            builder.create().show();
        }
    }

    /**
     * The negative button carries the medal request, and the positive "continue" button only
     * dismisses the dialog.
     */
    public void showMedalErrorDialog(CalendarEntryDTO calendarParamDTO, String message, String medalShortMsg) {
        AlertDialog.Builder builder = CommonUtil.buildDialog("Attention", message, "WARNING", activity);
        builder.setNegativeButton(Translate.key("student_app.calendar_detail.medal_request_title"), (dialog, which) -> {
            medalRequest(calendarParamDTO, medalShortMsg);
        });
        builder.setPositiveButton(Translate.key("general.continue"), null);
        builder.show();
    }

    /**
     * Sends a POST with an empty JSON body for this entry. On success, a confirmation naming the
     * requested medal is shown.
     */
    public void medalRequest(CalendarEntryDTO calendarParamDTO, String medalShortMsg) {
        activity.runOnUiThread(() -> {
            AlertDialog loadingDialog = CommonUtil.buildDialog(String.format("Request %s", medalShortMsg), "", "INFO", activity).create();
            loadingDialog.setOnShowListener(dialogInterface -> {
                String serviceDetailUrl = Constants.MEDAL_REQUEST_URL;
                String completeUrl = serviceDetailUrl.replace("{schoolId}", String.valueOf(userContext.getSchoolId())).replace("{userProfileId}", String.valueOf(userContext.getUserProfileId())).replace("{calendarEntryId}", String.valueOf(calendarParamDTO.getCalendarEntryId()));
                Request request = new Request.Builder()
                        .url(completeUrl)
                        .addHeader("Accept-Language", CommonUtil.getAcceptLanguage())
                        .post(RequestBody.create("", MediaType.parse("application/json"))).build();
                Call call = OkHttpSingleton.instance().client.newCall(request);
                call.enqueue(new CustomCallback(loadingDialog, activity, new InnerCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        activity.runOnUiThread(() -> {
                            // The English sentence itself is passed to Translate.key, and
                            // {shortMsg} is filled in afterwards. For "gold medal" it reads "We
                            // have successfully requested gold medal for you."
                            String successMsg = Translate.key("We have successfully requested {shortMsg} for you.");
                            successMsg = successMsg.replace("{shortMsg}", medalShortMsg);
                            AlertDialog.Builder builder = CommonUtil.buildDialog(Translate.key("general.success"), successMsg, "INFO", activity);
                            builder.setNeutralButton("Oke", null);
                            builder.show();
                        });
                    }

                    @Override
                    public void onError(Response response) {
                        CommonUtil.errorHandler(TAG, activity, response);
                    }
                }));
            });
            loadingDialog.show();
        });
    }

    /**
     * A cancel press dismisses the dialog with no request. Continue dismisses it and starts
     * joinReservation with the chosen product.
     */
    public void openCoronaHealthCheckDialog(CalendarEntryDTO calendarParamDTO, ProductDTO productDTO) {
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = CommonUtil.buildDialog(Translate.key("student_app.calendar_detail.covid_health_check_dialog_title"), Translate.key("student_app.calendar_detail.covid_health_check_dialog_sub_title"), "INFO", activity);
            builder.setNegativeButton(Translate.key("general.cancel"), (dialog, which) -> {
                dialog.dismiss();
            });
            builder.setPositiveButton(Translate.key("general.continue"), (dialog, which) -> {
                dialog.dismiss();
                joinReservation(calendarParamDTO, productDTO);
            });
            builder.create().show();
        });
    }

    /**
     * Asks the server whether cancelling now counts as a late cancel. This URL carries only the
     * school and entry ids. The reason typed in the dialog is carried through to
     * cancelReservation.
     */
    public void validateMaxSignOut(CalendarEntryDTO calendarEntryParam, String reason) {
        activity.runOnUiThread(() -> {
            AlertDialog loadingDialog = CommonUtil.buildDialog(Translate.key("general.please_wait"), "", "INFO", activity).create();
            loadingDialog.setOnShowListener(dialogInterface -> {
                String serviceDetailUrl = Constants.VALIDATE_MAX_SIGN_OUT_URL;
                String completeUrl = serviceDetailUrl.replace("{schoolId}", String.valueOf(userContext.getSchoolId())).replace("{calendarEntryId}", String.valueOf(calendarEntryParam.getCalendarEntryId()));
                Request request = new Request.Builder().url(completeUrl).addHeader("Accept-Language", CommonUtil.getAcceptLanguage()).get().build();
                Call call = OkHttpSingleton.instance().client.newCall(request);
                call.enqueue(new CustomCallback(loadingDialog, activity, new InnerCallback() {
                    @Override
                    public void onSuccess(Response response) throws IOException {
                        String json = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                        MaxSignOutResult maxSignOutResult = CommonUtil.getMapper().readValue(json, MaxSignOutResult.class);
                        // LATE_CANCEL shows the server's message and cancels only on yes. Any
                        // other status cancels at once.
                        if (maxSignOutResult.getAttendanceEntryStatus().equals("LATE_CANCEL")) {
                            AlertDialog.Builder builder = CommonUtil.buildDialog(Translate.key("student_app.calendar_detail.late_cancel_dialog_title"), maxSignOutResult.getMessage(), "WARNING", activity);
                            builder.setNegativeButton(Translate.key("general.no"), null);
                            builder.setPositiveButton(Translate.key("general.yes"), (dialog, which) -> cancelReservation(calendarEntryParam, reason));
                            // The confirmation dialog is shown on the UI thread because this runs
                            // in the network callback.
                            activity.runOnUiThread(builder::show);
                        } else {
                            cancelReservation(calendarEntryParam, reason);
                        }
                    }

                    @Override
                    public void onError(Response response) {
                        CommonUtil.errorHandler(TAG, activity, response);
                    }
                }));
            });
            loadingDialog.show();
        });
    }

    /**
     * Joins with the chosen product id in the URL. On success, the response is the updated entry,
     * which is handled the same way as in downloadData.
     */
    public void joinReservation(CalendarEntryDTO calendarEntryParam, ProductDTO productDTO) {
        activity.runOnUiThread(() -> {
            AlertDialog loadingDialog = CommonUtil.buildDialog(Translate.key("general.please_wait"), "", "INFO", activity).create();
            loadingDialog.setOnShowListener(dialogInterface -> {
                String serviceDetailUrl = Constants.JOIN_RESERVATION_URL;
                String completeUrl = serviceDetailUrl.replace("{schoolId}", String.valueOf(userContext.getSchoolId()))
                        .replace("{userProfileId}", String.valueOf(userContext.getUserProfileId()))
                        .replace("{calendarEntryId}", String.valueOf(calendarEntryParam.getCalendarEntryId()))
                        .replace("{purchaseItemId}", String.valueOf(productDTO.getProductId()));
                Request request = new Request.Builder()
                        .url(completeUrl)
                        .addHeader("Accept-Language", CommonUtil.getAcceptLanguage())
                        .post(RequestBody.create("", MediaType.parse("application/json"))).build();
                Call call = OkHttpSingleton.instance().client.newCall(request);
                call.enqueue(new CustomCallback(loadingDialog, activity, new InnerCallback() {
                    @Override
                    public void onSuccess(Response response) throws IOException {
                        String json = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                        calendarEntryDTO = CalendarUtil.parseJsonObject(json);
                        EventBus.getDefault().post(new MessageEvent(TAG, "LOAD_DATA", ""));
                    }

                    @Override
                    public void onError(Response response) throws IOException {
                        // The error body is read here, so the stream is used up. That is why the
                        // already-read json is passed along to errorHandler below.
                        String json = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                        JsonResponseDTO jsonResponseDTO = CommonUtil.getMapper().readValue(json, JsonResponseDTO.class);
                        // Checked in order. A non-empty WAITINGLIST rule offers the waiting list
                        // with the translated message. Otherwise, a message containing "medal" in
                        // any case, together with a non-empty medal-error rule, offers a medal
                        // request. Every other case goes to the generic error handler.
                        if (StringUtils.isNotEmpty(jsonResponseDTO.getRules().get("WAITINGLIST"))) {
                            activity.runOnUiThread(() -> {
                                buildWaitingListDialog(calendarEntryParam, productDTO, jsonResponseDTO.getTranslatedMessage()).show();
                            });
                        } else if (jsonResponseDTO.getMessage().toLowerCase().contains("medal")) {
                            // Medal error dialog with the option to request a medal
                            if (StringUtils.isNotEmpty(jsonResponseDTO.getRules().get("medal-error"))) {
                                // The medal-short-msg rule becomes the name shown in the request
                                // dialog and in its success message.
                                activity.runOnUiThread(() -> showMedalErrorDialog(calendarEntryParam, jsonResponseDTO.getMessage(), jsonResponseDTO.getRules().get("medal-short-msg")));
                            } else {
                                CommonUtil.errorHandler(TAG, activity, response, json);
                            }

                        } else {
                            CommonUtil.errorHandler(TAG, activity, response, json);
                        }
                    }
                }));
            });
            loadingDialog.show();
        });
    }

    /**
     * Returns the dialog without showing it, and the caller shows it on the UI thread. The title
     * string also serves as the label of the confirm button.
     */
    public AlertDialog buildWaitingListDialog(CalendarEntryDTO calendarEntryParam, ProductDTO productDTO, String message) {
        String title = Translate.key("student_app.calendar_detail.join_waiting_list_dialog_title");
        AlertDialog.Builder builder = CommonUtil.buildDialog(title, message, "WARNING", activity);
        builder.setNegativeButton(Translate.key("general.no"), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setPositiveButton(title, (dialog, which) -> joinWaitingList(calendarEntryParam, productDTO));
        return builder.create();
    }

    /**
     * Joins the waiting list with the chosen product. Unlike joinReservation, success does not
     * read the response and instead downloads the entry again.
     */
    public void joinWaitingList(CalendarEntryDTO calendarEntryParam, ProductDTO productDTO) {
        activity.runOnUiThread(() -> {
            AlertDialog loadingDialog = CommonUtil.buildDialog(Translate.key("general.please_wait"), "", "INFO", activity).create();
            loadingDialog.setOnShowListener(dialogInterface -> {
                String serviceDetailUrl = Constants.JOIN_WAITING_LIST_PURCHASE_ITEM_ONE_LESSON_URL;
                String completeUrl = serviceDetailUrl.replace("{schoolId}", String.valueOf(userContext.getSchoolId())).replace("{userProfileId}", String.valueOf(userContext.getUserProfileId())).replace("{calendarEntryId}", String.valueOf(calendarEntryParam.getCalendarEntryId())).replace("{purchaseItemId}", String.valueOf(productDTO.getProductId()));
                Request request = new Request.Builder().url(completeUrl).addHeader("Accept-Language", CommonUtil.getAcceptLanguage()).post(RequestBody.create("", MediaType.parse("application/json"))).build();
                Call call = OkHttpSingleton.instance().client.newCall(request);
                call.enqueue(new CustomCallback(loadingDialog, activity, new InnerCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        activity.runOnUiThread(() -> {
                            // downloadData touches the spinner and list views, so it is run on the
                            // UI thread.
                            downloadData();
                        });
                    }

                    @Override
                    public void onError(Response response) {
                        CommonUtil.errorHandler(TAG, activity, response);
                    }
                }));
            });
            loadingDialog.show();
        });
    }

    /**
     * Leaves the waiting list with a DELETE request, then downloads the entry again on success.
     */
    public void cancelWaitingList(CalendarEntryDTO calendarEntryParam) {
        activity.runOnUiThread(() -> {
            AlertDialog loadingDialog = CommonUtil.buildDialog(Translate.key("general.please_wait"), "", "INFO", activity).create();
            loadingDialog.setOnShowListener(dialogInterface -> {
                String serviceDetailUrl = Constants.CANCEL_WAITING_LIST_ONE_LESSON_URL;
                String completeUrl = serviceDetailUrl.replace("{schoolId}", String.valueOf(userContext.getSchoolId())).replace("{userProfileId}", String.valueOf(userContext.getUserProfileId())).replace("{calendarEntryId}", String.valueOf(calendarEntryParam.getCalendarEntryId()));
                Request request = new Request.Builder().url(completeUrl)
                        .addHeader("Accept-Language", CommonUtil.getAcceptLanguage()).delete().build();
                Call call = OkHttpSingleton.instance().client.newCall(request);
                call.enqueue(new CustomCallback(loadingDialog, activity, new InnerCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        activity.runOnUiThread(() -> {
                            downloadData();
                        });
                    }

                    @Override
                    public void onError(Response response) {
                        CommonUtil.errorHandler(TAG, activity, response);
                    }
                }));
            });
            loadingDialog.show();
        });
    }

    /**
     * Cancels the reservation with a DELETE request. The reason goes in an encoded cancelReason
     * query parameter, and an empty reason still adds the parameter with an empty value.
     */
    public void cancelReservation(CalendarEntryDTO calendarEntryParam, String reason) {
        activity.runOnUiThread(() -> {
            AlertDialog loadingDialog = CommonUtil.buildDialog(Translate.key("general.please_wait"), "", "INFO", activity).create();
            loadingDialog.setOnShowListener(dialogInterface -> {
                String serviceDetailUrl = Constants.CANCEL_JOIN_RESERVATION_URL;
                String completeUrl = serviceDetailUrl.replace("{schoolId}", String.valueOf(userContext.getSchoolId()))
                        .replace("{userProfileId}", String.valueOf(userContext.getUserProfileId()))
                        .replace("{calendarEntryId}", String.valueOf(calendarEntryParam.getCalendarEntryId()));
                // HttpUrl.newBuilder percent-encodes the reason, so spaces or symbols typed by the
                // user stay inside the one parameter.
                HttpUrl cancelReasonHttpUrl = HttpUrl.parse(completeUrl).newBuilder()
                        .addQueryParameter("cancelReason", reason).build();
                Request request = new Request.Builder().url(cancelReasonHttpUrl)
                        .addHeader("Accept-Language", CommonUtil.getAcceptLanguage()).delete().build();
                Call call = OkHttpSingleton.instance().client.newCall(request);
                call.enqueue(new CustomCallback(loadingDialog, activity, new InnerCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        activity.runOnUiThread(() -> {
                            downloadData();
                        });
                    }

                    @Override
                    public void onError(Response response) {
                        CommonUtil.errorHandler(TAG, activity, response);
                    }
                }));
            });
            loadingDialog.show();
        });
    }

    /**
     * Opens the product purchase screen for this entry. Its id and the formatted title are passed
     * as extras.
     */
    public void goToCalendarProducts() {
        if (CommonUtil.preventDoubleClick()) {
            return;
        }
        Intent intent = new Intent(this, CalendarProductActivity.class);
        intent.putExtra("calendarEntryId", calendarEntryDTO.getCalendarEntryId());
        intent.putExtra("navTitle", CalendarUtil.formatCalendarTitle(calendarEntryDTO));
        startActivity(intent);
    }

    /**
     * Returns true on every path, including a repeated tap that is ignored.
     */
    @Override
    public boolean onItemClick(View view, int position) {
        if (CommonUtil.preventDoubleClick()) {
            return true;
        }
        IFlexible item = adapter.getItem(position);
        if (item instanceof CalendarDetailAttendance) {
            // Coming back from the attendance detail triggers onResume, and clearing the flag
            // keeps the list visible during that refresh.
            showLoadingIndicator = false;
            CalendarDetailAttendance calendarDetailAttendance = (CalendarDetailAttendance) item;
            Intent intent = new Intent(this, AttendanceDetailActivity.class);
            intent.putExtra("name", calendarDetailAttendance.getName());
            intent.putExtra("gender", calendarDetailAttendance.getGender());
            intent.putExtra("image", calendarDetailAttendance.getImage());
            startActivity(intent);
        }
        if (item instanceof CalendarDetailZoom) {
            CalendarDetailZoom calendarDetailZoom = (CalendarDetailZoom) item;
            // Meeting details are offered only when the item allows it. Otherwise a warning
            // explains that they are not available.
            if (calendarDetailZoom.isShowDetails()) {
                // Show options
                AlertDialog.Builder builder = CommonUtil.buildDialog(Translate.key("general.select_a_option"), "", "INFO", activity);
                builder.setNeutralButton("Copy password", (dialog, which) -> {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Puts the meeting password on the clipboard as plain text labelled
                    // "Password".
                    ClipData clipData = ClipData.newPlainText("Password", calendarDetailZoom.getPassword());
                    clipboardManager.setPrimaryClip(clipData);
                });
                builder.setPositiveButton("Open link", (dialog, which) -> {
                    // Hands the meeting URL to whichever app handles ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(calendarDetailZoom.getUrl()));
                    startActivity(intent);
                });
                builder.create().show();
            } else {
                // Show error
                AlertDialog.Builder builder = CommonUtil.buildDialog("Attention", Translate.key("student_app.calendar_detail.zoom_notification_warning_description"), "INFO", activity);
                builder.setNegativeButton(Translate.key("general.cancel"), null);
                builder.create().show();
            }
        }
        return true;
    }
}
