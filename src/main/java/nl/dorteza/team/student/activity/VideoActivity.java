/*
 * Shows the videos of one video folder as a list and opens the player for a tapped video. Each
 * onStart shows a spinner and fetches the folder JSON through the shared OkHttp client. The
 * callback stores the parsed folder in videoFolderDTO and posts a LOAD_DATA event carrying this
 * screen's TAG. The main-thread subscriber then fills the adapter, hides the spinner, fades the
 * list in and sets the toolbar title. A tap on a video row builds a playlist URL and starts
 * VideoPlayerActivity with the URL, the folder id and the video id as extras.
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

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.handler.CustomCallback;
import nl.dorteza.team.student.handler.InnerCallback;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.PlaceHolder;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.model.VideoDTO;
import nl.dorteza.team.student.model.VideoFolderDTO;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;
import nl.dorteza.team.student.util.VideoFolderUtil;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Passes itself to the adapter as the click listener, so row taps arrive in onItemClick.
 */
public class VideoActivity extends Activity implements FlexibleAdapter.OnItemClickListener {
	public static final String TAG = VideoActivity.class.getSimpleName();

	/**
	 * Holds either the folder's VideoDTO rows or, for an empty folder, a single PlaceHolder row.
	 */
	public FlexibleAdapter<IFlexible> adapter;

	private UserContext userContext;
	private Activity activity;

	private RecyclerView recyclerView;
	private SpinKitView spinKitView;
	private Toolbar toolbar;

	/**
	 * Null until the first download succeeds. It is written in the download callback and read on
	 * the main thread once LOAD_DATA is delivered.
	 */
	private VideoFolderDTO videoFolderDTO;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_layout);

		activity = this;

		userContext = CommonUtil.loadContext();

		toolbar = findViewById(R.id.video_layout_toolbar);
		spinKitView = findViewById(R.id.video_layout_spin_kit_view);
		recyclerView = findViewById(R.id.video_layout_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		// Starts empty and is filled by updateDataSet when LOAD_DATA arrives.
		this.adapter = new FlexibleAdapter<>(new ArrayList<>(), this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so the download starts once registered: a
		// LOAD_DATA posted while the screen is stopped would not be delivered.
		EventBus.getDefault().register(this);
		// Runs on every start, so returning from the player reloads the folder behind a spinner.
		downloadData(true);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent event) {
        // Other screens share the default bus, so only events posted with this class's TAG are
        // handled here.
        if (event.source.equals(TAG)) {
            Log.i(TAG, String.format("EventBusMessage: %s:%s:%s", event.source, event.action, event.data));

            if (event.action.equals("LOAD_DATA")) {
            	// Copies the folder's colour onto each video, so every row carries it without
            	// needing the folder.
            	final List<VideoDTO> videos = videoFolderDTO.getVideos();
            	for (VideoDTO videoDTO : videos) {
            		videoDTO.setColor(videoFolderDTO.getColor());
				}

                // Copied into an IFlexible list so that a PlaceHolder, which is not a VideoDTO,
                // can be added.
                List<IFlexible> categories = new ArrayList<>(videos);

            	// With no videos, one placeholder row with the school's title in the message takes
            	// the list's place.
            	if (categories.size() == 0) {
            		categories.add(new PlaceHolder("smiley_smile_1.png",
							String.format("It seems %s hasn't uploaded any videos yet... Try sending them a message.", userContext.getSchoolTitle())));
				}

                // Replaces the whole data set, so rows from an earlier load do not remain.
                adapter.updateDataSet(categories);

                spinKitView.setVisibility(View.INVISIBLE);
                // Brings the list back from the alpha of 0 set in downloadData, fading it in over
                // 500 ms.
                recyclerView.animate().alpha(1f).setDuration(500);

                toolbar.setTitle(videoFolderDTO.getTitle());
            }

            if (event.action.equals("HANDLE_ERROR")) {
                event.getErrorDialog().show();
            }
        }
    }

    /**
     * progressBar true shows the spinner and hides the list until LOAD_DATA fades it in. The URL
     * template's three placeholders are filled from the user context; for example, a schoolId of
     * 12 turns "{schoolId}" into "12".
     */
    public void downloadData(final boolean progressBar) {
	if (progressBar) {
            spinKitView.setVisibility(View.VISIBLE);
            recyclerView.setAlpha(0);
        }

        final String url = Constants.GET_VIDEO_FOLDER
                .replace("{schoolId}", String.valueOf(userContext.getSchoolId()))
                .replace("{userProfileId}", String.valueOf(userContext.getUserProfileId()))
                .replace("{videoFolderId}", String.valueOf(userContext.getVideoFolderId()));

        final Request request = new Request.Builder()
                .url(url)
                .addHeader("Accept-Language", CommonUtil.getAcceptLanguage())
                .build();

        final Call call = OkHttpSingleton.instance().client.newCall(request);
		call.enqueue(new CustomCallback(null, activity, new InnerCallback() {
                          @Override
                          public void onSuccess(final Response response) throws IOException {
                              final String responseString = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                              videoFolderDTO = VideoFolderUtil.parseJson(responseString);
                              // The views are not touched here. The subscriber's MAIN thread mode
                              // runs the list update on the main thread.
                              EventBus.getDefault().post(new MessageEvent(TAG, "LOAD_DATA", ""));
                          }

						  @Override
						  public void onError(Response response) {
							  CommonUtil.errorHandler(TAG, activity, response);
						  }
					  }));
    }

    @Override
    public boolean onItemClick(final View view, final int position) {
        // A click judged to be a repeat is swallowed, but it is still reported as handled.
        if (CommonUtil.preventDoubleClick()) {
            return true;
        }

        final IFlexible flexible = adapter.getItem(position);

        // Only video rows open the player, so a tap on the empty-folder placeholder does nothing.
        if (flexible instanceof VideoDTO) {
        	final VideoDTO videoDTO = (VideoDTO) flexible;
			final long videoId = videoDTO.getVideoId();

			// Points at the HLS playlist for this video; for example, video id 42 replaces
			// "{videoId}" with "42", and the file name is always video.m3u8.
			final String url = Constants.VIDEO_PROXY
					.replace("{schoolId}", String.valueOf(userContext.getSchoolId()))
					.replace("{videoId}", String.valueOf(videoId))
					.replace("{filename}", "video.m3u8");

			final Intent intent = new Intent(activity, VideoPlayerActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("videoFolderId", videoFolderDTO.getVideoFolderId());
			intent.putExtra("videoId", videoDTO.getVideoId());
			startActivity(intent);
		}

        return true;
    }
}
