/*
 * Shared helpers for the student app: converting between Joda and ThreeTen dates, a lazily built
 * Jackson mapper that every JSON read and write in these utilities goes through, reporting of
 * failed OkHttp responses through EventBus and Crashlytics, a themed alert dialog builder, display
 * strings for enums, and storing the user context as a JSON file in internal storage. The static
 * state shared across callers is the mapper and the time of the last accepted click.
 * updatePlayerId joins several of these parts: it reads the stored context with loadContext and
 * sends the OneSignal player id to the server in the background.
 */
package nl.dorteza.team.student.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.app.AppController;
import nl.dorteza.team.student.handler.CustomCallback;
import nl.dorteza.team.student.handler.InnerCallback;
import nl.dorteza.team.student.model.CalendarEntryType;
import nl.dorteza.team.student.model.EmployeeDTO;
import nl.dorteza.team.student.model.InvoiceStatus;
import nl.dorteza.team.student.model.JsonResponseDTO;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.ProductType;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.model.UserDTO;
import nl.dorteza.team.student.singleton.OkHttpSingleton;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.threeten.bp.LocalDate;

public class CommonUtil {

    /**
     * English-language locale with the Netherlands as region, held in a public static that is not
     * final; convertDate formats with getCurrentLocale instead.
     */
    public static Locale locale = new Locale("en", "nl");
    /**
     * Stays null until the first call to getMapper, so read it only through that method.
     */
    private static ObjectMapper mapper;
    /**
     * SystemClock.elapsedRealtime milliseconds of the last click that preventDoubleClick let
     * through; it is zero before any click.
     */
    private static long lastClickTime = 0;

    /**
     * Joda's dayOfWeek runs from Monday as minimum to Sunday as maximum, so this moves to Monday
     * 00:00:00.000 of the same ISO week; for example, Thursday 14:35 gives the Monday before it at
     * midnight.
     */
    public static LocalDateTime getStartOfWeek(LocalDateTime dateTime) {

        return dateTime
                .dayOfWeek().withMinimumValue()
                .hourOfDay().withMinimumValue()
                .minuteOfHour().withMinimumValue()
                .secondOfMinute().withMinimumValue()
                .withMillisOfSecond(0);
    }

    /**
     * Mirrors getStartOfWeek to Sunday 23:59:59 of the same week, with milliseconds set to 0, so
     * the result is 23:59:59.000 rather than the last millisecond of the week.
     */
    public static LocalDateTime getEndOfWeek(LocalDateTime dateTime) {

        return dateTime.dayOfWeek().withMaximumValue()
                .hourOfDay().withMaximumValue()
                .minuteOfHour().withMaximumValue()
                .secondOfMinute().withMaximumValue()
                .withMillisOfSecond(0);
    }

    /**
     * Keeps only year, month and day; the time of day is dropped.
     */
    public static LocalDate jodaToThreeten(org.joda.time.LocalDateTime localDateTime) {
        return LocalDate.of(
                localDateTime.getYear(),
                localDateTime.getMonthOfYear(),
                localDateTime.getDayOfMonth()
        );
    }

    /**
     * Starts from the current wall-clock time and swaps in the date, so the result carries the
     * time of day at the moment of the call, not midnight. Setting the day last undoes any
     * clamping on the way: if now is the 31st and the target is April 30, withMonthOfYear clamps
     * to April 30 and withDayOfMonth then sets 30.
     */
    public static org.joda.time.LocalDateTime threetenToJoda(LocalDate localDate) {
        return LocalDateTime.now()
                .withYear(localDate.getYear())
                .withMonthOfYear(localDate.getMonthValue())
                .withDayOfMonth(localDate.getDayOfMonth());
    }

