package nl.dorteza.team.student.model;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.Serializable;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.viewholder.MissingRequiredMedalViewHolder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A medal that a video folder requires and the profile lacks. id is the schoolMedalId that a tap
 * requests.
 */
public class MissingRequiredMedal extends AbstractSectionableItem<MissingRequiredMedalViewHolder, TextHeader> implements Serializable {

    private long id = 0L;
    private String title = "";

    /**
     * No header, so the medal belongs to no section.
     */
    public MissingRequiredMedal() {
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MissingRequiredMedal that = (MissingRequiredMedal) o;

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
        return R.layout.missing_required_medal_card_view;
    }

    @Override
    public MissingRequiredMedalViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new MissingRequiredMedalViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MissingRequiredMedalViewHolder holder, int position, List<Object> payloads) {
        // The colour view keeps the colour its layout gives it; a medal carries none.
        holder.getTitle().setText(title);
    }
}
