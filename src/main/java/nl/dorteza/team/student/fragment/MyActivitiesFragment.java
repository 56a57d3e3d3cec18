/*
 * Lists all of the user's activities as sectioned calendar entries under a toolbar showing the
 * page title and the user's full name. Each resume reloads the user context for the title and
 * downloads the list in the background. The answer is stored, and a LOAD_DATA event, delivered on
 * the main thread only between onStart and onStop, rebuilds the adapter from it. An UPDATE_TOOLBAR
 * event refreshes the title, and tapping an entry opens its detail screen.
 */
package nl.dorteza.team.student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.github.ybq.android.spinkit.SpinKitView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.activity.CalendarDetailActivity;
import nl.dorteza.team.student.handler.CustomCallback;
import nl.dorteza.team.student.handler.InnerCallback;
import nl.dorteza.team.student.model.CalendarEntryDTO;
import nl.dorteza.team.student.model.CalendarEntryStatus;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.PlaceHolder;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.util.CalendarUtil;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;
import nl.dorteza.team.student.util.Translate;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyActivitiesFragment extends Fragment implements FlexibleAdapter.OnItemClickListener {

    private static final String TAG = "MyActivitiesFragment";

    private UserContext userContext;
    private List<CalendarEntryDTO> calendarEntries;
    private FlexibleAdapter<IFlexible> adapter;
    private RecyclerView recyclerView;
    private SpinKitView spinKitView;
    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.my_activities_fragment, viewGroup, false);
        userContext = CommonUtil.loadContext();
        // The list is emptied each time the view is created, so the first resume after a rebuild
        // shows the spinner.
        calendarEntries = new ArrayList<>();

        toolbar = view.findViewById(R.id.my_activities_fragment_toolbar);
        // The title reads as "<translated title> - <full name>".
        toolbar.setTitle(String.format("%s - %s", Translate.key("student_app.my_activities.navigation_title"), userContext.getUserFullName()));

        spinKitView = view.findViewById(R.id.my_activities_fragment_spin_kit_view);
        adapter = new FlexibleAdapter<IFlexible>(new ArrayList(), this);

        recyclerView = view.findViewById(R.id.my_activities_fragment_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true).showAllHeaders();

        return view;
    }

    public void setToolbarTitle() {
        // Reloading the context, instead of reusing the field, picks up a changed name; the
        // reloaded context also supplies the ids for the next download.
        userContext = CommonUtil.loadContext();
        toolbar.setTitle(String.format("%s - %s", Translate.key("student_app.my_activities.navigation_title"), userContext.getUserFullName()));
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

    @Override
    public void onResume() {
        super.onResume();
        // A name changed while this was stopped (UPDATE_TOOLBAR not received) shows on return.
        setToolbarTitle();
        // The spinner shows whenever the stored list is empty. That happens before the first
        // answer, and on every resume after the server returned no activities.
        if (calendarEntries.size() == 0) {
            downloadData(true);
        } else {
            downloadData(false);
        }
        // Always download data when the fragment is resumed
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Other senders share the default bus, so only events tagged with this fragment's TAG are
        // handled.
        if (messageEvent.source.equals(TAG)) {
            Log.i(TAG, String.format("EventBusMessage: %s:%s:%s", messageEvent.source, messageEvent.action, messageEvent.data));
            if (messageEvent.action.equals("LOAD_DATA")) {
                List<IFlexible> calendarEntryDtos = CalendarUtil.sectionize(calendarEntries);
                if (calendarEntryDtos.size() == 0) {
                    // An empty result shows a placeholder instead of a blank list; clicks on it do
                    // nothing.
                    calendarEntryDtos.add(new PlaceHolder("smiley_smile_1.png", Translate.key("student_app.my_activities.place_holder")));
                }
                adapter.updateDataSet(calendarEntryDtos);
                spinKitView.setVisibility(View.INVISIBLE);
                // Reverses the alpha of 0 set when loading is shown; after a silent refresh the
                // alpha is already 1.
                recyclerView.animate().alpha(1f).setDuration(500); // Fade in the RecyclerView
            }
            if (messageEvent.action.equals("UPDATE_TOOLBAR")) {
                // Lets other code refresh the shown name while the fragment is started; changes
                // made while it is stopped are picked up in onResume.
                setToolbarTitle();
            }
            if (messageEvent.action.equals("HANDLE_ERROR")) {
                messageEvent.getErrorDialog().create().show();
            }
        }
    }

    public void downloadData(boolean showLoading) {
        if (showLoading) {
            spinKitView.setVisibility(View.VISIBLE);
            recyclerView.setAlpha(0f);
        }
        // Only the school and profile ids are filled in; no date range or search text goes into
        // this URL.
        String url = Constants.GET_MY_ACTIVITIES_URL;
        url = url.replace("{schoolId}", String.valueOf(userContext.getSchoolId()));
        url = url.replace("{userProfileId}", String.valueOf(userContext.getUserProfileId()));

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Accept-Language", CommonUtil.getAcceptLanguage())
                .build();
        OkHttpSingleton.instance().client.newCall(request).enqueue(new CustomCallback(null, getActivity(), new InnerCallback() {
            @Override
            public void onSuccess(Response response) throws IOException {
                String json = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                // Only the stored list changes in the network callback; the adapter is rebuilt
                // from it in the main-thread LOAD_DATA handler.
                calendarEntries = CalendarUtil.parseJsonToList(json);
                EventBus.getDefault().post(new MessageEvent(TAG, "LOAD_DATA", ""));
            }

            @Override
            public void onError(Response response) {
                CommonUtil.errorHandler(TAG, getActivity(), response);
            }
        }));
    }


    /**
     * On click CalendarEntryDTO
     */
    @Override
    public boolean onItemClick(View view, int position) {

        // Prevent double click
        if (CommonUtil.preventDoubleClick()) return true;

        // Section headers and the placeholder are not CalendarEntryDTO, so they do nothing, and
        // the click still returns true.
        IFlexible flexible = adapter.getItem(position);
        if (flexible instanceof CalendarEntryDTO) {
            CalendarEntryDTO calendarEntryDTO = (CalendarEntryDTO) flexible;
            // Returning false leaves the click unhandled, and no detail screen opens.
            if (calendarEntryDTO.getCalendarEntryStatus() == CalendarEntryStatus.CANCELLED) {
                return false;
            }
            try {
                // The entry is passed as JSON in the "calendarEntryDTOJson" extra. If serializing
                // fails, the trace is printed, nothing opens and the click still returns true.
                String calendarEntryDTOJson = CommonUtil.getMapper().writeValueAsString(calendarEntryDTO);
                Intent intent = new Intent(getActivity(), CalendarDetailActivity.class);
                intent.putExtra("calendarEntryDTOJson", calendarEntryDTOJson);
                startActivity(intent);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