    public static String convertDate(String dateStr, String inputPattern, DateTimeZone inputTimeZone, String outputPattern, DateTimeZone outputTimeZone) {

        // The string is read as local time in inputTimeZone; Joda throws IllegalArgumentException
        // when it does not fit inputPattern, and nothing here catches it.
        DateTime dateTime = DateTimeFormat.forPattern(inputPattern).withZone(inputTimeZone).parseDateTime(dateStr);
        // The same instant is printed in outputTimeZone, with day and month names from
        // getCurrentLocale; for example, 09:00 read in UTC and printed as HH:mm in
        // Europe/Amsterdam gives 10:00 in winter.
        String result = DateTimeFormat.forPattern(outputPattern).withZone(outputTimeZone).withLocale(getCurrentLocale()).print(dateTime);
        // Only the first character is upper-cased, so a Dutch day name such as "maandag" becomes
        // "Maandag"; the rest stays as it is.
        return org.apache.commons.lang3.StringUtils.capitalize(result);
    }

    /**
     * Created on first use and reused afterwards. Unknown JSON fields are ignored, so new server
     * fields don't break parsing. Synchronized, so a thread never gets the mapper before it is
     * configured.
     */
    public static synchronized ObjectMapper getMapper() {

        if (mapper == null) {
            mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }

        return mapper;
    }

