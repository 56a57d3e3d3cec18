package nl.dorteza.team.student.model;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.Serializable;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.viewholder.PurchaseOrderTextViewHolder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTimeZone;

/**
 * A note the school wrote about the profile, as received and as a row: its date as the small
 * label, the note itself as the value.
 */
public class UserNoteDTO extends AbstractSectionableItem<PurchaseOrderTextViewHolder, TextHeader> implements Serializable {

    private long userNoteId = 0L;
    private String note = "";
    /**
     * "dd-MM-yyyy HH:mm" in UTC.
     */
    private String createDateTime = "";

    /**
     * No header, so the note belongs to no section.
     */
    public UserNoteDTO() {
        super(null);
    }

    public long getUserNoteId() {
        return userNoteId;
    }

    public void setUserNoteId(long userNoteId) {
        this.userNoteId = userNoteId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    /**
     * Identity is the note id alone.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserNoteDTO that = (UserNoteDTO) o;

        return new EqualsBuilder()
                .append(userNoteId, that.userNoteId)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(userNoteId)
                .toHashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.purchase_order_text_view_item;
    }

    @Override
    public PurchaseOrderTextViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new PurchaseOrderTextViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, PurchaseOrderTextViewHolder holder, int position, List<Object> payloads) {
        // Without a date the label shows "N/A", as the medal rows do.
        String dateTime = "N/A";
        if (StringUtils.isNotEmpty(createDateTime)) {
            dateTime = CommonUtil.convertDate(createDateTime, "dd-MM-yyyy HH:mm", DateTimeZone.UTC, "EEEE d MMMM yyyy", DateTimeZone.getDefault());
        }
        holder.getPlaceHolderTextView().setText(dateTime);
        holder.getValueTextView().setText(note);
    }
}
