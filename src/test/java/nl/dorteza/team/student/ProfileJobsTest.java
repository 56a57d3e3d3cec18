/*
 * Drives the profile tab of MainActivity and the account, medals, messages, notes, products and
 * payments screens under Robolectric against StubServer. Each test starts signed in, and checks
 * both what the screens show and what the server tables hold afterwards. The server clock is
 * pinned to NOW so seeded dates render the same on every run, and tearDown gives the server the
 * system clock back. Most checks wait with idleUntil rather than a single idle, because loads and
 * uploads finish asynchronously. The static helpers at the end flatten view trees into strings or
 * pixels, and ProfileRulesTest reuses them.
 */
package nl.dorteza.team.student;

import static nl.dorteza.team.student.TestSupport.idleUntil;
import static nl.dorteza.team.student.TestSupport.launch;
import static nl.dorteza.team.student.TestSupport.tap;
import static nl.dorteza.team.student.util.Translate.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import nl.dorteza.team.student.activity.AccountActivity;
import nl.dorteza.team.student.activity.MainActivity;
import nl.dorteza.team.student.activity.MedalsActivity;
import nl.dorteza.team.student.activity.MessageActivity;
import nl.dorteza.team.student.activity.NotesActivity;
import nl.dorteza.team.student.activity.PaymentsActivity;
import nl.dorteza.team.student.activity.ProductsActivity;
import nl.dorteza.team.student.fragment.ProfileFragment;
import nl.dorteza.team.student.fragment.VideoFolderFragment;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.stub.StubServer;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 17 to 21: the profile tab and the screens it opens, as a user runs them against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ProfileJobsTest {

    /** The stand-in's "now" (its seed dates are days from it); at noon UTC, days are alike in most zones. */
    static final Clock NOW = Clock.fixed(Instant.parse("2026-03-02T12:00:00Z"), ZoneOffset.UTC);

    /**
     * The server TestSupport.fresh returns; tests read its tables to confirm what the app posted.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.fresh();
        // The clock is set before reset, so reset already runs under the fixed time.
        server.clock(NOW);
        server.reset();
        // The 11 passed here reappears below as the STUDENT-11 QR payload and in the profile-11
        // image name.
        TestSupport.signIn(1, 11);
    }

    @After
    public void tearDown() {
        // Without this the fixed clock would stay on the shared server for test classes that
        // expect real time.
        server.clock(Clock.systemUTC());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileTabShowsTheQrCodeTheCountsAndANewAvatar() throws Exception {
        // setup() runs create, start and resume, so the bottom navigation is ready to switch tabs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = profileList(main);
        String p = "student_app.profile.";
        // Expected rows in order: the Info and Other section headers, counts in parentheses from
        // the seeded data, and the version text.
        assertEquals(List.of("Info", key(p + "account"), key(p + "medals") + " (1)", key(p + "messages") + " (3)", key(p + "notes") + " (2)",
                key(p + "products") + " (3)", key(p + "payments") + " (3)", "Other", key(p + "user_profile") + " (2)", key(p + "change_school"),
                key(p + "version") + " 1.48", key(p + "logout")), texts(list));
        // The QR bitmap's pixels are decoded with ZXing, so the test checks the encoded content
        // rather than the image; NATIVE graphics mode is what gives real pixels here and in
        // center.
        Bitmap qr = ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.qr_code_view_item)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("STUDENT-11", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        ImageView avatar = list.getChildAt(1).findViewById(R.id.profile_avatar_image_view);
        idleUntil(() -> center(avatar) == 0xFF2F80ED); // student.png, blue

        // Without the storage permission, the first tap only requests it, with request code 3, and
        // starts no picker.
        tap(list, 1);
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // After the grant, the same tap starts an ACTION_PICK for a result.
        tap(list, 1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File image = File.createTempFile("avatar", ".png");
        // Copying into a temp file gives the picker a file Uri to return without touching the
        // source image.
        Files.copy(Path.of("stubs/server/files/images/teacher.png"), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Instead of an exact colour, the check needs a green byte above 0xA0 and a blue byte
        // below 0x80. That tells the new green avatar from the old blue one, since the stored file
        // is a JPEG.
        idleUntil(() -> (center(avatar) & 0xFF00) > 0xA000 && (center(avatar) & 0xFF) < 0x80); // teacher.png, green
        // The stored name is profile-11- followed by digits, ending in .jpg.
        assertTrue(server.table("profiles").get(0).path("image").asText().matches("profile-11-\\d+\\.jpg"));

        // A file that is no image uploads nothing: the wait ends in an error.
        String uploaded = server.table("profiles").get(0).path("image").asText();
        tap(list, 1);
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // seed.json is a readable file but not an image, so the upload must fail.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("stubs/server/seed.json"))));
        AlertDialog failed = TestSupport.await("Something went wrong");
        // The error dialog must be the only one still showing, so no earlier dialog was left open
        // behind it.
        assertEquals(List.of(failed), ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).toList());
        assertEquals(uploaded, server.table("profiles").get(0).path("image").asText());
    }

    @Test
    public void accountEditsPostAndTheNewNameReachesTheTabs() throws Exception {
        // The controller is kept so the main screen can be paused, stopped and later restarted
        // around the account screen, as a real navigation would drive it.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView profileList = profileList(mainController.get());
        // Row 3 opens the account screen.
        tap(profileList, 3);
        mainController.pause();
        // Robolectric records the started intent but launches nothing, so the intent is replayed
        // into a new AccountActivity by hand.
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class, shadowOf(mainController.get()).getNextStartedActivity()).setup();
        mainController.stop();
        RecyclerView list = controller.get().findViewById(R.id.account_activity_recycler_view);
        // Seven rows in order: name, gender, birth date, email, phone, address, and zip code
        // joined with the city.
        idleUntil(() -> texts(list).equals(List.of("Emma Visser", "FEMALE", "14 May 2004", "student@example.com", "0612345678", "Kerkstraat 1", "1017 GA, Amsterdam")));

        tap(list, 0);
        // ok fills the EditTexts in view order, so the first value goes to the first name and the
        // second to the last name.
        ok("Emmy", "Jansen");
        idleUntil(() -> texts(list).contains("Emmy Jansen"));
        tap(list, 2);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month index 2 shows as March.
        picker.updateDate(2004, 2, 5);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> texts(list).contains("5 March 2004"));
        tap(list, 4);
        ok("0698765432");
        idleUntil(() -> texts(list).contains("0698765432"));
        tap(list, 6);
        ok("Dorpsstraat 2", "3511 AB", "Utrecht");
        idleUntil(() -> texts(list).equals(List.of("Emmy Jansen", "FEMALE", "5 March 2004", "student@example.com", "0698765432", "Dorpsstraat 2", "3511 AB, Utrecht")));
        // The server stores the birth date as dd-MM-yyyy.
        assertEquals("05-03-2004", server.table("profiles").get(0).path("dateOfBirth").asText());

        tap(list, 3);
        ok("emmy@example.com");
        // The email change is confirmed by a dialog naming the new address, and the accounts table
        // holds the new value.
        idleUntil(() -> shown().contains(key("student_app.profile.account.email_request_dialog_sub_title").replace("{email}", "emmy@example.com")));
        assertEquals("emmy@example.com", server.table("accounts").get(0).path("email").asText());
        tap(list, 1);
        // The gender row only shows its dialog here; the test checks the subtitle and presses
        // nothing.
        assertTrue(shown().contains(key("student_app.profile.account.gender_dialog_sub_title")));
        tap(list, 0);
        ok("", "Jansen");
        // Waits a fixed second instead of using idleUntil, because the check is that the stored
        // name does not change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown().contains(key("student_app.profile.account.make_sure_you_enter_a_first_name")));
        // An empty first name is refused with a message, and the server keeps the earlier first
        // name.
        assertEquals("Emmy", server.table("profiles").get(0).path("firstName").asText());

        controller.pause();
        // Pausing the account screen and restarting the main one replays the lifecycle, so the
        // tabs reload and pick up the new name.
        mainController.restart().resume();
        ProfileFragment profile = fragment(mainController.get(), ProfileFragment.class);
        idleUntil(() -> title(profile).equals(key("student_app.profile.navigation_title") + " - Emmy Jansen"));
        // The videos tab's toolbar shows the new name too, after its own fixed title.
        assertEquals("Videos - Emmy Jansen", title(fragment(mainController.get(), VideoFolderFragment.class)));
    }

    @Test
    public void medalsAreDatedWhenEarnedAndRequestsHaveTheSecondTab() throws Exception {
        MedalsActivity medals = launch(MedalsActivity.class);
        RecyclerView list = medals.findViewById(R.id.medals_activity_recycler_view);
        // Title and date pairs; N/A marks medals that were not earned.
        idleUntil(() -> texts(list).equals(List.of("Salsa Basic", "N/A", "Bachata Basic", "Thursday 1 January 2026", "Hip Hop Basic", "N/A")));
        ((TabLayout) medals.findViewById(R.id.medals_activity_tab_layout)).getTabAt(1).select();
        // The second tab lists medal requests, each with a request date and a status.
        idleUntil(() -> texts(list).equals(List.of("Bachata Basic", "Monday 22 December 2025 | APPROVED", "Hip Hop Basic", "Tuesday 10 February 2026 | REJECTED")));
    }

    @Test
    public void messagesOpenAsTextOrAsHtml() throws Exception {
        MessageActivity messages = launch(MessageActivity.class);
        RecyclerView list = messages.findViewById(R.id.message_activity_recycler_view);
        idleUntil(() -> texts(list).containsAll(List.of("Room change", "Reminder", "Welcome to Studio Noord")));
        tap(list, 0);
        // The title shows twice on the opened screen, and TestSupport.next returns the activity
        // the tap started.
        assertEquals(List.of("Room change", "Room change", "Salsa Basic is in Room 1 from now on."), texts(TestSupport.next(messages).getWindow().getDecorView()));
        tap(list, 1);
        assertEquals(List.of("Reminder", "Reminder", "Don't forget your dance shoes tomorrow!"), texts(TestSupport.next(messages).getWindow().getDecorView()));
        tap(list, 2);
        // The third message is HTML, so it opens in a WebView loaded through loadDataWithBaseURL
        // rather than as text.
        WebView web = TestSupport.next(messages).findViewById(R.id.message_web_view_web_view);
        assertEquals("<h1>Welcome, Emma!</h1><p>We are glad you are here. <b>See you on the dance floor.</b></p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
        // A link that no app opens leaves the message open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri mail = Uri.parse("mailto:info@studio.example");
        // A dynamic proxy implements WebResourceRequest with every method returning the mailto
        // Uri; only the getUrl answer is meaningful.
        WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mail);
        // true means the WebView does not load the link itself, so the message stays open.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
    }

    @Test
    public void notesProductsAndPaymentsAreListedAndAnInvoiceTapShowsItsStatus() throws Exception {
        RecyclerView notes = launch(NotesActivity.class).findViewById(R.id.notes_activity_recycler_view);
        idleUntil(() -> texts(notes).contains("Ready for the Salsa Basic medal after two more classes."));
        RecyclerView products = launch(ProductsActivity.class).findViewById(R.id.products_activity_recycler_view);
        idleUntil(() -> products.getChildCount() == 3); // their texts: ProfileRulesTest

        PaymentsActivity payments = launch(PaymentsActivity.class);
        RecyclerView list = payments.findViewById(R.id.payments_activity_recycler_view);
        idleUntil(() -> list.getChildCount() == 3);
        // Taps go paid, in progress, unpaid, so the latest dialog each time belongs to the row
        // just tapped.
        tap(list, 0);
        assertTrue(shown().contains(key("student_app.profile.payments.paid_dialog_sub_title")));
        tap(list, 2);
        assertTrue(shown().contains(key("student_app.profile.payments.in_progress_dialog_sub_title")));
        tap(list, 1);
        assertTrue(shown().contains(key("student_app.profile.payments.unpaid_dialog_sub_title")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent carries the VIEW intent under Intent.EXTRA_INTENT, and that inner
        // intent holds the invoice link.
        Intent view = shadowOf(payments).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW + " https://pay.example/studio-noord/invoice/1002", view.getAction() + " " + view.getDataString());
    }

    @Test
    public void eachListShowsItsPlaceholderWhenTheProfileHasNothing() throws Exception {
        // Creates a new profile straight on the server through the shared OkHttp client, as a
        // multipart form with a userDTO JSON part.
        Request request = new Request.Builder().url(Constants.CREATE_USER_PROFILE_URL).post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userDTO", "userDTO", RequestBody.create("{\"firstName\":\"Lotte\",\"lastName\":\"Visser\"}",
                        MediaType.parse("application/json"))).build()).build();
        try (Response response = OkHttpSingleton.instance().client.newCall(request).execute()) {
            // Signing in as the returned userProfileId leaves every list of this new profile
            // empty.
            TestSupport.signIn(1, CommonUtil.getMapper().readTree(response.body().string()).path("userProfileId").asLong());
        }
        assertPlaceholder(launch(MessageActivity.class), "student_app.profile.messages.place_holder");
        assertPlaceholder(launch(NotesActivity.class), "student_app.profile.notes.place_holder");
        assertPlaceholder(launch(ProductsActivity.class), "student_app.profile.products.place_holder");
        assertPlaceholder(launch(PaymentsActivity.class), "student_app.profile.payments.place_holder");
        MedalsActivity medals = launch(MedalsActivity.class);
        // Six texts: the three school medal titles, each with N/A, since none are earned.
        idleUntil(() -> texts(medals.findViewById(R.id.medals_activity_recycler_view)).size() == 6);
        ((TabLayout) medals.findViewById(R.id.medals_activity_tab_layout)).getTabAt(1).select();
        assertPlaceholder(medals, "student_app.profile.medals.place_holder_2");
        assertNull(ShadowDialog.getLatestDialog()); // no download failed
    }

    static void assertPlaceholder(Activity activity, String text) throws InterruptedException {
        // Polls until the translated placeholder text is among the shown texts of the whole
        // window.
        idleUntil(() -> texts(activity.getWindow().getDecorView()).contains(key(text)));
    }

    /** Opens the profile tab of the main screen and waits for the counters. */
    static RecyclerView profileList(MainActivity main) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.navigation_profile);
        // Takes the first attached ProfileFragment; seeing the notes count (2) is taken as the
        // sign that the counters have loaded.
        RecyclerView list = fragment(main, ProfileFragment.class).getView().findViewById(R.id.profile_fragment_recycler_view);
        idleUntil(() -> texts(list).contains(key("student_app.profile.notes") + " (2)"));
        return list;
    }

    static int center(ImageView view) {
        // Returns 0 until a BitmapDrawable is set; no expected colour is 0, so waits keep polling
        // until the image arrives.
        if (!(view.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static String title(Fragment fragment) {
        // Searches depth-first for the first android.widget.Toolbar in the fragment's views and
        // returns its title; returns null if there is none.
        for (View v : all(fragment.getView())) if (v instanceof Toolbar) return String.valueOf(((Toolbar) v).getTitle());
        return null;
    }

    /** Types the values into the fields of the latest dialog and presses its OK button. */
    static void ok(String... values) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int i = 0;
        // Values go to the fields in depth-first view order. More EditTexts than values throws
        // ArrayIndexOutOfBoundsException, and extra values are ignored.
        for (View v : all(dialog.getWindow().getDecorView())) if (v instanceof EditText) ((EditText) v).setText(values[i++]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the posted request and its callbacks run before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the dialog on top. */
    static List<String> shown() {
        // Fails with a NullPointerException if no dialog has been shown.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // get() throws NoSuchElementException when no fragment of that type is attached.
        return type.cast(main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    static List<View> all(View view) {
        List<View> views = new ArrayList<>(List.of(view));
        // Depth-first, parent before children, so the list follows layout order; the loop
        // condition stops at once for a view that is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) views.addAll(all(((ViewGroup) view).getChildAt(i)));
        return views;
    }

    /** The non-empty texts shown in a view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Skips hidden views and empty texts, so rows and placeholders can be compared as plain
        // lists.
        for (View v : all(view)) if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) texts.add(((TextView) v).getText().toString());
        return texts;
    }
}
