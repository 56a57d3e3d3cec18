/*
 * Caches a school card's image and title views once per holder; binding code sets them through the
 * getters, and this holder uses the two-argument constructor, unlike the sticky header holders.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class SchoolViewHolder extends FlexibleViewHolder {

    /**
     * Lookups run after super() sets itemView; an id missing from the layout leaves null.
     */
    private ImageView imageView = itemView.findViewById(R.id.school_card_view_image_view);
    private TextView title = itemView.findViewById(R.id.school_card_view_title);

    public SchoolViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTitle() {
        return title;
    }
}
