/*
 * Holds one video log record: school, video, folder and user profile ids, a seconds count, and
 * user agent and device strings, all starting at zero or empty. It has only getters and setters,
 * with no validation or derived values.
 */
package nl.dorteza.team.student.model;

    /**
     * Unlike the folder item, it does not implement Serializable.
     */
    public class VideoLogDTO {

        private long schoolId = 0l;
        private long videoId = 0l;
        /**
         * Zero as the default means an unset id cannot be told apart from an id of zero.
         */
        private long userProfileId = 0l;
        private long videoFolderId = 0l;
        /**
         * An int count. The unit is not fixed by any code here beyond the field name.
         */
        private int seconds = 0;
        private String userAgent = "";
        private String device = "";

        public long getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(long schoolId) {
            this.schoolId = schoolId;
        }

        public long getVideoId() {
            return videoId;
        }

        public void setVideoId(long videoId) {
            this.videoId = videoId;
        }

        public long getVideoFolderId() {
            return videoFolderId;
        }

        public void setVideoFolderId(long videoFolderId) {
            this.videoFolderId = videoFolderId;
        }

        public int getSeconds() {
            return seconds;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }

        public String getUserAgent() {
            return userAgent;
        }

        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }

        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public long getUserProfileId() {
            return userProfileId;
        }

        public void setUserProfileId(long userProfileId) {
            this.userProfileId = userProfileId;
        }
    }
