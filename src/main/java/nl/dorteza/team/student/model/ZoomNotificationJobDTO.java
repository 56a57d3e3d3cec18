/*
 * Holds a job record that ties a calendar entry id to a meeting URL, a password string and a
 * showDetails flag. It is a plain getter/setter holder; the strings are stored as given, with no
 * checks.
 */
package nl.dorteza.team.student.model;

    public class ZoomNotificationJobDTO {

        private long zoomNotificationJobId = 0l;
        private long calendarEntryId = 0l;
        /**
         * Both url and password default to empty strings, not null, so callers can read them
         * without a null check.
         */
        private String url = "";
        private String password = "";
        /**
         * Has no initializer, so Java starts it at false.
         */
        private boolean showDetails;

        public long getZoomNotificationJobId() {
            return zoomNotificationJobId;
        }

        public void setZoomNotificationJobId(long zoomNotificationJobId) {
            this.zoomNotificationJobId = zoomNotificationJobId;
        }

        public long getCalendarEntryId() {
            return calendarEntryId;
        }

        public void setCalendarEntryId(long calendarEntryId) {
            this.calendarEntryId = calendarEntryId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public boolean isShowDetails() {
            return showDetails;
        }

        public void setShowDetails(boolean showDetails) {
            this.showDetails = showDetails;
        }
    }
