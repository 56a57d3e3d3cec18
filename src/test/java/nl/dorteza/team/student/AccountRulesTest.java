/*
 * Tests four helpers the account screens rely on, under Robolectric: CommonUtil's double-click
 * guard, Translate's lookup from the translation file, saving and loading a UserContext, and
 * CommonUtil.errorHandler's dialogs. Each test starts from TestSupport.fresh(), and the test
 * instance is registered on the default EventBus, so every MessageEvent posted during a test is
 * appended to the events list in posting order. The error-handler tests take events from the front
 * of that list, show each event's dialog and check its source, title and message text.
 */
package nl.dorteza.team.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.dorteza.team.student.app.AppController;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;
import nl.dorteza.team.student.util.Translate;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The rules the account jobs rest on: double-click guard, Translate, stored context, error handler. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Filled by onMessageEvent and read with remove(0), so each errorHandler call in a test must
     * have posted its event before the matching assertDialog takes the oldest one.
     */
    private final List<MessageEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        // Registration makes onMessageEvent receive every post for the rest of the test; EventBus
        // accepts the instance because it has a @Subscribe method.
        EventBus.getDefault().register(this);
    }

    /**
     * No thread mode is given, so EventBus uses its default POSTING mode and calls this on the
     * posting thread before post returns.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event);
    }

    @Test
    public void doubleClickGuardCountsFromTheLastAcceptedClick() {
        // Moving the Robolectric clock 5 s ahead puts this first click well outside any earlier
        // window, so the guard accepts it (false means the click is not a double click).
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertFalse(CommonUtil.preventDoubleClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        // Only 600 ms after the accepted click, which is inside the window, so this click is
        // refused.
        assertTrue(CommonUtil.preventDoubleClick());
        // 1000 ms after the accepted click, not after the refused one
        ShadowSystemClock.advanceBy(Duration.ofMillis(399));
        assertTrue(CommonUtil.preventDoubleClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        // At 600 + 399 + 1 = 1000 ms after the accepted click, the click is accepted again; the
        // refused click at 600 ms did not restart the window.
        assertFalse(CommonUtil.preventDoubleClick());
    }

    @Test
    public void translateFallsBackToTheKeyAndReloadsWhileEmpty() throws Exception {
        File file = new File(AppController.getInstance().getFilesDir(), Constants.TRANSLATION_FILE_NAME);
        // No file exists yet, so after initialize every lookup falls back to returning its key.
        Translate.initialize();
        assertEquals("general.yes", Translate.key("general.yes"));

        // The file is written after initialize. The next lookup returns "Ja", so Translate reloads
        // the file while its table is empty instead of keeping the empty result.
        FileUtils.writeStringToFile(file, "{\"general.yes\":\"Ja\",\"general.no\":\"\"}", StandardCharsets.UTF_8);
        assertEquals("Ja", Translate.key("general.yes"));
        // A key whose value is an empty string falls back to the key, just as a key that is absent
        // from the file does (next line).
        assertEquals("general.no", Translate.key("general.no"));
        assertEquals("general.cancel", Translate.key("general.cancel"));
        file.delete();
        // Deleting the file and initializing again leaves Translate empty for the code that runs
        // after this test.
        Translate.initialize();
    }

    @Test
    public void storedContextIsReadBackWholeAndReplacedOnSave() {
        // With nothing saved, loadContext still returns a context, whose account id is 0.
        assertEquals(0, CommonUtil.loadContext().getUserAccountId());

        UserContext userContext = new UserContext();
        userContext.setUserAccountId(7);
        userContext.setSchoolId(2);
        userContext.setSchoolTitle("Dance & Music");
        userContext.setShowCovidHealthCheck("NO");
        userContext.setWaitingListUrl("http://example.com/w");
        // A round trip of five fields, including a title with "&" and a URL, must come back
        // unchanged.
        CommonUtil.saveContext(userContext);
        UserContext read = CommonUtil.loadContext();
        assertEquals(7, read.getUserAccountId());
        assertEquals(2, read.getSchoolId());
        assertEquals("Dance & Music", read.getSchoolTitle());
        assertEquals("NO", read.getShowCovidHealthCheck());
        assertEquals("http://example.com/w", read.getWaitingListUrl());

        // Saving a new, empty context replaces the stored one as a whole: the school id drops back
        // to 0 and the title to "" rather than keeping the earlier values.
        CommonUtil.saveContext(new UserContext());
        assertEquals(0, CommonUtil.loadContext().getSchoolId());
        assertEquals("", CommonUtil.loadContext().getSchoolTitle());
    }

    @Test
    public void errorHandlerShowsTheServersMessageOrTheGenericOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // A 200 response posts no event at all.
        CommonUtil.errorHandler("Caller", activity, response(200, "{}"));
        assertTrue(events.isEmpty());

        // For a JSON error body, the dialog shows translatedMessage under the title "Attention";
        // the plain "message" field is not what the dialog shows.
        CommonUtil.errorHandler("Caller", activity, response(400, "{\"message\":\"m\",\"translatedMessage\":\"Verkeerd wachtwoord\"}"));
        assertDialog(events.remove(0), "Caller", "Attention", "Verkeerd wachtwoord");

        // A body that is not JSON gives the generic title and the connection hint.
        CommonUtil.errorHandler("Caller", activity, response(502, "<html>Bad gateway</html>"));
        assertDialog(events.remove(0), "Caller", "Something went wrong", "Check your internet connection");

        // In the four-argument form the JSON comes from the extra string, so the "x" body does not
        // matter and the text is "Al gelezen".
        CommonUtil.errorHandler("Caller", activity, response(400, "x"), "{\"translatedMessage\":\"Al gelezen\"}");
        assertDialog(events.remove(0), "Caller", "Attention", "Al gelezen");

        // The one-argument form uses the activity's simple class name, here "Activity", as the
        // event source, together with the generic texts.
        CommonUtil.errorHandler(activity);
        assertDialog(events.remove(0), "Activity", "Something went wrong", "Check your internet connection");
    }

    @Test
    public void unpaidInvoicesOfferToPayAtTheGivenUrl() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // An error body whose rules hold UNPAID_INVOICES and a url gets a dialog with a cancel
        // button and a positive button that opens that url.
        CommonUtil.errorHandler("Caller", activity, response(400,
                "{\"translatedMessage\":\"Open invoices\",\"rules\":{\"UNPAID_INVOICES\":\"2\",\"url\":\"http://pay.example/i\"}}"));
        AlertDialog dialog = assertDialog(events.remove(0), "Caller", "Attention", "Open invoices");
        assertEquals(Translate.key("general.cancel"), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so that the started intent exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser, with the real ACTION_VIEW intent carried in
        // EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://pay.example/i", view.getDataString());
    }

    /**
     * Builds an OkHttp Response without any network call; the body is always labelled
     * application/json, even when the text is HTML or plain.
     */
    private static Response response(int code, String json) {
        return new Response.Builder()
                .request(new Request.Builder().url(Constants.BASE_URL + "/x").build())
                .protocol(Protocol.HTTP_1_1)
                .code(code)
                .message("")
                .body(ResponseBody.create(json, MediaType.parse("application/json")))
                .build();
    }

    /**
     * Checks the event's source and its HANDLE_ERROR action, then shows the event's dialog and
     * reads the app's own title and subtitle views; the dialog is returned so its buttons can be
     * checked.
     */
    private static AlertDialog assertDialog(MessageEvent event, String source, String title, String message) {
        assertEquals(source, event.source);
        assertEquals(MessageEvent.HANDLE_ERROR, event.action);
        AlertDialog dialog = event.getErrorDialog().show();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.alert_dialog_title_text_view)).getText().toString());
        // Only the beginning of the subtitle is compared, so any text that follows the expected
        // message does not fail the check.
        assertTrue(((TextView) dialog.findViewById(R.id.alert_dialog_sub_title_text_view)).getText().toString().startsWith(message));
        return dialog;
    }
}
