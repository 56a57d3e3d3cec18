/*
 * Caches a video product type card's title and button text views once per holder for binding code
 * to fill through the getters.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class VideoProductTypeViewHolder extends FlexibleViewHolder {

    private TextView title = itemView.findViewById(R.id.video_product_type_card_title_text_view);
    /**
     * A TextView despite its name; looked up after super() sets itemView.
     */
    private TextView button = itemView.findViewById(R.id.video_product_type_card_button_text_view);

    public VideoProductTypeViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getButton() {
        return button;
    }
}
