/*
 * Caches the single text view of a header row once per holder, for binding code to fill through
 * getTextView.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class TextHeaderViewHolder extends FlexibleViewHolder {

    /**
     * Resolved after super() has assigned itemView.
     */
    private TextView textView = itemView.findViewById(R.id.text_view_header_text);

    public TextHeaderViewHolder(View view, FlexibleAdapter adapter) {
        // Created as a sticky header
        super(view, adapter, true);
    }

    public TextView getTextView() {
        return textView;
    }

}
