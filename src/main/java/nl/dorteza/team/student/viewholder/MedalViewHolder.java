/*
 * Caches the views of one medal row: the medal image, a title, a date and time text, and a second
 * image for the medal's status. All four fields are final and set once from view in the
 * constructor, so a holder stays tied to the views it was created with while FlexibleAdapter
 * rebinds it to other items.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class MedalViewHolder extends FlexibleViewHolder {
    private final ImageView medalImageView;
    private final TextView titleTextView;
    private final TextView dateTimeTextView;
    private final ImageView medalStatusImageView;

    public MedalViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        this.medalImageView = view.findViewById(R.id.medal_image_view);
        this.titleTextView = view.findViewById(R.id.medal_title);
        this.dateTimeTextView = view.findViewById(R.id.medal_date_time);
        this.medalStatusImageView = view.findViewById(R.id.medal_status_image_view);
    }


    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getDateTimeTextView() {
        return dateTimeTextView;
    }

    public ImageView getMedalImageView() {
        return medalImageView;
    }

    public ImageView getMedalStatusImageView() {
        return medalStatusImageView;
    }
}
