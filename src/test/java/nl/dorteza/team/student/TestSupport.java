package nl.dorteza.team.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.dorteza.team.student.model.JsonLogin;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.stub.StubServer;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the tests share: the server stand-in, started once per JVM on a free port before any app
 * class reads its address (call server() first, e.g. in a @Before), and small steps of a user.
 */
public final class TestSupport {

    public static final String EMAIL = "student@example.com";
    public static final String PASSWORD = "dance123";

    private static StubServer server;

    private TestSupport() {
    }

    /** Starts the stand-in once and points the app at it (the studio.* system properties). */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("studio.baseUrl", server.baseUrl());
            System.setProperty("studio.imagesUrl", server.imagesUrl());
            System.setProperty("studio.cookieDomain", "127.0.0.1");
            System.setProperty("pusher.host", "127.0.0.1");
            System.setProperty("pusher.port", String.valueOf(server.port()));
        }
        if (!Constants.BASE_URL.equals(server.baseUrl())) {
            throw new IllegalStateException("Constants was loaded before TestSupport.server()");
        }
        return server;
    }

    /**
     * For a test's start: the stand-in back at its seed, no session cookie, and a new default
     * EventBus, so screens of earlier tests that never stopped receive nothing.
     */
    public static StubServer fresh() throws Exception {
        server().reset();
        OkHttpSingleton.instance().clearCookieJar();
        // The app's client keeps the cookies of the first test's application, where the video player
        // doesn't look: build it again on this test's application.
        java.lang.reflect.Constructor<OkHttpSingleton> client = OkHttpSingleton.class.getDeclaredConstructor();
        client.setAccessible(true);
        setStatic(OkHttpSingleton.class, "instance", client.newInstance());
        setStatic(EventBus.class, "defaultInstance", null);
        // The double-tap guard's last tap, from an earlier test's clock, would refuse this test's taps.
        setStatic(CommonUtil.class, "lastClickTime", 0L);
        return server;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The rows a FlexibleAdapter list holds now. */
    @SuppressWarnings("unchecked")
    public static List<IFlexible> items(RecyclerView list) {
        return ((FlexibleAdapter<IFlexible>) list.getAdapter()).getCurrentItems();
    }

    /** A user's tap on a list row's content, scrolled into view, a second after the last tap. */
    public static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        (holder instanceof FlexibleViewHolder ? ((FlexibleViewHolder) holder).getContentView() : holder.itemView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's dialog (or a plain one) with the given title, once it shows. */
    public static AlertDialog await(String title) throws Exception {
        AlertDialog[] dialog = new AlertDialog[1];
        idleUntil(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog[0].isShowing()
                && title.equals(dialog[0].findViewById(R.id.alert_dialog_title_text_view) == null ? shadowOf(dialog[0]).getTitle()
                : ((TextView) dialog[0].findViewById(R.id.alert_dialog_title_text_view)).getText().toString()));
        return dialog[0];
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            Thread.sleep(10);
        }
    }

    /** Starts an activity as the system would: created, started and resumed. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, null);
    }

    /** Starts the screen the given one opened last; fails when it opened none. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
        }
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /**
     * Logs in through the app's own HTTP client (so its cookie jar holds the session) and stores
     * the context that choosing the school and the profile would store.
     */
    public static UserContext signIn(long schoolId, long userProfileId) throws IOException {
        server();
        Request request = new Request.Builder()
                .url(Constants.LOGIN_URL)
                .post(RequestBody.create(CommonUtil.objectToJson(new JsonLogin(EMAIL, PASSWORD)), MediaType.parse("application/json")))
                .build();
        try (Response response = OkHttpSingleton.instance().client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new AssertionError("login refused: " + response.body().string());
            }
        }
        UserContext userContext = new UserContext();
        userContext.setUserAccountId(1);
        userContext.setSchoolId(schoolId);
        userContext.setUserProfileId(userProfileId);
        userContext.setSenderId("4711");
        CommonUtil.saveContext(userContext);
        return userContext;
    }
}
