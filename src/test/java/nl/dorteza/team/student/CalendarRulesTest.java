package nl.dorteza.team.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.dorteza.team.student.activity.CalendarDetailActivity;
import nl.dorteza.team.student.model.CalendarDetailAttendance;
import nl.dorteza.team.student.model.CalendarDetailDescription;
import nl.dorteza.team.student.model.CalendarDetailSummary;
import nl.dorteza.team.student.model.CalendarDetailZoom;
import nl.dorteza.team.student.model.CalendarEntryDTO;
import nl.dorteza.team.student.model.JoinButtonPropertiesWrapper;
import nl.dorteza.team.student.model.PlaceHolder;
import nl.dorteza.team.student.util.CalendarDetailUtil;
import nl.dorteza.team.student.util.CalendarUtil;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Translate;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the calendar jobs rest on: day sections, titles, locations, detail rows, the join button. */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {

    private final DateTimeZone zone = DateTimeZone.getDefault();

    @After
    public void restoreZone() {
        DateTimeZone.setDefault(zone);
    }

    /** An entry from JSON with single quotes; start and end are in UTC. */
    static CalendarEntryDTO entry(String json) throws Exception {
        return CommonUtil.getMapper().readValue(json.replace('\'', '"'), CalendarEntryDTO.class);
    }

    static CalendarEntryDTO at(long id, String start) throws Exception {
        return entry("{'calendarEntryId':" + id + ",'startDateTime':'" + start + "'}");
    }

    static List<Long> ids(List<IFlexible> items) {
        List<Long> ids = new ArrayList<>();
        for (IFlexible item : items) ids.add(((CalendarEntryDTO) item).getCalendarEntryId());
        return ids;
    }

    static String header(IFlexible item) {
        return ((CalendarEntryDTO) item).getHeader().getTitle();
    }

    @Test
    public void sectionizeGroupsByLocalDayInTimeOrder() throws Exception {
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Amsterdam"));
        List<CalendarEntryDTO> week = List.of(at(1, "10-03-2025 09:00"), at(2, "02-03-2025 23:30"),
                at(3, "03-03-2025 08:00"), at(4, "28-02-2025 12:00"), at(5, "03-03-2025 07:00"));
        List<IFlexible> items = CalendarUtil.sectionize(week);
        // 23:30 UTC on 2 March is 00:30 on 3 March in Amsterdam; days sort as dates, not as text.
        assertEquals(List.of(4L, 2L, 5L, 3L, 1L), ids(items));
        assertEquals("Friday 28 February 2025", header(items.get(0)));
        assertEquals("Monday 3 March 2025", header(items.get(1)));
        assertSame(((CalendarEntryDTO) items.get(1)).getHeader(), ((CalendarEntryDTO) items.get(3)).getHeader());
        assertEquals("Monday 10 March 2025", header(items.get(4)));

        DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
        // West of UTC the late entry stays on 2 March, and the 03:00 UTC one moves back to it.
        items = CalendarUtil.sectionize(List.of(at(2, "02-03-2025 23:30"), at(6, "03-03-2025 03:00"), at(3, "03-03-2025 08:00")));
        assertEquals(List.of(2L, 6L, 3L), ids(items));
        assertEquals("Sunday 2 March 2025", header(items.get(1)));
        assertEquals("Monday 3 March 2025", header(items.get(2)));
        assertTrue(CalendarUtil.sectionize(new ArrayList<>()).isEmpty());
    }

    @Test
    public void titlesAndLocationsAreFormatted() throws Exception {
        CalendarEntryDTO dto = entry("{'title':'Jazz Basic Class','genre':{'genre':'Jazz'},'level':{'level':'Basic'},"
                + "'location':{'locationName':'Hall','city':'Oslo'},'room':{'title':''}}");
        assertEquals("Jazz Basic   Class", CalendarUtil.formatCalendarTitle(dto));
        assertEquals("Hall - Oslo", CalendarUtil.formatLocationName(dto));
        assertEquals("Hall - ", CalendarDetailUtil.formatLocationName(dto));
        dto.getRoom().setTitle("Room 2");
        dto.getGenre().setGenre("Salsa");
        dto.setTitle("Salsa Basic");
        assertEquals("Salsa Basic", CalendarUtil.formatCalendarTitle(dto));
        assertEquals("Hall - Room 2 - Oslo", CalendarUtil.formatLocationName(dto));
        assertEquals("Hall - Room 2", CalendarDetailUtil.formatLocationName(dto));
    }

    @Test
    public void detailSectionsFollowTypeZoomMedalsAndVisibility() throws Exception {
        String base = "'startDateTime':'03-03-2025 18:00','endDateTime':'03-03-2025 19:00','totalRegistrations':1,"
                + "'attendanceEntries':[{'user':{'userProfileId':21,'firstName':'Sophie','lastName':'de Jong','gender':'FEMALE'}}],"
                + "'employees':[{'firstName':'Ana','lastName':'Lima','gender':'FEMALE'}]";
        List<IFlexible> course = CalendarDetailUtil.sectionize(entry("{" + base + ",'calendarEntryType':'COURSE',"
                + "'classAttendanceListVisibility':'YES','schoolMedals':[{'title':'Salsa Basic'}],"
                + "'zoomNotificationJobDTO':{'zoomNotificationJobId':3,'url':'https://zoom.example/j/1','password':'pw','showDetails':true}}"));
        assertEquals(6, course.size());
        assertTrue(course.get(0) instanceof CalendarDetailSummary);
        assertTrue(course.get(1) instanceof CalendarDetailDescription);
        assertEquals("pw", ((CalendarDetailZoom) course.get(2)).getPassword());
        assertEquals("Salsa Basic", ((CalendarDetailAttendance) course.get(3)).getName());
        assertEquals("Ana Lima", ((CalendarDetailAttendance) course.get(4)).getName());
        assertEquals(21L, ((CalendarDetailAttendance) course.get(5)).getUserProfileId());
        assertEquals("FEMALE", ((CalendarDetailAttendance) course.get(5)).getGender());

        // An event has no teachers, no Zoom job gives no Zoom row, NO hides the attendees, and no
        // medals give the medal placeholder.
        List<IFlexible> event = CalendarDetailUtil.sectionize(entry("{" + base + ",'calendarEntryType':'EVENT','classAttendanceListVisibility':'NO'}"));
        assertEquals(3, event.size());
        assertEquals("medal.png", ((CalendarDetailAttendance) event.get(2)).getImage());

        // A class with no teachers and no attendees shows both placeholders.
        List<IFlexible> empty = CalendarDetailUtil.sectionize(entry("{'startDateTime':'03-03-2025 18:00','endDateTime':'03-03-2025 19:00',"
                + "'calendarEntryType':'TRY_OUT','classAttendanceListVisibility':'YES'}"));
        assertEquals(5, empty.size());
        assertTrue(empty.get(3) instanceof PlaceHolder);
        assertTrue(empty.get(4) instanceof PlaceHolder);
    }

    static String button(String status, double alpha, String visibility, String drawable) {
        return "{'calendarEntryId':7,'calendarEntryStatus':'AVAILABLE','joinButtonPropertiesDTO':{'title':'" + status + "','joinStatus':'" + status
                + "','backgroundDrawable':'" + drawable + "','imageName':'padlock_red','imageVisibility':" + visibility
                + ",'backgroundColor':{'hex':'#FFFFFF','alpha':" + alpha + "},'titleColor':{'hex':'#EB5757','alpha':1.0}}}";
    }

    @Test
    public void joinButtonTakesTheServersProperties() throws Exception {
        CalendarDetailActivity activity = Robolectric.buildActivity(CalendarDetailActivity.class, new Intent()
                .putExtra("calendarEntryDTOJson", button("FULL_EXCLUDING", 0.5, "'GONE'", "join_button_white_background").replace('\'', '"'))).create().get();
        RelativeLayout container = activity.findViewById(R.id.calendar_detail_activity_join_button_relative_layout_container);
        TextView text = activity.findViewById(R.id.calendar_detail_activity_join_button_text);
        ImageView icon = activity.findViewById(R.id.calendar_detail_activity_join_button_image_view);
        assertEquals("FULL_EXCLUDING", text.getText().toString());
        assertEquals(0xFFEB5757, text.getCurrentTextColor());
        assertEquals(127, container.getBackground().getAlpha());
        assertEquals(View.GONE, icon.getVisibility());

        JoinButtonPropertiesWrapper wrapper = entry(button("JOIN", 1.0, "null", "unknown")).getJoinButtonPropertiesDTO().build(activity);
        assertNull(wrapper.getContainerBackgroundDrawable());
        assertEquals(255, wrapper.getContainerBackGroundAlpha());
        assertEquals(View.VISIBLE, wrapper.getImageViewVisibility());
        assertEquals("JOIN", wrapper.getJoinStatus());
    }

    /** The title of the dialog a tap on the join button opens, or null when none opens. */
    static String tapJoin(CalendarDetailActivity activity, String json) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowAlertDialog.reset();
        activity.joinButtonOnClickHandler(entry(json));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) return null;
        View reason = dialog.findViewById(R.id.alert_dialog_reason_edit_text);
        return ((TextView) dialog.findViewById(R.id.alert_dialog_title_text_view)).getText() + (reason.getVisibility() == View.VISIBLE ? " +reason" : "");
    }

    @Test
    public void joinStatusChoosesTheDialog() throws Exception {
        CalendarDetailActivity activity = Robolectric.buildActivity(CalendarDetailActivity.class, new Intent()
                .putExtra("calendarEntryDTOJson", button("JOIN", 1.0, "null", "join_button_green_background").replace('\'', '"'))).create().get();
        assertEquals(Translate.key("student_app.calendar_detail.cancel_reservation_dialog_title") + " +reason", tapJoin(activity, button("JOINED", 1, "null", "")));
        assertEquals(Translate.key("student_app.calendar_detail.cancel_reservation_dialog_title") + " +reason", tapJoin(activity, button("FULL_INCLUDING", 1, "null", "")));
        assertEquals(Translate.key("student_app.calendar_detail.waiting_list_dialog_title"), tapJoin(activity, button("WAITING_LIST", 1, "null", "")));
        assertEquals(Translate.key("student_app.calendar_detail.full_lesson_dialog_title"), tapJoin(activity, button("FULL_EXCLUDING", 1, "null", "")));
        assertNull(tapJoin(activity, button("JOINED", 1, "null", "").replace("AVAILABLE", "CANCELLED")));
        assertNull(tapJoin(activity, button("OTHER", 1, "null", "")));
    }
}
