/*
 * Exposes the text and image views of a placeholder list item, resolved once from itemView.
 */
package nl.dorteza.team.student.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import nl.dorteza.team.student.R;

public class PlaceholderItemViewHolder extends FlexibleViewHolder {
    private TextView textView;
    private ImageView imageView;

    public PlaceholderItemViewHolder(View view, FlexibleAdapter adapter) {
        // Passing true selects FlexibleAdapter's sticky-header form of the holder.
        super(view, adapter, true);
        this.textView = itemView.findViewById(R.id.placeholder_text);
        // Neither view is filled here; callers set both through the getters.
        this.imageView = itemView.findViewById(R.id.placeholder_image_view);
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
