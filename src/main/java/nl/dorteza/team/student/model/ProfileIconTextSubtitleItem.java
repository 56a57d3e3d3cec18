/*
 * A sectionable row that shows a title, a subtitle and an icon under a ProfileTextHeader.
 * bindViewHolder writes both texts into the holder and loads the icon through Glide with the
 * shared request options. Identity here covers both texts as well as the icon, unlike the
 * single-text icon row.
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
import nl.dorteza.team.student.viewholder.ProfileIconTextSubtitleViewHolder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ProfileIconTextSubtitleItem extends AbstractSectionableItem<ProfileIconTextSubtitleViewHolder, ProfileTextHeader> implements Serializable {

    /**
     * Both texts default to empty so the no-arg constructor binds blank lines instead of null.
     */
    private String title = "";
    private String subTitle = "";

    private Drawable icon;

    public ProfileIconTextSubtitleItem(String title, String subTitle, Drawable icon, ProfileTextHeader header) {
        super(header);

        this.title = title;
        this.subTitle = subTitle;

        this.icon = icon;
    }

    /**
     * Leaves the icon null and both texts empty. Only the title can be set afterwards; there is no
     * setter for the subtitle or the icon.
     */
    public ProfileIconTextSubtitleItem() {
        super(null);
    }

    /**
     * Changing the title changes equals and hashCode, so set it before the item goes into any
     * hash-based collection.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Equality and hash use the title, the subtitle and the icon reference, so rows that share one
     * Drawable instance (or have none) but differ in text are distinct.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProfileIconTextSubtitleItem that = (ProfileIconTextSubtitleItem) o;

        return new EqualsBuilder()
                .append(title, that.title)
                .append(subTitle, that.subTitle)
                .append(icon, that.icon)
                .isEquals();
    }

    @Override
    public ProfileIconTextSubtitleViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ProfileIconTextSubtitleViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter,
                               ProfileIconTextSubtitleViewHolder holder,
                               int position,
                               List<Object> payloads) {

        holder.getTitleTextView().setText(title);

        holder.getSubTitleTextView().setText(subTitle);

        RequestOptions requestOptions = CommonUtil.glideRequestOptions();

        // The icon is loaded without cropping, and a null icon is passed to Glide as it is.
        Glide.with(adapter.getRecyclerView().getContext()).load(icon).apply(requestOptions).into(holder.getImageView());

    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, in the same order, so equal items share a
        // hash.
        return new HashCodeBuilder(17, 37)
                .append(title)
                .append(subTitle)
                .append(icon)
                .toHashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.profile_icon_text_subtitle_item;
    }

}
