/*
 * Lets the user choose one of their profiles, then starts the real-time connection and opens
 * MainActivity. Each resume reloads the stored context and downloads the profiles; the OkHttp
 * callback parses them into the shared userProfiles field and posts LOAD_DATA, and the main-thread
 * subscriber turns each profile into an attendance-style row. Choosing a row saves the account id,
 * profile id and name into the context before navigation. If a profile is already stored when the
 * screen is created, it forwards at once; going back clears the profile fields but keeps the
 * school.
 */
package nl.dorteza.team.student.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.handler.CustomCallback;
import nl.dorteza.team.student.handler.InnerCallback;
import nl.dorteza.team.student.model.CalendarDetailAttendance;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.model.UserDTO;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.singleton.PusherSingleton;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;
import static nl.dorteza.team.student.util.Translate.key;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserProfileActivity extends AppCompatActivity implements FlexibleAdapter.OnItemClickListener {

    private static final String TAG = UserProfileActivity.class.getSimpleName();

    private Activity activity;
    private SpinKitView spinKitView;
    /**
     * The shared real-time client; it is initialised only on the way to MainActivity.
     */
    private PusherSingleton pusher = PusherSingleton.instance();
    /**
     * Replaced in onCreate and again on every resume by the stored context.
     */
    private UserContext userContext = new UserContext();
    private List<UserDTO> userProfiles = new ArrayList<>();
    private RecyclerView recyclerView;
    private FlexibleAdapter<IFlexible> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_activity_layout);

        activity = this;
        userContext = CommonUtil.loadContext();
        spinKitView = findViewById(R.id.user_profile_activity_layout_spin_kit_view);

        Toolbar toolbar = findViewById(R.id.user_profile_activity_layout_toolbar);
        toolbar.setTitle(key("student_app.user_profiles.navigation_bar_title"));

        TextView subTitle = findViewById(R.id.user_profile_activity_sub_title);
        subTitle.setText(key("student_app.user_profiles.sub_title"));

        adapter = new FlexibleAdapter<>(new ArrayList<>(), this);
        recyclerView = findViewById(R.id.user_profile_activity_layout_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        FloatingActionButton createButton = findViewById(R.id.user_profile_activity_layout_create_button);
        // The create button opens the profile form; on return onResume downloads again, so a new
        // profile shows up in the list.
        createButton.setOnClickListener((view) -> {
            Intent intent = new Intent(activity, CreateUserProfileActivity.class);
            startActivity(intent);
        });

        // A profile id above zero means a profile was chosen earlier, so the list is skipped and
        // MainActivity opens directly.
        if (userContext.getUserProfileId() > 0) {
            navigateToMainActivity();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded because other screens may have saved the context meanwhile.
        userContext = CommonUtil.loadContext();

        downloadData();
    }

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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.source.equals(TAG)) {
            Log.i(TAG, String.format("EventBusMessage: %s:%s:%s", event.source, event.action, event.data));

            if (event.action.equals("LOAD_DATA")) {

                List<IFlexible> items = new ArrayList<>();
                // Each profile becomes an attendance row whose name is first and last name joined
                // by a space, for example "Ann" and "Lee" give "Ann Lee"; no placeholder is added,
                // so an empty result leaves the list empty.
                for (UserDTO userDTO : userProfiles) {
                    CalendarDetailAttendance attendance = new CalendarDetailAttendance();
                    attendance.setUserProfileId(userDTO.getUserProfileId());
                    attendance.setUserAccountId(userDTO.getUserAccountId());
                    attendance.setName(String.format("%s %s", userDTO.getFirstName(), userDTO.getLastName()));
                    attendance.setGender(userDTO.getGender());
                    attendance.setImage(userDTO.getImage());
                    items.add(attendance);
                }
                adapter.updateDataSet(items);

                spinKitView.setVisibility(View.INVISIBLE);
                recyclerView.animate().alpha(1f).setDuration(500);
            }

            if (event.action.equals("HANDLE_ERROR")) {
                event.getErrorDialog().show();
            }
        }
    }

    public void downloadData() {
        spinKitView.setVisibility(View.VISIBLE);
        recyclerView.setAlpha(0);

        Request request = new Request.Builder()
                .url(Constants.GET_USER_PROFILES_URL)
                .addHeader("Accept-Language", CommonUtil.getAcceptLanguage())
                .build();

        OkHttpSingleton.instance().client.newCall(request).enqueue(new CustomCallback(null, this.activity, new InnerCallback() {
            @Override
            public void onSuccess(Response response) throws IOException {
                // Runs on an OkHttp worker thread; the parsed list reaches the adapter only
                // through the LOAD_DATA event.
                String json = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                userProfiles =
                        CommonUtil.getMapper().readValue(
                                json,
                                CommonUtil.getMapper().getTypeFactory().constructCollectionType(List.class, UserDTO.class)
                        );
                EventBus.getDefault().post(new MessageEvent(TAG, "LOAD_DATA", ""));
            }

            @Override
            public void onError(Response response) {
                CommonUtil.errorHandler(TAG, activity, response);
            }
        }));
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // A click too soon after the last one is swallowed but reported as handled.
        if (CommonUtil.preventDoubleClick()) {
            return true;
        }
        IFlexible item = adapter.getItem(position);
        if (item instanceof CalendarDetailAttendance) {
            CalendarDetailAttendance userProfileAttendance = (CalendarDetailAttendance) item;
            userContext.setUserAccountId(userProfileAttendance.getUserAccountId());
            userContext.setUserProfileId(userProfileAttendance.getUserProfileId());
            userContext.setUserFullName(userProfileAttendance.getName());
            // The context is saved before navigation, so the saved profile is in place when the
            // real-time client is initialised and MainActivity starts.
            CommonUtil.saveContext(userContext);
            navigateToMainActivity();
        }
        return true;
    }

    public void navigateToMainActivity() {
        // The real-time client is initialised on both paths into MainActivity, the automatic
        // forward from onCreate and a row click.
        pusher.initialize();

        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Zeroing the ids and name stops the automatic forward the next time this screen is
        // created, while the school choice is kept.
        userContext.setUserAccountId(0L);
        userContext.setUserProfileId(0L);
        userContext.setUserFullName("");
        CommonUtil.saveContext(userContext);
        finish();
    }

}
