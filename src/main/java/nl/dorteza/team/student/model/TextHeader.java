/*
 * A section header item for FlexibleAdapter lists that holds one title string and draws it into
 * the text_header_item layout through TextHeaderViewHolder. Equality and the hash both use only
 * the title, so two headers built apart with the same text count as the same header.
 */
package nl.dorteza.team.student.model;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.Serializable;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.viewholder.TextHeaderViewHolder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A section header that shows one line of text above the items that point to it.
 */
public class TextHeader extends AbstractHeaderItem<TextHeaderViewHolder> implements Serializable {

    /**
     * Starts empty, so a header made by the no-argument constructor binds a blank line until
     * setTitle runs; setTitle stores whatever it gets, null included.
     */
    private String title = "";

    /**
     * Lets Jackson read back the header of a serialized CalendarEntryDTO.
     */
    public TextHeader() {
    }

    public TextHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Headers with the same title are the same section.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TextHeader that = (TextHeader) o;

        return new EqualsBuilder()
                .append(title, that.title)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so headers that are equal also hash
        // equal; HashCodeBuilder requires both seed numbers to be odd.
        return new HashCodeBuilder(17, 37)
                .append(title)
                .toHashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.text_header_item;
    }

    @Override
    public TextHeaderViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new TextHeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, TextHeaderViewHolder holder, int position, List<Object> payloads) {
        // Runs each time a row is reused, so the title is always rewritten; payloads are ignored,
        // so a partial update redraws the whole text.
        holder.getTextView().setText(title);
    }
}
