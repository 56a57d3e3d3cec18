/*
 * Lists the kinds of video access a user can buy and opens the matching purchase screen. onCreate
 * reads a title, a subtitle and a JSON VideoAccessResult from the extras. It builds one
 * VideoProduct row for each non-empty list, in the fixed order tickets, subscriptions,
 * punch-cards, courses. Tapping a row starts MissingRequiredProductActivity with that row's titles
 * and its access items as JSON. Between onStart and onStop the screen is on the bus, only to show
 * error dialogs for HANDLE_ERROR events tagged with its TAG.
 */
package nl.dorteza.team.student.activity;

import android.app.Activity;
import android.content.Intent;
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
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.VideoAccessResult;
import nl.dorteza.team.student.model.VideoProduct;
import nl.dorteza.team.student.util.CommonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoProductTypeActivity extends Activity implements FlexibleAdapter.OnItemClickListener {
	public static final String TAG = VideoProductTypeActivity.class.getSimpleName();

	public FlexibleAdapter<IFlexible> adapter;

	private VideoAccessResult videoAccessResult;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_product_type_activity);

		// Both default to empty when there are no extras. If the bundle exists but lacks a key,
		// getString returns null instead.
		String navTitle = "";
		String subtitle = "";

		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			navTitle = bundle.getString("navTitle");
			subtitle = bundle.getString("subtitle");

			final String videoAccessResultJson = bundle.getString("videoAccessResult");

			try {
				// On a parse failure the stack trace is printed and videoAccessResult stays null.
				videoAccessResult = CommonUtil.getMapper().readValue(videoAccessResultJson, VideoAccessResult.class);

			} catch (JsonProcessingException e) {
				e.printStackTrace();
			}
		}

		final Toolbar myToolbar = findViewById(R.id.video_product_type_activity_toolbar);
		myToolbar.setTitle(navTitle);

		final RecyclerView recyclerView = findViewById(R.id.video_product_type_activity_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		// The order of the checks below is the display order. For example, with no tickets and two
		// subscriptions, the first row is Subscriptions.
		final List<VideoProduct> videoProducts = new ArrayList<>();

		// A row is added only when its list has entries, so no product without items is offered.
		if (videoAccessResult.getTickets().size() > 0) {
			final VideoProduct ticket = new VideoProduct();
			ticket.setNavTitle("Tickets");
			ticket.setHeaderTitle("Tickets are one time payments that give you access to the videos for a limited period.");
			ticket.setButtonTitle("Buy ticket");
			ticket.setVideoAccessItems(videoAccessResult.getTickets());
			videoProducts.add(ticket);
		}

		if (videoAccessResult.getSubscriptions().size() > 0) {
			final VideoProduct subscription = new VideoProduct();
			subscription.setNavTitle("Subscriptions");
			subscription.setHeaderTitle("Subscriptions are monthly payments that give you access to the videos for as long as you pay the subscription.");
			subscription.setButtonTitle("Buy subscription");
			subscription.setVideoAccessItems(videoAccessResult.getSubscriptions());
			videoProducts.add(subscription);
		}

		if (videoAccessResult.getPunchCards().size() > 0) {
			final VideoProduct punchCard = new VideoProduct();
			punchCard.setNavTitle("Punch-cards");
			punchCard.setHeaderTitle("Punch-cards are one-time payments that give you access to the videos for as long as the punch-card has not expired or is full.");
			punchCard.setButtonTitle("Buy punch-card");
			punchCard.setVideoAccessItems(videoAccessResult.getPunchCards());
			videoProducts.add(punchCard);
		}

		if (videoAccessResult.getCalendarEntries().size() > 0) {
			final VideoProduct calendarEntry = new VideoProduct();
			calendarEntry.setNavTitle("Courses");
			calendarEntry.setHeaderTitle("Courses are one-time payments that give you access to the videos for the duration of the course.");
			calendarEntry.setButtonTitle("Buy course");
			calendarEntry.setVideoAccessItems(videoAccessResult.getCalendarEntries());
			videoProducts.add(calendarEntry);
		}

		// Copied into a new list so it can be handed to the adapter as IFlexible items.
		this.adapter = new FlexibleAdapter<>(new ArrayList<>(videoProducts), this);
		recyclerView.setAdapter(adapter);

		final TextView subtitleTextView = findViewById(R.id.video_product_type_activity_sub_title_text_view);
		subtitleTextView.setText(subtitle);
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
	public void onMessageEvent(final MessageEvent event) {
		// Only events posted with this class's TAG are handled, because the default bus is shared.
		if (event.source.equals(TAG)) {
			Log.i(TAG, String.format("EventBusMessage: %s:%s:%s", event.source, event.action, event.data));

			if (event.action.equals("HANDLE_ERROR")) {
				event.getErrorDialog().show();
			}
		}
	}

	@Override
	public boolean onItemClick(View view, int position) {
		// A repeated click is swallowed but still reported as handled.
		if (CommonUtil.preventDoubleClick()) {
			return true;
		}

		final IFlexible flexible = adapter.getItem(position);

		if (flexible instanceof VideoProduct) {
			final VideoProduct videoProduct = (VideoProduct) flexible;

			try {
				final Intent intent = new Intent(this, MissingRequiredProductActivity.class);
				intent.putExtra("navTitle", videoProduct.getNavTitle());
				intent.putExtra("subtitle", videoProduct.getHeaderTitle());
				// The items travel as a JSON string extra, the same way videoAccessResult arrived
				// here.
				intent.putExtra("videoAccessItems", CommonUtil.getMapper().writeValueAsString(videoProduct.getVideoAccessItems()));
				startActivity(intent);

			} catch (JsonProcessingException e) {
				// If serialisation fails, the stack trace is printed and no screen is opened.
				e.printStackTrace();
			}
		}

		return true;
	}
}
