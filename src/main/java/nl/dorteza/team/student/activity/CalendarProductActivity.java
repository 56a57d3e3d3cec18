/*
 * Lists the products that can be bought for one calendar entry, grouped under sticky section
 * headers, and opens a product's payment link when it is tapped. Each resume fetches the entry
 * from a URL built from the saved school id and the calendarEntryId extra. The response is
 * flattened into CalendarProduct items inside the network callback and stored in calendarProducts.
 * A LOAD_DATA event then carries control to the main thread, where the list is sectioned, handed
 * to the adapter and faded in.
 */
package nl.dorteza.team.student.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.handler.CustomCallback;
import nl.dorteza.team.student.handler.InnerCallback;
import nl.dorteza.team.student.model.CalendarEntryDTO;
import nl.dorteza.team.student.model.CalendarProduct;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.ProductType;
import nl.dorteza.team.student.model.TextHeader;
import nl.dorteza.team.student.model.TicketDTO;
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

public class CalendarProductActivity extends AppCompatActivity implements FlexibleAdapter.OnItemClickListener {
    private static final String TAG = "CalendarProductActivity";
    /**
     * Starts with an empty list and has its whole data set replaced on every LOAD_DATA event.
     */
    private FlexibleAdapter<IFlexible> adapter;
    private Activity activity;
    private UserContext userContext;
    private long calendarEntryId;
    private String navTitle;
    private RecyclerView recyclerView;
    private SpinKitView spinKitView;
    /**
     * Written by the network callback and read by the main-thread event handler; the LOAD_DATA
     * event posted after the write orders the two. It is reassigned, not changed in place, on each
     * successful load.
     */
    private List<CalendarProduct> calendarProducts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_product_activity);
        activity = this;
        userContext = CommonUtil.loadContext();
        // A missing extra yields 0, which is then put into the request URL as is.
        calendarEntryId = getIntent().getLongExtra("calendarEntryId", 0);
        navTitle = getIntent().getStringExtra("navTitle");

        spinKitView = findViewById(R.id.calendar_product_activity_spin_kit_view);
        Toolbar toolbar = findViewById(R.id.calendar_product_activity_toolbar);
        toolbar.setTitle(navTitle);

        adapter = new FlexibleAdapter<>(new ArrayList<>(), this);
        recyclerView = findViewById(R.id.calendar_product_activity_recycler_view);
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.setAdapter(adapter);
        // Headers are displayed from the start and stick to the top while their section scrolls.
        adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true).showAllHeaders();
        spinKitView.setVisibility(View.VISIBLE);
        // Together with the visible spinner, the zero alpha hides the list until LOAD_DATA fades
        // it in.
        recyclerView.setAlpha(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading in onResume refetches each time the screen returns to the foreground, such as
        // after coming back from a payment link.
        downloadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means an event posted while the
        // screen is stopped has no subscriber here and is not delivered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Other screens post the same MessageEvent type, so only events whose source is this
        // screen's TAG are handled.
        if (messageEvent.source.equals(TAG)) {
            Log.i(TAG, String.format("EventBusMessage: %s:%s:%s",
                    messageEvent.source,
                    messageEvent.action,
                    messageEvent.data
            ));

            if (messageEvent.action.equals("LOAD_DATA")) {
                // Sectioning runs on the main thread over the list the network callback last
                // stored.
                List<IFlexible> sectionedItems = sectionize(calendarProducts);
                adapter.updateDataSet(sectionedItems);
                spinKitView.setVisibility(View.INVISIBLE);
                recyclerView.animate().alpha(1).setDuration(500);
            }

            if (messageEvent.action.equals("HANDLE_ERROR")) {
                messageEvent.getErrorDialog().show();
            }
        }
    }

    public void downloadData() {
        // Every reload hides the list again and shows the spinner until new data arrives.
        spinKitView.setVisibility(View.VISIBLE);
        recyclerView.setAlpha(0);
        String url = Constants.GET_CALENDAR_PRODUCTS_URL;
        // Both placeholders are filled by plain text replacement; for school 12 and entry 345,
        // {schoolId} becomes 12 and {calendarEntryId} becomes 345.
        url = url.replace("{schoolId}", String.valueOf(userContext.getSchoolId()));
        url = url.replace("{calendarEntryId}", String.valueOf(calendarEntryId));

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Accept-Language", CommonUtil.getAcceptLanguage())
                .build();

        // The call runs asynchronously. onSuccess only builds the product list and hands the view
        // changes to the MAIN-mode LOAD_DATA handler through EventBus.
        OkHttpSingleton.instance().client
                .newCall(request)
                .enqueue(new CustomCallback(null, activity, new InnerCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String json = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                            CalendarEntryDTO calendarEntryDTO = CommonUtil.getMapper().readValue(json, CalendarEntryDTO.class);
                            // If reading or parsing fails, the error is shown, the previous list is
                            // kept and LOAD_DATA is still posted. The spinner then hides over the
                            // old list, which is empty on the first load.
                            calendarProducts = buildCalendarProducts(calendarEntryDTO);
                        } catch (IOException e) {
                            e.printStackTrace();
                            CommonUtil.errorHandler(activity);
                        }

                        MessageEvent messageEvent = new MessageEvent(TAG, "LOAD_DATA", "");
                        EventBus.getDefault().post(messageEvent);
                    }

                    @Override
                    public void onError(Response response) {
                        // The error handler is given this screen's TAG, the same source the event
                        // handler filters on.
                        CommonUtil.errorHandler(TAG, activity, response);
                    }
                }));
    }

    /**
     * Puts the products into three sections in a fixed order: tickets (class and event tickets
     * together), then punch cards, then subscriptions, keeping input order within each. Each
     * product gets its section's single shared TextHeader, which is how the adapter groups and
     * labels it. For [PUNCH_CARD a, CLASS_TICKET b, SUBSCRIPTION c, EVENT_TICKET d] the result is
     * [b, d, a, c], with b and d under the tickets header. A product of any other type gets no
     * header and is left out.
     */
    public List<IFlexible> sectionize(List<CalendarProduct> calendarProducts) {
        List<IFlexible> sectionedList = new ArrayList<>();

        HashMap<String, List<CalendarProduct>> calendarProductsMap = new HashMap<>();
        HashMap<String, TextHeader> headerMap = new HashMap<>();

        final Set<ProductType> availableProductTypes = new HashSet<>();
        availableProductTypes.add(ProductType.CLASS_TICKET);
        availableProductTypes.add(ProductType.EVENT_TICKET);
        availableProductTypes.add(ProductType.PUNCH_CARD);
        availableProductTypes.add(ProductType.SUBSCRIPTION);

        // The translated section titles serve both as map keys and as header text.
        String productTypeKeyTickets = Translate.key("general.tickets");
        String productTypeKeyPunchCards = Translate.key("general.punch_cards");
        String productTypeKeySubscriptions = Translate.key("general.subscriptions");

        calendarProductsMap.put(productTypeKeyTickets, new ArrayList<>());
        calendarProductsMap.put(productTypeKeyPunchCards, new ArrayList<>());
        calendarProductsMap.put(productTypeKeySubscriptions, new ArrayList<>());

        // One header per section is created and reused, so all products of a section point to the
        // same header object.
        headerMap.put(productTypeKeyTickets, new TextHeader(productTypeKeyTickets));
        headerMap.put(productTypeKeyPunchCards, new TextHeader(productTypeKeyPunchCards));
        headerMap.put(productTypeKeySubscriptions, new TextHeader(productTypeKeySubscriptions));

        for (CalendarProduct calendarProduct : calendarProducts) {
            ProductType productType = calendarProduct.getProductType();
            if (productType == ProductType.CLASS_TICKET || productType == ProductType.EVENT_TICKET) {
                calendarProduct.setHeader(headerMap.get(productTypeKeyTickets));
                calendarProductsMap.get(productTypeKeyTickets).add(calendarProduct);
            }
            if (productType.equals(ProductType.PUNCH_CARD)) {
                calendarProduct.setHeader(headerMap.get(productTypeKeyPunchCards));
                calendarProductsMap.get(productTypeKeyPunchCards).add(calendarProduct);
            }
            if (productType.equals(ProductType.SUBSCRIPTION)) {
                calendarProduct.setHeader(headerMap.get(productTypeKeySubscriptions));
                calendarProductsMap.get(productTypeKeySubscriptions).add(calendarProduct);
            }
        }

        sectionedList.addAll(calendarProductsMap.get(productTypeKeyTickets));
        sectionedList.addAll(calendarProductsMap.get(productTypeKeyPunchCards));
        sectionedList.addAll(calendarProductsMap.get(productTypeKeySubscriptions));

        return sectionedList;
    }

    /**
     * Copies the four ticket lists of the response into one list: class tickets, event tickets,
     * punch cards, then subscriptions. The product type comes from each ticket, not from the list
     * it was in, and sectionize regroups by that type. The payment link becomes the URL opened on
     * tap.
     */
    public List<CalendarProduct> buildCalendarProducts(CalendarEntryDTO calendarEntryDTO) {
        List<CalendarProduct> calendarProducts = new ArrayList<>();
        List<TicketDTO> ticketDTOS = new ArrayList<>();
        ticketDTOS.addAll(calendarEntryDTO.getClassTickets());
        ticketDTOS.addAll(calendarEntryDTO.getEventTickets());
        ticketDTOS.addAll(calendarEntryDTO.getPunchCards());
        ticketDTOS.addAll(calendarEntryDTO.getSubscriptions());
        for (TicketDTO ticketDTO : ticketDTOS) {
            CalendarProduct calendarProduct = new CalendarProduct();
            calendarProduct.setTicketId(ticketDTO.getTicketId());
            calendarProduct.setProductType(ticketDTO.getProductType());
            calendarProduct.setTitle(ticketDTO.getTitle());
            calendarProduct.setDescription(ticketDTO.getDescription());
            calendarProduct.setPrice(ticketDTO.getPrice());
            calendarProduct.setUrl(ticketDTO.getPaymentLinkUrl());
            calendarProducts.add(calendarProduct);
        }

        return calendarProducts;
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // A click that preventDoubleClick reports as too soon is consumed without opening
        // anything.
        if (CommonUtil.preventDoubleClick()) return true;
        IFlexible flexible = adapter.getItem(position);
        // Only product rows open a link; any other item at that position is ignored.
        if (flexible instanceof CalendarProduct) {
            CalendarProduct calendarProduct = (CalendarProduct) flexible;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The payment link goes to whichever app handles ACTION_VIEW for that URI.
            intent.setData(Uri.parse(calendarProduct.getUrl()));
            startActivity(intent);
        }
        return true;
    }
}
