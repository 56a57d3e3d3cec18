/*
 * Lists a user profile's messages and opens a detail screen when one is tapped. The list is first
 * built while the messages field is still empty, so it starts with a single placeholder. Each
 * resume downloads the messages, stores them, and posts LOAD_DATA, which runs on the main thread
 * and replaces the adapter's items. Taps are dropped when CommonUtil reports a double click.
 * PUSH_NOTIFICATION and SMS messages open a plain text screen and EMAIL messages open a web view,
 * both receiving "title" and "message" as extras.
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

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.handler.CustomCallback;
import nl.dorteza.team.student.handler.InnerCallback;
import nl.dorteza.team.student.model.MessageDTO;
import nl.dorteza.team.student.model.MessageDTOWrapper;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.PlaceHolder;
import nl.dorteza.team.student.model.UserContext;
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

/**
 * Acts as the adapter's click listener; it is passed in as the adapter's second constructor
 * argument.
 */
public class MessageActivity extends Activity implements FlexibleAdapter.OnItemClickListener {

    private static final String TAG = MessageActivity.class.getSimpleName();

    private UserContext userContext;
    private Activity activity;
    private FlexibleAdapter<IFlexible> adapter;

    /**
     * Starts empty and is replaced as a whole by each successful download.
     */
    private List<MessageDTO> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity);

        activity = this;
        userContext = CommonUtil.loadContext();

        Toolbar toolbar = findViewById(R.id.message_activity_toolbar);
        toolbar.setTitle(Translate.key("student_app.profile.messages"));

        RecyclerView recyclerView = findViewById(R.id.message_activity_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // At this point messages is still empty, so this produces the placeholder item alone.
        List<IFlexible> iFlexItems = buildIFlexibleItems();

        adapter = new FlexibleAdapter<>(iFlexItems, this);
        adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true).showAllHeaders();
        recyclerView.setAdapter(adapter);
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
        // Downloading on every resume keeps the list current after returning from a detail screen.
        downloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent message) {
        if (message.source.equals(TAG)) {
            Log.i(TAG, String.format("EventBusMessage: %s:%s:%s", message.source, message.action, message.data));

            if (message.action.equals("LOAD_DATA")) {
                List<IFlexible> iFlexItems = buildIFlexibleItems();
                // Rebuilds from the messages field that the download callback just replaced.
                adapter.updateDataSet(iFlexItems);
            }

            if (message.action.equals("HANDLE_ERROR")) {
                message.getErrorDialog().show();
            }
        }
    }

    public void downloadData() {
        // Get the messages of the user profile
        final String messageDownloadUrl = Constants.GET_MESSAGES_URL
                .replace("{schoolId}", String.valueOf(userContext.getSchoolId()))
                .replace("{userProfileId}", String.valueOf(userContext.getUserProfileId()));

        Request request = new Request.Builder()
                .url(messageDownloadUrl)
                .addHeader("Accept-Language", CommonUtil.getAcceptLanguage())
                .build();

        OkHttpSingleton.instance().client.newCall(request).enqueue(new CustomCallback(
                activity, new InnerCallback() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String json = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                // Parsed with the shared mapper from CommonUtil into a wrapper; its message list
                // replaces the field before LOAD_DATA is posted.
                MessageDTOWrapper messageDTOWrapper = CommonUtil.getMapper().readValue(json, MessageDTOWrapper.class);
                messages = messageDTOWrapper.getMessages();
                // "LOAD_DATA" is handled in onMessageEvent
                EventBus.getDefault().post(new MessageEvent(TAG, "LOAD_DATA", ""));
            }

            @Override
            public void onError(Response response) {
                CommonUtil.errorHandler(TAG, activity, response);
            }
        }));
    }

    private List<IFlexible> buildIFlexibleItems() {

        List<IFlexible> iFlexibleList = new ArrayList<>();

        // Shows a place holder when there are no messages
        if (messages.size() == 0) {
            iFlexibleList.add(new PlaceHolder("smiley_smile_1.png", Translate.key("student_app.profile.messages.place_holder")));
        } else {
            iFlexibleList.addAll(messages);
        }

        return iFlexibleList;
    }

    @Override
    public boolean onItemClick(View view, int position) {

        // Prevent double clicks...
        if (CommonUtil.preventDoubleClick()) {
            return true;
        }

        // The placeholder item fails the instanceof check below, so tapping it does nothing.
        IFlexible item = adapter.getItem(position);

        if (item instanceof MessageDTO) {
            final MessageDTO messageDTO = (MessageDTO) item;

            // Type is matched by exact string. A message of any type other than these three opens
            // nothing.
            if (messageDTO.getType().equals("PUSH_NOTIFICATION") || messageDTO.getType().equals("SMS")) {
                Intent intent = new Intent(activity, MessageTextViewActivity.class);
                intent.putExtra("title", messageDTO.getTitle());
                intent.putExtra("message", messageDTO.getMessage());
                startActivity(intent);
            }

            if (messageDTO.getType().equals("EMAIL")) {
                Intent intent = new Intent(activity, MessageWebViewActivity.class);
                intent.putExtra("title", messageDTO.getTitle());
                intent.putExtra("message", messageDTO.getMessage());
                startActivity(intent);
            }
        }

        // Returns true on every path, including ignored taps and the placeholder.
        return true;
    }
}
