/*
 * A video folder that is both a data holder and a FlexibleAdapter list item. Besides its own
 * fields it holds medals, subscriptions, videos, access items and a VideoAccessResult. When the
 * adapter binds a row, it inflates video_folder_card_view through VideoFolderViewHolder and fills
 * in the color, title and description. It then dims the row's content when the access level is a
 * denial. Identity for equals and hashCode rests only on the folder id, so the adapter treats two
 * folders with the same id as the same item.
 */
package nl.dorteza.team.student.model;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.viewholder.VideoFolderViewHolder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

    public class VideoFolderDTO extends AbstractSectionableItem<VideoFolderViewHolder, TextHeader> implements Serializable {

        /**
         * Zero is the unset default, so every folder built without an id compares equal to every
         * other such folder.
         */
        private long videoFolderId = 0l;
        private String title = "";
        private String description = "";
        private String image = "";
        private String status = "";
        private String color = "";
        private int orderIndex = 0;
        private String createDateTime = "";
        private List<SchoolMedalDTO> schoolMedals = new ArrayList<>();
        private List<TicketDTO> subscriptions = new ArrayList<>();
        private List<VideoDTO> videos = new ArrayList<>();
        private List<VideoAccessItem> videoAccessItems = new ArrayList<>();
        /**
         * Starts as a fresh result whose level is empty, which bindViewHolder treats as neither
         * allowed nor denied.
         */
        private VideoAccessResult videoAccessResult = new VideoAccessResult();

        /**
         * Passes a null header, so the item belongs to no section in the adapter.
         */
        public VideoFolderDTO() {
            super(null);
        }

        /**
         * Attaches the item to the given header's section so the adapter can group it under that
         * header.
         */
        public VideoFolderDTO(TextHeader header) {
            super(header);
        }

        public long getVideoFolderId() {
            return videoFolderId;
        }

        public void setVideoFolderId(long videoFolderId) {
            this.videoFolderId = videoFolderId;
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

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public int getOrderIndex() {
            return orderIndex;
        }

        public void setOrderIndex(int orderIndex) {
            this.orderIndex = orderIndex;
        }

        public String getCreateDateTime() {
            return createDateTime;
        }

        public void setCreateDateTime(String createDateTime) {
            this.createDateTime = createDateTime;
        }

        public List<SchoolMedalDTO> getSchoolMedals() {
            return schoolMedals;
        }

        public void setSchoolMedals(List<SchoolMedalDTO> schoolMedals) {
            this.schoolMedals = schoolMedals;
        }

        public List<TicketDTO> getSubscriptions() {
            return subscriptions;
        }

        public void setSubscriptions(List<TicketDTO> subscriptions) {
            this.subscriptions = subscriptions;
        }

        public List<VideoDTO> getVideos() {
            return videos;
        }

        public void setVideos(List<VideoDTO> videos) {
            this.videos = videos;
        }

        public List<VideoAccessItem> getVideoAccessItems() {
            return videoAccessItems;
        }

        public void setVideoAccessItems(List<VideoAccessItem> videoAccessItems) {
            this.videoAccessItems = videoAccessItems;
        }

        public VideoAccessResult getVideoAccessResult() {
            return videoAccessResult;
        }

        public void setVideoAccessResult(VideoAccessResult videoAccessResult) {
            this.videoAccessResult = videoAccessResult;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            VideoFolderDTO that = (VideoFolderDTO) o;

            // Only videoFolderId is compared. Two instances with different titles, videos or
            // access results still count as equal when their ids match.
            return new EqualsBuilder()
                    .append(videoFolderId, that.videoFolderId)
                    .isEquals();
        }

        @Override
        public int hashCode() {
            // Hashes the same single field that equals compares, which keeps equal folders in the
            // same hash bucket. Commons-lang requires both seed numbers to be odd.
            return new HashCodeBuilder(17, 37)
                    .append(videoFolderId)
                    .toHashCode();
        }

        @Override
        public int getLayoutRes() {
            return R.layout.video_folder_card_view;
        }

        /**
         * The adapter calls this with a view inflated from getLayoutRes, so the holder's views
         * must exist in video_folder_card_view.
         */
        @Override
        public VideoFolderViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new VideoFolderViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VideoFolderViewHolder holder, int position, List<Object> payloads) {
            // The stored color string is turned into a color value by CommonUtil.getColor, using
            // the RecyclerView's context. This needs the adapter to be attached to a RecyclerView
            // when binding.
            holder.getColorView().setBackgroundColor(CommonUtil.getColor(adapter.getRecyclerView().getContext(), this.color));
            holder.getTitle().setText(this.title);
            holder.getDescription().setText(this.description);
            // Reads through the getter, so a result replaced by setVideoAccessResult is the one
            // shown.
            String videoAccessLevel = this.getVideoAccessResult().getVideoAccessLevel();

            // if user has access to the section then set the alpha to 1
            if (videoAccessLevel.equals("NORMAL")) {
                holder.getContentView().setAlpha(1.0f);
            } else if (videoAccessLevel.equals("DENIED_MEDAL")) {
                // Both denial levels give the same 0.3 alpha, so the row looks dimmed whichever
                // rule denied it. Any other level, including the empty default, leaves the alpha
                // as it was.
                holder.getContentView().setAlpha(0.3f);
            } else if (videoAccessLevel.equals("DENIED_PRODUCT")) {
                holder.getContentView().setAlpha(0.3f);
            }
        }
    }
