package nl.dorteza.team.student.model;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.Serializable;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.viewholder.CalendarProductViewHolder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A product that can be bought for a calendar entry, shown under the TextHeader of its product
 * type. A tap opens url, the payment link.
 */
public class CalendarProduct extends AbstractSectionableItem<CalendarProductViewHolder, TextHeader> implements Serializable {

    private long ticketId = 0L;
    private ProductType productType;
    private String title = "";
    private String description = "";
    private double price = 0.0;
    private String url = "";

    /**
     * Creates an item with no section header; sectionize sets it later.
     */
    public CalendarProduct() {
        super(null);
    }

    public long getTicketId() {
        return ticketId;
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Tickets, punch cards and subscriptions may share ids, so the type is part of the identity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalendarProduct that = (CalendarProduct) o;

        return new EqualsBuilder()
                .append(ticketId, that.ticketId)
                .append(productType, that.productType)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(ticketId)
                .append(productType)
                .toHashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.calendar_product_card_view;
    }

    @Override
    public CalendarProductViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new CalendarProductViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CalendarProductViewHolder holder, int position, List<Object> payloads) {
        holder.getTitleTextView().setText(title);
        holder.getDescriptionTextView().setText(description);
        // The button shows the price the link asks, formatted like the invoice amounts: 12.5
        // gives "€12.50", or "€12,50" with a comma locale.
        holder.getButtonTitleTextView().setText(String.format(CommonUtil.locale, "\u20ac%.02f", price));
    }
}
