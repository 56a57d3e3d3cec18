/*
 * A sectionable row that renders a string as a QR code image. bindViewHolder uses QRGen to encode
 * the string into a Bitmap on each bind and puts it in the holder's image view. Equality and hash
 * follow the string, so two rows with the same content are equal.
 */
package nl.dorteza.team.student.model;

import android.graphics.Bitmap;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.Serializable;
import java.util.List;

import net.glxn.qrgen.android.QRCode;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.viewholder.PurchaseOrderQrViewHolder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class QrCodeItem extends AbstractSectionableItem<PurchaseOrderQrViewHolder, ProfileTextHeader> implements Serializable {

    private String qr;

    public QrCodeItem(String qr, ProfileTextHeader header) {
        super(header);

        this.qr = qr;
    }

    public String getQr() {
        return qr;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QrCodeItem that = (QrCodeItem) o;

        return new EqualsBuilder()
                .append(qr, that.qr)
                .isEquals();
    }

    @Override
    public PurchaseOrderQrViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new PurchaseOrderQrViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter,
                               PurchaseOrderQrViewHolder holder,
                               int position,
                               List<Object> payloads) {
        // Null or empty content skips the encoding and leaves the image view unchanged.
        if (StringUtils.isNotEmpty(qr)) {
            // The encoding runs on the calling thread at every bind, and the bitmap is not stored
            // on the item.
            Bitmap bitmap = QRCode.from(qr).bitmap();

            holder.getImageView().setImageBitmap(bitmap);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the string alone, matching equals.
        return new HashCodeBuilder(17, 37)
                .append(qr)
                .toHashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.qr_code_view_item;
    }
}
