/*
 * Holds two text views of the calendar detail description card, the description and a placeholder,
 * looked up once when the FlexibleAdapter creates the holder and handed out by getters to the code
 * that binds the item.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class CalendarDetailDescriptionViewHolder  extends FlexibleViewHolder {
    private TextView descriptionTextView;
    private TextView descriptionPlaceHolderTextView;

    public CalendarDetailDescriptionViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        this.descriptionTextView = itemView.findViewById(R.id.calendar_detail_description_card_view_description_text_view);
        // The holder sets no text or visibility on either view; that is left to whoever reads them
        // through the getters.
        this.descriptionPlaceHolderTextView = itemView.findViewById(R.id.calendar_detail_description_card_view_description_placeholder_text_view);
    }


    public TextView getDescriptionTextView() {
        return descriptionTextView;
    }

    public TextView getDescriptionPlaceHolderTextView() {
        return descriptionPlaceHolderTextView;
    }
}
