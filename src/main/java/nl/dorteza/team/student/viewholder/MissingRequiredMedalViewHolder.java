/*
 * Holds two views of a missing-required-medal card, a plain View found by its color-view id and a
 * title TextView, both resolved once from itemView and returned unchanged by the getters.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class MissingRequiredMedalViewHolder extends FlexibleViewHolder {
    private View colorView;
    private TextView title;

    public MissingRequiredMedalViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        this.colorView = itemView.findViewById(R.id.missing_required_medal_card_color_view);
        this.title = itemView.findViewById(R.id.missing_required_medal_card_title_text_view);
    }

    public View getColorView() {
        return colorView;
    }

    public TextView getTitle() {
        return title;
    }

}
