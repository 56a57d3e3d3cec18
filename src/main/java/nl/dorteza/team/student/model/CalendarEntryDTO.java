/*
 * Carries one calendar entry's data and doubles as a FlexibleAdapter list item placed under a
 * TextHeader section. Nested objects and lists start as empty instances rather than null, while
 * the status and type enums start null. Identity is the calendarEntryId alone. bindViewHolder
 * turns the UTC start and end strings into local HH:mm times and fills the row's text. It builds
 * the join button through JoinButtonPropertiesDTO and CalendarUtil, and uses the status and
 * attendance-list flag to decide whether the registration counts show.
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
import nl.dorteza.team.student.util.CalendarUtil;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.viewholder.CalendarEntryViewHolder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTimeZone;

public class CalendarEntryDTO extends AbstractSectionableItem<CalendarEntryViewHolder, TextHeader> implements Serializable {

    /**
     * Sole input to equals and hashCode; it defaults to 0, so entries built without an id all
     * compare equal to one another.
     */
    private long calendarEntryId = 0L;
    private long schoolId = 0L;
    /**
     * Raw title; the row shows CalendarUtil.formatCalendarTitle of this entry rather than the
     * field directly.
     */
    private String title = "";
    private String description = "";
    private String image = "";
    /**
     * Not read by bindViewHolder, which always paints the row white.
     */
    private String color = "";
    /**
     * Parsed by bindViewHolder as dd-MM-yyyy HH:mm in UTC; endDateTime uses the same format.
     */
    private String startDateTime = "";
    private String endDateTime = "";
    /**
     * No default; a null status counts as not cancelled when binding, because the comparison calls
     * equals on the constant.
     */
    private CalendarEntryStatus calendarEntryStatus;
    /**
     * No default; passed unchanged to CommonUtil.formatCalendarEntryType when binding.
     */
    private CalendarEntryType calendarEntryType;
    private String waitingListState = "";
    /**
     * Compared with AttendanceListVisibility.YES and NO when binding; any other value leaves the
     * registration container to the status check.
     */
    private String classAttendanceListVisibility = "";
    /**
     * Of the five counts, only the male and female ones are shown by bindViewHolder.
     */
    private int quantityCeiling = 0;
    private int maleRegistrations = 0;
    private int femaleRegistrations = 0;
    private int totalRegistrations = 0;
    private int waitingListRegistrations = 0;
    /**
     * Nested objects start as fresh empty instances, so getters return non-null until a setter is
     * given null; joinButtonPropertiesDTO is built into the join button on every bind.
     */
    private ZoomNotificationJobDTO zoomNotificationJobDTO = new ZoomNotificationJobDTO();
    private LocationDTO location = new LocationDTO();
    private RoomDTO room = new RoomDTO();
    private GenreDTO genre = new GenreDTO();
    private LevelDTO level = new LevelDTO();
    private InstrumentDTO instrument = new InstrumentDTO();
    private JoinButtonPropertiesDTO joinButtonPropertiesDTO = new JoinButtonPropertiesDTO();
    /**
     * Lists start as empty ArrayLists; getters return the stored list itself and setters keep the
     * caller's list, so changes on either side show through.
     */
    private List<EmployeeDTO> employees = new ArrayList<>();
    private List<AttendanceEntryDTO> attendanceEntries = new ArrayList<>();
    private List<WaitingListEntryDTO> waitingListEntries = new ArrayList<>();
    private List<TicketDTO> classTickets = new ArrayList<>();
    private List<TicketDTO> eventTickets = new ArrayList<>();
    private List<TicketDTO> subscriptions = new ArrayList<>();
    private List<TicketDTO> punchCards = new ArrayList<>();
    private List<SchoolMedalDTO> schoolMedals = new ArrayList<>();
    /**
     * Not read by bindViewHolder.
     */
    private String joinButtonImage = "";

    /**
     * Leaves the header null, so the item starts outside any section.
     */
    public CalendarEntryDTO() {
        super(null);
    }

    /**
     * Because equality uses only the id, an item made here equals any full entry with the same id,
     * so it can stand in for that entry in lookups by equals.
     */
    public CalendarEntryDTO(long calendarEntryId) {
        super(null);
        this.calendarEntryId = calendarEntryId;
    }

    public CalendarEntryDTO(TextHeader textHeader) {
        super(textHeader);
    }

    /**
     * Both overrides read and write the header field inherited from AbstractSectionableItem
     * directly.
     */
    @Override
    public TextHeader getHeader() {
        return header;
    }

    @Override
    public void setHeader(TextHeader header) {
        this.header = header;
    }

    public long getCalendarEntryId() {
        return calendarEntryId;
    }

    public void setCalendarEntryId(long calendarEntryId) {
        this.calendarEntryId = calendarEntryId;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public CalendarEntryStatus getCalendarEntryStatus() {
        return calendarEntryStatus;
    }

    public void setCalendarEntryStatus(CalendarEntryStatus calendarEntryStatus) {
        this.calendarEntryStatus = calendarEntryStatus;
    }

    public CalendarEntryType getCalendarEntryType() {
        return calendarEntryType;
    }

    public void setCalendarEntryType(CalendarEntryType calendarEntryType) {
        this.calendarEntryType = calendarEntryType;
    }

    public String getWaitingListState() {
        return waitingListState;
    }

    public void setWaitingListState(String waitingListState) {
        this.waitingListState = waitingListState;
    }

    public String getClassAttendanceListVisibility() {
        return classAttendanceListVisibility;
    }

    public void setClassAttendanceListVisibility(String classAttendanceListVisibility) {
        this.classAttendanceListVisibility = classAttendanceListVisibility;
    }

    public int getQuantityCeiling() {
        return quantityCeiling;
    }

    public void setQuantityCeiling(int quantityCeiling) {
        this.quantityCeiling = quantityCeiling;
    }

    public int getMaleRegistrations() {
        return maleRegistrations;
    }

    public void setMaleRegistrations(int maleRegistrations) {
        this.maleRegistrations = maleRegistrations;
    }

    public int getFemaleRegistrations() {
        return femaleRegistrations;
    }

    public void setFemaleRegistrations(int femaleRegistrations) {
        this.femaleRegistrations = femaleRegistrations;
    }

    public int getTotalRegistrations() {
        return totalRegistrations;
    }

    public void setTotalRegistrations(int totalRegistrations) {
        this.totalRegistrations = totalRegistrations;
    }

    public int getWaitingListRegistrations() {
        return waitingListRegistrations;
    }

    public void setWaitingListRegistrations(int waitingListRegistrations) {
        this.waitingListRegistrations = waitingListRegistrations;
    }

    public ZoomNotificationJobDTO getZoomNotificationJobDTO() {
        return zoomNotificationJobDTO;
    }

    public void setZoomNotificationJobDTO(ZoomNotificationJobDTO zoomNotificationJobDTO) {
        this.zoomNotificationJobDTO = zoomNotificationJobDTO;
    }

    public LocationDTO getLocation() {
        return location;
    }

    public void setLocation(LocationDTO location) {
        this.location = location;
    }

    public RoomDTO getRoom() {
        return room;
    }

    public void setRoom(RoomDTO room) {
        this.room = room;
    }

    public GenreDTO getGenre() {
        return genre;
    }

    public void setGenre(GenreDTO genre) {
        this.genre = genre;
    }

    public LevelDTO getLevel() {
        return level;
    }

    public void setLevel(LevelDTO level) {
        this.level = level;
    }

    public InstrumentDTO getInstrument() {
        return instrument;
    }

    public void setInstrument(InstrumentDTO instrument) {
        this.instrument = instrument;
    }

    public JoinButtonPropertiesDTO getJoinButtonPropertiesDTO() {
        return joinButtonPropertiesDTO;
    }

    public void setJoinButtonPropertiesDTO(JoinButtonPropertiesDTO joinButtonPropertiesDTO) {
        this.joinButtonPropertiesDTO = joinButtonPropertiesDTO;
    }

    public List<EmployeeDTO> getEmployees() {
        return employees;
    }

    public void setEmployees(List<EmployeeDTO> employees) {
        this.employees = employees;
    }

    public List<AttendanceEntryDTO> getAttendanceEntries() {
        return attendanceEntries;
    }

    public void setAttendanceEntries(List<AttendanceEntryDTO> attendanceEntries) {
        this.attendanceEntries = attendanceEntries;
    }

    public List<WaitingListEntryDTO> getWaitingListEntries() {
        return waitingListEntries;
    }

    public void setWaitingListEntries(List<WaitingListEntryDTO> waitingListEntries) {
        this.waitingListEntries = waitingListEntries;
    }

    public String getJoinButtonImage() {
        return joinButtonImage;
    }

    public void setJoinButtonImage(String joinButtonImage) {
        this.joinButtonImage = joinButtonImage;
    }

    public List<TicketDTO> getClassTickets() {
        return classTickets;
    }

    public void setClassTickets(List<TicketDTO> classTickets) {
        this.classTickets = classTickets;
    }

    public List<TicketDTO> getEventTickets() {
        return eventTickets;
    }

    public void setEventTickets(List<TicketDTO> eventTickets) {
        this.eventTickets = eventTickets;
    }

    public List<TicketDTO> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(List<TicketDTO> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public List<TicketDTO> getPunchCards() {
        return punchCards;
    }

    public void setPunchCards(List<TicketDTO> punchCards) {
        this.punchCards = punchCards;
    }

    public List<SchoolMedalDTO> getSchoolMedals() {
        return schoolMedals;
    }

    public void setSchoolMedals(List<SchoolMedalDTO> schoolMedals) {
        this.schoolMedals = schoolMedals;
    }

    /**
     * When an item is equals to another?
     * When sharing similar data.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalendarEntryDTO that = (CalendarEntryDTO) o;

        // Only calendarEntryId is compared; two copies of one entry with different titles or
        // counts are equal, so a refreshed copy matches the item already listed.
        return new EqualsBuilder()
                .append(calendarEntryId, that.calendarEntryId)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, keeping it consistent with equals.
        return new HashCodeBuilder(17, 37).append(calendarEntryId).toHashCode();
    }

    @Override
    public CalendarEntryViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        // FlexibleAdapter calls this to wrap the inflated calendar_entry_card_view in a
        // CalendarEntryViewHolder.
        return new CalendarEntryViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CalendarEntryViewHolder holder, int position, List<Object> payloads) {

        // The formatted title is trimmed of leading and trailing whitespace before display.
        String title = CalendarUtil.formatCalendarTitle(this);
        title = title.trim();

        // Converts from the UTC input pattern to HH:mm in the device's default zone; example:
        // 18:30 UTC shows as 19:30 at UTC+1, so with an end of 19:45 UTC the row reads 19:30 -
        // 20:45.
        String startTime = CommonUtil.convertDate(startDateTime, "dd-MM-yyyy HH:mm", DateTimeZone.UTC, "HH:mm", DateTimeZone.getDefault());
        String endTime = CommonUtil.convertDate(endDateTime, "dd-MM-yyyy HH:mm", DateTimeZone.UTC, "HH:mm", DateTimeZone.getDefault());

        holder.getTimeTextView().setText(String.format("%s - %s", startTime, endTime));
        holder.getTypeTextView().setText(CommonUtil.formatCalendarEntryType(calendarEntryType));
        holder.getTitleTextView().setText(title);
        holder.getLocationTextView().setText(CalendarUtil.formatLocationName(this));
        // The teacher line is formatted from the whole employees list by CommonUtil.
        holder.getTeacherTextView().setText(CommonUtil.formatEmployees(employees));
        // Background and alpha are reset on each bind so a recycled holder starts as a white,
        // fully opaque row.
        holder.getRelativeLayout().setBackgroundColor(adapter.getRecyclerView().getContext().getResources().getColor(R.color.white));
        holder.getRelativeLayout().setAlpha(1);

        // The wrapper needs a Context, taken from the adapter's RecyclerView, so the adapter must
        // be attached when binding.
        JoinButtonPropertiesWrapper joinButtonPropertiesWrapper = joinButtonPropertiesDTO.build(adapter.getRecyclerView().getContext());

        // CalendarUtil applies the wrapper to the join button's container, text and image views.
        CalendarUtil.updateJoinButtonProperties(holder.getJoinButtonRelativeViewContainer(), holder.getJoinButtonTextView(), holder.getJoinButtonImageView(), joinButtonPropertiesWrapper);

        // String.valueOf turns the counts into text; setText with a raw int would be read as a
        // resource id.
        holder.getMaleRegistrationTextView().setText(String.valueOf(maleRegistrations));
        holder.getFemaleRegistrationTextView().setText(String.valueOf(femaleRegistrations));

        // All four count views are made visible on each bind; only the container decides whether
        // they appear.
        holder.getFemaleRegistrationTextView().setVisibility(View.VISIBLE);
        holder.getFemaleRegistrationIcon().setVisibility(View.VISIBLE);
        holder.getMaleRegistrationTextView().setVisibility(View.VISIBLE);
        holder.getMaleRegistrationIcon().setVisibility(View.VISIBLE);
        // The four checks run in order and later ones win. The container ends INVISIBLE when the
        // flag is NO, otherwise INVISIBLE when the status is CANCELLED, otherwise VISIBLE.
        // Example: CANCELLED with YES ends INVISIBLE; a null status with YES ends VISIBLE.
        if(AttendanceListVisibility.YES.equals(classAttendanceListVisibility)) {
            holder.getRegistrationContainer().setVisibility(View.VISIBLE);
        }
        if(CalendarEntryStatus.CANCELLED.equals(calendarEntryStatus)) {
            holder.getRegistrationContainer().setVisibility(View.INVISIBLE);
        }
        if(!CalendarEntryStatus.CANCELLED.equals(calendarEntryStatus)) {
            holder.getRegistrationContainer().setVisibility(View.VISIBLE);
        }
        if(AttendanceListVisibility.NO.equals(classAttendanceListVisibility)) {
            holder.getRegistrationContainer().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getLayoutRes() {
        // This is the layout FlexibleAdapter inflates for this item's rows; createViewHolder wraps
        // the result.
        return R.layout.calendar_entry_card_view;
    }
}
