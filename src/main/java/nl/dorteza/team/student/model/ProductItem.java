/*
 * Represents one row in a list of products or invoices. It is filled from JSON and drawn by a
 * FlexibleAdapter as a header-capable item. The adapter gets a ProductItemViewHolder from
 * createViewHolder, and bindViewHolder copies the three text fields and the status text into it.
 * bindViewHolder then picks a status icon and text colour by rules that depend on which id is
 * positive. Equality and hash rest on the two ids alone, so the text fields can change without
 * changing either.
 */
package nl.dorteza.team.student.model;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.Serializable;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.viewholder.ProductItemViewHolder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so the payload may carry
 * fields this class does not declare.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductItem extends AbstractHeaderItem<ProductItemViewHolder> implements Serializable {

    /**
     * Zero means the row is not a product; bindViewHolder applies the product status rules only
     * when this is above zero.
     */
    private long productId = 0;
    /**
     * Zero means the row is not an invoice; the invoice status rules run only when this is above
     * zero.
     */
    private long invoiceId = 0;

    private String firstText;
    private String secondText;
    private String thirdText;

    private String statusText;

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public String getThirdText() {
        return thirdText;
    }

    public void setThirdText(String thirdText) {
        this.thirdText = thirdText;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductItem that = (ProductItem) o;

        // Two rows are equal when both ids match, so two rows that both leave the ids at zero are
        // equal whatever their texts.
        return new EqualsBuilder()
                .append(productId, that.productId)
                .append(invoiceId, that.invoiceId)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same two ids that equals compares, so equal rows share a hash;
        // HashCodeBuilder requires both seeds to be odd, which 17 and 37 are.
        return new HashCodeBuilder(17, 37)
                .append(productId)
                .append(invoiceId)
                .toHashCode();
    }

    @Override
    public ProductItemViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ProductItemViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter,
                               ProductItemViewHolder holder,
                               int position,
                               List<Object> payloads) {
        holder.getFirstTextView().setText(firstText);

        holder.getSecondTextView().setText(secondText);

        holder.getThirdTextView().setText(thirdText);

        holder.getStatusTextView().setText(statusText);

        // Stays null if no rule below matches, and Glide is then given a null model.
        Drawable drawable = null;

        // Products show their validity state, invoices their payment state
        if (productId > 0) {
            if (statusText.equals("Expired")) {
                drawable =  adapter.getRecyclerView().getContext().getDrawable(R.drawable.cancel);

                holder.getStatusTextView().setTextColor(adapter.getRecyclerView().getResources().getColor(R.color.red));
            }

            if (statusText.equals("Active")) {
                drawable =  adapter.getRecyclerView().getContext().getDrawable(R.drawable.checked);

                holder.getStatusTextView().setTextColor(adapter.getRecyclerView().getResources().getColor(R.color.green));
            }
        }

        // Runs after the product checks, so when both ids are positive an invoice match replaces
        // the product icon and colour. The contains checks are case-sensitive: "Unpaid" does not
        // contain "Paid" because its p is lowercase, so it reaches only the last branch. When the
        // text holds several phrases, the last matching branch wins.
        if (invoiceId > 0) {
            if (statusText.contains("Paid")) {
                drawable = adapter.getRecyclerView().getContext().getDrawable(R.drawable.checked);

                holder.getStatusTextView().setTextColor(adapter.getRecyclerView().getResources().getColor(R.color.green));
            }

            if (statusText.contains("In progress")) {
                drawable = adapter.getRecyclerView().getContext().getDrawable(R.drawable.loop);

                holder.getStatusTextView().setTextColor(adapter.getRecyclerView().getResources().getColor(R.color.yellow));
            }

            if (statusText.contains("Unpaid")) {
                drawable = adapter.getRecyclerView().getContext().getDrawable(R.drawable.cancel);

                holder.getStatusTextView().setTextColor(adapter.getRecyclerView().getResources().getColor(R.color.red));
            }
        }

        RequestOptions requestOptions = CommonUtil.glideRequestOptions();

        // The icon passes through the shared request options and then a circle crop before it is
        // put into the status image view.
        Glide.with(adapter.getRecyclerView().getContext())
                .load(drawable)
                .apply(requestOptions)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.getStatusImageView());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.product_item_view_layout;
    }
}
