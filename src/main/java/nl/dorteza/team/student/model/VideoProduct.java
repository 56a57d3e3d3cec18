/*
 * A product card shown as a FlexibleAdapter list item. It holds navigation, header and button
 * titles plus a list of access items. At bind time it puts the header title and button title into
 * a VideoProductTypeViewHolder inflated from video_product_type_card, and colors the button text.
 * Equality and hashing use the three titles and ignore the access items.
 */
package nl.dorteza.team.student.model;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.viewholder.VideoProductTypeViewHolder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VideoProduct extends AbstractSectionableItem<VideoProductTypeViewHolder, TextHeader> implements Serializable {

    /**
     * Of the three titles, bindViewHolder uses only headerTitle and buttonTitle. navTitle is
     * stored here and takes part only in equals and hashCode.
     */
    private String navTitle = "";
    private String headerTitle = "";
    private String buttonTitle = "";
    /**
     * Starts empty. The getter returns the live list, and the setter keeps the given reference.
     */
    private List<VideoAccessItem> videoAccessItems = new ArrayList<>();

    /**
     * A null header leaves the card outside any adapter section.
     */
    public VideoProduct() {
        super(null);
    }

    public VideoProduct(TextHeader header) {
        super(header);
    }

    public String getNavTitle() {
        return navTitle;
    }

    public void setNavTitle(String navTitle) {
        this.navTitle = navTitle;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public List<VideoAccessItem> getVideoAccessItems() {
        return videoAccessItems;
    }

    public void setVideoAccessItems(List<VideoAccessItem> videoAccessItems) {
        this.videoAccessItems = videoAccessItems;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoProduct that = (VideoProduct) o;

        // Two products with the same three titles are equal even if their access item lists
        // differ. The getClass check keeps subclasses from ever matching.
        return new EqualsBuilder()
                .append(navTitle, that.navTitle)
                .append(headerTitle, that.headerTitle)
                .append(buttonTitle, that.buttonTitle)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same three titles that equals compares, so equal products share a hash.
        return new HashCodeBuilder(17, 37)
                .append(navTitle)
                .append(headerTitle)
                .append(buttonTitle)
                .toHashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.video_product_type_card;
    }

    @Override
    public VideoProductTypeViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new VideoProductTypeViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VideoProductTypeViewHolder holder, int position, List<Object> payloads) {
        holder.getTitle().setText(this.headerTitle);
        holder.getButton().setText(this.buttonTitle);
        // The button color comes from the fixed name "Blue-2", resolved through
        // CommonUtil.getColor with the RecyclerView's context, so every product button gets the
        // same color whatever the item holds.
        holder.getButton().setTextColor(CommonUtil.getColor(adapter.getRecyclerView().getContext(), "Blue-2"));
    }
}
