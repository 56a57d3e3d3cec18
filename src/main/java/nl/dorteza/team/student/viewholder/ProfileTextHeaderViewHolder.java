/*
 * Keeps the single header text view of a profile section header item, found once from itemView.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class ProfileTextHeaderViewHolder extends FlexibleViewHolder {
    private TextView textView;

    public ProfileTextHeaderViewHolder(View view, FlexibleAdapter adapter) {
        // true marks the holder for FlexibleAdapter's sticky-header handling.
        super(view, adapter, true);
        this.textView = itemView.findViewById(R.id._profile_text_view_header_text);
    }

    public TextView getTextView() {
        return textView;
    }
}
