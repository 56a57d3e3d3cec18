/*
 * Checks the rules beneath the video screens using VideoJobsTest's helpers. It covers the
 * placeholder row for a school without folders, the dimming of denied folders, and the placeholder
 * in a folder without videos. It builds the product-kind screen from a hand-made VideoAccessResult
 * passed in the intent. It also checks the log a player posts when its stream fails.
 */
package nl.dorteza.team.student;

import static nl.dorteza.team.student.TestSupport.idleUntil;
import static nl.dorteza.team.student.VideoJobsTest.emma;
import static nl.dorteza.team.student.VideoJobsTest.rows;
import static nl.dorteza.team.student.VideoJobsTest.tapRow;
import static nl.dorteza.team.student.VideoJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import nl.dorteza.team.student.activity.MainActivity;
import nl.dorteza.team.student.activity.VideoPlayerActivity;
import nl.dorteza.team.student.activity.VideoProductTypeActivity;
import nl.dorteza.team.student.model.PlaceHolder;
import nl.dorteza.team.student.model.VideoAccessItem;
import nl.dorteza.team.student.model.VideoAccessResult;
import nl.dorteza.team.student.stub.StubServer;
import nl.dorteza.team.student.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the video jobs rest on: access levels, placeholders, product-type rows, the video log. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.fresh();
        // Translations are loaded first because placeholder texts are compared as translated
        // sentences.
        VideoJobsTest.translations();
    }

    static VideoAccessItem item(String title) {
        // Only the title is set, which is all the kind rows and the forwarded items are checked
        // on.
        VideoAccessItem item = new VideoAccessItem();
        item.setTitle(title);
        return item;
    }

    @Test
    public void deniedFoldersAreDimmedAndPlaceholdersNameTheSchoolAndOpenNothing() throws Exception {
        // Signing in to school 2 gives a folder list with nothing but the placeholder.
        emma(2);
        MainActivity empty = VideoJobsTest.videosTab();
        int folders = R.id.video_folder_fragment_recycler_view;
        // Waits for the one row and for it to be a PlaceHolder, not a folder.
        idleUntil(() -> rows(empty, folders).size() == 1 && rows(empty, folders).get(0) instanceof PlaceHolder);
        assertEquals("Dance Academy Zuid hasn't shared any videos yet.", ((PlaceHolder) rows(empty, folders).get(0)).getText());
        tapRow(empty, folders, 0);
        // A placeholder tap starts no activity.
        assertNull(shadowOf(empty).getNextStartedActivity());

        // The same test then re-signs in to school 1 and opens a new main screen.
        emma(1);
        MainActivity main = VideoJobsTest.videosTab();
        idleUntil(() -> rows(main, folders).size() == 4);
        RecyclerView list = main.findViewById(folders);
        float[] alpha = new float[4];
        // The fade is read from each row's view; all four rows are expected to be bound.
        for (int i = 0; i < 4; i++) alpha[i] = list.findViewHolderForAdapterPosition(i).itemView.getAlpha();
        // Folders 1 and 2, the product-denied and medal-denied ones, are dimmed to 0.3. Folder 0
        // and the folder without videos stay at full opacity.
        assertEquals("[1.0, 0.3, 0.3, 1.0]", java.util.Arrays.toString(alpha));

        // A folder without videos.
        tapRow(main, folders, 3);
        Activity videos = TestSupport.next(main);
        idleUntil(() -> rows(videos, R.id.video_layout_recycler_view).size() == 1);
        // The placeholder names the school from the saved context.
        assertEquals("It seems Studio Noord hasn't uploaded any videos yet... Try sending them a message.",
                ((PlaceHolder) rows(videos, R.id.video_layout_recycler_view).get(0)).getText());
        tapRow(videos, R.id.video_layout_recycler_view, 0);
        assertNull(shadowOf(videos).getNextStartedActivity());
    }

    @Test
    public void productTypeRowsOnlyForKindsWithItemsEachHandingOnItsOwnItems() throws Exception {
        VideoAccessResult result = new VideoAccessResult();
        // Only subscriptions and calendar entries are filled, so only two kinds have items.
        result.setVideoAccessLevel("DENIED_PRODUCT");
        result.setSubscriptions(List.of(item("Monthly videos")));
        result.setCalendarEntries(List.of(item("Salsa course"), item("Bachata course")));
        Intent intent = new Intent().putExtra("navTitle", "Product required").putExtra("subtitle", "")
                .putExtra("videoAccessResult", CommonUtil.getMapper().writeValueAsString(result));
        Activity kinds = TestSupport.launch(VideoProductTypeActivity.class, intent);
        int list = R.id.video_product_type_activity_recycler_view;
        // No row appears for tickets or punch-cards, since those lists were left unset.
        assertEquals(List.of("Buy subscription", "Buy course"), texts(kinds, list, R.id.video_product_type_card_button_text_view));

        tapRow(kinds, list, 1);
        // Row 1, "Buy course", starts the products screen with its title and items as extras.
        Intent courses = shadowOf(kinds).getNextStartedActivity();
        assertEquals("Courses", courses.getStringExtra("navTitle"));
        JsonNode items = CommonUtil.getMapper().readTree(courses.getStringExtra("videoAccessItems"));
        // Only the calendar entries are passed on, in their original order.
        assertEquals(List.of("Salsa course", "Bachata course"), List.of(items.get(0).path("title").asText(), items.get(1).path("title").asText()));
    }

    @Test
    public void aVideoThatNeverPlaysIsLoggedWithZeroSeconds() throws Exception {
        emma(1);
        // The stand-in has no video 9, so the stream fails.
        Intent intent = new Intent().putExtra("url", server.baseUrl() + "/v1/student-app/school/1/video/9/file/video.m3u8")
                .putExtra("videoFolderId", 3L).putExtra("videoId", 9L);
        // The player is torn down right after setup, so it never counts a second.
        Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().pause().stop().destroy();
        idleUntil(() -> server.table("videoLogs").size() == 1);
        JsonNode log = server.table("videoLogs").get(0);
        // Folder 3 and video 9 come from the intent extras; school 1 and user 11 come from the
        // signed-in context; seconds is 0.
        assertEquals(List.of(1L, 11L, 3L, 9L, 0L), List.of(log.path("schoolId").asLong(), log.path("userProfileId").asLong(),
                log.path("videoFolderId").asLong(), log.path("videoId").asLong(), log.path("seconds").asLong()));
        // The log also carries a device name, which reads "robolectric" under this runner.
        assertEquals("robolectric", log.path("device").asText());
    }
}
