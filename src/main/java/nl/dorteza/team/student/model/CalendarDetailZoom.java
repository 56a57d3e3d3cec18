/*
 * List item for a card that shows an online meeting link for a calendar entry, placed under a
 * TextHeader in a FlexibleAdapter. The showDetails flag picks one of two layouts at bind time. One
 * shows the link, the password and the translated pre description. The other shows only the
 * translated post description, with link and password hidden. Identity rests on uuid and
 * zoomNotificationJobId together.
 */
package nl.dorteza.team.student.model;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.Serializable;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.util.Translate;
import nl.dorteza.team.student.viewholder.CalendarDetailZoomViewHolder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CalendarDetailZoom extends AbstractSectionableItem<CalendarDetailZoomViewHolder, TextHeader> implements Serializable {

    private long uuid = 0L;
    private long zoomNotificationJobId = 0L;
    /**
     * Not part of equals or hashCode, so two items differing only here compare equal.
     */
    private long calendarEntryId = 0L;
    private String url = "";
    private String password = "";
    /**
     * Defaults to false, so an item whose flag was never set shows only the post description.
     */
    private boolean showDetails;

    public CalendarDetailZoom() {
        super(null);
    }

    public CalendarDetailZoom(TextHeader textHeader) {
        super(textHeader);
    }

    public long getUuid() {
        return uuid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public long getZoomNotificationJobId() {
        return zoomNotificationJobId;
    }

    public void setZoomNotificationJobId(long zoomNotificationJobId) {
        this.zoomNotificationJobId = zoomNotificationJobId;
    }

    public long getCalendarEntryId() {
        return calendarEntryId;
    }

    public void setCalendarEntryId(long calendarEntryId) {
        this.calendarEntryId = calendarEntryId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isShowDetails() {
        return showDetails;
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    /**
     * When an item is equals to another?
     * When sharing similar data.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalendarDetailZoom that = (CalendarDetailZoom) o;

        // Both ids must match; example: uuid 5 with job 7 equals another 5/7 item but not a 5/8
        // one.
        return new EqualsBuilder()
                .append(uuid, that.uuid)
                .append(zoomNotificationJobId, that.zoomNotificationJobId)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same two ids that equals compares, keeping the two consistent.
        return new HashCodeBuilder(17, 37).append(uuid).append(zoomNotificationJobId).toHashCode();
    }
    
    @Override
    public CalendarDetailZoomViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new CalendarDetailZoomViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CalendarDetailZoomViewHolder holder, int position, List<Object> payloads) {

        // Each branch sets the visibility of every view it touches, so a recycled holder never
        // shows the link or password from an earlier bind.
        if(showDetails) {

            holder.getUrlTextView().setVisibility(View.VISIBLE);
            holder.getPasswordTextView().setVisibility(View.VISIBLE);
            holder.getDescriptionTextView().setVisibility(View.VISIBLE);

            // Labels are fixed English prefixes; a url of abc renders as Link: abc.
            holder.getUrlTextView().setText(String.format("%s%s", "Link: ", url));
            holder.getPasswordTextView().setText(String.format("%s%s", "Password: ", password));
            holder.getDescriptionTextView().setText(Translate.key("student_app.calendar_detail.zoom_notification_pre_description"));

        } else {

            holder.getUrlTextView().setVisibility(View.GONE);
            holder.getPasswordTextView().setVisibility(View.GONE);
            holder.getDescriptionTextView().setVisibility(View.VISIBLE);
            // The description stays visible in both branches; only its translation key differs.
            holder.getDescriptionTextView().setText(Translate.key("student_app.calendar_detail.zoom_notification_post_description"));
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.calendar_detail_zoom_card_view;
    }

}
