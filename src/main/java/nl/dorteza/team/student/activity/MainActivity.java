/*
 * Hosts a four-page ViewPager that a bottom navigation bar drives: menu items map to pages 0 to 3,
 * and their labels come from translation keys. The activity listens on the default EventBus while
 * started. On each resume it reloads the user context, and if a waiting-list URL is stored there
 * it asks whether to open that URL in a browser. Either answer clears the URL and saves the
 * context, so a later resume does not ask again. HANDLE_ERROR events whose source contains this
 * class's simple name are shown as dialogs.
 */
package nl.dorteza.team.student.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.adapter.MainStatePagerAdapter;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Translate;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * This activity / LandingPage that provides the navigation elements
 * </p>
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Simple class name, used to filter EventBus messages by their source and to tag log lines.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    private Activity activity;
    /**
     * Page container switched by the navigation listener; its pages come from
     * MainStatePagerAdapter.
     */
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        activity = this;
        // Load the main_activity layout and NO_SWIPE_PAGER (viewPager)
        viewPager = findViewById(R.id.main_activity_no_swipe_pager);
        // NO_SWIPE_PAGER gets the MainStatePagerAdapter class
        viewPager.setAdapter(new MainStatePagerAdapter(getSupportFragmentManager()));

        // Implement BottomNavigationView.. Get the layout BOTTOM_NAVIGATION_VIEW and
        // manage the onClick of each of the navigation elements
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation_view);
        // Each known item id jumps to a fixed page index and returns true, so the item shows as
        // selected. An unknown id returns false and leaves the current selection as it was.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {

            switch (item.getItemId()) {
                case R.id.navigation_calendar:
                    viewPager.setCurrentItem(0);
                    return true;

                case R.id.navigation_my_activities:
                    viewPager.setCurrentItem(1);
                    return true;

                case R.id.navigation_videos:
                    viewPager.setCurrentItem(2);
                    return true;

                case R.id.navigation_profile:
                    viewPager.setCurrentItem(3);
                    return true;

                default:
                    return false;
            }
        });

        // Manage the Labels
        bottomNavigationView.getMenu().getItem(0).setTitle(Translate.key("student_app.calendar.navigation_title"));
        // Titles are set by menu position, not by item id, so the order of the items in the menu
        // must match the order of these keys.
        bottomNavigationView.getMenu().getItem(1).setTitle(Translate.key("student_app.my_activities.navigation_title"));
        bottomNavigationView.getMenu().getItem(2).setTitle(Translate.key("student_app.videos.navigation_title"));
        bottomNavigationView.getMenu().getItem(3).setTitle(Translate.key("student_app.profile.navigation_title"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so events posted while the activity is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loaded fresh on every resume, so the check below sees the context as it was last saved.
        UserContext userContext = CommonUtil.loadContext();
        String url = userContext.getWaitingListUrl();

        // This dialog is shown if a waiting-list URL is stored in the user context
        if (StringUtils.isNotEmpty(url)) {
            AlertDialog.Builder builder = CommonUtil.buildDialog(
                    Translate.key("student_app.waiting_list_dialog.title"),
                    Translate.key("student_app.waiting_list_dialog.sub_title"),
                    "INFO", this
            );
            // Declining clears the stored URL and saves the context, which keeps the dialog from
            // coming back on the next resume.
            builder.setNegativeButton(Translate.key("general.no"), (dialog, which) -> {
                userContext.setWaitingListUrl("");
                CommonUtil.saveContext(userContext);
            });
            // Accepting clears and saves the URL before the browser intent is started, so
            // returning from the browser does not show the dialog again.
            builder.setPositiveButton(Translate.key("general.yes"), (dialog, which) -> {
                userContext.setWaitingListUrl("");
                CommonUtil.saveContext(userContext);

                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browse);

                dialog.dismiss();
            });
            // onResume already runs on the main thread, so runOnUiThread shows the dialog at once
            // instead of posting it.
            runOnUiThread(() -> {
                        builder.create().show();
                    }
            );
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so building and showing a dialog here
     * needs no extra thread handoff.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent message) {
        // Uses contains rather than equals: any source string that includes "MainActivity", such
        // as one with a suffix added to this tag, is accepted.
        if (message.source.contains(TAG)) {
            Log.i(TAG, String.format("EventBusMessage: %s:%s:%s", message.source, message.action, message.data));

            if (message.action.equals("HANDLE_ERROR")) {
                message.getErrorDialog().create().show();
            }
        }
    }
}
