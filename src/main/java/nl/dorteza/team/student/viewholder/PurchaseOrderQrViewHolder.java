/*
 * Holds the one ImageView of a purchase-order QR code item in a final field found once from view;
 * the holder draws nothing, so callers set the image through the getter.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.ImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class PurchaseOrderQrViewHolder extends FlexibleViewHolder {

    private final ImageView imageView;

    public PurchaseOrderQrViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        this.imageView = view.findViewById(R.id.qr_code_view_item);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
