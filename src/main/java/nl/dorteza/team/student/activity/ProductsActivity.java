/*
 * Shows the signed-in profile's products as a list: each resume starts a download, and the
 * finished result comes back to the main thread through an EventBus event. downloadData hides the
 * list, shows a spinner and fetches the products for the school and profile held in the stored
 * user context. The OkHttp callback parses the JSON into the shared products field and posts
 * LOAD_DATA with this class's tag. onMessageEvent then calls setAttributes to turn each product
 * into a three-line row, and fades the list back in.
 */
package nl.dorteza.team.student.activity;

import android.app.Activity;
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
import nl.dorteza.team.student.model.ProductDTO;
import nl.dorteza.team.student.model.ProductItem;
import nl.dorteza.team.student.model.ProductType;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;
import static nl.dorteza.team.student.util.Translate.key;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTimeZone;

public class ProductsActivity extends Activity {

    /**
     * Serves as the log tag and as the event source; onMessageEvent ignores events whose source
     * differs, so activities that share the bus don't react to each other's posts.
     */
    private static final String TAG = ProductsActivity.class.getSimpleName();

    private Activity activity;
    private RecyclerView recyclerView;
    private SpinKitView spinKitView;
    private UserContext userContext;
    private FlexibleAdapter<IFlexible> adapter;
    /**
     * Written by the network callback on a background thread and read by setAttributes on the main
     * thread, which runs only after LOAD_DATA has been posted.
     */
    private List<ProductDTO> products = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products_activity_layout);

        activity = this;
        // The loaded context supplies the school and profile ids that downloadData puts into the
        // request URL.
        userContext = CommonUtil.loadContext();

        ((Toolbar) findViewById(R.id.products_activity_toolbar)).setTitle(key("student_app.profile.products"));

        spinKitView = findViewById(R.id.products_activity_spin_kit_view);

        recyclerView = findViewById(R.id.products_activity_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty and gets its rows only from setAttributes.
        adapter = new FlexibleAdapter<>(new ArrayList<>(), this);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so a LOAD_DATA posted while the activity is
        // stopped reaches no subscriber here; the fetch that onResume starts on return refills the
        // list.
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
        // Every resume fetches again, so returning to this screen always shows current data.
        downloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.source.equals(TAG)) {
            Log.i(TAG, String.format("EventBusMessage: %s:%s:%s", event.source, event.action, event.data));

            if (event.action.equals("LOAD_DATA")) {
                setAttributes();
                // Once the rows are set, the spinner is hidden and the list, made transparent in
                // downloadData, fades back to full opacity over 500 ms.
                spinKitView.setVisibility(View.INVISIBLE);
                recyclerView.animate().alpha(1f).setDuration(500);
            }

            // Error events carry their own dialog to show; they are expected to come from
            // CommonUtil.errorHandler, which receives this TAG.
            if (event.action.equals("HANDLE_ERROR")) {
                event.getErrorDialog().show();
            }
        }
    }

    public void downloadData() {
        // The list is hidden until the data arrives, so stale rows don't flash before the new ones
        // replace them.
        spinKitView.setVisibility(View.VISIBLE);
        recyclerView.setAlpha(0);

        // Fills the URL template, for example school 12 and profile 34 put 12 in place of
        // {schoolId} and 34 in place of {userProfileId}.
        String url =
                Constants.GET_PRODUCTS_URL
                        .replace("{schoolId}", String.valueOf(userContext.getSchoolId()))
                        .replace("{userProfileId}", String.valueOf(userContext.getUserProfileId()));

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Accept-Language", CommonUtil.getAcceptLanguage())
                .build();

        OkHttpSingleton.instance().client.newCall(request).enqueue(new CustomCallback(this.activity, new InnerCallback() {
            @Override
            public void onSuccess(Response response) throws IOException {
                // This runs on an OkHttp worker thread, so the result is handed to the main thread
                // through EventBus instead of touching views here.
                String json = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                products =
                        CommonUtil.getMapper().readValue(
                                json,
                                CommonUtil.getMapper().getTypeFactory().constructCollectionType(List.class, ProductDTO.class)
                        );
                EventBus.getDefault().post(new MessageEvent(TAG, "LOAD_DATA", ""));
            }

            @Override
            public void onError(Response response) {
                CommonUtil.errorHandler(TAG, activity, response);
            }
        }));
    }

    public void setAttributes() {
        List<IFlexible> productItems = new ArrayList<>();
        // With no products the list still shows one row, a placeholder image and message, instead
        // of staying blank.
        if (products.size() == 0) {
            productItems.add(new PlaceHolder("smiley_smile_1.png", key("student_app.profile.products.place_holder")));
        }
        for (ProductDTO productDTO : products) {
            ProductItem productItem = new ProductItem();
            String secondText = productDTO.getTitle();
            String firstText = CommonUtil.formatProductType(productDTO.getProductType());
            // Start and end are parsed as "dd-MM-yyyy HH:mm" in UTC and shown as "EEE d MMM YYYY"
            // in UTC, joined by " - ".
            String thirdText = String.format("%s - %s",
                    CommonUtil.convertDate(productDTO.getStartDateTime(), "dd-MM-yyyy HH:mm", DateTimeZone.UTC, "EEE d MMM YYYY", DateTimeZone.UTC),
                    CommonUtil.convertDate(productDTO.getEndDateTime(), "dd-MM-yyyy HH:mm", DateTimeZone.UTC, "EEE d MMM YYYY", DateTimeZone.UTC));
            if (productDTO.getProductType().equals(ProductType.SUBSCRIPTION)) {
                // Subscriptions add the available quantity, for example 5 replaces
                // {productQuantity} in the translated text.
                thirdText += " " + key("student_app.profile.products.subscription_limited")
                        .replace("{productQuantity}", String.valueOf(productDTO.getQuantityAvailable()));
            }
            if (productDTO.getMissedClasses().size() > 0) {
                // A line with the number of missed classes is added under the title only when
                // there is at least one; for example 2 missed classes fill {productMissedClass}
                // with 2.
                secondText += "\n" + key("student_app.profile.products.subscription_missed_classes")
                        .replace("{productMissedClass}", String.valueOf(productDTO.getMissedClasses().size()));
            }
            if (productDTO.getProductType().equals(ProductType.PUNCH_CARD)) {
                // Punch cards add used and available counts, for example 3 used of 10 fills
                // {productQuantityUsed} with 3 and {productQuantityAvailable} with 10.
                thirdText += " " + key("student_app.profile.products.punch_card_limited")
                        .replace("{productQuantityUsed}", String.valueOf(productDTO.getQuantityUsed()))
                        .replace("{productQuantityAvailable}", String.valueOf(productDTO.getQuantityAvailable()));
            }
            productItem.setProductId(productDTO.getProductId());
            productItem.setFirstText(firstText);
            productItem.setSecondText(secondText);
            productItem.setThirdText(thirdText);
            productItem.setStatusText(productDTO.getExpirationStatus());
            productItems.add(productItem);
        }

        // Replaces the whole data set in one call, with the second argument asking the adapter to
        // animate the change.
        adapter.updateDataSet(productItems, true);
    }
}
