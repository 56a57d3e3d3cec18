/*
 * Drives MainActivity and the screens it opens as a user would, against the server that
 * TestSupport.fresh() returns; a test can fix that server's clock and read its tables (attendance,
 * waitingList, medalRequests). main() signs in a school and profile pair, saves the context and
 * builds MainActivity. Static helpers then find CalendarEntryDTO items in a RecyclerView, tap
 * them, move the week strip, open a class's CalendarDetailActivity and answer its dialogs, waiting
 * through TestSupport.idleUntil and await. Every user tap comes after pause(), which idles the
 * main looper 1100 ms so that CommonUtil's 1000 ms double-click guard lets it through. @After puts
 * the server clock back on system UTC, so a clock fixed by one test does not carry into the next.
 */
package nl.dorteza.team.student;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static nl.dorteza.team.student.TestSupport.await;
import static nl.dorteza.team.student.TestSupport.idleUntil;
import static nl.dorteza.team.student.TestSupport.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import nl.dorteza.team.student.activity.AccountActivity;
import nl.dorteza.team.student.activity.AttendanceDetailActivity;
import nl.dorteza.team.student.activity.CalendarDetailActivity;
import nl.dorteza.team.student.activity.MainActivity;
import nl.dorteza.team.student.model.CalendarDetailAttendance;
import nl.dorteza.team.student.model.CalendarDetailDescription;
import nl.dorteza.team.student.model.CalendarDetailSummary;
import nl.dorteza.team.student.model.CalendarDetailZoom;
import nl.dorteza.team.student.model.CalendarEntryDTO;
import nl.dorteza.team.student.model.CalendarProduct;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.PlaceHolder;
import nl.dorteza.team.student.model.TextHeader;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.stub.StubServer;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;
import nl.dorteza.team.student.util.Translate;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTimeZone;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 8 to 14 as a user runs them: the week calendar, my activities, a class, joining and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

    /**
     * Returned by TestSupport.fresh() before each test; tests fix its clock and inspect its stored
     * tables.
     */
    private StubServer server;
    /**
     * Kept so a test can pause, stop, restart and resume the main screen around another activity.
     */
    private ActivityController<MainActivity> main;
    /**
     * Counts calendar reloads; it stays at 0 until a test registers this instance on the EventBus.
     */
    private final AtomicInteger loads = new AtomicInteger();

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Only LOAD_DATA events from CalendarFragment are counted; all other events are ignored.
        if (event.source.equals("CalendarFragment") && event.action.equals(MessageEvent.LOAD_DATA)) loads.incrementAndGet();
    }

    @Before
    public void start() throws Exception {
        server = TestSupport.fresh();
    }

    @After
    public void stop() {
        // Without this reset, a clock fixed by the cancel test would stay in place for the next
        // test.
        server.clock(Clock.systemUTC());
    }

    /** Profile 11 (Emma) or 12 (Noah) chose the school; the main screen opens. */
    MainActivity main(long school, long profile) throws Exception {
        UserContext userContext = TestSupport.signIn(school, profile);
        userContext.setUserFullName(profile == 11 ? "Emma Visser" : "Noah Visser");
        // School 1 turns the health check off and any other school turns it on, which is why the
        // health-check test signs in to school 2.
        userContext.setShowCovidHealthCheck(school == 1 ? "NO" : "YES");
        CommonUtil.saveContext(userContext);
        // MainActivity is built only after saveContext, so it starts with the name and flag set
        // above.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    static String key(String key) {
        // Every calendar-detail text key shares this prefix, so a call passes only the last part
        // of the key.
        return Translate.key("student_app.calendar_detail." + key);
    }

    /** A user's pause, longer than the app's double-tap guard. */
    static void pause() {
        // 1100 ms is 100 ms more than the guard's 1000 ms window, so the next click counts as a
        // new click.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static List<CalendarEntryDTO> entries(RecyclerView list) {
        // Day headers and placeholders are dropped, leaving only the class entries, in list order.
        return items(list).stream().filter(CalendarEntryDTO.class::isInstance).map(CalendarEntryDTO.class::cast).collect(Collectors.toList());
    }

    static CalendarEntryDTO entry(RecyclerView list, String title) {
        // Returns the first entry with that exact title; orElseThrow fails the test if there is
        // none.
        return entries(list).stream().filter(e -> e.getTitle().equals(title)).findFirst().orElseThrow();
    }

    static int position(RecyclerView list, IFlexible item) {
        // The global position counts headers as well, which is the position TestSupport.tap is
        // given.
        return ((FlexibleAdapter<IFlexible>) list.getAdapter()).getGlobalPositionOf(item);
    }

    static void tap(RecyclerView list, IFlexible item) {
        TestSupport.tap(list, position(list, item));
    }

    /** Moves the week strip on (its last cell) and waits for that week's classes. */
    static RecyclerView nextWeek(Activity main) throws Exception {
        RecyclerView list = main.findViewById(R.id.calendar_fragment_recycler_view);
        idleUntil(() -> !entries(list).isEmpty());
        // The first entry's start time is kept so the wait below can tell the new week from the
        // old one; without it, the old week's entries would end the wait at once.
        String monday = entries(list).get(0).getStartDateTime();
        pause();
        ((ViewGroup) main.findViewById(R.id.calendar_fragment_calendar_view)).getChildAt(8).performClick();
        idleUntil(() -> !entries(list).isEmpty() && !entries(list).get(0).getStartDateTime().equals(monday));
        return list;
    }

    /** Opens a class from a list; for Emma the unpaid invoice's alert comes first. */
    static CalendarDetailActivity open(Activity from, RecyclerView list, CalendarEntryDTO entry, boolean alert) throws Exception {
        tap(list, entry);
        // The tap must have started a CalendarDetailActivity, and the cast fails the test if
        // another screen opened; the wait that follows lasts until its list shows at least one
        // row.
        CalendarDetailActivity detail = (CalendarDetailActivity) TestSupport.next(from);
        idleUntil(() -> !rows(detail).isEmpty());
        if (alert) {
            AlertDialog dialog = await("Attention");
            assertEquals("You have 1 unpaid invoice(s). You can pay under Profile > Payments.", message(dialog));
            // The neutral button closes the unpaid-invoice alert so that the detail screen can be
            // used.
            press(dialog, BUTTON_NEUTRAL);
        }
        return detail;
    }

    /** Summary title, description, Zoom link, then the names of medals, teachers and attendees. */
    static List<String> rows(CalendarDetailActivity detail) {
        // The rows follow adapter order; item types that are not listed below add nothing.
        List<String> rows = new ArrayList<>();
        for (IFlexible item : items(detail.findViewById(R.id.calendar_detail_activity_recycler_view))) {
            if (item instanceof CalendarDetailSummary) rows.add(((CalendarDetailSummary) item).getTitle());
            if (item instanceof CalendarDetailDescription) rows.add(((CalendarDetailDescription) item).getDescription());
            if (item instanceof CalendarDetailZoom) rows.add(((CalendarDetailZoom) item).getUrl());
            if (item instanceof CalendarDetailAttendance) rows.add(((CalendarDetailAttendance) item).getName());
        }
        return rows;
    }

    static void tapRow(CalendarDetailActivity detail, Class<?> type, int index) {
        RecyclerView list = detail.findViewById(R.id.calendar_detail_activity_recycler_view);
        // skip(index) picks the index-th row of that type, and orElseThrow fails the test if there
        // are fewer rows.
        tap(list, items(list).stream().filter(type::isInstance).skip(index).findFirst().orElseThrow());
    }

    static String joinButton(CalendarDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.calendar_detail_activity_join_button_text)).getText().toString();
    }

    static void tapJoin(CalendarDetailActivity detail) {
        pause();
        detail.findViewById(R.id.calendar_detail_activity_join_button_relative_layout_container).performClick();
    }

    /** Checks the join dialog's products (the "buy" row last) and taps one. */
    static void choose(int product, String... products) throws Exception {
        AlertDialog dialog = await("Which product would you like to use?");
        List<String> rows = new ArrayList<>(List.of(products));
        // The buy row is always expected last, after the given products.
        rows.add(key("loading_product_dialog_buy_products"));
        // The count is checked first, so an extra or missing row fails the test before the row
        // texts are compared.
        assertEquals(rows.size(), dialog.getListView().getAdapter().getCount());
        for (int i = 0; i < rows.size(); i++) assertEquals(rows.get(i), dialog.getListView().getAdapter().getItem(i));
        pause();
        // product is a list index, so 0 is the first given product and products.length is the buy
        // row.
        shadowOf(dialog).clickOnItem(product);
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alert_dialog_sub_title_text_view)).getText().toString();
    }

    static void press(AlertDialog dialog, int button) {
        pause();
        dialog.getButton(button).performClick();
        // Idling after the click runs whatever the button posted before the test goes on.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void weekCalendarMovesSearchesAndOpensClasses() throws Exception {
        MainActivity activity = main(1, 11);
        RecyclerView list = activity.findViewById(R.id.calendar_fragment_recycler_view);
        // The first week holds six entries for school 1.
        idleUntil(() -> entries(list).size() == 6);
        // One class a day this week, each under its own day header, in time order.
        for (int i = 1; i < 6; i++) assertTrue(!entries(list).get(i).getHeader().equals(entries(list).get(i - 1).getHeader()));
        // The list opens at today's class, if any.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Today's date in the device zone, formatted to match the converted start dates below.
        String today = org.joda.time.LocalDate.now().toString("dd-MM-yyyy");
        // Each entry's UTC start is converted to a date in the device zone; an entry that falls
        // today must be at or above the last visible position, so the list has scrolled to it.
        entries(list).stream().filter(e -> CommonUtil.convertDate(e.getStartDateTime(), "dd-MM-yyyy HH:mm", DateTimeZone.UTC, "dd-MM-yyyy",
                DateTimeZone.getDefault()).equals(today)).forEach(e -> assertTrue(layout.findLastVisibleItemPosition() >= position(list, e)));
        tap(list, entry(list, "Zumba Basic"));
        // Tapping the cancelled Zumba entry must start no activity.
        assertNull("a cancelled class opens", shadowOf(activity).getNextStartedActivity());

        nextWeek(activity);
        // Picking Saturday scrolls to the boot camp.
        pause();
        ((ViewGroup) activity.findViewById(R.id.calendar_fragment_calendar_view)).getChildAt(6).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A first visible position above 0 shows that the list scrolled down, and the Boot Camp
        // entry must then be on screen.
        assertTrue(layout.findFirstVisibleItemPosition() > 0 && layout.findLastVisibleItemPosition() >= position(list, entry(list, "Boot Camp")));

        // The search reloads once, a second after the last key.
        EventBus.getDefault().register(this);
        EditText search = activity.findViewById(R.id.calendar_fragment_edit_text);
        // Three edits 450 ms apart: each gap is shorter than the one-second delay, so none of them
        // starts a reload yet.
        for (String text : new String[]{"s", "sa", "salsa"}) {
            search.setText(text);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(450));
        }
        assertEquals(0, loads.get());
        // The last key was 450 + 600 = 1050 ms ago, past the one-second delay, so exactly one
        // reload runs, for "salsa".
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        idleUntil(() -> entries(list).size() == 2);
        pause();
        assertEquals(1, loads.get());
        search.setText("tango");
        pause();
        // A search that matches nothing shows a PlaceHolder as the first item.
        idleUntil(() -> items(list).get(0) instanceof PlaceHolder);
        search.setText("");
        pause();
        // Clearing the search brings back all six entries of the week.
        idleUntil(() -> entries(list).size() == 6);
        tap(list, entry(list, "Salsa Basic"));
        assertTrue(TestSupport.next(activity) instanceof CalendarDetailActivity);
    }

    @Test
    public void myActivitiesListTheProfilesClassesUnderItsName() throws Exception {
        MainActivity activity = main(1, 11);
        Toolbar toolbar = activity.findViewById(R.id.my_activities_fragment_toolbar);
        // The title is the translated heading, then " - ", then the profile's full name.
        String title = Translate.key("student_app.my_activities.navigation_title") + " - ";
        assertEquals(title + "Emma Visser", toolbar.getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.my_activities_fragment_recycler_view);
        idleUntil(() -> !entries(list).isEmpty());
        // Emma is in the salsa class, every Monday.
        assertTrue(entries(list).stream().allMatch(e -> e.getTitle().equals("Salsa Basic")));
        // Profile 11 has an unpaid invoice, so opening any class first shows its alert.
        CalendarDetailActivity detail = open(activity, list, entries(list).get(1), true);
        assertEquals("Joined", joinButton(detail));
        detail.finish();

        // The name changes on the account screen, which covers the main one meanwhile.
        main.pause().stop();
        AccountActivity account = TestSupport.launch(AccountActivity.class);
        // Waits until the account screen has loaded profile 11 before opening the name dialog.
        idleUntil(() -> account.userDTO.getUserProfileId() == 11);
        account.updateNameDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).setText("de Vries");
        // The dialog's second child is the last-name field; confirming keeps the first name and
        // changes only the surname.
        press(dialog, BUTTON_POSITIVE);
        // The new name reaches the saved context asynchronously, so the test waits for it there.
        idleUntil(() -> CommonUtil.loadContext().getUserFullName().equals("Emma de Vries"));
        account.finish();
        main.restart().resume();
        // After restart and resume, the toolbar shows the name read back from the saved context.
        assertEquals(title + "Emma de Vries", toolbar.getTitle().toString());
    }

    @Test
    public void classDetailShowsItsRowsAndOpensAnAttendee() throws Exception {
        MainActivity activity = main(1, 11);
        RecyclerView list = nextWeek(activity);
        // This placeholder row appears when a class requires no medal.
        String noMedals = key("section_header_medals_required_place_holder");
        CalendarDetailActivity tryOut = open(activity, list, entry(list, "Try-out"), true);
        // Its attendees are hidden; Emma has not joined, so the Zoom details are too.
        assertEquals(List.of("Hip Hop Basic Try-out", "Try hip hop for free, in the studio or online.", "https://zoom.example/j/123456789", noMedals, "Anna Berg"), rows(tryOut));
        assertEquals("Join", joinButton(tryOut));
        tapRow(tryOut, CalendarDetailZoom.class, 0);
        AlertDialog hidden = await("Attention");
        // Tapping the Zoom row before joining shows this warning instead of the link options.
        assertEquals(key("zoom_notification_warning_description"), message(hidden));
        press(hidden, BUTTON_NEGATIVE);
        tryOut.finish();

        // An event lists no teachers.
        CalendarDetailActivity party = open(activity, list, entry(list, "Friday Party"), true);
        // The party has no Zoom row, and its attendance rows follow directly after the medal
        // placeholder, without any teacher rows.
        assertEquals(List.of("Social All levels Friday Party", "Social dancing for everyone.", noMedals, "Sophie de Jong", "Mila Smit"), rows(party));
        assertEquals("Full", joinButton(party));
        tapJoin(party);
        // Tapping join on a full class opens the full-class dialog, which the negative button
        // closes.
        press(await(key("full_lesson_dialog_title")), BUTTON_NEGATIVE);
        // Index 1 picks the second attendance row.
        tapRow(party, CalendarDetailAttendance.class, 1);
        Activity attendee = TestSupport.next(party);
        TextView name = attendee.findViewById(R.id.attendance_detail_activity_name);
        assertEquals("Sophie de Jong", name.getText().toString());
        // The attendee's name is drawn in pink.
        assertEquals(attendee.getColor(R.color.pink), name.getCurrentTextColor());
        // A row without a gender opens too.
        TextView noGender = TestSupport.launch(AttendanceDetailActivity.class, new Intent().putExtra("name", "Anna Berg")).findViewById(R.id.attendance_detail_activity_name);
        // An intent that carries only a name, with no gender, still opens the attendee screen and
        // shows that name.
        assertEquals("Anna Berg", noGender.getText().toString());
    }

    @Test
    public void joinWithTheLastProductThenBuyMore() throws Exception {
        // Profile 12 has no unpaid invoice, so this test opens classes without the alert.
        MainActivity activity = main(1, 12);
        RecyclerView list = nextWeek(activity);
        CalendarDetailActivity tryOut = open(activity, list, entry(list, "Try-out"), false);
        tapJoin(tryOut);
        choose(0, "Single class");
        idleUntil(() -> joinButton(tryOut).equals("Joined"));
        // The new attendance row records profile 12 and product 4, the single class that was
        // chosen.
        assertTrue(server.table("attendance").toString().contains("\"userProfileId\":12,\"productId\":4"));

        // Joined, the Zoom row copies the password or opens the link.
        tapRow(tryOut, CalendarDetailZoom.class, 0);
        // The neutral option copies the Zoom password to the clipboard.
        press(await(Translate.key("general.select_a_option")), BUTTON_NEUTRAL);
        assertEquals("groove", tryOut.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        tapRow(tryOut, CalendarDetailZoom.class, 0);
        // The positive option opens the Zoom link in a browser intent.
        press(await(Translate.key("general.select_a_option")), BUTTON_POSITIVE);
        assertEquals("https://zoom.example/j/123456789", shadowOf(tryOut).getNextStartedActivity().getDataString());
        tryOut.finish();

        // No product is left for the salsa class: buy one (job 14).
        CalendarDetailActivity salsa = open(activity, list, entry(list, "Salsa Basic"), false);
        tapJoin(salsa);
        // With no usable product left, the choose dialog's positive button opens the product
        // screen for this class.
        press(await(Translate.key("general.choose")), BUTTON_POSITIVE);
        Activity products = TestSupport.next(salsa);
        assertEquals("Salsa Basic", ((Toolbar) products.findViewById(R.id.calendar_product_activity_toolbar)).getTitle().toString());
        RecyclerView offers = products.findViewById(R.id.calendar_product_activity_recycler_view);
        // Six rows: tickets, punch cards and subscriptions, each a header followed by one product.
        idleUntil(() -> items(offers).size() == 6);
        List<String> shown = new ArrayList<>();
        for (IFlexible item : items(offers)) shown.add(item instanceof TextHeader ? ((TextHeader) item).getTitle() : ((CalendarProduct) item).getTitle());
        assertEquals(List.of(Translate.key("general.tickets"), "Single class", Translate.key("general.punch_cards"), "10-class card",
                Translate.key("general.subscriptions"), "Monthly unlimited"), shown);
        // Item 3 is the 10-class card; tapping it opens its payment URL.
        tap(offers, items(offers).get(3));
        assertEquals("https://pay.example/studio-noord/ticket/2", shadowOf(products).getNextStartedActivity().getDataString());
    }

    @Test
    public void covidCheckComesBeforeTheJoin() throws Exception {
        MainActivity activity = main(2, 11);
        RecyclerView list = nextWeek(activity);
        CalendarDetailActivity ballet = open(activity, list, entry(list, "Ballet Basic"), false);
        tapJoin(ballet);
        choose(0, "Single ballet class");
        // The health check appears after the product is chosen, and the empty attendance table
        // shows that nothing is booked until it is confirmed.
        AlertDialog check = await(key("covid_health_check_dialog_title"));
        assertEquals(0, server.table("attendance").size());
        press(check, BUTTON_POSITIVE);
        idleUntil(() -> joinButton(ballet).equals("Joined"));
    }

    @Test
    public void fullClassOffersTheWaitingList() throws Exception {
        MainActivity activity = main(1, 11);
        RecyclerView list = nextWeek(activity);
        CalendarEntryDTO bachata = entry(list, "Bachata Intermediate");
        // Noah takes the last place first, from his own phone.
        String url = Constants.JOIN_RESERVATION_URL.replace("{schoolId}", "1").replace("{userProfileId}", "12")
                .replace("{calendarEntryId}", String.valueOf(bachata.getCalendarEntryId())).replace("{purchaseItemId}", "4");
        // Reserves the last place for profile 12 directly through the shared client, so the class
        // is full when profile 11 opens it; close() releases the response.
        OkHttpSingleton.instance().client.newCall(new Request.Builder().url(url).post(RequestBody.create(new byte[0])).build()).execute().close();

        CalendarDetailActivity detail = open(activity, list, bachata, true);
        tapJoin(detail);
        choose(0, "10-class card 3/10", "Monthly unlimited | 1 missed classes");
        // Confirming the waiting-list dialog adds exactly one waitingList row.
        press(await(key("join_waiting_list_dialog_title")), BUTTON_POSITIVE);
        idleUntil(() -> joinButton(detail).equals("Waiting list"));
        assertEquals(1, server.table("waitingList").size());

        tapJoin(detail);
        // Tapping join while on the waiting list offers to leave it; confirming sets the button
        // back to Join.
        press(await(key("waiting_list_dialog_title")), BUTTON_POSITIVE);
        idleUntil(() -> joinButton(detail).equals("Join"));
    }

    @Test
    public void missingMedalIsRequested() throws Exception {
        MainActivity activity = main(1, 11);
        RecyclerView list = nextWeek(activity);
        CalendarDetailActivity bootCamp = open(activity, list, entry(list, "Boot Camp"), true);
        // Row 2, after the title and the description, is the required medal.
        assertEquals("Salsa Basic", rows(bootCamp).get(2));
        tapJoin(bootCamp);
        // Index 1 picks the monthly subscription; the missing medal stops the join either way.
        choose(1, "10-class card 3/10", "Monthly unlimited | 1 missed classes");
        AlertDialog medal = await("Attention");
        assertEquals("You need the medal Salsa Basic to join this class", message(medal));
        // The negative button of this alert requests the medal and does not cancel it.
        press(medal, BUTTON_NEGATIVE);
        assertEquals("We have successfully requested Salsa Basic for you.", message(await(Translate.key("general.success"))));
        // The request is stored as PENDING for profile 11, school 1 and medal 1.
        assertTrue(server.table("medalRequests").toString().contains("\"userProfileId\":11,\"schoolId\":1,\"schoolMedalId\":1,\"status\":\"PENDING\""));
    }

    @Test
    public void cancelEarlyWithAReasonAndLateAfterAWarning() throws Exception {
        MainActivity activity = main(1, 11);
        RecyclerView list = activity.findViewById(R.id.my_activities_fragment_recycler_view);
        idleUntil(() -> entries(list).size() > 3);
        // Two passes: 48 hours before a class for an early cancel, and 2 hours before for a late
        // one.
        for (int hours : new int[]{48, 2}) {
            // The server's clock stands that many hours before the class.
            CalendarEntryDTO salsa = entries(list).get(entries(list).size() - (hours == 48 ? 1 : 2));
            // The start time is parsed as UTC, the same zone the server clock is fixed in.
            LocalDateTime start = LocalDateTime.parse(salsa.getStartDateTime(), DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm"));
            server.clock(Clock.fixed(start.minusHours(hours).toInstant(ZoneOffset.UTC), ZoneOffset.UTC));
            CalendarDetailActivity detail = open(activity, list, salsa, true);
            // For a class that is already joined, tapping the join button opens the cancel dialog.
            tapJoin(detail);
            AlertDialog reason = await(key("cancel_reservation_dialog_title"));
            ((EditText) reason.findViewById(R.id.alert_dialog_reason_edit_text)).setText("Ill");
            press(reason, BUTTON_POSITIVE);
            if (hours == 2) {
                AlertDialog late = await(key("late_cancel_dialog_title"));
                // At 2 hours, which is under the 24-hour limit, a late-cancel warning must be
                // confirmed as well.
                assertTrue(message(late).startsWith("You are cancelling less than 24 hours"));
                press(late, BUTTON_POSITIVE);
            }
            idleUntil(() -> joinButton(detail).equals("Join"));
            // The attendance row keeps the reason "Ill" and product 0, with LATE_CANCEL after the
            // 2-hour pass and DELETED after the 48-hour one.
            assertTrue(server.table("attendance").toString().contains(salsa.getCalendarEntryId() + ",\"userProfileId\":11,\"productId\":0,\"status\":\""
                    + (hours == 2 ? "LATE_CANCEL" : "DELETED") + "\",\"cancelReason\":\"Ill\""));
            detail.finish();
        }
    }
}
