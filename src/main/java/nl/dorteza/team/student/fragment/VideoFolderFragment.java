/*
 * Lists the video folders for the saved school and profile; they are fetched over HTTP on each
 * resume and drawn when a LOAD_DATA event reaches the main thread. The download callback stores
 * the parsed folders in videoFolders and posts the event, and the handler copies them into the
 * adapter or shows a placeholder when there are none. Only the first resume hides the list behind
 * a spinner; later ones refresh in place. Tapping a folder opens its videos or, depending on the
 * folder's access level, a screen about the missing product or medal.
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
import nl.dorteza.team.student.activity.MissingRequiredMedalActivity;
import nl.dorteza.team.student.activity.VideoActivity;
import nl.dorteza.team.student.activity.VideoProductTypeActivity;
import nl.dorteza.team.student.handler.CustomCallback;
import nl.dorteza.team.student.handler.InnerCallback;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.PlaceHolder;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.model.VideoFolderDTO;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;
import nl.dorteza.team.student.util.Translate;
import nl.dorteza.team.student.util.VideoFolderUtil;

import okhttp3.Request;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFolderFragment extends Fragment implements FlexibleAdapter.OnItemClickListener {

    /**
     * Doubles as the event source filter in onMessageEvent.
     */
    private static final String TAG = "VideoFolderFragment";

    private Toolbar toolbar;
    private SpinKitView spinKitView;
    private RecyclerView recyclerView;
    private FlexibleAdapter<IFlexible> adapter;
    private UserContext userContext;
    /**
     * Written by the HTTP callback and read by the main-thread event handler; starts empty.
     */
    private List<VideoFolderDTO> videoFolders = new ArrayList<>();
    /**
     * True until the first onResume has run, so only the first download shows the spinner.
     */
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_folder_fragment, container, false);
        this.userContext = CommonUtil.loadContext();

        this.toolbar = view.findViewById(R.id.video_folder_fragment_toolbar);
        // Set again from a freshly loaded context on each resume.
        this.toolbar.setTitle("Videos - " + this.userContext.getUserFullName());

        this.spinKitView = view.findViewById(R.id.video_activity_spin_kit_view);

        this.adapter = new FlexibleAdapter<>(new ArrayList<>(), this);
        this.recyclerView = view.findViewById(R.id.video_folder_fragment_recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);

        this.adapter.showAllHeaders();

        return view;
    }

    public void setToolbarTitle() {
        this.userContext = CommonUtil.loadContext();
        this.toolbar.setTitle("Videos - " + this.userContext.getUserFullName());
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
        this.setToolbarTitle();

        // Later resumes refresh with the previous rows still visible.
        if (this.firstLoad) {
            this.downloadData(true);
        } else {
            this.downloadData(false);
        }

        this.firstLoad = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.source.equals(TAG)) {
            Log.i(TAG, String.format("EventBusMessage: %s:%s:%s", event.source, event.action, event.data));

            if (event.action.equals("LOAD_DATA")) {
                // The folders are copied into a new list, so the adapter does not hold
                // videoFolders itself; when there are none, a placeholder whose text has the
                // school title in place of {schoolTitle} fills the list.
                List<IFlexible> flexibleList = new ArrayList<>(this.videoFolders);

                if(flexibleList.size() == 0) {
                    PlaceHolder placeHolder = new PlaceHolder(
                            "smiley_smile_1.png",
                            Translate.key("student_app.videos.place_holder").replace("{schoolTitle}", this.userContext.getSchoolTitle())
                    );
                    flexibleList.add(placeHolder);
                }

                this.adapter.updateDataSet(flexibleList);

                // Undoes the loading state set by downloadData(true): the spinner hides and the
                // list fades in from alpha 0 over 500 ms; after a silent refresh the list is
                // already at alpha 1.
                spinKitView.setVisibility(View.INVISIBLE);
                recyclerView.animate().alpha(1.0f).setDuration(500);
            }

            if (event.action.equals("UPDATE_TOOLBAR")) {
                setToolbarTitle();
            }

            if (event.action.equals("HANDLE_ERROR")) {
                event.getErrorDialog().create().show();
            }
        }
    }

    /**
     * With showLoading, the spinner appears and the list turns fully transparent until the
     * LOAD_DATA handler reveals it. The {schoolId} and {userProfileId} placeholders are replaced
     * with the saved context's ids.
     */
    public void downloadData(boolean showLoading) {
        if (showLoading) {
            this.spinKitView.setVisibility(View.VISIBLE);
            this.recyclerView.setAlpha(0.0f);
        }

        String url = Constants.GET_VIDEO_FOLDERS;
        url = url.replace("{schoolId}", String.valueOf(this.userContext.getSchoolId()));
        url = url.replace("{userProfileId}", String.valueOf(this.userContext.getUserProfileId()));

        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("Accept-Language", CommonUtil.getAcceptLanguage());

        Request request = builder.build();
        // No dialog is passed here; the spinner is the loading sign.
        OkHttpSingleton.instance().client.newCall(request).enqueue(new CustomCallback(null, getActivity(), new InnerCallback() {
            @Override
            public void onSuccess(okhttp3.Response response) throws IOException {
                String jsonBody = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                videoFolders = VideoFolderUtil.parseJsonList(jsonBody);
                EventBus.getDefault().post(new MessageEvent(TAG, "LOAD_DATA", ""));
            }

            @Override
            public void onError(okhttp3.Response response) {
                // Only the LOAD_DATA handler hides the spinner and restores the list's alpha; this
                // path does neither.
                CommonUtil.errorHandler(TAG, getActivity(), response);
            }
        }));
    }


    @Override
    public boolean onItemClick(View view, int position) {
        if (CommonUtil.preventDoubleClick()) {
            return true;
        }

        // The tapped item is looked up in the adapter rather than in videoFolders, so a tap on the
        // placeholder fails the type check below and does nothing.
        IFlexible iFlexible = this.adapter.getItem(position);

        if (iFlexible instanceof VideoFolderDTO) {
            VideoFolderDTO videoFolderDTO = (VideoFolderDTO) iFlexible;

            // The access level picks the screen: NORMAL opens the videos, DENIED_PRODUCT and
            // DENIED_MEDAL open the matching explanation screen, and any other value does nothing.
            String videoAccessLevel = videoFolderDTO.getVideoAccessResult().getVideoAccessLevel();

            if (videoAccessLevel.equals("NORMAL")) {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                // The chosen folder is passed through the saved context rather than the intent, so
                // it is saved before the activity starts.
                this.userContext.setVideoFolderId(videoFolderDTO.getVideoFolderId());
                CommonUtil.saveContext(this.userContext);
                startActivity(intent);
            } else if (videoAccessLevel.equals("DENIED_PRODUCT")) {
                try {
                    Intent intent = new Intent(getActivity(), VideoProductTypeActivity.class);
                    intent.putExtra("navTitle", Translate.key("student_app.videos.missing_product_title"));
                    intent.putExtra("subtitle", Translate.key("student_app.videos.missing_product_sub_title"));
                    // The whole access result is passed as a JSON string; if serializing fails,
                    // the error is printed and no screen opens.
                    intent.putExtra("videoAccessResult", CommonUtil.getMapper().writeValueAsString(videoFolderDTO.getVideoAccessResult()));
                    startActivity(intent);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            } else if (videoAccessLevel.equals("DENIED_MEDAL")) {
                try {
                    Intent intent = new Intent(getActivity(), MissingRequiredMedalActivity.class);
                    intent.putExtra("navTitle", Translate.key("student_app.videos.missing_medal_title"));
                    intent.putExtra("subtitle", Translate.key("student_app.videos.missing_medal_sub_title"));
                    // Only the medals list of the access result is passed, as JSON, under
                    // videoAccessItemsJson.
                    intent.putExtra("videoAccessItemsJson", CommonUtil.getMapper().writeValueAsString(videoFolderDTO.getVideoAccessResult().getMedals()));
                    startActivity(intent);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }
}
