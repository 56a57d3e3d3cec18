/*
 * Represents one school both as received and as a row of the school list. The adapter inflates
 * school_card_view and wraps it in a SchoolViewHolder, and bindViewHolder writes the title and
 * loads the image with Glide. Identity is the school id, and channel and showCovidHealthCheck are
 * carried for other code to read.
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
import nl.dorteza.team.student.viewholder.SchoolViewHolder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A school as received and as a row of the school list. channel is the school's Pusher channel,
 * and showCovidHealthCheck is "NO" to skip the health check before joining.
 */
public class SchoolDTO extends AbstractSectionableItem<SchoolViewHolder, TextHeader> implements Serializable {

    /**
     * The only field equals and hashCode read.
     */
    private long schoolId = 0L;
    private String title = "";
    /**
     * A bare file name under Constants.IMAGES_PREFIX_URL.
     */
    private String image = "";
    private String channel = "";
    private String showCovidHealthCheck = "";

    /**
     * No header, so the school belongs to no section.
     */
    public SchoolDTO() {
        super(null);
    }

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getShowCovidHealthCheck() {
        return showCovidHealthCheck;
    }

    public void setShowCovidHealthCheck(String showCovidHealthCheck) {
        this.showCovidHealthCheck = showCovidHealthCheck;
    }

    /**
     * Identity is the school id alone.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SchoolDTO that = (SchoolDTO) o;

        // Only schoolId is compared, so a school whose title or image changes still equals its old
        // copy and shares its hash.
        return new EqualsBuilder()
                .append(schoolId, that.schoolId)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(schoolId)
                .toHashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.school_card_view;
    }

    @Override
    public SchoolViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new SchoolViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, SchoolViewHolder holder, int position, List<Object> payloads) {
        // The title is set at once, while Glide loads the image asynchronously and fills the view
        // when the load completes.
        holder.getTitle().setText(title);

        // Unlike the attendance rows, no circle crop is applied, so the image keeps its own shape.
        RequestOptions requestOptions = CommonUtil.glideRequestOptions();

        // The URL is the prefix joined straight to the bare file name, so the prefix must end
        // where a file name can start; an empty image requests the prefix alone.
        Glide.with(adapter.getRecyclerView().getContext())
                .load(String.format("%s%s", Constants.IMAGES_PREFIX_URL, image))
                .apply(requestOptions)
                .into(holder.getImageView());
    }
}
