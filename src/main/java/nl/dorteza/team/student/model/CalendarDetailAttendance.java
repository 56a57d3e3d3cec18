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
import nl.dorteza.team.student.viewholder.CalendarDetailAttendanceViewHolder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A person or medal row with a round image and a name: a required medal, a teacher or an attendee
 * of a calendar entry, or a profile to pick. The ids are set for profiles only.
 */
public class CalendarDetailAttendance extends AbstractSectionableItem<CalendarDetailAttendanceViewHolder, TextHeader> implements Serializable {

    private long userProfileId = 0L;
    private long userAccountId = 0L;
    private String name = "";
    private String gender = "";
    /**
     * A bare file name under Constants.IMAGES_PREFIX_URL, or "medal.png" for the app's own medal
     * drawable.
     */
    private String image = "";

    /**
     * Creates an item with no section header.
     */
    public CalendarDetailAttendance() {
        super(null);
    }

    public long getUserProfileId() {
        return userProfileId;
    }

    public void setUserProfileId(long userProfileId) {
        this.userProfileId = userProfileId;
    }

    public long getUserAccountId() {
        return userAccountId;
    }

    public void setUserAccountId(long userAccountId) {
        this.userAccountId = userAccountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Medal and teacher rows have no ids, so the name and image tell them apart.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalendarDetailAttendance that = (CalendarDetailAttendance) o;

        return new EqualsBuilder()
                .append(userProfileId, that.userProfileId)
                .append(name, that.name)
                .append(image, that.image)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(userProfileId)
                .append(name)
                .append(image)
                .toHashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.calendar_detail_attendance_card_view;
    }

    @Override
    public CalendarDetailAttendanceViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new CalendarDetailAttendanceViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CalendarDetailAttendanceViewHolder holder, int position, List<Object> payloads) {
        holder.getName().setText(name);

        RequestOptions requestOptions = CommonUtil.glideRequestOptions();

        // The medal image ships with the app; every other image is fetched by file name.
        Object source = String.format("%s%s", Constants.IMAGES_PREFIX_URL, image);
        if ("medal.png".equals(image)) {
            source = adapter.getRecyclerView().getContext().getDrawable(R.drawable.medal);
        }

        Glide.with(adapter.getRecyclerView().getContext())
                .load(source)
                .apply(requestOptions)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.getImageView());
    }
}
