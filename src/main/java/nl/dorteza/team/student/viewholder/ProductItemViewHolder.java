/*
 * Caches three numbered text views plus a status text and a status image for a product list item,
 * looked up once from itemView. Which line shows what is decided only by the code that calls the
 * getters.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class ProductItemViewHolder extends FlexibleViewHolder {

    private TextView firstTextView;
    private TextView secondTextView;
    private TextView thirdTextView;
    private TextView statusTextView;
    /**
     * Status has both a text view and an image view, each returned by its own getter.
     */
    private ImageView statusImageView;

    public ProductItemViewHolder(View view, FlexibleAdapter adapter) {
        // The true argument is FlexibleAdapter's sticky-header flag for this holder.
        super(view, adapter, true);
        this.firstTextView = itemView.findViewById(R.id.product_item_view_first_text_view);
        this.secondTextView = itemView.findViewById(R.id.product_item_view_second_text_view);
        this.thirdTextView = itemView.findViewById(R.id.product_item_view_third_text_view);
        this.statusTextView = itemView.findViewById(R.id.product_item_view_status_text_view);
        this.statusImageView = itemView.findViewById(R.id.product_item_view_status_image_view);
    }

    public TextView getFirstTextView() {
        return firstTextView;
    }

    public TextView getSecondTextView() {
        return secondTextView;
    }

    public TextView getThirdTextView() {
        return thirdTextView;
    }

    public TextView getStatusTextView() {
        return statusTextView;
    }

    public ImageView getStatusImageView() {
        return statusImageView;
    }

}
