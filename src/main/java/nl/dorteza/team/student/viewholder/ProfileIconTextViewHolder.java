/*
 * Holds the text and icon views of a one-line profile row, resolved once from view into final
 * fields that the getters return.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class ProfileIconTextViewHolder extends FlexibleViewHolder {
    private final TextView textView;
    private final ImageView imageView;

    public ProfileIconTextViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        // If the inflated layout has no view with this id, findViewById yields null and so does
        // the getter.
        this.textView = view.findViewById(R.id.profile_icon_text);
        this.imageView = view.findViewById(R.id.profile_icon_image_view);
    }


    public TextView getTextView() {
        return textView;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
