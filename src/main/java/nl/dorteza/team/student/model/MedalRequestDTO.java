/*
 * Represents one medal request and also serves as a FlexibleAdapter list item: it names the
 * medal_card layout, creates a MedalViewHolder and fills that holder in bindViewHolder. Binding
 * shows the medal title, a fixed medal image, a date line and a status icon, and it dims the card
 * when no creation time is set. equals and hashCode rest on the request id alone, so two instances
 * with the same id compare equal whatever their other fields hold.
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

public class MedalRequestDTO extends AbstractSectionableItem<MedalViewHolder,TextHeader>
        implements Serializable {

    /**
     * The only field used for equality and hashing; it defaults to 0, so any two requests left at
     * 0 compare equal.
     */
    private long medalRequestId = 0L;
    /**
     * Empty or null means there is no creation time, and bindViewHolder then shows N/A and dims
     * the card.
     */
    private String createDateTime = "";
    /**
     * Must be non-null before binding, since bindViewHolder calls equals on it; the values
     * PENDING, APPROVED and REJECTED each pick a status icon.
     */
    private String status;
    private UserDTO userDTO;
    private SchoolMedalDTO schoolMedalDTO;

    /**
     * Creates an item with no section header.
     */
    public MedalRequestDTO() {
        super(null);
    }

    public MedalRequestDTO(TextHeader header) {
        super(header);
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MedalRequestDTO that = (MedalRequestDTO) o;

        return new EqualsBuilder()
                .append(medalRequestId, that.medalRequestId)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes only medalRequestId, matching equals, so equal requests share a hash code.
        return new HashCodeBuilder(17, 37)
                .append(medalRequestId)
                .toHashCode();
    }

    @Override
    public MedalViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new MedalViewHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.medal_card;
    }

    /**
     * Needs schoolMedalDTO and status to be set first. Every image goes through Glide with the
     * request options from CommonUtil.glideRequestOptions.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MedalViewHolder holder, int position, List<Object> payloads) {

        holder.getTitleTextView().setText(schoolMedalDTO.getTitle());
        ImageView medalImageView = holder.getMedalImageView();
        ImageView medalStatusImageView = holder.getMedalStatusImageView();

        // All four drawables are fetched up front, so each branch below only picks one of them.
        Drawable medalDrawable = adapter.getRecyclerView().getContext().getResources().getDrawable(R.drawable.medal);
        Drawable checked = adapter.getRecyclerView().getContext().getResources().getDrawable(R.drawable.checked);
        Drawable minus_circle = adapter.getRecyclerView().getContext().getResources().getDrawable(R.drawable.minus_circle);
        Drawable cancel = adapter.getRecyclerView().getContext().getResources().getDrawable(R.drawable.cancel);

        RequestOptions requestOptions = CommonUtil.glideRequestOptions();

        Glide.with(adapter.getRecyclerView().getContext()).load(medalDrawable)
                .apply(requestOptions)
                .into(medalImageView);

        // With no creation time, the card is shown at 40% opacity with the minus-circle icon and
        // N/A as its date.
        if (StringUtils.isEmpty(createDateTime)) {
            holder.getDateTimeTextView().setText("N/A");
            holder.getContentView().setAlpha(0.4f);

            Glide.with(adapter.getRecyclerView().getContext()).load(minus_circle)
                    .apply(requestOptions)
                    .into(medalStatusImageView);
        }

        if (StringUtils.isNotEmpty(createDateTime)) {



            // Passes the stored time to CommonUtil.convertDate with an input pattern in UTC and an
            // output pattern (weekday, day, month name, year) in the device's default zone. It
            // then appends the status after a bar, as in "<date> | PENDING".
            String dateTime = CommonUtil.convertDate(createDateTime, "dd-MM-yyyy HH:mm", DateTimeZone.UTC, "EEEE d MMMM yyyy", DateTimeZone.getDefault());
            holder.getDateTimeTextView().setText(String.format("%s | %s", dateTime, status));
            holder.getContentView().setAlpha(1.0f);

            Glide.with(adapter.getRecyclerView().getContext()).load(checked)
                    .apply(requestOptions)
                    .into(medalStatusImageView);
        }

        // These status checks run after the date branches and load into the same image view, and a
        // later Glide load into a view replaces the earlier one, so a recognised status decides
        // the final icon. Any other status keeps the icon chosen above.
        if (status.equals("PENDING")) {
            Glide.with(adapter.getRecyclerView().getContext()).load(minus_circle)
                    .apply(requestOptions)
                    .into(medalStatusImageView);
        }

        if (status.equals("APPROVED")) {
            Glide.with(adapter.getRecyclerView().getContext()).load(checked)
                    .apply(requestOptions)
                    .into(medalStatusImageView);
        }

        // REJECTED is the only case that shows the cancel icon.
        if (status.equals("REJECTED")) {
            Glide.with(adapter.getRecyclerView().getContext()).load(cancel)
                    .apply(requestOptions)
                    .into(medalStatusImageView);
        }

    }

    public long getMedalRequestId() {
        return medalRequestId;
    }

    public void setMedalRequestId(long medalRequestId) {
        this.medalRequestId = medalRequestId;
    }


    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public UserDTO getUserDTO() {
        return userDTO;
    }

    public void setUserDTO(UserDTO userDTO) {
        this.userDTO = userDTO;
    }


    public SchoolMedalDTO getSchoolMedalDTO() {
        return schoolMedalDTO;
    }

    public void setSchoolMedalDTO(SchoolMedalDTO schoolMedalDTO) {
        this.schoolMedalDTO = schoolMedalDTO;
    }



}
