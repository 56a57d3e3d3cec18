/*
 * Checks the smaller rules behind the profile screens. It covers AccountActivity's label fallbacks
 * and birth-date text, and the texts and status colours of product and invoice rows. It also
 * covers how MedalsActivity matches earned medals and dates and dims medal rows. Finally it checks
 * which screen each profile row opens and what a row leaves in the stored user context. Setup uses
 * ProfileJobsTest's fixed clock and the same sign-in, and the class borrows that class's
 * profileList and texts helpers. Zone changes are undone in finally blocks, so a failing assertion
 * cannot leave them set.
 */
package nl.dorteza.team.student;

import static nl.dorteza.team.student.ProfileJobsTest.profileList;
import static nl.dorteza.team.student.TestSupport.tap;
import static nl.dorteza.team.student.ProfileJobsTest.texts;
import static nl.dorteza.team.student.TestSupport.idleUntil;
import static nl.dorteza.team.student.TestSupport.launch;
import static nl.dorteza.team.student.util.Translate.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import nl.dorteza.team.student.activity.AccountActivity;
import nl.dorteza.team.student.activity.MainActivity;
import nl.dorteza.team.student.activity.MedalsActivity;
import nl.dorteza.team.student.activity.PaymentsActivity;
import nl.dorteza.team.student.activity.ProductsActivity;
import nl.dorteza.team.student.model.MedalRequestDTO;
import nl.dorteza.team.student.model.SchoolMedalDTO;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.model.UserDTO;
import nl.dorteza.team.student.model.UserMedalDTO;
import nl.dorteza.team.student.stub.StubServer;
import nl.dorteza.team.student.util.CommonUtil;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the profile jobs rest on: account fallbacks, row texts, medal dating, row routing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ProfileRulesTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Same order as ProfileJobsTest: fixed clock, reset, then sign-in.
        server = TestSupport.fresh();
        server.clock(ProfileJobsTest.NOW);
        server.reset();
        TestSupport.signIn(1, 11);
    }

    @After
    public void tearDown() {
        server.clock(Clock.systemUTC());
    }

    @Test
    public void accountFieldsFallBackToTheirLabelsAndShowTheBirthDateInWords() {
        // get() without setup runs no lifecycle; the getters are used as plain functions on a bare
        // UserDTO.
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).get();
        UserDTO u = new UserDTO();
        u.setLastName("Visser");
        u.setCity("Utrecht");
        String k = "student_app.profile.account.";
        // With only the last name and city set, each empty field falls back to its label. Name and
        // email fall back to constants on AccountActivity, and the zip code row still shows the
        // real city.
        assertEquals(List.of(AccountActivity.NAME, key(k + "gender_dialog_title"), key(k + "date_of_birth"), AccountActivity.EMAIL, key(k + "mobile_phone"),
                key(k + "address"), key(k + "zipcode") + ", Utrecht"), List.of(a.getName(u), a.getGender(u), a.getBirthDate(u), a.getEmail(u), a.getPhone(u),
                a.getAddress(u), a.getZipCode(u)));
        u.setFirstName("Emma");
        // An empty last name just leaves a trailing space after the first name, while an empty
        // city falls back to the city label after the zip code.
        u.setLastName("");
        // A leap day in dd-MM-yyyy form.
        u.setDateOfBirth("29-02-2008");
        u.setZipCode("1011");
        u.setCity("");
        // A birth date is a day: west of UTC too it stays that day.
        DateTimeZone zone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
        try {
            assertEquals(List.of("Emma ", "29 February 2008", "1011, " + key(k + "city")), List.of(a.getName(u), a.getBirthDate(u), a.getZipCode(u)));
        } finally {
            DateTimeZone.setDefault(zone);
        }
    }

    @Test
    public void productAndInvoiceRowsShowTypeDatesQuantitiesAmountsLinesAndStatus() throws Exception {
        RecyclerView products = launch(ProductsActivity.class).findViewById(R.id.products_activity_recycler_view);
        String q = "student_app.profile.products.";
        // Each product gives type, name, period with usage text, and status. The usage text comes
        // from translated strings whose placeholders are filled with the counts.
        idleUntil(() -> texts(products).equals(List.of(
                "Punch card", "10-class card", "Tue 10 Feb 2026 - Wed 10 Jun 2026 " + key(q + "punch_card_limited")
                        .replace("{productQuantityUsed}", "3").replace("{productQuantityAvailable}", "10"), "Active",
                "Subscription", "Monthly unlimited\n" + key(q + "subscription_missed_classes").replace("{productMissedClass}", "1"),
                "Fri 20 Feb 2026 - Sun 22 Mar 2026 " + key(q + "subscription_limited").replace("{productQuantity}", "2"), "Active",
                "Class ticket", "Single class", "Thu 1 Jan 2026 - Sat 31 Jan 2026", "Expired")));
        // The two active products are green and the expired one is red.
        assertEquals(List.of(R.color.green, R.color.green, R.color.red), statusColours(products));

        RecyclerView invoices = launch(PaymentsActivity.class).findViewById(R.id.payments_activity_recycler_view);
        idleUntil(() -> invoices.getChildCount() == 3);
        // Amounts are in euro with comma decimals; the third invoice lists its lines, each ended
        // by a newline.
        assertEquals(List.of("1 | INV-1001", "10-class card", "Wednesday 21 January 2026", "€100,00 Paid", "2 | INV-1002", "Monthly unlimited",
                "Friday 27 February 2026", "€45,00 Unpaid", "3 | INV-1003", "Party ticket\nSingle class\n", "Sunday 1 March 2026", "€27,50 In progress"), texts(invoices));
        assertEquals(List.of(R.color.green, R.color.red, R.color.yellow), statusColours(invoices));
    }

    static List<Integer> statusColours(RecyclerView list) {
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Invoice rows are read through the product row's status view id, so both lists are
            // expected to use that id.
            int colour = ((TextView) list.getChildAt(i).findViewById(R.id.product_item_view_status_text_view)).getCurrentTextColor();
            // A colour matching none of the three adds nothing, so the list comes out shorter and
            // the assertion fails.
            for (int id : new int[]{R.color.green, R.color.red, R.color.yellow}) if (list.getResources().getColor(id) == colour) colours.add(id);
        }
        return colours;
    }

    @Test
    public void anEarnedMedalIsDatedInTheDeviceZoneAndOthersAreDimmed() {
        MedalsActivity medals = Robolectric.buildActivity(MedalsActivity.class).get();
        SchoolMedalDTO gold = medal(1, "Gold"), silver = medal(2, "Silver");
        UserMedalDTO earned = new UserMedalDTO();
        earned.setSchoolMedalId(1);
        // medalIsActive returns the very UserMedalDTO whose schoolMedalId matches, and null when
        // none does.
        assertSame(earned, medals.medalIsActive(gold, List.of(earned)));
        assertNull(medals.medalIsActive(silver, List.of(earned)));

        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
        // Both the JDK and the Joda default zones are set, so whichever one the rows use sees
        // Amsterdam.
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Amsterdam"));
        try {
            // 23:30 read as UTC is already past midnight in Amsterdam, so the row shows the next
            // day, which is also the next year.
            gold.setUserDateTime("31-12-2025 23:30");
            MedalRequestDTO request = new MedalRequestDTO();
            request.setSchoolMedalDTO(silver);
            request.setStatus("PENDING");
            // A bare activity hosts the list, so the DTOs render through their own FlexibleAdapter
            // item views.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            list.setAdapter(new FlexibleAdapter<IFlexible>(List.of(gold, silver, request)));
            activity.setContentView(list);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(List.of("Gold", "Thursday 1 January 2026", "Silver", "N/A", "Silver", "N/A"), texts(list));
            // Earned gold stays at full alpha; silver and the pending request are dimmed to 0.4.
            assertEquals(List.of(1f, 0.4f, 0.4f), List.of(list.getChildAt(0).getAlpha(), list.getChildAt(1).getAlpha(), list.getChildAt(2).getAlpha()));
        } finally {
            TimeZone.setDefault(zone);
            // Joda is reset from the saved JDK zone, not from a Joda zone of its own.
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
        }
    }

    static SchoolMedalDTO medal(long id, String title) {
        SchoolMedalDTO medal = new SchoolMedalDTO();
        medal.setSchoolMedalId(id);
        medal.setTitle(title);
        return medal;
    }

    @Test
    public void profileRowsOpenTheirScreenByPosition() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = profileList(main);
        // Indexed by position; positions 0, 2 and 9 open nothing, and 12 lies past the array, so
        // null is expected there.
        String[] screens = {null, null, null, "AccountActivity", "MedalsActivity", "MessageActivity", "NotesActivity", "ProductsActivity", "PaymentsActivity", null};
        for (int position : new int[]{0, 2, 3, 4, 5, 6, 7, 8, 9, 12}) {
            tap(list, position);
            Intent opened = shadowOf(main).getNextStartedActivity();
            // The short class name without its .activity. prefix is compared; a tap that started
            // nothing gives null.
            assertEquals("position " + position, position < 10 ? screens[position] : null, opened == null ? null : opened.getComponent().getShortClassName().replace(".activity.", ""));
        }

        tap(list, 10);
        assertEquals("UserProfileActivity", opened(main));
        // After the user profile row, the context holds school id 1, profile and account ids 0,
        // the sender id as shown, and an empty school title and name.
        assertEquals("1 0 0 4711 ", context());
        tap(list, 11);
        assertEquals("SchoolsActivity", opened(main));
        // The change-school row clears the school id and the sender id as well, leaving zeros and
        // empty strings.
        assertEquals("0 0 0  ", context());
    }

    static String opened(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName().replace(".activity.", "");
    }

    static String context() {
        UserContext context = CommonUtil.loadContext();
        // Title and full name are joined without a separator, so when both are empty only the
        // space after the sender id remains.
        return context.getSchoolId() + " " + context.getUserProfileId() + " " + context.getUserAccountId() + " " + context.getSenderId() + " " + context.getSchoolTitle() + context.getUserFullName();
    }
}
