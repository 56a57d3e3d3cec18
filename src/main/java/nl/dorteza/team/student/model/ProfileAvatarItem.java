/*
 * Shows a user's avatar as a round image in a sectionable list row. bindViewHolder appends the
 * image name to a fixed URL prefix, and Glide loads and circle-crops the result. Equality and hash
 * use only that name, so two rows with the same image are equal.
 */
package nl.dorteza.team.student.model;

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
import nl.dorteza.team.student.util.Constants;
import nl.dorteza.team.student.viewholder.ProfileAvatarViewHolder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ProfileAvatarItem extends AbstractSectionableItem<ProfileAvatarViewHolder, TextHeader> implements Serializable {

    /**
     * The default file name, kept when the header constructor is used; the other constructor
     * replaces it.
     */
    private String image = "avatar-placeholder.png";

    /**
     * Attaches the row to the given section header and keeps the placeholder image.
     */
    public ProfileAvatarItem(TextHeader header) {
        super(header);
    }

    /**
     * The item gets no header.
     */
    public ProfileAvatarItem(String image) {
        super(null);

        this.image = image;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProfileAvatarItem that = (ProfileAvatarItem) o;

        return new EqualsBuilder()
                .append(image, that.image)
                .isEquals();
    }

    @Override
    public ProfileAvatarViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ProfileAvatarViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter,
                               ProfileAvatarViewHolder holder,
                               int position,
                               List<Object> payloads) {
        RequestOptions requestOptions = CommonUtil.glideRequestOptions();

        // Builds the address by plain concatenation with no separator, so the prefix must end
        // where a name can follow; an image "a.png" becomes the prefix followed directly by
        // "a.png".
        Glide.with(adapter.getRecyclerView().getContext()).load(String.format("%s%s", Constants.IMAGES_PREFIX_URL, image)).apply(requestOptions).apply(RequestOptions.circleCropTransform()).into(holder.getImageView());
    }

    @Override
    public int hashCode() {
        // Mirrors equals by hashing only the image name.
        return new HashCodeBuilder(17, 37)
                .append(image)
                .toHashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.profile_avatar_row;
    }
}
