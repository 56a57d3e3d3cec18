/*
 * Describes a medal a school awards, and also serves as its own list row under a TextHeader. Data
 * fields are filled through the setters after the no-arg constructor. bindViewHolder shows the
 * title, a medal icon and a status icon, and it dims the card unless userDateTime holds a value.
 * Equality and hash rely on schoolMedalId alone, so two medals with the same id are equal whatever
 * their other fields hold.
 */
package nl.dorteza.team.student.model;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.Serializable;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.viewholder.MedalViewHolder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTimeZone;

public class SchoolMedalDTO extends AbstractSectionableItem<MedalViewHolder, TextHeader> implements Serializable {

    /**
     * Zero until set; all medals left at zero compare equal.
     */
    private long schoolMedalId = 0;
    private String title = "";
    private String status = "";
    private int orderIndex = 0;

    /**
     * A non-empty value marks the medal as held by the user; bindViewHolder reads it with the
     * pattern "dd-MM-yyyy HH:mm" as UTC.
     */
    private String userDateTime = "";
    private String createDateTime = "";

    /**
     * Starts as a fresh instance, as does userDTO below, so the getters return null only after
     * null is set.
     */
    private SchoolDTO schoolDTO = new SchoolDTO();

    private UserDTO userDTO = new UserDTO();

    /**
     * Builds the medal without a section header, as UserMedalDTO does for its nested medal.
     */
    public SchoolMedalDTO() {
        super(null);
    }

    public SchoolMedalDTO(TextHeader header) {
        super(header);
    }

    public long getSchoolMedalId() {
        return schoolMedalId;
    }

    public void setSchoolMedalId(long schoolMedalId) {
        this.schoolMedalId = schoolMedalId;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public SchoolDTO getSchoolDTO() {
        return schoolDTO;
    }

    public void setSchoolDTO(SchoolDTO schoolDTO) {
        this.schoolDTO = schoolDTO;
    }

    public UserDTO getUserDTO() {
        return userDTO;
    }

    public void setUserDTO(UserDTO userDTO) {
        this.userDTO = userDTO;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public String getUserDateTime() {
        return userDateTime;
    }

    public void setUserDateTime(String userDateTime) {
        this.userDateTime = userDateTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SchoolMedalDTO that = (SchoolMedalDTO) o;

        return new EqualsBuilder()
                .append(schoolMedalId, that.schoolMedalId)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same id equals compares.
        return new HashCodeBuilder(17, 37)
                .append(schoolMedalId)
                .toHashCode();
    }

    @Override
    public MedalViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new MedalViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter,
                               MedalViewHolder holder,
                               int position,
                               List<Object> payloads) {

        holder.getTitleTextView().setText(this.title);

        ImageView medalImageView = holder.getMedalImageView();

        ImageView medalStatusImageView = holder.getMedalStatusImageView();

        // All three drawables are fetched on every bind, although only one of the two status icons
        // is shown.
        Drawable medalDrawable = adapter.getRecyclerView().getContext().getResources().getDrawable(R.drawable.medal);
        Drawable medalStatusDrawableYes = adapter.getRecyclerView().getContext().getResources().getDrawable(R.drawable.checked);
        Drawable medalStatusDrawableNo = adapter.getRecyclerView().getContext().getResources().getDrawable(R.drawable.minus_circle);

        RequestOptions requestOptions = CommonUtil.glideRequestOptions();

        Glide.with(adapter.getRecyclerView().getContext()).load(medalDrawable).apply(requestOptions).into(medalImageView);

        // Shown as not earned unless the user has a date for this medal
        holder.getDateTimeTextView().setText("N/A");

        // Every bind first resets the text, opacity and status icon to the not-earned look. This
        // stops a recycled holder that last showed an earned medal from keeping its full opacity,
        // date or check mark.
        holder.getContentView().setAlpha(0.4f);

        Glide.with(adapter.getRecyclerView().getContext()).load(medalStatusDrawableNo).apply(requestOptions).into(medalStatusImageView);

        // A null or empty date keeps the dimmed N/A state.
        if (StringUtils.isNotEmpty(userDateTime)) {
            // Rewrites the stored UTC time as a long weekday, day, month and year text in the
            // device's default time zone, so the day shown can differ from the stored day near
            // midnight.
            holder.getDateTimeTextView().setText(CommonUtil.convertDate(
                    userDateTime,
                    "dd-MM-yyyy HH:mm",
                    DateTimeZone.UTC,
                    "EEEE d MMMM yyyy",
                    DateTimeZone.getDefault()));

            // Restores full opacity and replaces the minus icon with the check icon for an earned
            // medal.
            holder.getContentView().setAlpha(1f);

            Glide.with(adapter.getRecyclerView().getContext()).load(medalStatusDrawableYes).apply(requestOptions).into(medalStatusImageView);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.medal_card;
    }
}
