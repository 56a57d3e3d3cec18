/*
 * Keeps the date-time, title, message and type text views of a message list item, found once
 * through itemView and returned by plain getters.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class MessageViewHolder extends FlexibleViewHolder {

    private TextView dateTime;
    private TextView title;
    private TextView message;
    private TextView type;

    public MessageViewHolder(View view, FlexibleAdapter adapter) {
        // The third argument true is FlexibleAdapter's sticky-header flag, which lets this holder
        // be shown as a sticky header when the adapter enables them.
        super(view, adapter, true);
        message = itemView.findViewById(R.id.message_message_text_view);
        dateTime = itemView.findViewById(R.id.message_date_time_text_view);
        title = itemView.findViewById(R.id.message_title_text_view);
        type = itemView.findViewById(R.id.message_type_text_view);
    }

    public TextView getDateTime() {
        return dateTime;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getMessage() {
        return message;
    }

    public TextView getType() {
        return type;
    }
}
