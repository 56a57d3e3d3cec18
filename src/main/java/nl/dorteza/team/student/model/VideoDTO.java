/*
 * A video item for FlexibleAdapter lists, filled through its setters and drawn as a
 * video_card_view card by VideoViewHolder. Its identity is the video id alone, so the adapter
 * treats two instances with the same id as one item even when their titles differ. Each bind
 * colours the card's stripe with CommonUtil.getColor and writes the title and description.
 */
package nl.dorteza.team.student.model;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.Serializable;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.viewholder.VideoViewHolder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A video of a folder, as received and as a card. color is a colour name for CommonUtil.getColor;
 * the video list copies it from the folder.
 */
public class VideoDTO extends AbstractSectionableItem<VideoViewHolder, TextHeader> implements Serializable {

    private long videoId = 0L;
    private String title = "";
    private String description = "";
    /**
     * Passed unchanged to CommonUtil.getColor on every bind; this class never checks the name.
     */
    private String color = "";

    /**
     * No header, so the video belongs to no section.
     */
    public VideoDTO() {
        super(null);
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Identity is the video id alone.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoDTO that = (VideoDTO) o;

        // Only videoId is compared, so two copies whose title or colour differ are still equal;
        // hashCode uses the same field so hash lookups agree.
        return new EqualsBuilder()
                .append(videoId, that.videoId)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(videoId)
                .toHashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.video_card_view;
    }

    @Override
    public VideoViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new VideoViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VideoViewHolder holder, int position, List<Object> payloads) {
        // Takes the context from the RecyclerView the adapter is attached to. All three views are
        // set on each bind, so a reused card keeps nothing from the video it showed before.
        holder.getColorView().setBackgroundColor(CommonUtil.getColor(adapter.getRecyclerView().getContext(), this.color));
        holder.getTitle().setText(this.title);
        holder.getDescription().setText(this.description);
    }
}
