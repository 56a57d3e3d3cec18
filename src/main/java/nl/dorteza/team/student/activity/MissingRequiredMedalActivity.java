/*
 * Shows the medals listed in a JSON intent extra and, when one is tapped, posts a request for that
 * medal to the server. onCreate parses the "videoAccessItemsJson" extra into VideoAccessItem
 * objects, turns each into a MissingRequiredMedal row carrying only id and title, and gives the
 * rows to a FlexibleAdapter with this activity as click listener. onItemClick shows a please-wait
 * dialog whose show listener builds the URL and enqueues an empty-body POST, handing that same
 * dialog to CustomCallback. onMessageEvent receives bus events only between onStart and onStop,
 * and shows an error dialog for HANDLE_ERROR events tagged with this TAG.
 */
package nl.dorteza.team.student.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.handler.CustomCallback;
import nl.dorteza.team.student.handler.InnerCallback;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.MissingRequiredMedal;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.model.VideoAccessItem;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;
import nl.dorteza.team.student.util.Translate;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MissingRequiredMedalActivity extends Activity implements FlexibleAdapter.OnItemClickListener {

    /**
     * Also the event source key: onMessageEvent ignores any event whose source differs from this
     * value.
     */
    public static final String TAG = MissingRequiredMedalActivity.class.getSimpleName();

    private Activity activity;

    private UserContext userContext;
    /**
     * Starts empty, so when there are no extras or parsing throws, the row loop in onCreate runs
     * zero times and the list shows no rows.
     */
    private List<VideoAccessItem> videoAccessItems = new ArrayList<>();
    public FlexibleAdapter<IFlexible> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.missing_required_medal_activity);

        this.activity = this;
        this.userContext = CommonUtil.loadContext();

        // Defaults used only when the intent has no extras; Bundle.getString returns null for a
        // missing key, which then replaces these.
        String navTitle = "";
        String subTitle = "";

        String videoAccessItemsJson = "";

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            navTitle = bundle.getString("navTitle");
            subTitle = bundle.getString("subtitle");

            videoAccessItemsJson = bundle.getString("videoAccessItemsJson");

            try {
                // The TypeFactory collection type makes Jackson build VideoAccessItem elements
                // instead of generic maps.
                videoAccessItems = CommonUtil.getMapper().readValue(videoAccessItemsJson, CommonUtil.getMapper().getTypeFactory().constructCollectionType(List.class, VideoAccessItem.class));
            } catch (JsonProcessingException e) {
                // A JsonProcessingException is only printed; videoAccessItems keeps its empty
                // initial list.
                e.printStackTrace();
            }
        }

        Toolbar toolbar = findViewById(R.id.missing_required_medal_activity_toolbar);
        toolbar.setTitle(navTitle);

        RecyclerView recyclerView = findViewById(R.id.missing_required_medal_activity_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        List<IFlexible> items = new ArrayList<>();
        for (VideoAccessItem item : videoAccessItems) {
            // Only id and title are copied: the id later fills {schoolMedalId} in the request URL
            // and the title fills {title} in the success message.
            MissingRequiredMedal missingRequiredMedal = new MissingRequiredMedal();
            missingRequiredMedal.setId(item.getId());
            missingRequiredMedal.setTitle(item.getTitle());

            items.add(missingRequiredMedal);
        }

        // Passing this as listener routes row taps to onItemClick.
        adapter = new FlexibleAdapter<IFlexible>(items, this);
        recyclerView.setAdapter(adapter);

        TextView textView = findViewById(R.id.missing_required_medal_activity_sub_title_text_view);
        textView.setText(subTitle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events posted while the screen
        // is stopped are not delivered here.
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

            if (event.action.equals("HANDLE_ERROR")) {
                // The error dialog comes as a builder here, so it is created before being shown.
                AlertDialog alertDialog = event.getErrorDialog().create();
                alertDialog.show();
            }
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {

        // When the guard reports true the tap is consumed without sending any request, so a quick
        // second tap cannot post twice.
        if (CommonUtil.preventDoubleClick()) {
            return true;
        }

        IFlexible flexibleItem = adapter.getItem(position);

        if (flexibleItem instanceof MissingRequiredMedal) {
            MissingRequiredMedal missingRequiredMedal = (MissingRequiredMedal) flexibleItem;

            // Copied into a local so the show listener and callbacks below can capture it.
            long schoolMedalId = missingRequiredMedal.getId();

            AlertDialog.Builder builder = CommonUtil.buildDialog(Translate.key("general.please_wait"), "", "INFO", activity);
            AlertDialog progressAlertDialog = builder.create();
            // The request starts from the show listener, so the progress dialog is on screen
            // before the call is enqueued; CustomCallback receives the same dialog instance.
            progressAlertDialog.setOnShowListener(alertDialog -> {
                String postMedalRequestViaVideoUrl = Constants.MEDAL_REQUEST_VIA_VIDEO_URL;
                // Each placeholder is replaced in turn; with schoolId 3, userProfileId 7 and medal
                // id 42 the template ends up holding 3, 7 and 42 in those three spots.
                postMedalRequestViaVideoUrl = postMedalRequestViaVideoUrl.replace("{schoolId}", String.valueOf(userContext.getSchoolId()));
                postMedalRequestViaVideoUrl = postMedalRequestViaVideoUrl.replace("{userProfileId}", String.valueOf(userContext.getUserProfileId()));
                postMedalRequestViaVideoUrl = postMedalRequestViaVideoUrl.replace("{schoolMedalId}", String.valueOf(schoolMedalId));

                // The POST body is empty; the medal is identified only by the URL.
                RequestBody requestBody = RequestBody.create("", MediaType.parse("application/json"));
                Request request = new Request.Builder().url(postMedalRequestViaVideoUrl).addHeader("Accept-Language", CommonUtil.getAcceptLanguage()).post(requestBody).build();

                OkHttpSingleton okHttpSingleton = OkHttpSingleton.instance();

                // OkHttp's enqueue returns at once and delivers the response on a background
                // thread, which is why onSuccess switches to the UI thread before building a
                // dialog.
                okHttpSingleton.client.newCall(request).enqueue(new CustomCallback(progressAlertDialog, activity, new InnerCallback() {

                    @Override
                    public void onSuccess(Response response) {
                        activity.runOnUiThread(() -> {
                            String successfullyRequested = Translate.key("student_app.missing_required_medal.successfully_requested");
                            // The translated text carries a {title} placeholder that is filled
                            // with the tapped medal's title.
                            String message = successfullyRequested.replace("{title}", missingRequiredMedal.getTitle());

                            AlertDialog.Builder builder1 = CommonUtil.buildDialog(Translate.key("general.success"), message, "INFO", activity);
                            builder1.setPositiveButton("OK", (dialog, which) -> {
                                dialog.dismiss();
                            });

                            AlertDialog alertDialog1 = builder1.create();
                            alertDialog1.show();
                        });
                    }

                    @Override
                    public void onError(Response response) {
                        // Failed responses go to the shared error handler under this screen's TAG.
                        CommonUtil.errorHandler(TAG, activity, response);
                    }
                }));
            });
            progressAlertDialog.show();
        }
        // The click is always reported as handled, whether or not a request was sent.
        return true;
    }
}
