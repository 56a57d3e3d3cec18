/*
 * Represents a placeholder row in a FlexibleAdapter list, showing a message text and one of two
 * bundled images chosen by file name. It keeps its own header field behind overridden accessors,
 * and both constructors pass no header to the superclass. Equality and hashing use the text alone,
 * so two placeholders with the same text but different images are equal.
 */
package nl.dorteza.team.student.model;

import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.Serializable;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.viewholder.PlaceholderItemViewHolder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PlaceHolder extends AbstractSectionableItem<PlaceholderItemViewHolder, TextHeader>
        implements Serializable {

    private String text;
    private String image;
    /**
     * Backs the overridden getHeader and setHeader, so header reads and writes go through this
     * field.
     */
    private TextHeader header;

    @Override
    public TextHeader getHeader() {
        return header;
    }

    @Override
    public void setHeader(TextHeader header) {
        this.header = header;
    }


    public PlaceHolder() {
        super(null);
    }

    /**
     * image is a file name matched in bindViewHolder, such as emoji_1.png or smiley_smile_1.png.
     */
    public PlaceHolder(String image, String text) {
        super(null);
        this.image = image;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }


    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlaceHolder that = (PlaceHolder) o;

        return new EqualsBuilder()
                .append(text, that.text)
                .isEquals();
    }

    @Override
    public PlaceholderItemViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new PlaceholderItemViewHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.placeholder_item_view_layout;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, PlaceholderItemViewHolder holder, int position, List<Object> payloads) {
        holder.getTextView().setText(text);

        RequestOptions requestOptions = CommonUtil.glideRequestOptions();

        // emoji_1 is the default. Only the exact string smiley_smile_1.png switches the image, so
        // null, emoji_1.png and any other name all show emoji_1.
        int img = R.drawable.emoji_1;

        if (!"emoji_1.png".equals(image)) {
            if ("smiley_smile_1.png".equals(image)) img = R.drawable.smiley_smile_1;
        }

        // The chosen resource is loaded as a Drawable from the list's context and handed to Glide
        // with the shared request options.
        Glide.with(adapter.getRecyclerView().getContext()).load(adapter.getRecyclerView().getContext().getDrawable(img))
                .apply(requestOptions)
                .into(holder.getImageView());
    }

    /**
     * Hashes the text only, which matches equals; both builders accept a null text.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(text)
                .toHashCode();
    }
}
