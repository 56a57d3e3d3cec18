/*
 * Downloads one user profile's school medals, earned user medals and medal requests, and shows
 * them in a list with two tabs. The request runs asynchronously. On success it stores the three
 * lists in fields and posts a LOAD_DATA event, which EventBus delivers on the main thread to
 * rebuild the list for the selected tab. Switching tabs rebuilds the list from the stored fields
 * without a new request. Until the first LOAD_DATA arrives the list is transparent behind a
 * spinner. Failed responses go to CommonUtil.errorHandler, and HANDLE_ERROR events for this tag
 * show a dialog.
 */
package nl.dorteza.team.student.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.handler.CustomCallback;
import nl.dorteza.team.student.handler.InnerCallback;
import nl.dorteza.team.student.model.MedalRequestDTO;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.PlaceHolder;
import nl.dorteza.team.student.model.SchoolMedalDTO;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.model.UserDTO;
import nl.dorteza.team.student.model.UserMedalDTO;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;
import nl.dorteza.team.student.util.StudentUtil;
import nl.dorteza.team.student.util.Translate;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MedalsActivity extends Activity {

    /**
     * onMessageEvent requires an exact match with this value, so events must use it as their
     * source.
     */
    private static final String TAG = MedalsActivity.class.getSimpleName();

    private Activity activity;
    private UserContext userContext;
    private TabLayout tabLayout;
    private SpinKitView spinKitView;
    private RecyclerView recyclerView;
    private FlexibleAdapter<IFlexible> adapter;

    /**
     * The three lists start empty, so a tab shown before the first download completes gets its
     * placeholder. Each successful download replaces them as a whole.
     */
    private List<SchoolMedalDTO> schoolMedals = new ArrayList<>();
    private List<UserMedalDTO> userMedals = new ArrayList<>();
    private List<MedalRequestDTO> medalRequests =  new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medals_activity_layout);

        activity = this;
        userContext = CommonUtil.loadContext();

        // Gets the TopBar with the return-arrow layout
        Toolbar toolbar = findViewById(R.id.medals_activity_toolbar);
        toolbar.setTitle(Translate.key("student_app.profile.medals"));

        // Get the spinner of the SpinKitView template
        spinKitView = findViewById(R.id.medals_activity_spin_kit_view);

        // Get the recyclerview layout that holds the other elements, like a dynamic space
        recyclerView = findViewById(R.id.medals_activity_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Get the panel (tabs)
        tabLayout = findViewById(R.id.medals_activity_tab_layout);
        // Create 2 tabs for Medals and Medal-Requests; set a Label for each
        tabLayout.addTab(tabLayout.newTab().setText(Translate.key("student_app.profile.medals.switch_1")));
        // Tab order fixes the positions: 0 is medals and 1 is medal requests. The tab listener and
        // onMessageEvent both rely on these indexes.
        tabLayout.addTab(tabLayout.newTab().setText(Translate.key("student_app.profile.medals.switch_2")));

        // Starts with an empty Flexible Adapter
        adapter = new FlexibleAdapter<>(new ArrayList<>(), this);
        // Handles the data
        recyclerView.setAdapter(adapter);

        // When the tab label is selected do something...
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Rebuilds only from the lists already held in memory; no network call is made when
            // the tab changes.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Medals is the first tab..
                if (tabLayout.getSelectedTabPosition() == 0) {
                    loadMedals();
                }

                // Medal-Requests is the second tab..
                if (tabLayout.getSelectedTabPosition() == 1) {
                    loadMedalRequests();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Not needed
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Not needed
            }
        });

        // Start the data acquisition at the top
        downloadData();
        // Show the spinner while loading
        spinKitView.setVisibility(View.VISIBLE);
        // The alpha sets the opacity of the layout...
        recyclerView.setAlpha(0f);
    }

    /**
     * onCreate starts a download before this registration. A LOAD_DATA posted before registration
     * is not delivered here, and the download started in onResume then refreshes the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen refreshes the data. On first launch
        // it adds a second request to the one started in onCreate.
        downloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent message) {
        // Only handle messages meant for this activity
        if (message.source.equals(TAG)) {
            Log.i(TAG, String.format("EventBusMessage: %s:%s:%s", message.source, message.action, message.data));

            if (message.action.equals("LOAD_DATA")) {
                // Only one tab can be selected, so at most one of the two loaders runs.
                if (tabLayout.getTabAt(0).isSelected()) {
                    loadMedals();
                }

                if (tabLayout.getTabAt(1).isSelected()) {
                    loadMedalRequests();
                }

                // Runs on every LOAD_DATA. After the first fade the alpha is already 1, so later
                // events cause no visible change.
                spinKitView.setVisibility(View.INVISIBLE);
                recyclerView.animate().alpha(1f).setDuration(500);
            }

            if (message.action.equals("HANDLE_ERROR")) {
                message.getErrorDialog().show();
            }
        }
    }

    /**
     * Fills both path placeholders from the user context. With schoolId 12 and userProfileId 345,
     * "{schoolId}" becomes "12" and "{userProfileId}" becomes "345".
     */
    public void downloadData() {
        // Download the medals of the user profile
        final String medalDownloadUrl = Constants.GET_MEDALS_URL
                .replace("{schoolId}", String.valueOf(userContext.getSchoolId()))
                .replace("{userProfileId}", String.valueOf(userContext.getUserProfileId()));

        Request request = new Request.Builder()
                .url(medalDownloadUrl)
                .addHeader("Accept-Language", CommonUtil.getAcceptLanguage())
                .build();

        // The call is enqueued and returns at once. Results reach the views only through the
        // posted event, never directly from this callback.
        OkHttpSingleton.instance().client.newCall(request).enqueue(new CustomCallback(
                activity, new InnerCallback() {
            @Override
            public void onSuccess(Response response) throws IOException {
                // The whole body is read as a UTF-8 string and parsed into a UserDTO, which
                // carries all three lists at once.
                UserDTO userDTO = StudentUtil.parseJsonToObject(IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8));
                schoolMedals = userDTO.getSchoolMedals();
                userMedals = userDTO.getUserMedals();
                medalRequests = userDTO.getMedalRequests();
                // "LOAD_DATA" is handled in onMessageEvent
                EventBus.getDefault().post(new MessageEvent(TAG, "LOAD_DATA", ""));
            }

            @Override
            public void onError(Response response) {
                CommonUtil.errorHandler(TAG, activity, response);
            }
        }));
    }

    /**
     * Linear search that returns the first user medal whose schoolMedalId equals the given school
     * medal's id (compared with ==), or null if there is none. With a school medal id of 7 and
     * user medals with ids 3 and 7, it returns the second one.
     */
    public UserMedalDTO medalIsActive(SchoolMedalDTO schoolMedalDTO, List<UserMedalDTO> userMedalDTOList) {

        for (UserMedalDTO userMedalDTO : userMedalDTOList) {
            // Has the user earned this school medal?
            if (userMedalDTO.getSchoolMedalId() == schoolMedalDTO.getSchoolMedalId()) {
                return userMedalDTO;
            }

        }
        return null;
    }

    // Shows/Loads Medals
    public void loadMedals() {
        List<IFlexible> iFlexibleList = new ArrayList<>();

        // Mutates the stored SchoolMedalDTO objects. Unearned medals are reset to "" on every
        // rebuild, so a date can't linger from an earlier pass. Only school medals are listed, so
        // a user medal with no matching school medal is never shown.
        for (SchoolMedalDTO dto : schoolMedals) {
           UserMedalDTO userMedalDTO = medalIsActive(dto, userMedals);
            // Earned medals get the date the user received them
            if (userMedalDTO != null) {
                dto.setUserDateTime(userMedalDTO.getCreateDateTime());
            } else {
                dto.setUserDateTime("");
            }
            iFlexibleList.add(dto);
        }

        // Display an empty element with a message if the Medal List is empty
        if (iFlexibleList.size() == 0) {
            // The placeholder appears only when the school medal list is empty, whatever the user
            // medals contain.
            iFlexibleList.add(new PlaceHolder("smiley_smile_1.png", Translate.key("student_app.profile.medals.place_holder_1")));
        }

        // Replaces the adapter contents without animation.
        adapter.updateDataSet(iFlexibleList, false);
    }

    // Shows/Loads the Medal Requests
    public void loadMedalRequests() {
        // Copies the requests into a new list, so adding the placeholder never changes the
        // medalRequests field.
        List<IFlexible> iFlexibleList = new ArrayList<>(medalRequests);
        // Display an empty element with a message if there are no requests...
        if (iFlexibleList.size() == 0) {
            iFlexibleList.add(new PlaceHolder("smiley_smile_1.png", Translate.key("student_app.profile.medals.place_holder_2")));
        }

        adapter.updateDataSet(iFlexibleList, false);
    }
}
