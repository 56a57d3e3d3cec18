package nl.dorteza.team.student.model;

import android.text.Html;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.Serializable;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.viewholder.MessageViewHolder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTimeZone;

/**
 * A message sent to the profile, as received and as a row. type is one of MessageType; an EMAIL
 * message is HTML.
 */
public class MessageDTO extends AbstractSectionableItem<MessageViewHolder, TextHeader> implements Serializable {

    private long messageId = 0L;
    private String type = "";
    private String title = "";
    private String message = "";
    /**
     * "dd-MM-yyyy HH:mm" in UTC.
     */
    private String createDateTime = "";

    /**
     * No header, so the message belongs to no section.
     */
    public MessageDTO() {
        super(null);
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    /**
     * Identity is the message id alone.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageDTO that = (MessageDTO) o;

        return new EqualsBuilder()
                .append(messageId, that.messageId)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(messageId)
                .toHashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.message_card_view;
    }

    @Override
    public MessageViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new MessageViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MessageViewHolder holder, int position, List<Object> payloads) {
        // Without a date the row shows "N/A", as the medal rows do.
        String dateTime = "N/A";
        if (StringUtils.isNotEmpty(createDateTime)) {
            dateTime = CommonUtil.convertDate(createDateTime, "dd-MM-yyyy HH:mm", DateTimeZone.UTC, "EEEE d MMMM yyyy HH:mm", DateTimeZone.getDefault());
        }
        holder.getDateTime().setText(dateTime);
        holder.getTitle().setText(title);
        // An e-mail is HTML, so its row shows the text without the tags.
        if (MessageType.EMAIL.equals(type)) {
            holder.getMessage().setText(Html.fromHtml(message));
        } else {
            holder.getMessage().setText(message);
        }
        holder.getType().setText(type);
    }
}
