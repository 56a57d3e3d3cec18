/*
 * A sectionable list row with a text label and an icon under a ProfileTextHeader. bindViewHolder
 * sets the text and passes the icon to Glide with the shared request options. Equality and hash
 * look at the icon only, so changing the text with setText alters neither.
 */
package nl.dorteza.team.student.model;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.Serializable;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.viewholder.ProfileIconTextViewHolder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ProfileIconTextItem extends AbstractSectionableItem<ProfileIconTextViewHolder, ProfileTextHeader> implements Serializable {

    /**
     * Starts empty so the no-arg constructor binds an empty label rather than null.
     */
    private String text = "";

    private Drawable icon;

    public ProfileIconTextItem(String text, Drawable icon, ProfileTextHeader header) {
        super(header);

        this.text = text;
        this.icon = icon;
    }

    /**
     * Leaves the icon null and the text empty until setText is called; there is no setter for the
     * icon.
     */
    public ProfileIconTextItem() {
        super(null);
    }


    public void setText(String text) {
        this.text = text;
    }


     @Override
     public boolean equals(Object o) {
         if (this == o) return true;
         if (o == null || getClass() != o.getClass()) return false;

         ProfileIconTextItem that = (ProfileIconTextItem) o;

        // Only the icon decides equality: two rows with the same icon but different texts are
        // equal, and all rows with no icon are equal to each other.
        return new EqualsBuilder()
                 .append(icon, that.icon)
                 .isEquals();
         }

    @Override
    public ProfileIconTextViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ProfileIconTextViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter,
                               ProfileIconTextViewHolder holder,
                               int position,
                               List<Object> payloads) {

        holder.getTextView().setText(text);

        RequestOptions requestOptions = CommonUtil.glideRequestOptions();

        // No circle crop is applied, unlike the avatar row, so the icon keeps its own shape.
        Glide.with(adapter.getRecyclerView().getContext()).load(icon).apply(requestOptions).into(holder.getImageView());

    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the icon alone.
        return new HashCodeBuilder(17, 37)
                .append(icon)
                .toHashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.profile_icon_text_item;
    }

}
