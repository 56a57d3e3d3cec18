/*
 * Drives the video screens end to end in Robolectric against a fresh StubServer whose tables the
 * tests read back. One test walks the folder list on the main screen into the screen each access
 * level opens: the videos, the product kinds and their products, or the missing medals. The other
 * test plays a folder's first video and checks the posted log. Translations must be loaded before
 * any screen opens, because every assertion compares translated text. The static helpers are
 * shared with VideoRulesTest.
 */
package nl.dorteza.team.student;

import static nl.dorteza.team.student.TestSupport.await;
import static nl.dorteza.team.student.CalendarJobsTest.tap;
import static nl.dorteza.team.student.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import nl.dorteza.team.student.activity.LoginActivity;
import nl.dorteza.team.student.activity.MainActivity;
import nl.dorteza.team.student.activity.MissingRequiredMedalActivity;
import nl.dorteza.team.student.activity.MissingRequiredProductActivity;
import nl.dorteza.team.student.activity.VideoActivity;
import nl.dorteza.team.student.activity.VideoPlayerActivity;
import nl.dorteza.team.student.activity.VideoProductTypeActivity;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.stub.StubServer;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Translate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 15 and 16: the video folders by access level, a folder's videos and the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    /**
     * Reassigned before each test; tests read its medalRequests and videoLogs tables to see what
     * the app posted.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.fresh();
        // Runs before any screen is launched, so titles and card texts show translated text rather
        // than raw keys.
        translations();
    }

    /** The launcher screen downloads the translations. */
    static void translations() throws Exception {
        TestSupport.launch(LoginActivity.class);
        // Waits until looking up a key returns something other than the key itself, which marks
        // the download as done.
        idleUntil(() -> !Translate.key("general.success").equals("general.success"));
    }

    /** Emma chose Studio Noord (or Dance Academy Zuid). */
    static UserContext emma(long school) throws Exception {
        // Signs user 11 in to the given school. The full name and school title are set and saved
        // because the screens read them from the stored context. School 1 gets one title and any
        // other id the other.
        UserContext userContext = TestSupport.signIn(school, 11);
        userContext.setUserFullName("Emma Visser");
        userContext.setSchoolTitle(school == 1 ? "Studio Noord" : "Dance Academy Zuid");
        CommonUtil.saveContext(userContext);
        return userContext;
    }

    /** The main screen on its Videos tab. */
    static MainActivity videosTab() {
        MainActivity main = TestSupport.launch(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.navigation_videos);
        return main;
    }

    static List<IFlexible> rows(Activity activity, int list) {
        // The adapter items behind the RecyclerView with that id, placeholders included.
        return TestSupport.items(activity.findViewById(list));
    }

    static List<String> texts(Activity activity, int list, int text) {
        RecyclerView view = activity.findViewById(list);
        // For each row, scrolls to its position and idles the main looper so the row gets a bound
        // view holder. Without this, findViewHolderForAdapterPosition returns null for rows off
        // screen. It then reads the text view with the given id inside that row.
        return rows(activity, list).stream().map(row -> {
            view.scrollToPosition(rows(activity, list).indexOf(row));
            shadowOf(Looper.getMainLooper()).idle();
            return ((TextView) view.findViewHolderForAdapterPosition(rows(activity, list).indexOf(row)).itemView.findViewById(text)).getText().toString();
        }).collect(Collectors.toList());
    }

    static String title(Activity activity, int toolbar) {
        // String.valueOf turns a null title into "null" instead of throwing.
        return String.valueOf(((Toolbar) activity.findViewById(toolbar)).getTitle());
    }

    static void tapRow(Activity activity, int list, int index) {
        // Taps the row's item, not a view, using CalendarJobsTest's tap helper.
        tap(activity.findViewById(list), rows(activity, list).get(index));
    }

    @Test
    public void foldersOpenByTheirAccessLevel() throws Exception {
        emma(1);
        MainActivity main = videosTab();
        int folders = R.id.video_folder_fragment_recycler_view;
        // The folder list fills after the server answers, so the test waits for all four folders
        // before reading them.
        idleUntil(() -> rows(main, folders).size() == 4);
        assertEquals("Videos - Emma Visser", title(main, R.id.video_folder_fragment_toolbar));
        assertEquals(List.of("Salsa basics", "Bachata choreography", "Salsa advanced", "Kizomba"), texts(main, folders, R.id.video_folder_card_title_text_view));

        // NORMAL: the folder's videos.
        tapRow(main, folders, 0);
        // Tapping folder 0 stores its id in the saved context, which VideoActivity reads when it
        // opens.
        assertEquals(1, CommonUtil.loadContext().getVideoFolderId());
        assertEquals(VideoActivity.class, TestSupport.next(main).getClass());

        // DENIED_PRODUCT: one row per kind that has items, then that kind's items, then the item's payment page.
        tapRow(main, folders, 1);
        // The activity the previous tap started, set up so its own rows can be read.
        Activity kinds = TestSupport.next(main);
        assertEquals(VideoProductTypeActivity.class, kinds.getClass());
        assertEquals("Product required", title(kinds, R.id.video_product_type_activity_toolbar));
        // Only kinds that have items get a row, in the order ticket, subscription, punch-card,
        // course.
        assertEquals(List.of("Buy ticket", "Buy subscription", "Buy punch-card", "Buy course"),
                texts(kinds, R.id.video_product_type_activity_recycler_view, R.id.video_product_type_card_button_text_view));
        // Index 1 is "Buy subscription", so the next screen lists subscriptions.
        tapRow(kinds, R.id.video_product_type_activity_recycler_view, 1);
        Activity products = TestSupport.next(kinds);
        assertEquals(MissingRequiredProductActivity.class, products.getClass());
        assertEquals("Subscriptions", title(products, R.id.missing_required_product_activity_toolbar));
        assertEquals(List.of("Video subscription"), texts(products, R.id.missing_required_product_activity_recycler_view, R.id.missing_required_product_card_title_text_view));
        assertEquals(List.of("\u20ac4,95"), texts(products, R.id.missing_required_product_activity_recycler_view, R.id.missing_required_product_card_price_text_view));
        tapRow(products, R.id.missing_required_product_activity_recycler_view, 0);
        // Tapping a product opens its payment page as an ACTION_VIEW intent rather than an
        // activity of the app.
        Intent pay = shadowOf(products).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("https://pay.example/studio-noord/ticket/6", pay.getDataString());
        // A course that unlocks the folder: Emma is not a member of Bachata Intermediate.
        tapRow(kinds, R.id.video_product_type_activity_recycler_view, 3);
        Activity courses = TestSupport.next(kinds);
        assertEquals("Courses", title(courses, R.id.missing_required_product_activity_toolbar));
        assertEquals(List.of("Bachata Intermediate"), texts(courses, R.id.missing_required_product_activity_recycler_view, R.id.missing_required_product_card_title_text_view));
        assertEquals(List.of("\u20ac120,00"), texts(courses, R.id.missing_required_product_activity_recycler_view, R.id.missing_required_product_card_price_text_view));

        // DENIED_MEDAL: the missing medal; a tap requests it.
        tapRow(main, folders, 2);
        Activity medals = TestSupport.next(main);
        assertEquals(MissingRequiredMedalActivity.class, medals.getClass());
        assertEquals(List.of("Salsa Basic"), texts(medals, R.id.missing_required_medal_activity_recycler_view, R.id.missing_required_medal_card_title_text_view));
        tapRow(medals, R.id.missing_required_medal_activity_recycler_view, 0);
        // Waits for the success message that follows the medal request.
        await("Success");
        // Index 2: the table already holds two requests, so the new one is the third.
        JsonNode request = server.table("medalRequests").get(2);
        // User 11 requested medal 1 and the request starts as PENDING.
        assertEquals(List.of(11L, 1L, "PENDING"), List.of(request.path("userProfileId").asLong(), request.path("schoolMedalId").asLong(), request.path("status").asText()));
    }

    @Test
    public void aFolderPlaysItsVideosAndLogsTheSecondsPlayed() throws Exception {
        // The folder list hands the folder on through the stored context.
        UserContext userContext = emma(1);
        // Stores the folder id the same way a tap on the folder list would.
        userContext.setVideoFolderId(1);
        CommonUtil.saveContext(userContext);
        Activity videos = TestSupport.launch(VideoActivity.class);
        int list = R.id.video_layout_recycler_view;
        idleUntil(() -> rows(videos, list).size() == 2);
        assertEquals("Salsa basics", title(videos, R.id.video_layout_toolbar));
        assertEquals(List.of("Basic step", "Cross-body lead"), texts(videos, list, R.id.video_card_title_text_view));
        RecyclerView view = videos.findViewById(list);
        // The second video's colour strip is red; getChildAt(1) relies on both rows being laid
        // out.
        assertEquals(videos.getColor(R.color.red), ((ColorDrawable) view.getChildAt(1).findViewById(R.id.video_card_color_view).getBackground()).getColor());

        // The player streams the playlist with the session cookie (the stand-in refuses it without), counts the seconds played,
        // and on close posts the video log.
        tapRow(videos, list, 0);
        // Builds the player from the intent the tap started, since Robolectric does not launch it
        // on its own. setup() runs create, start and resume.
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(videos).getNextStartedActivity()).setup();
        Player exo = ((PlayerView) player.get().findViewById(R.id.video_player_layout_player_view)).getPlayer();
        play(exo::isPlaying);
        // seconds is private to the player, so it is read by reflection.
        Field seconds = VideoPlayerActivity.class.getDeclaredField("seconds");
        seconds.setAccessible(true);
        // At least one second must be counted before the run to the end.
        idleUntil(() -> seconds(seconds, player.get()) >= 1);
        play(() -> exo.getPlaybackState() == Player.STATE_ENDED);
        // Read before teardown, because closing the player posts this value.
        int played = seconds(seconds, player.get());
        // Closing the player is what posts the video log.
        player.pause().stop().destroy();
        idleUntil(() -> server.table("videoLogs").size() == 1);
        JsonNode log = server.table("videoLogs").get(0);
        // School 1, user 11, folder 1, video 1 (row 0), and exactly the seconds counted before
        // closing.
        assertEquals(List.of(1L, 11L, 1L, 1L, (long) played), List.of(log.path("schoolId").asLong(), log.path("userProfileId").asLong(),
                log.path("videoFolderId").asLong(), log.path("videoId").asLong(), log.path("seconds").asLong()));
    }

    /** Runs the main looper with the clock moving (the player's clock), for at most ten seconds. */
    static void play(BooleanSupplier until) throws InterruptedException {
        // A wall-clock deadline, since the condition may depend on threads outside the main
        // looper.
        long end = System.currentTimeMillis() + 10_000;
        while (!until.getAsBoolean()) {
            assertTrue("player stuck", System.currentTimeMillis() < end);
            // Each round moves the looper clock 100 ms and runs what is due. The 10 ms sleep gives
            // other threads real time to make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    static int seconds(Field seconds, VideoPlayerActivity player) {
        try {
            return seconds.getInt(player);
        } catch (IllegalAccessException e) {
            // Wrapped so callers inside lambdas need no checked-exception handling; it fails the
            // test.
            throw new AssertionError(e);
        }
    }
}
