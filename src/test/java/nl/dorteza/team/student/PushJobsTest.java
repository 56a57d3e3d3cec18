/*
 * Drives three push features end to end against the stub server under Robolectric. The first is
 * posting the OneSignal player id to the server. The second is offering a waiting-list link,
 * stored from a push, when the main screen resumes. The third is opening the attendance welcome
 * when a Pusher "organiser" event arrives. Each test signs in with a school and a profile id, then
 * runs the main looper through idleUntil until the server's profile table or the activity's
 * started intents show the expected result.
 */
package nl.dorteza.team.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.onesignal.OneSignal;
import com.onesignal.PushService;

import nl.dorteza.team.student.activity.MainActivity;
import nl.dorteza.team.student.activity.UserProfileActivity;
import nl.dorteza.team.student.activity.WelcomeAttendanceActivity;
import nl.dorteza.team.student.app.AppController;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.stub.StubServer;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Translate;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 22 to 24: the player id, a waiting-list push and the Pusher attendance welcome. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.fresh();
    }

    /**
     * Scans the server's "profiles" table for the given id; with no such profile, or no playerId
     * field, it yields "" (path() on a missing node gives text ""), which never equals a real
     * player id, so idleUntil keeps waiting.
     */
    static String recordedPlayerId(StubServer server, long userProfileId) {
        for (JsonNode profile : server.table("profiles")) {
            if (profile.path("userProfileId").asLong() == userProfileId) {
                return profile.path("playerId").asText();
            }
        }
        return "";
    }

    @Test
    public void playerIdIsPostedOnSubscribingAndOnEveryReturnToTheForeground() throws Exception {
        TestSupport.signIn(1, 11);
        AppController app = AppController.getInstance();
        // The first start on a device: OneSignal gives it a player id and subscribes it.
        app.getSharedPreferences("OneSignal", Context.MODE_PRIVATE).edit().clear().commit();
        // Running onCreate again on the cleared preferences is what makes the app subscribe and
        // post the id for signed-in profile 11.
        app.onCreate();
        // Read once: the later waits compare against this value, so every occasion must post the
        // same device id.
        String playerId = OneSignal.getDeviceState().getUserId();
        TestSupport.idleUntil(() -> playerId.equals(recordedPlayerId(server, 11)));

        // Putting the server back at its seed before each occasion means a later match can only
        // come from a new post.
        server.reset();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idleUntil(() -> playerId.equals(recordedPlayerId(server, 11)));

        server.reset();
        // Stopping and then restarting and resuming the main screen imitates leaving the app and
        // coming back to it.
        main.pause().stop();
        main.restart().resume();
        TestSupport.idleUntil(() -> playerId.equals(recordedPlayerId(server, 11)));
    }

    @Test
    public void waitingListPushIsOfferedOnResumeAndYesOpensIt() throws Exception {
        TestSupport.signIn(1, 12);
        String url = server.baseUrl() + "/waiting-list/4711";
        // The push extension runs directly; non-null means the push is let through, and the URL is
        // kept in the saved context for the main screen to offer.
        assertNotNull(PushService.deliverPush(AppController.getInstance(), new JSONObject().put("waitingListUrl", url)));

        MainActivity main = TestSupport.launch(MainActivity.class);
        // The dialog is shown after the resume, so it only appears once the looper has run.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Translate.key("student_app.waiting_list_dialog.title"), ((TextView) dialog.findViewById(R.id.alert_dialog_title_text_view)).getText().toString());
        // Yes must close the dialog, start a view intent for exactly the pushed URL and empty the
        // stored URL so it isn't offered again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> !dialog.isShowing());

        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(url, browse.getDataString());
        assertEquals("", CommonUtil.loadContext().getWaitingListUrl());
    }

    @Test
    public void organiserEventFromAnotherSenderOpensTheWelcomeForThisProfileOnly() throws Exception {
        UserContext userContext = TestSupport.signIn(1, 11);
        userContext.setSchoolTitle("Studio Noord");
        userContext.setPusherChannel("studio-noord");
        CommonUtil.saveContext(userContext);

        MainActivity main = (MainActivity) TestSupport.next(TestSupport.launch(UserProfileActivity.class));
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.navigation_profile);
        // Events published before the app has subscribed to the channel would be lost, so the wait
        // is for a subscriber on "studio-noord".
        TestSupport.idleUntil(() -> server.subscribers("studio-noord") > 0);

        // Three events: the first carries this device's own sender id ("4711" from signIn), the
        // second names profile 12, and only the third should start the welcome.
        trigger(userContext.getSenderId(), 11);
        trigger("organiser-tablet", 12);
        trigger("organiser-tablet", 11);
        TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent welcome = shadowOf(main).getNextStartedActivity();
        // No second started intent proves the first two events opened nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        assertEquals(WelcomeAttendanceActivity.class.getName(), welcome.getComponent().getClassName());
        WelcomeAttendanceActivity activity = TestSupport.launch(WelcomeAttendanceActivity.class, welcome);
        // The greeting is built from the school title saved above.
        assertEquals("Welcome to Studio Noord, \n\nEnjoy your class!",
                ((TextView) activity.findViewById(R.id.welcome_attendance_activity_text_view)).getText().toString());
    }

    /** Another party publishes an "organiser" event through the Pusher stand-in's HTTP API. */
    private void trigger(String senderId, long userProfileId) throws Exception {
        // The message is JSON sent as a string inside "data", and that object is sent as a string
        // again inside the body's "data", so it is encoded twice.
        String message = new JSONObject().put("action", "SHOW_ATTENDANCE_WELCOME_DIALOG_ACTION")
                .put("senderId", senderId).put("userProfileIds", new org.json.JSONArray().put(userProfileId)).toString();
        String body = new JSONObject().put("name", "organiser").put("channel", "studio-noord")
                .put("data", new JSONObject().put("data", message).toString()).toString();
        Request request = new Request.Builder().url(server.baseUrl() + "/apps/1/events")
                .post(RequestBody.create(body, MediaType.parse("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }
}
