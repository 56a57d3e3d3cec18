/*
 * Lets the user pick a school and stores the choice in the persisted user context before moving on
 * to profile selection. Each resume reloads the context and downloads the school list; the OkHttp
 * callback parses it into the shared schools field and posts LOAD_DATA, and the main-thread
 * subscriber puts it into the adapter. If the stored context already has a school when the screen
 * is created, it forwards at once to UserProfileActivity. Going back clears the cookie jar and
 * replaces the stored context with a new one.
 */
package nl.dorteza.team.student.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.handler.CustomCallback;
import nl.dorteza.team.student.handler.InnerCallback;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.PlaceHolder;
import nl.dorteza.team.student.model.SchoolDTO;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;
import nl.dorteza.team.student.util.SchoolUtil;
import static nl.dorteza.team.student.util.Translate.key;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SchoolsActivity extends Activity implements FlexibleAdapter.OnItemClickListener {

    private static final String TAG = SchoolsActivity.class.getSimpleName();

    private Activity activity;
    private FlexibleAdapter<IFlexible> adapter;
    private SpinKitView spinKitView;
    private RecyclerView recyclerView;
    private UserContext userContext;
    /**
     * Filled by the network callback on a worker thread; it is read only after LOAD_DATA arrives
     * on the main thread.
     */
    private List<SchoolDTO> schools = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schools_activity_layout);

        userContext = CommonUtil.loadContext();

        activity = this;

        spinKitView = findViewById(R.id.schools_activity_fragment_spin_kit_view);

        Toolbar toolbar = findViewById(R.id.schools_activity_toolbar);
        toolbar.setTitle(key("student_app.schools.navigation_bar_title"));

        adapter = new FlexibleAdapter<>(new ArrayList<>(), this);
        recyclerView = findViewById(R.id.schools_activity_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        // A school id above zero means a school was chosen earlier, so the list is skipped; this
        // activity stays underneath, so going back returns to it.
        if (userContext.getSchoolId() > 0) {
            navigateToUserProfileActivity();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The context is reloaded because other screens may have saved changes to it while this
        // one was in the background.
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
                // The school objects are themselves adapter items, so they are copied into the row
                // list as they are.
                List<IFlexible> items = new ArrayList<>(schools);
                // With no schools a single placeholder row is shown instead of a blank list.
                if (items.size() == 0) {
                    items.add(new PlaceHolder("smiley_smile_1.png", key("student_app.schools.place_holder")));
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
                .url(Constants.GET_SCHOOLS_URL)
                .addHeader("Accept-Language", CommonUtil.getAcceptLanguage())
                .build();

        // The null first argument means no dialog is handed to the callback.
        OkHttpSingleton.instance().client.newCall(request).enqueue(new CustomCallback(null, this.activity, new InnerCallback() {
            @Override
            public void onSuccess(Response response) throws IOException {
                // This runs on an OkHttp worker thread, hence the event post instead of a direct
                // adapter update.
                String json = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                schools = SchoolUtil.parseJson(json);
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
        // A click too soon after the last one is swallowed but still reported as handled.
        if (CommonUtil.preventDoubleClick()) {
            return true;
        }
        IFlexible item = adapter.getItem(position);
        // Only school rows react; the placeholder row is ignored.
        if (item instanceof SchoolDTO) {
            SchoolDTO school = (SchoolDTO) item;
            userContext.setSchoolId(school.getSchoolId());
            userContext.setSchoolTitle(school.getTitle());
            userContext.setPusherChannel(school.getChannel());
            userContext.setShowCovidHealthCheck(school.getShowCovidHealthCheck());
            // The sender id is a fresh random value from 0 to 999999, stored as text.
            userContext.setSenderId(String.valueOf(new Random().nextInt(1000000)));
            // The context is saved before navigating so that the next screen, which loads it, sees
            // the chosen school.
            CommonUtil.saveContext(userContext);
            navigateToUserProfileActivity();
        }
        return true;
    }

    public void navigateToUserProfileActivity() {
        startActivity(new Intent(activity, UserProfileActivity.class));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Cookies are cleared and a new empty context is saved, so the next launch does not skip
        // straight past school selection.
        OkHttpSingleton.instance().clearCookieJar();
        CommonUtil.saveContext(new UserContext());
        finish();
    }

}
