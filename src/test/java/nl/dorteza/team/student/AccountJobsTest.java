/*
 * Robolectric tests that drive the real login, reset, school, profile and main screens against a
 * StubServer that is rebuilt before each test. Each test fills in views, clicks, then uses
 * idleUntil to poll until a dialog, a list count or a started activity appears. Results are
 * checked in three places: the UserContext read back through CommonUtil.loadContext, the OkHttp
 * cookie jar for Constants.BASE_URL, and the stub's tables. The OkHttpSingleton client is shared
 * state; one test swaps it out and puts it back in a finally block. dialogText joins the title and
 * subtitle of the app's dialog so a single string can be matched.
 */
package nl.dorteza.team.student;

import static nl.dorteza.team.student.TestSupport.idleUntil;
import static nl.dorteza.team.student.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.time.Duration;
import java.util.stream.StreamSupport;

import nl.dorteza.team.student.activity.CreateUserProfileActivity;
import nl.dorteza.team.student.activity.LoginActivity;
import nl.dorteza.team.student.activity.MainActivity;
import nl.dorteza.team.student.activity.ResetPasswordActivity;
import nl.dorteza.team.student.activity.SchoolsActivity;
import nl.dorteza.team.student.activity.UserProfileActivity;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.stub.StubServer;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2 to 7 and 25 (job 1, the start, is in AppStartTest): log in, reset password, school, profile, new profile, main tabs, log out, errors. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Kept so that account() and the profile check can read the stub's tables.
        server = TestSupport.fresh();
    }

    @Test
    public void logInOpensTheSchoolsAndASavedAccountSkipsTheForm() throws Exception {
        LoginActivity login = start();

        logIn(login, "wrong");
        idleUntil(() -> dialogText().contains("Invalid e-mail address or password"));
        // A wrong password must leave the login screen in place; getNextStartedActivity returns
        // null when no activity was started.
        assertNull(shadowOf(login).getNextStartedActivity());

        logIn(login, TestSupport.PASSWORD);
        // Uses peek rather than get so the intent is not consumed and the next assertion can still
        // read it.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(SchoolsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, CommonUtil.loadContext().getUserAccountId());

        // The context saved by the login above makes this fresh LoginActivity go straight to the
        // schools list without the form being filled in.
        Activity again = TestSupport.launch(LoginActivity.class);
        assertEquals(SchoolsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordPostsTheEmailAndClosesOnContinue() throws Exception {
        LoginActivity login = start();
        login.findViewById(R.id.login_forgot_your_password_button).performClick();
        ResetPasswordActivity reset = (ResetPasswordActivity) TestSupport.next(login);
        ((TextInputLayout) reset.findViewById(R.id.reset_password_input_layout)).getEditText().setText(TestSupport.EMAIL);
        reset.findViewById(R.id.reset_password_submit_button).performClick();
        idleUntil(() -> dialogText().contains("We have sent a link to reset your password to " + TestSupport.EMAIL));
        // A non-empty request time on account 1 shows that the e-mail actually reached the stub.
        assertFalse(account(1).path("passwordResetRequestDateTime").asText().isEmpty());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the button's click handler run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reset.isFinishing());
    }

    @Test
    public void aTappedSchoolIsStoredAndBackLogsOut() throws Exception {
        TestSupport.signIn(0, 0);
        SchoolsActivity schools = TestSupport.launch(SchoolsActivity.class);
        RecyclerView list = schools.findViewById(R.id.schools_activity_recycler_view);
        // Waits for both schools to load; a tap on a list that is still empty would find no row.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);

        // Row 1 is the second school, whose id 2, title, channel, health-check flag and sender id
        // must all land in the saved context.
        tap(list, 1);
        UserContext userContext = CommonUtil.loadContext();
        assertEquals(2, userContext.getSchoolId());
        assertEquals("Dance Academy Zuid", userContext.getSchoolTitle());
        assertEquals("academy-zuid", userContext.getPusherChannel());
        assertEquals("YES", userContext.getShowCovidHealthCheck());
        assertFalse(userContext.getSenderId().isEmpty());
        assertEquals(UserProfileActivity.class.getName(), shadowOf(schools).getNextStartedActivity().getComponent().getClassName());

        schools.onBackPressed();
        assertEquals(0, CommonUtil.loadContext().getSchoolId());
        assertEquals(0, CommonUtil.loadContext().getUserAccountId());
        // Logging out from the schools screen must clear the session cookies as well as the ids.
        assertTrue(OkHttpSingleton.instance().client.cookieJar().loadForRequest(HttpUrl.get(Constants.BASE_URL)).isEmpty());
    }

    @Test
    public void aTappedProfileIsStoredAndBackClearsIt() throws Exception {
        TestSupport.signIn(1, 0);
        UserProfileActivity profiles = TestSupport.launch(UserProfileActivity.class);
        RecyclerView list = profiles.findViewById(R.id.user_profile_activity_layout_recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);

        // Row 1 here is profile 12, which the stub lists under account 1.
        tap(list, 1);
        UserContext userContext = CommonUtil.loadContext();
        assertEquals(12, userContext.getUserProfileId());
        assertEquals(1, userContext.getUserAccountId());
        assertEquals("Noah Visser", userContext.getUserFullName());
        assertEquals(MainActivity.class.getName(), shadowOf(profiles).getNextStartedActivity().getComponent().getClassName());

        // Back only drops the profile; the school chosen earlier must stay.
        profiles.onBackPressed();
        assertEquals(0, CommonUtil.loadContext().getUserProfileId());
        assertEquals(1, CommonUtil.loadContext().getSchoolId());
    }

    @Test
    public void aNewProfileIsCreatedAndListedOnReturn() throws Exception {
        TestSupport.signIn(1, 0);
        ActivityController<UserProfileActivity> profiles = Robolectric.buildActivity(UserProfileActivity.class).setup();
        RecyclerView list = profiles.get().findViewById(R.id.user_profile_activity_layout_recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);

        profiles.get().findViewById(R.id.user_profile_activity_layout_create_button).performClick();
        CreateUserProfileActivity create = (CreateUserProfileActivity) TestSupport.next(profiles.get());
        // Stops the list screen, as Android does when another screen covers it, so the later
        // restart and resume run its reload.
        profiles.pause().stop();
        ((TextInputLayout) create.findViewById(R.id.create_user_profile_activity_first_name_text_view)).getEditText().setText("Liam");
        ((TextInputLayout) create.findViewById(R.id.create_user_profile_activity_last_name_text_view)).getEditText().setText("Visser");
        // Child 1 of the gender group is the button that must be stored as "MALE".
        RadioGroup gender = create.findViewById(R.id.create_user_profile_activity_radio_group);
        ((RadioButton) gender.getChildAt(1)).setChecked(true);
        ((DatePicker) create.findViewById(R.id.create_user_profile_activity_date_picker)).updateDate(2012, 2, 5);
        // DatePicker months are zero-based, so updateDate(2012, 2, 5) means 5 March 2012, which
        // the stub must hold as "05-03-2012".
        create.findViewById(R.id.create_user_profile_activity_create_button).performClick();
        // The create screen finishes only after the create call returns, so waiting for that
        // finish also waits for the stub's table to hold the new profile.
        idleUntil(create::isFinishing);

        JsonNode liam = StreamSupport.stream(server.table("profiles").spliterator(), false)
                .filter(p -> p.path("firstName").asText().equals("Liam")).findFirst().get();
        assertEquals("MALE", liam.path("gender").asText());
        assertEquals("05-03-2012", liam.path("dateOfBirth").asText());

        // Returning to the list must reload it, and the list must now show the new third profile.
        profiles.restart().resume();
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void theMainScreenSwitchesTabsAndOffersAWaitingListOnce() throws Exception {
        start();
        UserContext userContext = TestSupport.signIn(1, 12);
        // Saved again so that MainActivity finds the waiting-list URL when it is created and
        // offers it.
        userContext.setWaitingListUrl(Constants.BASE_URL + "/waiting-list/1");
        CommonUtil.saveContext(userContext);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogText().contains("A place is free"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the offer is declined, a pause and resume must not bring the dialog back.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialogText().contains("A place is free"));

        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation_view);
        ViewPager pager = main.findViewById(R.id.main_activity_no_swipe_pager);
        String[] titles = {"Calendar", "My activities", "Videos", "Profile"};
        // Goes from the last tab down to the first, so each click moves the pager away from the
        // page it is already on; clicking tab 0 first would not change the page.
        for (int page = 3; page >= 0; page--) {
            assertEquals(titles[page], navigation.getMenu().getItem(page).getTitle().toString());
            navigation.findViewById(navigation.getMenu().getItem(page).getItemId()).performClick();
            assertEquals(page, pager.getCurrentItem());
        }
    }

    @Test
    public void logOutFromTheProfileTabReturnsToTheLogin() throws Exception {
        start();
        TestSupport.signIn(1, 11);
        MainActivity main = TestSupport.launch(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.navigation_profile);
        RecyclerView list = main.findViewById(R.id.profile_fragment_recycler_view);
        // The profile tab lists 14 rows, and the last one, row 13, is the log-out action tapped
        // next.
        idleUntil(() -> list.getAdapter().getItemCount() == 14);

        tap(list, 13);
        assertTrue(dialogText().contains("Are you sure"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, CommonUtil.loadContext().getUserAccountId());
        assertTrue(OkHttpSingleton.instance().client.cookieJar().loadForRequest(HttpUrl.get(Constants.BASE_URL)).isEmpty());
    }

    @Test
    public void withoutASessionPleaseLoginLeadsToTheLoginAndOfflineShowsTheGenericDialog() throws Exception {
        // The context holds an account id but the cookie jar holds no session, so the stub turns
        // the first call away and the app asks the user to log in.
        UserContext userContext = new UserContext();
        userContext.setUserAccountId(1);
        CommonUtil.saveContext(userContext);
        ActivityController<SchoolsActivity> schools = Robolectric.buildActivity(SchoolsActivity.class).setup();
        idleUntil(() -> dialogText().contains("Please login"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral button must clear the stored account as well as open the login screen.
        assertEquals(0, CommonUtil.loadContext().getUserAccountId());
        LoginActivity login = ready((LoginActivity) TestSupport.next(schools.get()));
        schools.pause().stop();

        OkHttpClient online = OkHttpSingleton.instance().client;
        // Every call made through this client fails with an IOException, as it would with no
        // connection.
        OkHttpSingleton.instance().client = online.newBuilder().addInterceptor(chain -> {
            throw new IOException("no connection");
        }).build();
        try {
            logIn(login, TestSupport.PASSWORD);
            idleUntil(() -> dialogText().contains("Something went wrong\nCheck your internet connection"));
        } finally {
            // Restores the shared client even when the wait fails, so the offline client does not
            // leak into other tests.
            OkHttpSingleton.instance().client = online;
        }
    }

    /** The app's first start: the login screen once the translations are in. */
    private static LoginActivity start() throws InterruptedException {
        return ready(TestSupport.launch(LoginActivity.class));
    }

    private static LoginActivity ready(LoginActivity login) throws InterruptedException {
        // Ready means the e-mail hint has its translated text and the loading spinner is no longer
        // showing.
        idleUntil(() -> "E-mail".equals(String.valueOf(((TextInputLayout) login.findViewById(R.id.login_email_text_view)).getHint()))
                && login.findViewById(R.id.login_spin_kit_view).getVisibility() != View.VISIBLE);
        return login;
    }

    private static void logIn(LoginActivity login, String password) {
        ((TextInputLayout) login.findViewById(R.id.login_email_text_view)).getEditText().setText(TestSupport.EMAIL);
        ((TextInputLayout) login.findViewById(R.id.login_password_text_view)).getEditText().setText(password);
        login.findViewById(R.id.login_with_email_button).performClick();
    }

    /** The texts of the dialog on screen, "" when none shows. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when there is no dialog or it was dismissed, so contains checks simply fail
        // instead of throwing.
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        // Title and subtitle are joined with "\n", which is why expected texts such as "Something
        // went wrong\nCheck your internet connection" span both views.
        return ((TextView) dialog.findViewById(R.id.alert_dialog_title_text_view)).getText() + "\n"
                + ((TextView) dialog.findViewById(R.id.alert_dialog_sub_title_text_view)).getText();
    }

    private JsonNode account(long id) {
        // Scans the accounts table for the matching id; get() throws when none is found, which
        // fails the test.
        return StreamSupport.stream(server.table("accounts").spliterator(), false)
                .filter(a -> a.path("userAccountId").asLong() == id).findFirst().get();
    }
}
