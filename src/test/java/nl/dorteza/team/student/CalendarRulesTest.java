/*
 * Checks the calendar helpers and the calendar detail screen under Robolectric.
 * CalendarUtil.sectionize groups entries under day headers in the default Joda zone, and the title
 * and location formatters join their parts. CalendarDetailUtil.sectionize builds the detail rows,
 * and CalendarDetailActivity styles its join button and handles taps on it. Entries are parsed
 * from compact single-quoted JSON by entry. The helpers sections, detail, button and tapJoin turn
 * each result into plain strings, so every test compares lists. Tests that change the Joda default
 * zone rely on restoreZone to put back the zone this instance captured.
 */
package nl.dorteza.team.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.dorteza.team.student.activity.CalendarDetailActivity;
import nl.dorteza.team.student.model.CalendarDetailAttendance;
import nl.dorteza.team.student.model.CalendarEntryDTO;
import nl.dorteza.team.student.model.JoinButtonPropertiesWrapper;
import nl.dorteza.team.student.util.CalendarDetailUtil;
import nl.dorteza.team.student.util.CalendarUtil;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Translate;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules under the calendar jobs: day sections, titles, locations, detail rows, the join button. */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {

    /**
     * Captured when the test instance is built, before any test body changes the default, so
     * restoreZone can put back the zone the run started with.
     */
    private final DateTimeZone zone = DateTimeZone.getDefault();

    @Before
    public void start() throws Exception {
        // Resets the shared test state through TestSupport before each test, so no entry, sign-in
        // or dialog from an earlier test is seen here.
        TestSupport.fresh();
    }

    @After
    public void restoreZone() {
        // Runs after every test, even one whose assertion failed, so a zone set by one test never
        // leaks into the next.
        DateTimeZone.setDefault(zone);
    }

    /** An entry from JSON written with single quotes; times are UTC. */
    static CalendarEntryDTO entry(String json) throws Exception {
        // Every single quote becomes a double quote, so tests can write JSON inline without
        // escapes; as a consequence no value in that JSON can contain an apostrophe.
        return CommonUtil.getMapper().readValue(json.replace('\'', '"'), CalendarEntryDTO.class);
    }

    /** Each entry as "id header". */
    static List<String> sections(String... starts) throws Exception {
        List<CalendarEntryDTO> entries = new ArrayList<>();
        // Each start gets its own index as calendarEntryId, so the output shows where sectionize
        // moved each entry; in the first call the entry at index 3 comes out first because it has
        // the earliest start.
        for (int i = 0; i < starts.length; i++) entries.add(entry("{'calendarEntryId':" + i + ",'startDateTime':'" + starts[i] + "'}"));
        List<String> rows = new ArrayList<>();
        for (IFlexible item : CalendarUtil.sectionize(entries)) {
            // The casts require every item sectionize returns to be a CalendarEntryDTO with a
            // header set; any other item fails the test with an exception rather than a mismatch.
            rows.add(((CalendarEntryDTO) item).getCalendarEntryId() + " " + ((CalendarEntryDTO) item).getHeader().getTitle());
        }
        return rows;
    }

    @Test
    public void sectionsAreLocalDaysInDateAndTimeOrder() throws Exception {
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Amsterdam"));
        // 23:30 UTC on 2 March is 00:30 on 3 March here; 10 March sorts after 28 February.
        assertEquals(List.of("3 Friday 28 February 2025", "1 Monday 3 March 2025", "4 Monday 3 March 2025", "2 Monday 3 March 2025",
                "0 Monday 10 March 2025"), sections("10-03-2025 09:00", "02-03-2025 23:30", "03-03-2025 08:00", "28-02-2025 12:00", "03-03-2025 07:00"));
        // New York is behind UTC, so the 23:30 and 03:00 UTC starts both fall on the previous
        // local evening and share one header, while 08:00 UTC (03:00 local) lands on the next day.
        DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
        assertEquals(List.of("0 Sunday 2 March 2025", "1 Sunday 2 March 2025", "2 Monday 3 March 2025"),
                sections("02-03-2025 23:30", "03-03-2025 03:00", "03-03-2025 08:00"));
        // Uses the same date for both entries so they are forced into one section.
        List<CalendarEntryDTO> day = List.of(entry("{'startDateTime':'03-03-2025 08:00'}"), entry("{'startDateTime':'03-03-2025 09:00'}"));
        CalendarUtil.sectionize(day);
        // assertSame checks identity, not equality: sectionize sets the header on the very entries
        // passed in, and entries of one local day share a single header instance.
        assertSame(day.get(0).getHeader(), day.get(1).getHeader());
    }

    @Test
    public void titlesAndLocationsAreFormatted() throws Exception {
        // Genre Jazz and level Basic are given both as fields and inside the title; the room title
        // is empty on purpose, to show how each location formatter treats a missing room.
        CalendarEntryDTO dto = entry("{'title':'Jazz Basic Class','genre':{'genre':'Jazz'},'level':{'level':'Basic'},"
                + "'location':{'locationName':'Hall','city':'Oslo'},'room':{'title':''}}");
        // Genre and level come first, and the triple space in the expected title is exact, so any
        // change to how the rest of the title is joined breaks this assertion.
        assertEquals("Jazz Basic   Class", CalendarUtil.formatCalendarTitle(dto));
        assertEquals("Hall - Oslo", CalendarUtil.formatLocationName(dto));
        // The detail formatter leaves out the city and keeps the trailing separator even when the
        // room is empty, while the list formatter above skips the empty room and ends with the
        // city.
        assertEquals("Hall - ", CalendarDetailUtil.formatLocationName(dto));
        // The same DTO is changed in place, so the second round of assertions reuses its genre,
        // level and location and varies only the room and title.
        dto.getRoom().setTitle("Room 2");
        dto.setTitle("Basic Jazz");
        // When the title holds nothing but the genre and level words, in the other order, the
        // result is just genre then level with no extra spaces.
        assertEquals("Jazz Basic", CalendarUtil.formatCalendarTitle(dto));
        assertEquals("Hall - Room 2 - Oslo", CalendarUtil.formatLocationName(dto));
        assertEquals("Hall - Room 2", CalendarDetailUtil.formatLocationName(dto));
    }

    /** Each detail row as its kind, or the name of a medal, teacher or attendee. */
    static List<String> detail(String json) throws Exception {
        List<String> rows = new ArrayList<>();
        for (IFlexible item : CalendarDetailUtil.sectionize(entry("{'startDateTime':'03-03-2025 18:00','endDateTime':'03-03-2025 19:00'," + json + "}"))) {
            // Attendance rows are reduced to their names, so medals, teachers and attendees show
            // up by name in order; every other row is reduced to its class's simple name.
            rows.add(item instanceof CalendarDetailAttendance ? ((CalendarDetailAttendance) item).getName() : item.getClass().getSimpleName());
        }
        return rows;
    }

    @Test
    public void detailRowsFollowTypeZoomMedalsAndVisibility() throws Exception {
        // Shared people: one registration, one attendee and one teacher. How many of them appear
        // depends on the entry type and the list visibility in each case below; the trailing comma
        // lets more fields follow.
        String people = "'totalRegistrations':1,'attendanceEntries':[{'user':{'firstName':'Sophie','lastName':'de Jong'}}],"
                + "'employees':[{'firstName':'Ana','lastName':'Lima'}],";
        // A course with visibility YES and a zoom job gives summary, description and a zoom row,
        // then the medal, the teacher and the attendee as attendance rows.
        assertEquals(List.of("CalendarDetailSummary", "CalendarDetailDescription", "CalendarDetailZoom", "Salsa Basic", "Ana Lima", "Sophie de Jong"),
                detail(people + "'calendarEntryType':'COURSE','classAttendanceListVisibility':'YES','schoolMedals':[{'title':'Salsa Basic'}],"
                        + "'zoomNotificationJobDTO':{'zoomNotificationJobId':3}"));
        // The medals placeholder arrives as the name of an attendance row, which is why its
        // translated text, not a class name, appears in the expected lists.
        String noMedals = Translate.key("student_app.calendar_detail.section_header_medals_required_place_holder");
        // An event with visibility NO shows no zoom row and none of the people, even though an
        // attendee and a teacher are supplied.
        assertEquals(List.of("CalendarDetailSummary", "CalendarDetailDescription", noMedals),
                detail(people + "'calendarEntryType':'EVENT','classAttendanceListVisibility':'NO'"));
        // A try-out with no people but visibility YES gives two PlaceHolder rows after the medals
        // placeholder, where the empty people lists would be.
        assertEquals(List.of("CalendarDetailSummary", "CalendarDetailDescription", noMedals, "PlaceHolder", "PlaceHolder"),
                detail("'calendarEntryType':'TRY_OUT','classAttendanceListVisibility':'YES'"));
    }

    /**
     * Builds the JSON for entry 7 with the status as both button title and joinStatus. Alpha and
     * visibility are spliced in raw, so callers pass a number and either a quoted name like 'GONE'
     * or the bare null.
     */
    static String button(String status, String alpha, String visibility, String drawable) {
        return ("{'calendarEntryId':7,'calendarEntryStatus':'AVAILABLE','joinButtonPropertiesDTO':{'title':'" + status + "','joinStatus':'" + status
                + "','backgroundDrawable':'" + drawable + "','imageName':'padlock_red','imageVisibility':" + visibility
                + ",'backgroundColor':{'hex':'#FFFFFF','alpha':" + alpha + "},'titleColor':{'hex':'#EB5757','alpha':1.0}}}").replace('\'', '"');
    }

    /** The dialog a tap on the join button opens: its title, and whether it asks a reason; null for none. */
    static String tapJoin(CalendarDetailActivity activity, String json) throws Exception {
        // Advances the main looper by two seconds before the reset, so work already queued runs
        // first and any dialog it shows is cleared rather than taken for the tap's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowAlertDialog.reset();
        activity.joinButtonOnClickHandler(entry(json));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The result is the dialog title followed by the reason field's visibility as an int; for
        // example, a visible reason field adds 0, the value of View.VISIBLE.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.alert_dialog_title_text_view)).getText() + " "
                + dialog.findViewById(R.id.alert_dialog_reason_edit_text).getVisibility();
    }

    @Test
    public void joinButtonTakesTheServersPropertiesAndStatus() throws Exception {
        // Built through the intent extra the activity reads, so the button is styled from the
        // server's properties during create.
        CalendarDetailActivity activity = Robolectric.buildActivity(CalendarDetailActivity.class, new Intent()
                .putExtra("calendarEntryDTOJson", button("FULL_EXCLUDING", "0.5", "'GONE'", "join_button_white_background"))).create().get();
        TextView text = activity.findViewById(R.id.calendar_detail_activity_join_button_text);
        assertEquals("FULL_EXCLUDING", text.getText().toString());
        // Title alpha 1.0 on #EB5757 gives the fully opaque colour 0xFFEB5757.
        assertEquals(0xFFEB5757, text.getCurrentTextColor());
        // Alpha 0.5 becomes 127 on the 0 to 255 scale: 0.5 × 255 is 127.5, and the fraction is
        // dropped rather than rounded up.
        assertEquals(127, activity.findViewById(R.id.calendar_detail_activity_join_button_relative_layout_container).getBackground().getAlpha());
        assertEquals(View.GONE, activity.findViewById(R.id.calendar_detail_activity_join_button_image_view).getVisibility());
        // Calling build on a second DTO shows the fallbacks without a screen: an unknown drawable
        // name gives null, alpha 1.0 gives 255, and a null visibility gives VISIBLE.
        JoinButtonPropertiesWrapper wrapper = entry(button("JOIN", "1.0", "null", "unknown")).getJoinButtonPropertiesDTO().build(activity);
        assertNull(wrapper.getContainerBackgroundDrawable());
        assertEquals(255, wrapper.getContainerBackGroundAlpha());
        assertEquals(View.VISIBLE, wrapper.getImageViewVisibility());

        // Full but joined asks the cancel reason; a cancelled class or an unknown status opens nothing.
        assertEquals(Translate.key("student_app.calendar_detail.cancel_reservation_dialog_title") + " " + View.VISIBLE,
                tapJoin(activity, button("FULL_INCLUDING", "1", "null", "")));
        // The replace only touches calendarEntryStatus, because AVAILABLE appears nowhere else in
        // the JSON that button builds.
        assertNull(tapJoin(activity, button("JOINED", "1", "null", "").replace("AVAILABLE", "CANCELLED")));
        assertNull(tapJoin(activity, button("OTHER", "1", "null", "")));
    }
}
