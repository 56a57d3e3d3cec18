/*
 * Holds the title, description and button-label text views of a calendar product card for
 * FlexibleAdapter, resolved from itemView once at construction and exposed through read-only
 * getters.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class CalendarProductViewHolder extends FlexibleViewHolder {
    private TextView titleTextView;
    private TextView descriptionTextView;
    private TextView buttonTitleTextView;


    public CalendarProductViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        this.titleTextView = itemView.findViewById(R.id.calendar_product_title_text_view);
        this.descriptionTextView = itemView.findViewById(R.id.calendar_product_description_text_view);
        // No separate button view is stored; the button is reached only through this label text
        // view.
        this.buttonTitleTextView = itemView.findViewById(R.id.calendar_product_button_text_view);
    }


    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getButtonTitleTextView() {
        return buttonTitleTextView;
    }

    public TextView getDescriptionTextView() {
        return descriptionTextView;
    }
}
