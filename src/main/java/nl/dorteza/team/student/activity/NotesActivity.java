/*
 * Fetches the user's notes from the server each time the screen resumes and lists them, or shows a
 * placeholder when there are none. downloadData enqueues a GET; its onSuccess parses the body into
 * the userNotes field and posts a LOAD_DATA event. onMessageEvent, running on the main thread,
 * then rebuilds the rows with buildIFlexibleItems and swaps them into the adapter. userNotes is
 * the state shared between the network callback and the list build, and the event bus carries
 * control from one to the other.
 */
package nl.dorteza.team.student.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.handler.CustomCallback;
import nl.dorteza.team.student.handler.InnerCallback;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.PlaceHolder;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.model.UserNoteDTO;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;
import nl.dorteza.team.student.util.Translate;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotesActivity extends AppCompatActivity {

    private static final String TAG = NotesActivity.class.getSimpleName();

    private Activity activity;
    private UserContext userContext;

    /**
     * Starts empty, so the rows built in onCreate are just the placeholder until the first
     * download finishes.
     */
    private List<UserNoteDTO> userNotes = new ArrayList<>();
    private FlexibleAdapter<IFlexible> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_activity_layout);

        activity = this;
        userContext = CommonUtil.loadContext();

        Toolbar toolbar = findViewById(R.id.notes_activity_toolbar);
        toolbar.setTitle(Translate.key("student_app.profile.notes"));

        RecyclerView recyclerView = findViewById(R.id.notes_activity_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        List<IFlexible> iFlexibleItems = buildIFlexibleItems();
        adapter = new FlexibleAdapter<>(iFlexibleItems, this);
        // Headers are shown from the start and stick to the top while scrolling.
        adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true).showAllHeaders();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs before onResume, so the screen is registered before downloadData posts its
        // LOAD_DATA event.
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
        // Downloading on every resume refreshes the notes whenever the user returns to this
        // screen.
        downloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.source.equals(TAG)) {

            Log.i(TAG, String.format("EventBusMessage: %s:%s:%s", event.source, event.action, event.data));

            if (event.action.equals("LOAD_DATA")) {
                List<IFlexible> iFlexibleItems = buildIFlexibleItems();
                // Rows are rebuilt from the userNotes field, which onSuccess assigned just before
                // posting this event.
                adapter.updateDataSet(iFlexibleItems);
            }

            if (event.action.equals("HANDLE_ERROR")) {
                event.getErrorDialog().show();
            }
        }
    }

    public void downloadData() {

        String getNotesUrl = Constants.GET_NOTES_URL;
        // The school and profile ids from the saved UserContext fill the URL placeholders.
        getNotesUrl = getNotesUrl.replace("{schoolId}", String.valueOf(userContext.getSchoolId()));
        getNotesUrl = getNotesUrl.replace("{userProfileId}", String.valueOf(userContext.getUserProfileId()));

        // No method is set, so OkHttp sends a GET.
        Request request = new Request.Builder().url(getNotesUrl).addHeader("Accept-Language", CommonUtil.getAcceptLanguage()).build();

        OkHttpSingleton okHttpSingleton = OkHttpSingleton.instance();

        okHttpSingleton.client.newCall(request).enqueue(new CustomCallback(activity, new InnerCallback() {

            @Override
            public void onSuccess(Response response) throws IOException {

                // The whole body is read into one UTF-8 string before parsing.
                String json = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                // Jackson's JsonProcessingException is an IOException, so a parse failure
                // propagates out of onSuccess to CustomCallback instead of being caught here.
                userNotes = CommonUtil.getMapper().readValue(json, CommonUtil.getMapper().getTypeFactory().constructCollectionType(List.class, UserNoteDTO.class));

                // Posting an event instead of touching the adapter keeps the list update on the
                // main thread, because the subscriber uses ThreadMode.MAIN.
                EventBus.getDefault().post(new MessageEvent(TAG, "LOAD_DATA", ""));
            }

            @Override
            public void onError(Response response) {
                // Failed responses go to the shared error handler under this screen's TAG.
                CommonUtil.errorHandler(TAG, activity, response);
            }
        }));
    }

    private List<IFlexible> buildIFlexibleItems() {
        ArrayList<IFlexible> iFlexibleItems = new ArrayList<>();

        // An empty list gets one placeholder row; otherwise the notes themselves are the rows,
        // since UserNoteDTO is used directly as an IFlexible item.
        if (userNotes.size() == 0) {
            iFlexibleItems.add(new PlaceHolder("smiley_smile_1.png", Translate.key("student_app.profile.notes.place_holder")));
        } else {
            iFlexibleItems.addAll(userNotes);
        }
        return iFlexibleItems;
    }
}
