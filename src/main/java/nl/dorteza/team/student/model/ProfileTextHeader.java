/*
 * The adapter inflates profile_text_header_item through getLayoutRes, wraps it with
 * createViewHolder, and writes title into its one text view in bindViewHolder; equals and hashCode
 * go by title alone.
 */
package nl.dorteza.team.student.model;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.Serializable;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.viewholder.ProfileTextHeaderViewHolder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A section header of the profile lists, showing one line of text above the rows that point to
 * it.
 */
public class ProfileTextHeader extends AbstractHeaderItem<ProfileTextHeaderViewHolder> implements Serializable {

    /**
     * Set only by the constructor, since the class has no setter, so a header's title, and with it
     * its identity, stays fixed.
     */
    private String title = "";

    public ProfileTextHeader(String title) {
        this.title = title;
    }

    /**
     * Headers with the same title are the same section.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProfileTextHeader that = (ProfileTextHeader) o;

        return new EqualsBuilder()
                .append(title, that.title)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same single field equals compares, so equal headers always share a hash, as
        // hash-based lookups need.
        return new HashCodeBuilder(17, 37)
                .append(title)
                .toHashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.profile_text_header_item;
    }

    @Override
    public ProfileTextHeaderViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ProfileTextHeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ProfileTextHeaderViewHolder holder, int position, List<Object> payloads) {
        // Rewritten on every bind, so a recycled holder shows this header's title.
        holder.getTextView().setText(title);
    }
}
