/*
 * Caches a video folder card's color view, title and description once per holder; binding code
 * styles and fills them through the three getters.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class VideoFolderViewHolder extends FlexibleViewHolder {

    /**
     * Kept as a plain View, so callers get only View methods on it, such as setting a background
     * color, without a cast.
     */
    private View colorView = itemView.findViewById(R.id.video_folder_card_color_view);
    private TextView title = itemView.findViewById(R.id.video_folder_card_title_text_view);
    private TextView description = itemView.findViewById(R.id.video_folder_card_description_text_view);

    public VideoFolderViewHolder(View view, FlexibleAdapter adapter) {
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
