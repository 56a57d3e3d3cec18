/*
 * Holds the title, subtitle and icon views of a profile row with two lines of text, as final
 * fields found once from view in the constructor.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class ProfileIconTextSubtitleViewHolder extends FlexibleViewHolder {
    private final TextView titleTextView;
    private final TextView subTitleTextView;
    private final ImageView imageView;

    public ProfileIconTextSubtitleViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        // The title and icon ids are the same ones ProfileIconTextViewHolder looks up, so both row
        // layouts need these ids for either holder to find its views.
        this.titleTextView = view.findViewById(R.id.profile_icon_text);
        this.subTitleTextView = view.findViewById(R.id.profile_icon_text_subtitle);
        this.imageView = view.findViewById(R.id.profile_icon_image_view);
    }


    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getSubTitleTextView() {
        return subTitleTextView;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
