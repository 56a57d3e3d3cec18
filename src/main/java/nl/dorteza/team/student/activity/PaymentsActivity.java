/*
 * Downloads the user's invoices each time the screen resumes, lists them, and on a tap shows a
 * dialog chosen by the invoice's status, with unpaid invoices offering to open a payment URL.
 * downloadData shows the spinner, makes the list transparent and enqueues a GET; onSuccess stores
 * the parsed invoices and posts LOAD_DATA. onMessageEvent then runs setAttributes to turn each
 * invoice into a ProductItem row, hides the spinner and fades the list in. The invoices field is
 * shared: setAttributes builds rows from it, and onItemClick searches it again by invoice id to
 * decide which dialog to show.
 */
package nl.dorteza.team.student.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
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
import nl.dorteza.team.student.model.InvoiceDTO;
import nl.dorteza.team.student.model.InvoiceLineDTO;
import nl.dorteza.team.student.model.InvoiceStatus;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.PlaceHolder;
import nl.dorteza.team.student.model.ProductItem;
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
import org.joda.time.DateTimeZone;

public class PaymentsActivity extends Activity implements FlexibleAdapter.OnItemClickListener {

    private static final String TAG = PaymentsActivity.class.getSimpleName();

    private Activity activity;
    private UserContext userContext;

    /**
     * The spinner and the list are swapped in downloadData and swapped back when LOAD_DATA
     * arrives.
     */
    private SpinKitView spinKitView;
    private RecyclerView recyclerView;

