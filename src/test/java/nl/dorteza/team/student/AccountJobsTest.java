package nl.dorteza.team.student;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;

import nl.dorteza.team.student.activity.LoginActivity;
import nl.dorteza.team.student.activity.MainActivity;
import nl.dorteza.team.student.app.AppController;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.util.CommonUtil;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @org.junit.Before
    public void setUp() throws Exception {
        TestSupport.fresh();
    }

    static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void explore() throws Exception {
        FileUtils.writeStringToFile(new File(AppController.getInstance().getFilesDir(), "translation.json"),
                "{\"student_app.login.login_button\":\"LOG IN\",\"student_app.profile.navigation_title\":\"PROFILE\",\"general.yes\":\"YES\"}", StandardCharsets.UTF_8);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle(1500);
        System.out.println("LOGIN button=" + ((Button) login.findViewById(R.id.login_with_email_button)).getText()
                + " hint=" + ((TextInputLayout) login.findViewById(R.id.login_email_text_view)).getHint());
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("dialog=" + d);

        UserContext c = new UserContext();
        c.setUserAccountId(1); c.setSchoolId(1); c.setUserProfileId(1); c.setUserFullName("Anna B");
        CommonUtil.saveContext(c);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1500);
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation_view);
        ViewPager pager = main.findViewById(R.id.main_activity_no_swipe_pager);
        for (int i = 0; i < 4; i++) System.out.println("TAB " + nav.getMenu().getItem(i).getTitle());
        nav.setSelectedItemId(R.id.navigation_profile);
        idle(1500);
        System.out.println("page=" + pager.getCurrentItem());
        RecyclerView rv = main.findViewById(R.id.profile_fragment_recycler_view);
        rv.measure(0, 0); rv.layout(0, 0, 480, 4000);
        eu.davidea.flexibleadapter.FlexibleAdapter<?> ad = (eu.davidea.flexibleadapter.FlexibleAdapter<?>) rv.getAdapter();
        for (int i = 0; i < ad.getItemCount(); i++) System.out.println(i + " " + ad.getItem(i));
        d = ShadowDialog.getLatestDialog();
        System.out.println("dialog=" + d + " " + (d != null && d.isShowing()));
        d.dismiss();
        org.greenrobot.eventbus.EventBus.getDefault().post(new nl.dorteza.team.student.model.MessageEvent("ProfileFragment", "LOAD_DATA", ""));
        idle(1000);
        rv.measure(0, 0); rv.layout(0, 0, 480, 4000);
        for (int i = 0; i < ad.getItemCount(); i++) System.out.println(i + " " + ad.getItem(i));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        rv.measure(0, 0); rv.layout(0, 0, 480, 4000);
        rv.findViewHolderForAdapterPosition(13).itemView.performClick();
        idle(500);
        d = ShadowDialog.getLatestDialog();
        System.out.println("dialog=" + d + " " + (d != null && d.isShowing()));
        for (TextView t : new TextView[]{d.findViewById(R.id.alert_dialog_title_text_view), d.findViewById(R.id.alert_dialog_sub_title_text_view), ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE)}) System.out.println("  " + t.getText());
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        System.out.println("next=" + shadowOf(main).getNextStartedActivity() + " ctx=" + CommonUtil.objectToJson(CommonUtil.loadContext()));
    }
}
