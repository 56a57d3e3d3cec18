/*
 * Wraps the single avatar ImageView of a profile list item; the final field is set once from view
 * at construction and returned by the getter, the only way binding code reaches it.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.ImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class ProfileAvatarViewHolder extends FlexibleViewHolder {
    private final ImageView imageView;

    public ProfileAvatarViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        this.imageView = view.findViewById(R.id.profile_avatar_image_view);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
