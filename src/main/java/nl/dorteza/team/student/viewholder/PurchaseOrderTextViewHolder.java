/*
 * Caches a purchase-order row's placeholder and value text views once per holder, so binding code
 * fills them through the getters without repeated view lookups.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class PurchaseOrderTextViewHolder extends FlexibleViewHolder {

    /**
     * Field initializers run after super() returns, so itemView is already assigned here.
     */
    private TextView placeHolderTextView = itemView.findViewById(R.id.purchase_order_place_holder_text_view);
    private TextView valueTextView = itemView.findViewById(R.id.purchase_order_value_text_view);

    public PurchaseOrderTextViewHolder(View view, FlexibleAdapter adapter) {
        // Created as a sticky header
        super(view, adapter, true);
    }

    public TextView getPlaceHolderTextView() {
        return placeHolderTextView;
    }

    public TextView getValueTextView() {
        return valueTextView;
    }
}
