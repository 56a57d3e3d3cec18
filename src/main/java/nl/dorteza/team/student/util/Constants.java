/*
 * Holds the server endpoints, date patterns and file names the app shares. Host-dependent values
 * come from JVM system properties with built-in defaults and are read once, when the class is
 * first loaded, so changing a property later has no effect. URL templates carry {name}
 * placeholders that callers fill with String.replace, as CommonUtil.updatePlayerId does, before
 * passing the result to OkHttp.
 */
package nl.dorteza.team.student.util;

public class Constants {

    /**
     * Read from the system property at class load, falling back to the default; every URL below is
     * concatenated from it at that same moment, so the property must be set before the class is
     * first used.
     */
    public static final String BASE_URL = System.getProperty("studio.baseUrl", "https://api.studio-app.example");
    /**
     * A bare host with no scheme, unlike BASE_URL.
     */
    public static final String COOKIE_DOMAIN = System.getProperty("studio.cookieDomain", "studio-app.example");
    public static final String LOGIN_URL = BASE_URL + "/login";
    public static final String FORGOT_PASSWORD_URL = BASE_URL + "/v1/student-app/forgot-password";
    public static final String VIDEO_LOG_URL = BASE_URL + "/v1/student-app/video-log";
    /**
     * {language} is a placeholder for the language code in the path.
     */
    public static final String GET_TRANSLATIONS = BASE_URL + "/translations/{language}";
    /**
     * getAcceptLanguage returns values of the form this header takes.
     */
    public static final String ACCEPT_LANGUAGE_HEADER = "Accept-Language";
    public static final String TRANSLATION_FILE_NAME = "translation.json";
    public static final String GET_USER_PROFILES_URL = BASE_URL + "/v1/student-app/user-profiles";
    public static final String GET_USER_PROFILE_URL = BASE_URL + "/v1/student-app/school/{schoolId}/user-profile/{userProfileId}";
    public static final String UPDATE_PROFILE_IMAGE_URL = BASE_URL + "/v1/student-app/user-profile/image";
    public static final String UPDATE_PROFILE_INFO_URL = BASE_URL + "/v1/student-app/user-profile/info";
    public static final String UPDATE_PROFILE_EMAIL_URL = BASE_URL + "/v1/student-app/user-account/email";
    /**
     * Lives under /v2/; updatePlayerId posts its form to this template.
     */
    public static final String UPDATE_PLAYER_ID_URL = BASE_URL + "/v2/student-app/user-profile/{userProfileId}/player-id";
    public static final String GET_USER_PROFILE_COUNTERS_URL = BASE_URL + "/v1/student-app/school/{schoolId}/user-profile/{userProfileId}/counters";
    public static final String GET_MESSAGES_URL = BASE_URL + "/v1/student-app/school/{schoolId}/user-profile/{userProfileId}/messages";
    /**
     * {keywords} sits in the query string, and String.replace does no URL encoding, so the caller
     * must encode the value before putting it in.
     */
    public static final String GET_CALENDAR_ENTRIES_URL = BASE_URL + "/v1/student-app/school/{schoolId}/user-profile/{userProfileId}/calendar-entries/{startDate}/{endDate}?keywords={keywords}";
    public static final String GET_CALENDAR_ENTRY_URL = BASE_URL + "/v1/student-app/school/{schoolId}/user-profile/{userProfileId}/calendar-entry/{calendarEntryId}";
    public static final String GET_CALENDAR_PRODUCTS_URL = BASE_URL + "/v1/student-app/school/{schoolId}/calendar-entry_id/{calendarEntryId}/products";
    public static final String GET_ALERT_MESSAGE_URL = BASE_URL + "/v1/student-app/school/{schoolId}/user-profile/{userProfileId}/alert-message";
    public static final String JOIN_RESERVATION_URL = BASE_URL + "/v1/student-app/school/{schoolId}/user-profile/{userProfileId}/calendar-entry/{calendarEntryId}/purchase-item/{purchaseItemId}/attendance-entry";
    public static final String CANCEL_JOIN_RESERVATION_URL = BASE_URL + "/v1/student-app/school/{schoolId}/user-profile/{userProfileId}/calendar-entry/{calendarEntryId}/attendance-entry";
    /**
     * Read from its own system property; the trailing slash lets an image name be appended
     * directly.
     */
    public static final String IMAGES_PREFIX_URL = System.getProperty("studio.imagesUrl", "https://s3.eu-central-1.amazonaws.com/studio-app.example/images/");
    /**
     * The patterns from here on are Joda DateTimeFormat patterns, the kind convertDate takes, and
     * each name spells out its pattern.
     */
    public static final String EEE_d_MMM_YYYY = "EEE d MMM YYYY";
    public static final String EEEE_d_MMMM_yyyy = "EEEE d MMMM yyyy";
    public static final String EEEE_d_MMMM_yyyy_HH_mm = "EEEE d MMMM yyyy HH:mm";
    public static final String dd_MM_yyyy = "dd-MM-yyyy";
    public static final String dd_MM_yyyy_HH_mm = "dd-MM-yyyy HH:mm";
    public static final String HH_mm = "HH:mm";
    public static final String MMMM_yyyy = "MMMM yyyy";
    public static final String d_MMMM_yyyy = "d MMMM yyyy";
    public static final int PICK_FROM_GALLERY = 2;
    public static final String CREATE_USER_PROFILE_URL = BASE_URL + "/v1/student-app/user-profile";
    public static final String GET_MY_ACTIVITIES_URL = BASE_URL + "/v1/student-app/school/{schoolId}/user-profile/{userProfileId}/my-activities";
    public static final String GET_ACTIVE_PRODUCTS_URL = BASE_URL + "/v1/student-app/school/{schoolId}/user-profile/{userProfileId}/active-products";
    public static final String JOIN_WAITING_LIST_PURCHASE_ITEM_ONE_LESSON_URL = BASE_URL + "/v1/student-app/school/{schoolId}/user-profile/{userProfileId}/calendar-entry/{calendarEntryId}/purchase-item/{purchaseItemId}/join-waiting-list";
    public static final String CANCEL_WAITING_LIST_ONE_LESSON_URL = BASE_URL + "/v2/student-app/school/{schoolId}/user-profile/{userProfileId}/cancel-waiting-list/{calendarEntryId}";
    public static final String VALIDATE_MAX_SIGN_OUT_URL = BASE_URL + "/v1/student-app/school/{schoolId}/calendar-entry/{calendarEntryId}/validate-max-sign-out";
    public static final String GET_PRODUCTS_URL = BASE_URL + "/v1/student-app/school/{schoolId}/user-profile/{userProfileId}/products";
    public static final String GET_VIDEO_FOLDERS = BASE_URL + "/v1/student-app/school/{schoolId}/user-profile/{userProfileId}/video-folders";
    public static final String GET_VIDEO_FOLDER = BASE_URL + "/v1/student-app/school/{schoolId}/user-profile/{userProfileId}/video-folder/{videoFolderId}";
    public static final String VIDEO_PROXY = BASE_URL + "/v1/student-app/school/{schoolId}/video/{videoId}/file/{filename}";
    public static final String GET_SCHOOLS_URL = BASE_URL + "/v1/student-app/schools";
    public static final String GET_INVOICES_URL = BASE_URL + "/v1/student-app/school/{schoolId}/user-profile/{userProfileId}/invoices";
    public static final String GET_NOTES_URL = BASE_URL + "/v1/student-app/school/{schoolId}/user-profile/{userProfileId}/notes";
    public static final String MEDAL_REQUEST_URL = BASE_URL + "/v1/student-app/school/{schoolId}/user-profile/{userProfileId}/medal-request/{calendarEntryId}";
    public static final String MEDAL_REQUEST_VIA_VIDEO_URL = BASE_URL + "/v1/student-app/school/{schoolId}/user-profile/{userProfileId}/medal-request-via-video/{schoolMedalId}";
    /**
     * File name under the app's internal files directory that loadContext reads and saveContext
     * writes.
     */
    public static final String USER_CONTEXT_FILE_NAME = "user-context.json";
    public static final String GET_MEDALS_URL = BASE_URL + "/v1/student-app/school/{schoolId}/user-profile/{userProfileId}/medals";
}
