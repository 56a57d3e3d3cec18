/*
 * Gives binding code direct handles on every widget of a calendar entry card: time, type, title,
 * location and teacher text, the card layout, a join button made of container, icon and label, and
 * a registration block with a text and an icon for female and for male. The constructor resolves
 * all fourteen from the inflated view; mock instead swaps every one for a new detached widget
 * built from a Context. The getters return whatever the most recent of those two assignments left
 * behind.
 */
package nl.dorteza.team.student.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class CalendarEntryViewHolder extends FlexibleViewHolder {
    /**
     * Plain text rows of the card; the holder never writes to them itself.
     */
    private TextView timeTextView;
    private TextView typeTextView;
    private TextView titleTextView;
    private TextView locationTextView;
    private TextView teacherTextView;
    private RelativeLayout relativeLayout;

    /**
     * The join button is stored as its container plus its icon and label, each reachable on its
     * own through a getter.
     */
    private RelativeLayout joinButtonRelativeViewContainer;
    private ImageView joinButtonImageView;
    private TextView joinButtonTextView;

    /**
     * Registration group: a container plus a text and an icon for the female entry and for the
     * male entry.
     */
    private RelativeLayout registrationContainer;
    private TextView femaleRegistrationTextView;
    private ImageView femaleRegistrationIcon;
    private TextView maleRegistrationTextView;
    private ImageView maleRegistrationIcon;

    public CalendarEntryViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        // A null result here means the inflated layout lacks that id; the getter then returns null
        // unless mock runs later.
        this.timeTextView = view.findViewById(R.id.calendar_entry_card_time);
        this.typeTextView = view.findViewById(R.id.calendar_entry_card_type);
        this.titleTextView = view.findViewById(R.id.calendar_entry_card_title);
        this.locationTextView = view.findViewById(R.id.calendar_entry_card_location);
        this.teacherTextView = view.findViewById(R.id.calendar_entry_card_teacher);
        this.relativeLayout = view.findViewById(R.id.calendar_entry_card_layout);
        this.joinButtonRelativeViewContainer = view.findViewById(R.id.calendar_entry_card_join_button_relative_layout_container);
        this.joinButtonImageView = view.findViewById(R.id.calendar_entry_card_join_button_image_view);
        this.joinButtonTextView = view.findViewById(R.id.calendar_entry_card_join_button_text);
        this.registrationContainer = view.findViewById(R.id.calendar_entry_card_registration_container);
        this.femaleRegistrationTextView = view.findViewById(R.id.calendar_entry_card_female_registration);
        this.femaleRegistrationIcon = view.findViewById(R.id.calendar_entry_card_female_icon);
        this.maleRegistrationTextView = view.findViewById(R.id.calendar_entry_card_male_registration);
        this.maleRegistrationIcon = view.findViewById(R.id.calendar_entry_card_male_icon);
    }

    /**
     * Replaces all fourteen fields with new, unparented widgets from context, discarding the
     * layout lookups, so later getter calls and any text or visibility set through them no longer
     * reach the card on screen. It works even if the layout lacked some ids, since nothing here
     * reads the old references.
     */
    public void mock(Context context) {
        this.timeTextView = new TextView(context);
        this.typeTextView = new TextView(context);
        this.titleTextView = new TextView(context);
        this.locationTextView = new TextView(context);
        this.teacherTextView = new TextView(context);
        this.relativeLayout = new RelativeLayout(context);
        this.joinButtonImageView = new ImageView(context);
        this.joinButtonTextView = new TextView(context);
        this.joinButtonRelativeViewContainer = new RelativeLayout(context);
        this.registrationContainer = new RelativeLayout(context);
        this.femaleRegistrationTextView = new TextView(context);
        this.femaleRegistrationIcon = new ImageView(context);
        this.maleRegistrationTextView = new TextView(context);
        this.maleRegistrationIcon = new ImageView(context);
    }

    /**
     * Getters return the live field, so they reflect a later mock call.
     */
    public TextView getTimeTextView() {
        return timeTextView;
    }

    public TextView getTypeTextView() {
        return typeTextView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getLocationTextView() {
        return locationTextView;
    }

    public TextView getTeacherTextView() {
        return teacherTextView;
    }

    public RelativeLayout getRelativeLayout() {
        return relativeLayout;
    }

    public ImageView getJoinButtonImageView() {
        return joinButtonImageView;
    }

    public TextView getJoinButtonTextView() {
        return joinButtonTextView;
    }

    public RelativeLayout getJoinButtonRelativeViewContainer() {
        return joinButtonRelativeViewContainer;
    }

    public RelativeLayout getRegistrationContainer() {
        return registrationContainer;
    }

    public TextView getFemaleRegistrationTextView() {
        return femaleRegistrationTextView;
    }

    public TextView getMaleRegistrationTextView() {
        return maleRegistrationTextView;
    }

    public ImageView getFemaleRegistrationIcon() {
        return femaleRegistrationIcon;
    }

    public ImageView getMaleRegistrationIcon() {
        return maleRegistrationIcon;
    }
}