    private List<InvoiceDTO> invoices = new ArrayList<>();
    private FlexibleAdapter<IFlexible> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payments_activity);

        activity = this;
        userContext = CommonUtil.loadContext();

        Toolbar toolbar = findViewById(R.id.payments_activity_toolbar);
        toolbar.setTitle(Translate.key("student_app.profile.payments"));

        spinKitView = findViewById(R.id.payments_activity_spin_kit_view);

        recyclerView = findViewById(R.id.payments_activity_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no rows; setAttributes fills it once the invoices arrive.
        adapter = new FlexibleAdapter<>(new ArrayList<>(), this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs before onResume, so registration is in place before downloadData can post
        // its event.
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
        // Invoices are fetched again on every resume, so statuses are current after the user comes
        // back from a payment page.
        downloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.source.equals(TAG)) {

            Log.i(TAG, String.format("EventBusMessage: %s:%s:%s", event.source, event.action, event.data));

            if (event.action.equals("LOAD_DATA")) {
                // Rows are replaced before the list fades in, so the user never sees the old rows
                // appear.
                setAttributes();
                spinKitView.setVisibility(View.INVISIBLE);
                // Fades the list from the alpha 0 set in downloadData to fully visible over 500
                // ms.
                recyclerView.animate().alpha(1f).setDuration(500);
            }

            if (event.action.equals("HANDLE_ERROR")) {
                // The error dialog comes as a builder here and is created before being shown.
                AlertDialog alertDialog = event.getErrorDialog().create();
                alertDialog.show();
            }
        }
    }

    public void downloadData() {
        spinKitView.setVisibility(View.VISIBLE);
        // Only a LOAD_DATA event undoes these two settings; a HANDLE_ERROR event shows a dialog
        // and leaves them as they are.
        recyclerView.setAlpha(0f);

        String getInvoicesUrl = Constants.GET_INVOICES_URL;
        getInvoicesUrl = getInvoicesUrl.replace("{schoolId}", String.valueOf(userContext.getSchoolId()));
        getInvoicesUrl = getInvoicesUrl.replace("{userProfileId}", String.valueOf(userContext.getUserProfileId()));

        Request request = new Request.Builder().url(getInvoicesUrl).addHeader("Accept-Language", CommonUtil.getAcceptLanguage()).build();

        OkHttpSingleton okHttpSingleton = OkHttpSingleton.instance();

        okHttpSingleton.client.newCall(request).enqueue(new CustomCallback(activity, new InnerCallback() {

            @Override
            public void onSuccess(Response response) throws IOException {

                String json = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                // Assigned on the callback thread; the UI reads it only after the LOAD_DATA event
                // reaches the main thread.
                invoices = CommonUtil.getMapper().readValue(json, CommonUtil.getMapper().getTypeFactory().constructCollectionType(List.class, InvoiceDTO.class));

                // The list is rebuilt on the main thread by the ThreadMode.MAIN subscriber, not
                // from this network callback.
                EventBus.getDefault().post(new MessageEvent(TAG, "LOAD_DATA", ""));
            }

            @Override
            public void onError(Response response) {
                // Failed responses go to the shared error handler under this screen's TAG.
                CommonUtil.errorHandler(TAG, activity, response);
            }
        }));
    }

    public void setAttributes() {

        List<IFlexible> iFlexibleItems = new ArrayList<>();

        // With no invoices the list holds only this placeholder, and the loop below adds nothing.
        if (invoices.size() == 0) {
            iFlexibleItems.add(new PlaceHolder("smiley_smile_1.png", Translate.key("student_app.profile.payments.place_holder")));
        }

        for (InvoiceDTO invoice : invoices) {
            ProductItem productItem = new ProductItem();

            String statusFormatted = CommonUtil.formatInvoiceStatus(invoice.getInvoiceStatus());
            // For example invoice id 15 with number "INV-7" gives "15 | INV-7".
            String firstText = String.format("%s | %s", invoice.getInvoiceId(), invoice.getInvoiceNumber());
            // The amount gets a euro sign and two decimals, using the decimal separator of
            // CommonUtil.locale, so 12.5 becomes €12.50 or €12,50.
            String secondText = String.format(CommonUtil.locale, "\u20ac%.02f", invoice.getTotalAmountWithDiscountIncludingVat());
            String thirdText = CommonUtil.convertDate(invoice.getInvoiceDateTime(), "dd-MM-yyyy HH:mm", DateTimeZone.UTC, "EEEE d MMMM yyyy", DateTimeZone.UTC);

            StringBuilder sb = new StringBuilder();
            // Every line description gets a newline after it when the invoice has more than one
            // line, so "A" and "B" give "A\nB\n", while a single line gets no newline.
            for (InvoiceLineDTO invoiceLine : invoice.getInvoiceLines()) {
                sb.append(invoiceLine.getLineDescription());

                if (invoice.getInvoiceLines().size() > 1) {
                    sb.append("\n");
                }
            }
            String fourthText = sb.toString();

            productItem.setInvoiceId(invoice.getInvoiceId());
            productItem.setFirstText(firstText);
            // The row's second text holds the line descriptions; the amount joins the formatted
            // status in the status text, for example "€12.50 " followed by the status.
            productItem.setSecondText(fourthText);
            productItem.setThirdText(thirdText);
            productItem.setStatusText(String.format("%s %s", secondText, statusFormatted));

            iFlexibleItems.add(productItem);
        }
        // Replaces all rows at once; the true flag asks FlexibleAdapter to animate the change.
        adapter.updateDataSet(iFlexibleItems, true);
    }

    @Override
    public boolean onItemClick(View view, int position) {

        // Unlike the other list screens, there is no double-click guard here, so each tap can open
        // a dialog.
        IFlexible flexibleItem = adapter.getItem(position);

        if (flexibleItem instanceof ProductItem) {
            ProductItem productItem = (ProductItem) flexibleItem;

            for (InvoiceDTO invoice : invoices) {
                // Finds the tapped row's invoice by id; the break below stops the search at the
                // first match.
                if (invoice.getInvoiceId() == productItem.getInvoiceId()) {

                    // Only PAID, IN_PROGRESS and UNPAID open a dialog; any other status leaves the
                    // tap with no visible effect.
                    if (invoice.getInvoiceStatus() == InvoiceStatus.PAID) {

                        AlertDialog.Builder builder = CommonUtil.buildDialog(
                                Translate.key("student_app.profile.payments.paid_dialog_title"),
                                Translate.key("student_app.profile.payments.paid_dialog_sub_title"),
                                "INFO",
                                this
                        );

                        // A null listener leaves the button just closing the dialog, as
                        // AlertDialog buttons do by default.
                        builder.setNeutralButton(Translate.key("general.continue"), null);

                        builder.show();

                    } else if (invoice.getInvoiceStatus() == InvoiceStatus.IN_PROGRESS) {

                        AlertDialog.Builder builder = CommonUtil.buildDialog(
                                Translate.key("student_app.profile.payments.in_progress_dialog_title"),
                                Translate.key("student_app.profile.payments.in_progress_dialog_sub_title"),
                                "WARNING",
                                this
                        );

                        builder.setNeutralButton(Translate.key("general.continue"), null);

                        builder.show();

                    } else if (invoice.getInvoiceStatus() == InvoiceStatus.UNPAID) {

                        AlertDialog.Builder builder = CommonUtil.buildDialog(
                                Translate.key("student_app.profile.payments.unpaid_dialog_title"),
                                Translate.key("student_app.profile.payments.unpaid_dialog_sub_title"),
                                "ERROR",
                                this
                        );

                        builder.setNegativeButton(Translate.key("general.cancel"), null);
                        // Pay opens the invoice's payment URL through a system chooser titled
                        // "Browse with"; Cancel only closes the dialog.
                        builder.setPositiveButton(Translate.key("general.pay"), (dialog, which) -> {

                            Uri uri = Uri.parse(invoice.getPaymentUrl());
                            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), "Browse with"));
                        });

                        builder.show();
                    }
                    break;
                }
            }
        }
        // The tap is reported as handled whether or not a dialog was shown.
        return true;
    }
}
