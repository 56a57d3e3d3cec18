/*
 * Holds the views of a missing-required-product card: a plain View under the color-view id plus
 * title, description and price text views. The constructor resolves all four from itemView, and
 * the getters return those same references, so the code that binds the item sets every shown
 * value.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class MissingRequiredProductViewHolder extends FlexibleViewHolder {

    private View colorView;
    private TextView title;
    private TextView description;
    private TextView price;


    public MissingRequiredProductViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        this.colorView = itemView.findViewById(R.id.missing_required_product_card_color_view);
        this.title = itemView.findViewById(R.id.missing_required_product_card_title_text_view);
        this.description = itemView.findViewById(R.id.missing_required_product_card_description_text_view);
        // Price is held as a TextView, so any currency formatting happens in the code that sets
        // it.
        this.price = itemView.findViewById(R.id.missing_required_product_card_price_text_view);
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

    public TextView getPrice() {
        return price;
    }
}
