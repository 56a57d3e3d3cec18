/*
 * Holds the image and name views of one attendance row in a FlexibleAdapter list, found once in
 * the constructor so binding code can fill them through the getters without searching the layout
 * again.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class CalendarDetailAttendanceViewHolder extends FlexibleViewHolder {
    private ImageView imageView;
    private TextView name;

    public CalendarDetailAttendanceViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        this.imageView = itemView.findViewById(R.id.calendar_detail_attendance_card_view_image_view);
        // findViewById returns null when the layout lacks this id.
        this.name = itemView.findViewById(R.id.calendar_detail_attendance_card_view_product_name_text_view);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getName() {
        return name;
    }
}
