/*
 * Checks the conditions under the push features one at a time, by calling CommonUtil, the
 * OneSignal push extension and PusherSingleton directly rather than going through screens. Whether
 * updatePlayerId sent a request is judged by the running and queued counts of the app's OkHttp
 * dispatcher. In the welcome test the instance registers itself on the default EventBus and
 * collects every posted MessageEvent into a list to count them.
 */
package nl.dorteza.team.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.onesignal.OneSignal;
import com.onesignal.PushService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.dorteza.team.student.activity.MainActivity;
import nl.dorteza.team.student.app.AppController;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.PusherMessage;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.singleton.PusherSingleton;
import nl.dorteza.team.student.stub.StubServer;
import nl.dorteza.team.student.util.CommonUtil;

import okhttp3.Dispatcher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules jobs 22 to 24 rest on: the player id's conditions, the push extension, the waiting-list answers and the Pusher checks. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    private StubServer server;
    /**
     * JUnit makes a new instance for each test, so the list starts empty.
     */
    private final List<MessageEvent> posted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // fresh() also drops the default EventBus, so a registration from an earlier test doesn't
        // carry over.
        server = TestSupport.fresh();
    }

    /**
     * EventBus's default posting mode delivers on the poster's thread, so events appear in the
     * list as soon as handlePusherMessage returns.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        posted.add(event);
    }

    @Test
    public void playerIdIsPostedOnlyWithBothASchoolAndAProfileStored() throws Exception {
        // Taken after fresh(), which rebuilt the client, so these are the counts the app's calls
        // will use.
        Dispatcher dispatcher = OkHttpSingleton.instance().client.dispatcher();
        // Leftover calls are drained first, so a zero count afterwards means no request was made.
        TestSupport.idleUntil(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        TestSupport.signIn(0, 11);
        CommonUtil.updatePlayerId();
        // Read without running the looper: OkHttp counts a call as queued the moment it is
        // enqueued.
        assertEquals(0, dispatcher.runningCallsCount() + dispatcher.queuedCallsCount());
        TestSupport.signIn(1, 0);
        CommonUtil.updatePlayerId();
        assertEquals(0, dispatcher.runningCallsCount() + dispatcher.queuedCallsCount());

        TestSupport.signIn(1, 12);
        CommonUtil.updatePlayerId();
        String playerId = OneSignal.getDeviceState().getUserId();
        // Waiting for no running calls too makes sure the request has finished before the next
        // check.
        TestSupport.idleUntil(() -> playerId.equals(PushJobsTest.recordedPlayerId(server, 12)) && dispatcher.runningCallsCount() == 0);
        // Profile 11 has no id stored, so the earlier call with school 0 sent nothing.
        assertEquals("", PushJobsTest.recordedPlayerId(server, 11));
    }

    @Test
    public void extensionStoresOnlyAGivenWaitingListUrlAndAlwaysLetsThePushThrough() throws Exception {
        AppController app = AppController.getInstance();
        String url = server.baseUrl() + "/waiting-list/1";
        JSONObject withUrl = new JSONObject().put("waitingListUrl", url);
        // The extension hands back the same additional-data object it was given.
        assertSame(withUrl, PushService.deliverPush(app, withUrl).getAdditionalData());
        assertEquals(url, CommonUtil.loadContext().getWaitingListUrl());

        // An empty URL, data without the key and null data all let the push through but leave the
        // stored URL as it was.
        for (JSONObject data : Arrays.asList(new JSONObject().put("waitingListUrl", ""), new JSONObject().put("title", "News"), null)) {
            assertNotNull(PushService.deliverPush(app, data));
            assertEquals(url, CommonUtil.loadContext().getWaitingListUrl());
        }
    }

    @Test
    public void noClearsTheOfferedWaitingListUrlWithoutOpeningIt() throws Exception {
        UserContext userContext = TestSupport.signIn(1, 12);
        userContext.setWaitingListUrl(server.baseUrl() + "/waiting-list/2");
        CommonUtil.saveContext(userContext);

        MainActivity main = TestSupport.launch(MainActivity.class);
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idleUntil(() -> !dialog.isShowing());

        // No: nothing is started, and the stored URL is emptied anyway.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("", CommonUtil.loadContext().getWaitingListUrl());
    }

    @Test
    public void welcomeIsPostedOnlyForThisProfileFromAnotherSender() throws Exception {
        TestSupport.signIn(1, 11);
        PusherSingleton pusher = PusherSingleton.instance();
        pusher.initialize();
        EventBus.getDefault().register(this);

        // Each of these fails one check: its own sender "4711", another profile, or another
        // action.
        pusher.handlePusherMessage(message("SHOW_ATTENDANCE_WELCOME_DIALOG_ACTION", "4711", 11L));
        pusher.handlePusherMessage(message("SHOW_ATTENDANCE_WELCOME_DIALOG_ACTION", "organiser-tablet", 12L));
        pusher.handlePusherMessage(message("OTHER_ACTION", "organiser-tablet", 11L));
        assertEquals(0, posted.size());

        // A list holding this profile among others is enough for the event to be posted.
        pusher.handlePusherMessage(message("SHOW_ATTENDANCE_WELCOME_DIALOG_ACTION", "organiser-tablet", 12L, 11L));
        assertEquals(1, posted.size());
        assertEquals("ProfileFragment", posted.get(0).source);
        assertEquals("ShowWelcomeAttendance", posted.get(0).action);
    }

    /**
     * The ids are boxed Longs; Arrays.asList gives a fixed-size list backed by the array.
     */
    private static PusherMessage message(String action, String senderId, Long... userProfileIds) {
        PusherMessage message = new PusherMessage();
        message.setAction(action);
        message.setSenderId(senderId);
        message.setUserProfileIds(Arrays.asList(userProfileIds));
        return message;
    }
}