    /**
     * Serialises through the shared mapper. On a JsonProcessingException the stack trace is
     * printed and the empty string is what the caller receives.
     */
    public static String objectToJson(Object object) {

        String jsonInString = "";

        try {
            jsonInString = getMapper().writeValueAsString(object);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        return jsonInString;
    }

    /**
     * Returns true, meaning ignore this click, when less than 1000 ms have passed since the last
     * accepted click; only accepted clicks move the timestamp. Example: a click at 5000 is
     * accepted, 5600 is rejected, and 6100 is accepted because it is measured from 5000. The
     * timestamp is one static for the whole app, so a tap on one screen also blocks taps elsewhere
     * for that second.
     */
    public static boolean preventDoubleClick() {

        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return true;
        }

        lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    /**
     * Only unsuccessful responses are handled; a successful one does nothing. This overload reads
     * the error body itself, and a response body can be read once, so callers that already read it
     * use the overload taking json.
     */
    public static void errorHandler(String caller, Activity activity, Response response) {

        try {

            if (!response.isSuccessful()) {
                // A response without a body throws NullPointerException here, which the catch
                // below handles.
                String json = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                // Jackson parse errors are IOExceptions too, so an error body that is not JSON
                // also ends in the generic message.
                JsonResponseDTO jsonResponseDTO = getMapper().readValue(json, JsonResponseDTO.class);
                // The user sees the server's translated message and its rules; the raw message
                // goes only to the Crashlytics log.
                EventBus.getDefault().post(new MessageEvent(caller, "Attention", jsonResponseDTO.getTranslatedMessage(), jsonResponseDTO.getRules(), activity));
                FirebaseCrashlytics.getInstance().log(jsonResponseDTO.getMessage());
            }

        } catch (IOException | NullPointerException e) {
            // For network, read or parse failures, the exception is recorded and a generic message
            // with empty rules is posted instead.
            FirebaseCrashlytics.getInstance().recordException(e);
            EventBus.getDefault().post(new MessageEvent(caller, "Something went wrong", "Check your internet connection and try again, but if this keeps failing, please contact us.", new HashMap<>(), activity));
        }
    }

    /**
     * Same flow as the three-argument overload, but it parses the json passed in; the response is
     * used only for its success flag.
     */
    public static void errorHandler(String caller, Activity activity, Response response, String json) {

        try {

            if (!response.isSuccessful()) {
                JsonResponseDTO jsonResponseDTO = getMapper().readValue(json, JsonResponseDTO.class);
                EventBus.getDefault().post(new MessageEvent(caller, "Attention", jsonResponseDTO.getTranslatedMessage(), jsonResponseDTO.getRules(), activity));
                FirebaseCrashlytics.getInstance().log(jsonResponseDTO.getMessage());
            }

        } catch (IOException | NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            EventBus.getDefault().post(new MessageEvent(caller, "Something went wrong", "Check your internet connection and try again, but if this keeps failing, please contact us.", new HashMap<>(), activity));
        }
    }

    /**
     * Posts the generic failure message without checking anything, for failures that have no
     * response to inspect.
     */
    public static void errorHandler(Activity activity) {

        String caller = getTitleFromActivity(activity);

        EventBus.getDefault().post(new MessageEvent(caller, "Something went wrong", "Check your internet connection and try again, but if this keeps failing, please contact us.", new HashMap<>(), activity));
    }

    /**
     * Gives the caller tag for events; a null activity falls back to "MainActivity".
     */
    public static String getTitleFromActivity(Activity activity) {

        if (activity != null) {
            return activity.getClass().getSimpleName();
        } else {
            return "MainActivity";
        }
    }

    /**
     * Shorthand that keeps the reason field hidden.
     */
    public static AlertDialog.Builder buildDialog(String title, String subTitle, String type, Activity activity) {
        return buildDialog(title, subTitle, type, activity, false);
    }

    /**
     * Returns the builder without showing it, so the caller adds buttons and calls show. The
     * layout is inflated with a null parent because the dialog takes it over through setView.
     */
    public static AlertDialog.Builder buildDialog(String title, String subTitle, String type, Activity activity, boolean showReason) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        LayoutInflater inflater = activity.getLayoutInflater();
        View customLayout = inflater.inflate(R.layout.alert_dialog_layout, null);

        ImageView alertDialogImageView = customLayout.findViewById(R.id.alert_dialog_image_view);
        TextView alertDialogTitleTextView = customLayout.findViewById(R.id.alert_dialog_title_text_view);
        TextView alertDialogSubTitleTextView = customLayout.findViewById(R.id.alert_dialog_sub_title_text_view);
        EditText alertDialogReasonEditText = customLayout.findViewById(R.id.alert_dialog_reason_edit_text);

        // GONE removes the reason field from the layout, so it takes no space when not asked for.
        if (!showReason) {
            alertDialogReasonEditText.setVisibility(View.GONE);
        }

        alertDialogTitleTextView.setText(title);
        alertDialogSubTitleTextView.setText(subTitle);

        // A type other than the four listed keeps these two zeros, which are fully transparent
        // colors, and leaves the image view unchanged; matching is exact and case-sensitive.
        int[] colors = new int[2];

        if (type.equals("INFO")) {

            colors = new int[2];
            colors[0] = Color.parseColor("#56CCF2"); //Blue
            colors[1] = Color.parseColor("#2F80ED");
            alertDialogImageView.setImageDrawable(activity.getDrawable(R.drawable.info));

        } else if (type.equals("SUCCESS")) {

            colors = new int[2];
            colors[0] = Color.parseColor("#1D976C"); //Green
            colors[1] = Color.parseColor("#93F9B9");
            alertDialogImageView.setImageDrawable(activity.getDrawable(R.drawable.success));

        } else if (type.equals("WARNING")) {

            colors = new int[2];
            colors[0] = Color.parseColor("#e65c00"); //Orange
            colors[1] = Color.parseColor("#F9D423");
            alertDialogImageView.setImageDrawable(activity.getDrawable(R.drawable.warning));

        } else if (type.equals("ERROR")) {

            colors = new int[2];
            colors[0] = Color.parseColor("#e52d27"); //Red
            colors[1] = Color.parseColor("#b31217");
            alertDialogImageView.setImageDrawable(activity.getDrawable(R.drawable.error));
        }

        // The gradient runs from the first color at the top-left to the second at the
        // bottom-right.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        drawable.setCornerRadius(0);
        customLayout.setBackground(drawable);

        builder.setView(customLayout);
        return builder;
    }

