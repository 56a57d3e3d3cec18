/*
 * Keeps the URL, password and description text views of one calendar detail card, found by id when
 * the holder is built. Getters return the current references, and each field also has a setter
 * that can swap the reference.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class CalendarDetailZoomViewHolder extends FlexibleViewHolder {
    private TextView urlTextView;
    private TextView passwordTextView;
    private TextView descriptionTextView;

    public CalendarDetailZoomViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        this.urlTextView = itemView.findViewById(R.id.calendar_detail_zoom_link_text_view);
        this.passwordTextView = itemView.findViewById(R.id.calendar_detail_zoom_password_text_view);
        this.descriptionTextView = itemView.findViewById(R.id.calendar_detail_zoom_description_text_view);
    }

    public TextView getUrlTextView() {
        return urlTextView;
    }

    /**
     * Swapping in another TextView only changes what the getter returns; the view in the inflated
     * layout stays where it is and keeps its content.
     */
    public void setUrlTextView(TextView urlTextView) {
        this.urlTextView = urlTextView;
    }

    public TextView getPasswordTextView() {
        return passwordTextView;
    }

    public void setPasswordTextView(TextView passwordTextView) {
        this.passwordTextView = passwordTextView;
    }

    public TextView getDescriptionTextView() {
        return descriptionTextView;
    }

    public void setDescriptionTextView(TextView descriptionTextView) {
        this.descriptionTextView = descriptionTextView;
    }
}
