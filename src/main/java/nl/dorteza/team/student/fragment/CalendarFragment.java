/*
 * Shows one week of the user's calendar entries in sections, with a week-strip calendar to pick
 * the week and a search box that filters by keywords on the server. Changing the week, editing the
 * search and every resume call downloadData, which fills the URL from the user context, the week
 * bounds and the search text, then fetches it in the background. The answer is stored in
 * originalCalendarEntries, and a LOAD_DATA event, delivered on the main thread only between
 * onStart and onStop, rebuilds the adapter from it. Picking a day scrolls to that day's first
 * entry, and tapping an entry opens its detail screen.
 */
package nl.dorteza.team.student.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.github.ybq.android.spinkit.SpinKitView;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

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
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

public class CalendarFragment extends Fragment implements FlexibleAdapter.OnItemClickListener {

    private static final String TAG = "CalendarFragment";

    /**
     * Reloaded from CommonUtil each time the view is created; it supplies the school and profile
     * ids for the URL.
     */
    private UserContext userContext;
    private List<CalendarEntryDTO> originalCalendarEntries; // List that contains the downloaded calendar entries
    private FlexibleAdapter<IFlexible> adapter; // Adapter that contains the sectioned calendar entries
    private RecyclerView recyclerView;
    private SpinKitView spinKitView;
    /**
     * Bounds of the week on screen; the search box and onResume reuse them, so a search stays
     * within the current week.
     */
    private LocalDateTime startOfWeek;
    private LocalDateTime endOfWeek;
    /**
     * Debounces typing in the search box; created with the no-argument constructor, it posts to
     * the looper of the thread that constructs the fragment.
     */
    private Handler handler;
    private MaterialCalendarView materialCalendarView;
    private EditText editText;
    /**
     * Decides whether onResume shows the spinner and whether LOAD_DATA scrolls to the selected
     * day. It turns false only once data has been shown, so after a failed first load both happen
     * again on the next resume.
     */
    private boolean firstLoad = true;
    private volatile int downloads; // Downloads started; only the latest one's answer is shown

    /**
     * Constructor
     */
    public CalendarFragment() {
        this.handler = new Handler();
    }