    /**
     * Shared Glide options: DiskCacheStrategy.ALL keeps both the source and the transformed image
     * on disk, dontAnimate drops the fade-in, and the two drawables show while loading and when
     * loading fails.
     */
    public static RequestOptions glideRequestOptions() {

        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.error_image_placeholder);
    }

    /**
     * Joins first names with " & "; Ann, Bo and Cy give "Ann & Bo & Cy", and an empty list gives
     * "N/A". The two-name branch produces the same text the loop would.
     */
    public static String formatEmployees(List<EmployeeDTO> employees) {

        if (employees.size() == 0) {
            return "N/A";
        } else if (employees.size() == 1) {
            return employees.get(0).getFirstName();
        } else if (employees.size() == 2) {
            return String.format("%s & %s", employees.get(0).getFirstName(), employees.get(1).getFirstName());
        } else {

            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < employees.size(); i++) {

                sb.append(employees.get(i).getFirstName());

                // The separator goes only between names, never after the last one.
                if (i < employees.size() - 1) {
                    sb.append(" & ");
                }
            }

            return sb.toString();
        }
    }

    /**
     * Reads versionName from the installed package info; if the package lookup throws
     * NameNotFoundException, "1.0.0" is returned.
     */
    public static String getAppVersion() {

        PackageManager pm = AppController.getInstance().getPackageManager();
        PackageInfo info;

        try {

            info = pm.getPackageInfo(AppController.getInstance().getPackageName(), 0);
            return info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "1.0.0";
    }

    /**
     * String.format prints a null first or last name as the text "null".
     */
    public static String concatenateFirstLastName(UserDTO userDTO) {
        return String.format("%s %s", userDTO.getFirstName(), userDTO.getLastName());
    }

    /**
     * Enum constants are compared by identity; null or any constant not listed gives "Invalid
     * product-type".
     */
    public static String formatProductType(ProductType productType) {

        if (productType == ProductType.CLASS_TICKET) {
            return "Class ticket";
        } else if (productType == ProductType.EVENT_TICKET) {
            return "Event ticket";
        } else if (productType == ProductType.VIDEO_TICKET) {
            return "Video ticket";
        } else if (productType == ProductType.SUBSCRIPTION) {
            return "Subscription";
        } else if (productType == ProductType.PUNCH_CARD) {
            return "Punch card";
        } else if (productType == ProductType.INVOICE) {
            return "Invoice";
        } else {
            return "Invalid product-type";
        }
    }

    /**
     * Null or any constant not listed gives "Invalid calendar-type".
     */
    public static String formatCalendarEntryType(CalendarEntryType calendarEntryType) {

        if (calendarEntryType == CalendarEntryType.TRY_OUT) {
            return "Try-out";
        } else if (calendarEntryType == CalendarEntryType.BOOT_CAMP) {
            return "Bootcamp";
        } else if (calendarEntryType == CalendarEntryType.COURSE) {
            return "Course";
        } else if (calendarEntryType == CalendarEntryType.EVENT) {
            return "Event";
        } else {
            return "Invalid calendar-type";
        }
    }

    /**
     * Names match exactly and case-sensitively; any other name, including "blue" or null-free
     * misspellings, falls through to primaryBlue.
     */
    public static int getColor(Context context, String colorName) {

        if (colorName.equals("Blue")) {
            return context.getResources().getColor(R.color.secondaryBlue);
        } else if (colorName.equals("Cyan")) {
            return context.getResources().getColor(R.color.cyan);
        } else if (colorName.equals("Yellow")) {
            return context.getResources().getColor(R.color.yellow);
        } else if (colorName.equals("Orange")) {
            return context.getResources().getColor(R.color.orange);
        } else if (colorName.equals("Red")) {
            return context.getResources().getColor(R.color.red);
        } else if (colorName.equals("Pink")) {
            return context.getResources().getColor(R.color.pink);
        } else if (colorName.equals("Purple")) {
            return context.getResources().getColor(R.color.purple);
        } else if (colorName.equals("Green")) {
            return context.getResources().getColor(R.color.green);
        } else if (colorName.equals("Brown")) {
            return context.getResources().getColor(R.color.brown);
        } else if (colorName.equals("Gray")) {
            return context.getResources().getColor(R.color.grey);
        } else {
            return context.getResources().getColor(R.color.primaryBlue);
        }
    }

    /**
     * Reads user-context.json from the app's internal files directory. A missing file or bad JSON
     * leads to a new, empty UserContext instead of an exception, and updatePlayerId then requires
     * its ids to be positive before using them.
     */
    public static UserContext loadContext() {

        try {

            File file = new File(AppController.getInstance().getFilesDir(), Constants.USER_CONTEXT_FILE_NAME);
            String json = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
            return getMapper().readValue(json, UserContext.class);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return new UserContext();
    }

    /**
     * Rewrites the whole file, since append is false; a failure is only printed, so the stored
     * context can lag behind the one in memory.
     */
    public static void saveContext(UserContext userContext) {

        try {
            String json = getMapper().writeValueAsString(userContext);
            FileUtils.writeStringToFile(new File(AppController.getInstance().getFilesDir(), Constants.USER_CONTEXT_FILE_NAME), json, StandardCharsets.UTF_8, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends nothing unless OneSignal has device state, the player id is non-empty, and both stored
     * ids are positive. The request goes out asynchronously on the shared OkHttp client; success
     * is only logged and errors are ignored.
     */
    public static void updatePlayerId() {

        OSDeviceState deviceState = OneSignal.getDeviceState();

        if (deviceState != null) {

            String playerId = deviceState.getUserId();
            UserContext userContext = CommonUtil.loadContext();
            long schoolId = userContext.getSchoolId();
            long userProfileId = userContext.getUserProfileId();

            if (StringUtils.isNotEmpty(playerId) && schoolId > 0 && userProfileId > 0) {

                UserDTO userDTO = new UserDTO();
                userDTO.setSchoolId(schoolId);
                userDTO.setUserProfileId(userProfileId);
                userDTO.setPlayerId(playerId);

                // Placeholders in the URL template are filled by plain string replacement of each
                // {name}.
                String url = Constants.UPDATE_PLAYER_ID_URL
                        .replace("{schoolId}", String.valueOf(userContext.getSchoolId()))
                        .replace("{userProfileId}", String.valueOf(userContext.getUserProfileId()));

                // Form-encoded body naming the platform and app type along with the player id.
                RequestBody requestBody = new FormBody.Builder()
                        .add("mobileDeviceType", "ANDROID")
                        .add("mobileAppType", "STUDENT")
                        .add("playerId", playerId)
                        .build();

                Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();

                CustomCallback customCallback = new CustomCallback(null, null, new InnerCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        Log.i(CommonUtil.class.getSimpleName(), "updatePlayerId");
                    }

                    @Override
                    public void onError(Response response) {

                    }
                });

                Call call = OkHttpSingleton.instance().client.newCall(request);
                // enqueue returns at once and OkHttp runs the callback on one of its worker
                // threads, not the main thread.
                call.enqueue(customCallback);
            }
        }
    }

    /**
     * Null or any constant not listed gives "Invalid status".
     */
    public static String formatInvoiceStatus(InvoiceStatus invoiceStatus) {

        if (invoiceStatus == InvoiceStatus.UNPAID) {
            return "Unpaid";
        } else if (invoiceStatus == InvoiceStatus.PAID) {
            return "Paid";
        } else if (invoiceStatus == InvoiceStatus.IN_PROGRESS) {
            return "In progress";
        } else {
            return "Invalid status";
        }
    }

    /**
     * A default language containing "nl" gives Dutch with region NL; every other language gives
     * English with region NL. convertDate takes its day and month names from this.
     */
    public static Locale getCurrentLocale() {
        if (Locale.getDefault().getLanguage().toLowerCase().contains("nl")) {
            return new Locale("nl", "nl");
        } else {
            return new Locale("en", "nl");
        }
    }

    /**
     * Uses the same test as getCurrentLocale and returns a value of the form the Accept-Language
     * header takes.
     */
    public static String getAcceptLanguage() {

        if (Locale.getDefault().getLanguage().toLowerCase().contains("nl")) {
            return "nl";
        } else {
            return "en";
        }
    }
}
