/*
 * Holds one waiting list entry: entry id, user profile id, a creation time kept as a raw string,
 * and a deleted flag. It is a plain getter/setter holder with no checks.
 */
package nl.dorteza.team.student.model;

    public class WaitingListEntryDTO {

        private long waitingListEntryId = 0l;
        private long userProfileId = 0l;
        /**
         * Stored exactly as given and never parsed here; the empty default means no time has been
         * set.
         */
        private String createDateTime = "";
        /**
         * Starts false. Only the setter changes it, and nothing in this class acts on it.
         */
        private boolean deleted = false;

        public long getWaitingListEntryId() {
            return waitingListEntryId;
        }

        public void setWaitingListEntryId(long waitingListEntryId) {
            this.waitingListEntryId = waitingListEntryId;
        }

        public long getUserProfileId() {
            return userProfileId;
        }

        public void setUserProfileId(long userProfileId) {
            this.userProfileId = userProfileId;
        }

        public String getCreateDateTime() {
            return createDateTime;
        }

        public void setCreateDateTime(String createDateTime) {
            this.createDateTime = createDateTime;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }
    }
