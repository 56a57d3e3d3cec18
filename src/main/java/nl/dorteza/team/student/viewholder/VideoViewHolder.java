/*
 * Caches a video card's color view, title and description once per holder; it mirrors the folder
 * card holder but reads the video card ids.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class VideoViewHolder extends FlexibleViewHolder {

    /**
     * These lookups run once, after super() assigns itemView, so rebinding reuses them; an id
     * absent from the layout gives null.
     */
    private View colorView = itemView.findViewById(R.id.video_card_color_view);
    private TextView title = itemView.findViewById(R.id.video_card_title_text_view);
    private TextView description = itemView.findViewById(R.id.video_card_description_text_view);

    public VideoViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
    }

    public View getColorView() {
        return colorView;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getDescription() {
        return description;
    }
}
