/*
 * Caches the six views of the calendar detail summary card, one image and five text views for
 * type, title, date and time, location name and address with city. The constructor looks each up
 * by id in itemView once, and the getters hand the same instances to the binding code on every
 * bind, so a layout change needs the matching id updated here.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class CalendarDetailSummaryViewHolder extends FlexibleViewHolder {
    /**
     * Fields are assigned only in the constructor and the class has no setters, so they keep
     * pointing at this item's views.
     */
    private ImageView imageView;
    private TextView typeTextView;
    private TextView titleTextView;
    private TextView dateTimeTextView;
    private TextView locationNameTextView;
    private TextView addressCityTextView;

    public CalendarDetailSummaryViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        this.imageView = itemView.findViewById(R.id.calendar_detail_summary_card_view_image_view);
        this.typeTextView = itemView.findViewById(R.id.calendar_detail_summary_card_view_type_text_view);
        this.titleTextView = itemView.findViewById(R.id.calendar_detail_summary_card_view_title_text_view);
        this.dateTimeTextView = itemView.findViewById(R.id.calendar_detail_summary_card_view_date_time_text_view);
        this.locationNameTextView = itemView.findViewById(R.id.calendar_detail_summary_card_view_location_name_text_view);
        this.addressCityTextView = itemView.findViewById(R.id.calendar_detail_summary_card_view_address_city_text_view);
    }


    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getTypeTextView() {
        return typeTextView;
    }

    public TextView getDateTimeTextView() {
        return dateTimeTextView;
    }

    public TextView getLocationNameTextView() {
        return locationNameTextView;
    }

    public TextView getAddressCityTextView() {
        return addressCityTextView;
    }
}