    /**
     * This method handles the first creation of the view
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.calendar_fragment, viewGroup, false);
        userContext = CommonUtil.loadContext();
        originalCalendarEntries = new ArrayList<>();
        // The first week is the one containing the current moment, and the calendar's minimum date
        // below comes from it, so earlier weeks cannot be picked.
        startOfWeek = CommonUtil.getStartOfWeek(LocalDateTime.now());
        endOfWeek = CommonUtil.getEndOfWeek(LocalDateTime.now());

        spinKitView = view.findViewById(R.id.calendar_fragment_spin_kit_view);

        // Adapter
        adapter = new FlexibleAdapter<IFlexible>(new ArrayList(), this);

        // RecycleView
        recyclerView = view.findViewById(R.id.calendar_fragment_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Search edit text
        editText = view.findViewById(R.id.calendar_fragment_edit_text);
        editText.setHint(Translate.key("general.search"));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Every edit cancels the pending search, so only the timer of the last edit
                // survives. Passing null removes every callback and message on this handler.
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The search runs after one second without edits. If three letters are typed
                // quickly, two downloads are scheduled and cancelled, and only the third runs,
                // once.
                CalendarFragment.this.handler.postDelayed(() -> downloadData(startOfWeek.toString("dd-MM-yyyy"), endOfWeek.toString("dd-MM-yyyy"), true), 1000L);
            }
        });
        adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true).showAllHeaders();

        // Calendar view
        materialCalendarView = view.findViewById(R.id.calendar_fragment_calendar_view);
        // Weeks start on Monday, and picking runs from the start of the current week to one year
        // after its end.
        materialCalendarView.state().edit().setFirstDayOfWeek(DayOfWeek.MONDAY).setMinimumDate(CommonUtil.jodaToThreeten(startOfWeek)).setMaximumDate(CommonUtil.jodaToThreeten(endOfWeek).plusYears(1)).setCalendarDisplayMode(CalendarMode.WEEKS).commit();
        materialCalendarView.setOnWeekChangedListener((widget, date) -> {
            // The date delivered by the week change becomes the selection, and the new week bounds
            // come from it before the download with the spinner.
            widget.setSelectedDate(date);
            LocalDateTime ldt = CommonUtil.threetenToJoda(date.getDate());
            startOfWeek = CommonUtil.getStartOfWeek(ldt);
            endOfWeek = CommonUtil.getEndOfWeek(ldt);
            downloadData(startOfWeek.toString("dd-MM-yyyy"), endOfWeek.toString("dd-MM-yyyy"), true);
        });
        // Tapping a day only scrolls the list already loaded for the week; it does not download.
        materialCalendarView.setOnDateChangedListener((widget, date, selected) -> smoothScrollToSelectedDate(CommonUtil.threetenToJoda(date.getDate()).toString("dd-MM-yyyy")));
        // Today is selected at start so the first LOAD_DATA has a day to scroll to.
        materialCalendarView.setSelectedDate(LocalDate.now());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because the fragment unregisters in onStop, a LOAD_DATA posted while it is stopped is
        // lost; onResume then downloads again.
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
        // The spinner shows only on the first load. Later resumes refresh silently and keep the
        // old list visible until the new one arrives.
        if (firstLoad) {
            downloadData(startOfWeek.toString("dd-MM-yyyy"), endOfWeek.toString("dd-MM-yyyy"), true);
        } else {
            downloadData(startOfWeek.toString("dd-MM-yyyy"), endOfWeek.toString("dd-MM-yyyy"), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Other senders share the default bus, so only events tagged with this fragment's TAG are
        // handled.
        if (messageEvent.source.equals(TAG)) {
            Log.i(TAG, String.format("EventBusMessage: %s:%s:%s", messageEvent.source, messageEvent.action, messageEvent.data));
            if (messageEvent.action.equals("LOAD_DATA")) {
                // ThreadMode.MAIN delivers this on the main thread, which is where the adapter and
                // views can be changed.
                List<IFlexible> calendarEntryDtos = CalendarUtil.sectionize(originalCalendarEntries);
                if (calendarEntryDtos.size() == 0) {
                    // An empty week shows a placeholder instead of a blank list. The placeholder
                    // is not a CalendarEntryDTO, so scrolling and clicks skip it.
                    calendarEntryDtos.add(new PlaceHolder("smiley_smile_1.png", Translate.key("teacher_app.calendar.place_holder_1")));
                }
                adapter.updateDataSet(calendarEntryDtos);
                spinKitView.setVisibility(View.INVISIBLE);
                // Reverses the alpha of 0 set in downloadData; after a silent refresh the alpha is
                // already 1 and nothing visibly changes.
                recyclerView.animate().alpha(1f).setDuration(500); // Fade in the RecyclerView
                if (firstLoad) {
                    smoothScrollToSelectedDate(CommonUtil.threetenToJoda(materialCalendarView.getSelectedDate().getDate()).toString("dd-MM-yyyy"));
                }
                firstLoad = false; // Data is loaded for the first time
            }
            if (messageEvent.action.equals("HANDLE_ERROR")) {
                messageEvent.getErrorDialog().create().show();
            }
        }
    }

    public void downloadData(String startDate, String endDate, boolean showLoading) {
        if (showLoading) {
            spinKitView.setVisibility(View.VISIBLE);
            // The list is hidden, not cleared, so its old items stay until updateDataSet replaces
            // them.
            recyclerView.setAlpha(0f);
        }
        String url = Constants.GET_CALENDAR_ENTRIES_URL;
        url = url.replace("{schoolId}", String.valueOf(userContext.getSchoolId()));
        url = url.replace("{userProfileId}", String.valueOf(userContext.getUserProfileId()));
        url = url.replace("{startDate}", String.valueOf(startDate));
        url = url.replace("{endDate}", String.valueOf(endDate));
        // The search text is percent-encoded, so spaces or ampersands cannot break the query; an
        // empty box sends an empty keywords value.
        url = url.replace("{keywords}", Uri.encode(editText.getText().toString()));

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Accept-Language", CommonUtil.getAcceptLanguage())
                .build();
        // Counted up on the main thread before the call starts. If the week changes twice quickly,
        // downloads 1 and 2 run; when 1 answers after 2 has started, 1 differs from 2 and that
        // answer is dropped.
        final int download = ++downloads;
        OkHttpSingleton.instance().client.newCall(request).enqueue(new CustomCallback(null, getActivity(), new InnerCallback() {
            @Override
            public void onSuccess(Response response) throws IOException {
                // The body is read in full before the staleness check, so a stale answer is still
                // consumed.
                String json = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                // The answer to an earlier week or search is dropped once a later download
                // has started, so it cannot replace the newer list.
                if (download != downloads) {
                    return;
                }
                // The stored list is replaced, not merged, and the event then rebuilds the adapter
                // from it.
                originalCalendarEntries = CalendarUtil.parseJsonToList(json);
                EventBus.getDefault().post(new MessageEvent(TAG, "LOAD_DATA", ""));
            }

            @Override
            public void onError(Response response) {
                CommonUtil.errorHandler(TAG, getActivity(), response);
            }
        }));
    }


    /**
     * Scroll to selected date
     */
    public void smoothScrollToSelectedDate(String selectedDate) {
        List<IFlexible> items = adapter.getCurrentItems();
        for (int i = 0; i < items.size(); i++) {
            IFlexible item = items.get(i);
            if (item instanceof CalendarEntryDTO) {
                CalendarEntryDTO calendarEntryDTO = (CalendarEntryDTO) item;
                // Start times are read as UTC in "dd-MM-yyyy HH:mm" and converted to the device's
                // zone before days are compared. For example, an entry at 23:30 UTC counts as the
                // next day in a zone one hour ahead.
                String newDate = CommonUtil.convertDate(calendarEntryDTO.getStartDateTime(), "dd-MM-yyyy HH:mm", DateTimeZone.UTC, "dd-MM-yyyy", DateTimeZone.getDefault());
                if (newDate.equals(selectedDate)) {
                    // Stops at the first match, which is the day's first entry in list order; if
                    // nothing matches, the list does not move.
                    adapter.smoothScrollToPosition(i);
                    break;
                }
            }
        }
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
            // Returning false reports the click as not handled, and no detail screen opens.
            if (calendarEntryDTO.getCalendarEntryStatus() == CalendarEntryStatus.CANCELLED) {
                return false;
            }
            try {
                // The entry reaches CalendarDetailActivity as JSON in the "calendarEntryDTOJson"
                // extra. If serializing fails, the stack trace is printed, nothing opens and the
                // click still returns true.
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
