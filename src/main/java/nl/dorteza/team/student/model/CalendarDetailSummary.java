/*
 * List item for a calendar entry's summary card in a FlexibleAdapter, placed in a section under a
 * TextHeader. bindViewHolder takes the title, type and date-time text from the attached
 * CalendarEntryDTO through CalendarUtil and CommonUtil. It takes the location and city from this
 * item's own fields and loads a center-cropped, blurred image with Glide. The entry therefore has
 * to be set before the item is bound, while the title field only decides equality.
 */
package nl.dorteza.team.student.model;

import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.Serializable;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.util.CalendarUtil;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;
import nl.dorteza.team.student.viewholder.CalendarDetailSummaryViewHolder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CalendarDetailSummary extends AbstractSectionableItem<CalendarDetailSummaryViewHolder, TextHeader> implements Serializable {

    private String image = "";
    /**
     * Not shown on the card; it is the only value equals and hashCode compare.
     */
    private String title = "";
    /**
     * Not read by bindViewHolder, which formats the date-time from calendarEntryDTO instead.
     */
    private String dateTime = "";
    private String locationName = "";
    private String addressCity = "";
    /**
     * No default: bindViewHolder dereferences it, so it must be set before binding or the bind
     * throws a NullPointerException.
     */
    private CalendarEntryDTO calendarEntryDTO;

    /**
     * A null header leaves the item outside any section until one is set.
     */
    public CalendarDetailSummary() {
        super(null);
    }

    public CalendarDetailSummary(TextHeader textHeader) {
        super(textHeader);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public CalendarEntryDTO getCalendarEntryDTO() {
        return calendarEntryDTO;
    }

    public void setCalendarEntryDTO(CalendarEntryDTO calendarEntryDTO) {
        this.calendarEntryDTO = calendarEntryDTO;
    }

    /**
     * When an item is equals to another?
     * When sharing similar data.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalendarDetailSummary that = (CalendarDetailSummary) o;

        // Two summaries with the same title are equal even when they wrap different entries, so
        // lookups by equals treat them as the same item.
        return new EqualsBuilder()
                .append(title, that.title)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Built from title alone, so it stays consistent with equals.
        return new HashCodeBuilder(17, 37).append(title).toHashCode();
    }

    @Override
    public CalendarDetailSummaryViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new CalendarDetailSummaryViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CalendarDetailSummaryViewHolder holder, int position, List<Object> payloads) {

        holder.getTitleTextView().setText(CalendarUtil.formatCalendarTitle(calendarEntryDTO));
        holder.getTypeTextView().setText(CommonUtil.formatCalendarEntryType(calendarEntryDTO.getCalendarEntryType()));

        holder.getDateTimeTextView().setText(CalendarUtil.formatCalendarEntryDateTime(calendarEntryDTO));
        holder.getLocationNameTextView().setText(locationName);
        holder.getAddressCityTextView().setText(addressCity);

        // Applied in order: crop to the target size first, then blur with radius 10.
        MultiTransformation multiTransformation = new MultiTransformation<>(new CenterCrop(), new BlurTransformation(10));

        // Caches both the source and the transformed image on disk; shows the placeholder while
        // loading and the error drawable if the load fails.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .centerCrop()
                .transform(multiTransformation)
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.error_image_placeholder);

        // The context comes from the adapter's RecyclerView, so the adapter must be attached to
        // one; the URL is IMAGES_PREFIX_URL with image appended directly, with no separator added.
        Glide.with(adapter.getRecyclerView().getContext())
                .load(String.format("%s%s", Constants.IMAGES_PREFIX_URL, image))
                .apply(requestOptions)
                .into(holder.getImageView());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.calendar_detail_summary_card_view;
    }
}
