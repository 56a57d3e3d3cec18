/*
 * Lists the products from a JSON intent extra and opens a product's URL in another app when its
 * row is tapped. onCreate parses the "videoAccessItems" extra into VideoAccessItem objects, copies
 * id, title, description, price and url into MissingRequiredProduct rows, and gives them to a
 * FlexibleAdapter with this activity as click listener. onItemClick only reads the tapped row's
 * url, so nothing here talks to the server. onMessageEvent, registered between onStart and onStop,
 * shows an error dialog for HANDLE_ERROR events tagged with this TAG.
 */
package nl.dorteza.team.student.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import nl.dorteza.team.student.model.MissingRequiredProduct;
import nl.dorteza.team.student.model.VideoAccessItem;
import nl.dorteza.team.student.util.CommonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MissingRequiredProductActivity extends Activity implements FlexibleAdapter.OnItemClickListener {

    /**
     * Used as the event source key; events with another source are ignored.
     */
    public static final String TAG = MissingRequiredProductActivity.class.getSimpleName();

    private Activity activity;

    /**
     * Stays empty when extras are missing or parsing throws, leaving the list without rows.
     */
    private List<VideoAccessItem> videoAccessItems = new ArrayList<>();
    public FlexibleAdapter<IFlexible> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.missing_required_product_activity);

        this.activity = this;

        // Kept only when there is no bundle; a missing key makes getString return null instead.
        String navTitle = "";
        String subTitle = "";

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            navTitle = bundle.getString("navTitle");
            subTitle = bundle.getString("subtitle");

            // This screen reads the key "videoAccessItems", not the "videoAccessItemsJson" key the
            // medal screen reads.
            String videoAccessItemsJson = bundle.getString("videoAccessItems");

            try {
                videoAccessItems = CommonUtil.getMapper().readValue(videoAccessItemsJson, CommonUtil.getMapper().getTypeFactory().constructCollectionType(List.class, VideoAccessItem.class));
            } catch (JsonProcessingException e) {
                // A JsonProcessingException is only printed and the empty initial list is kept.
                e.printStackTrace();
            }
        }

        Toolbar toolbar = findViewById(R.id.missing_required_product_activity_toolbar);
        toolbar.setTitle(navTitle);

        RecyclerView recyclerView = findViewById(R.id.missing_required_product_activity_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        List<IFlexible> items = new ArrayList<>();
        for (VideoAccessItem item : videoAccessItems) {
            // All five fields are copied; url is the one onItemClick later opens.
            MissingRequiredProduct missingRequiredProduct = new MissingRequiredProduct();
            missingRequiredProduct.setId(item.getId());
            missingRequiredProduct.setTitle(item.getTitle());
            missingRequiredProduct.setDescription(item.getDescription());
            missingRequiredProduct.setPrice(item.getPrice());
            missingRequiredProduct.setUrl(item.getUrl());

            items.add(missingRequiredProduct);
        }

        // Passing this as listener routes row taps to onItemClick.
        adapter = new FlexibleAdapter<IFlexible>(items, this);
        recyclerView.setAdapter(adapter);

        TextView textView = findViewById(R.id.missing_required_product_activity_sub_title_text_view);
        textView.setText(subTitle);
        // The subtitle view is explicitly made visible after its text is set.
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so only a started screen receives events.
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
                // Here the error dialog object is shown directly, without a separate create step.
                event.getErrorDialog().show();
            }
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {

        // When the guard reports true the tap is swallowed, so a rapid second tap does not launch
        // a second viewer.
        if (CommonUtil.preventDoubleClick()) {
            return true;
        }

        IFlexible flexibleItem = adapter.getItem(position);

        if (flexibleItem instanceof MissingRequiredProduct) {
            MissingRequiredProduct missingRequiredProduct = (MissingRequiredProduct) flexibleItem;

            String url = missingRequiredProduct.getUrl();
            // ACTION_VIEW hands the product URL to whatever app handles it, with no chooser shown.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        // Every tap is reported as handled.
        return true;
    }
}
