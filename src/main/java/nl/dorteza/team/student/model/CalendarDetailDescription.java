/*
 * Holds the text of one calendar entry as a FlexibleAdapter item and draws it into a single card.
 * The adapter calls getLayoutRes to inflate calendar_detail_description_card_view,
 * createViewHolder to wrap that view, and bindViewHolder to fill it from description. equals and
 * hashCode go by the description alone, so two items with the same text count as the same item.
 */
package nl.dorteza.team.student.model;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.Serializable;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.util.Translate;
import nl.dorteza.team.student.viewholder.CalendarDetailDescriptionViewHolder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The description card of a calendar entry. An empty description shows the placeholder text
 * instead.
 */
public class CalendarDetailDescription extends AbstractSectionableItem<CalendarDetailDescriptionViewHolder, TextHeader> implements Serializable {

    /**
     * Starts empty rather than null, so the placeholder shows before any setter runs; a null given
     * to setDescription is also empty to StringUtils.isEmpty in the bind.
     */
    private String description = "";

    /**
     * Creates an item with no section header.
     */
    public CalendarDetailDescription() {
        super(null);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalendarDetailDescription that = (CalendarDetailDescription) o;

        // Compares description alone, the same field hashCode hashes, so equal items always share
        // a hash; two null descriptions also count as equal.
        return new EqualsBuilder()
                .append(description, that.description)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(description).toHashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.calendar_detail_description_card_view;
    }

    @Override
    public CalendarDetailDescriptionViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new CalendarDetailDescriptionViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CalendarDetailDescriptionViewHolder holder, int position, List<Object> payloads) {
        // Both visibilities are set on every bind, because recycled holders keep their last state.
        boolean empty = StringUtils.isEmpty(description);
        // The text is written even when it is empty, so a recycled holder never keeps an earlier
        // entry's description behind the hidden view.
        holder.getDescriptionTextView().setText(description);
        holder.getDescriptionTextView().setVisibility(empty ? View.GONE : View.VISIBLE);
        // The key is the English text itself, so it reads well without a translation.
        holder.getDescriptionPlaceHolderTextView().setText(Translate.key("This class has no description yet."));
        holder.getDescriptionPlaceHolderTextView().setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
