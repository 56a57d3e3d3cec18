/*
 * Shows one product that would unlock a video folder as a FlexibleAdapter row. getLayoutRes names
 * the card layout, createViewHolder wraps the inflated view, and bindViewHolder copies title,
 * description and price into it. equals and hashCode use id alone, so the adapter treats two rows
 * with the same id as one item even when their other fields differ.
 */
package nl.dorteza.team.student.model;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.Serializable;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.viewholder.MissingRequiredProductViewHolder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A product that would unlock a video folder. A tap opens url, its payment link.
 */
public class MissingRequiredProduct extends AbstractSectionableItem<MissingRequiredProductViewHolder, TextHeader> implements Serializable {

    private long id = 0L;
    /**
     * Title and description start empty, so setText never gets null unless a setter passes it.
     */
    private String title = "";
    private String description = "";
    /**
     * Kept as a double and rounded only when shown, so 9.999 displays as €10.00.
     */
    private double price = 0.0;
    private String url = "";

    /**
     * No header, so the product belongs to no section.
     */
    public MissingRequiredProduct() {
        super(null);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MissingRequiredProduct that = (MissingRequiredProduct) o;

        // Compares id alone, the same field hashCode hashes, so items with one id stay equal and
        // share a hash even when title or price differ.
        return new EqualsBuilder()
                .append(id, that.id)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(id)
                .toHashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.missing_required_product_card_view;
    }

    @Override
    public MissingRequiredProductViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new MissingRequiredProductViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MissingRequiredProductViewHolder holder, int position, List<Object> payloads) {
        // The colour view keeps the colour its layout gives it; a product carries none.
        holder.getTitle().setText(title);
        // Set on every bind, so a recycled holder never shows another product's description.
        holder.getDescription().setText(description);
        // Formatted like the invoice amounts: 12.5 gives "€12.50", or "€12,50" with a comma locale.
        holder.getPrice().setText(String.format(CommonUtil.locale, "\u20ac%.02f", price));
    }
}
