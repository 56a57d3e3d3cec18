/*
 * Turns one calendar entry into the ordered rows of its detail screen: a summary, the description,
 * an optional Zoom row, the required medals, the teachers and the attendees. Rows of one section
 * share a single TextHeader instance, whose text puts the section's count in place of {count}.
 * Empty sections get a place-holder row instead, and some sections appear only when the entry
 * allows them. formatLocationName builds the 'location - room' line used in the summary.
 */
package nl.dorteza.team.student.util;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import nl.dorteza.team.student.model.AttendanceEntryDTO;
import nl.dorteza.team.student.model.CalendarDetailAttendance;
import nl.dorteza.team.student.model.CalendarDetailDescription;
import nl.dorteza.team.student.model.CalendarDetailSummary;
import nl.dorteza.team.student.model.CalendarDetailZoom;
import nl.dorteza.team.student.model.CalendarEntryDTO;
import nl.dorteza.team.student.model.CalendarEntryType;
import nl.dorteza.team.student.model.EmployeeDTO;
import nl.dorteza.team.student.model.PlaceHolder;
import nl.dorteza.team.student.model.SchoolMedalDTO;
import nl.dorteza.team.student.model.TextHeader;

public class CalendarDetailUtil {

    public static List<IFlexible> sectionize(CalendarEntryDTO calendarEntryDTO) {

        List<IFlexible> items = new ArrayList<>();

        // Summary
        CalendarDetailSummary summaryItem = new CalendarDetailSummary();
        summaryItem.setImage(calendarEntryDTO.getImage());
        summaryItem.setTitle(CalendarUtil.formatCalendarTitle(calendarEntryDTO));
        summaryItem.setDateTime(CalendarUtil.formatCalendarEntryDateTime(calendarEntryDTO));
        summaryItem.setLocationName(formatLocationName(calendarEntryDTO));
        summaryItem.setAddressCity(String.format("%s, %s", calendarEntryDTO.getLocation().getAddress(), calendarEntryDTO.getLocation().getCity()));
        summaryItem.setCalendarEntryDTO(calendarEntryDTO);
        items.add(summaryItem);

        // Description
        CalendarDetailDescription descriptionItem = new CalendarDetailDescription();
        descriptionItem.setDescription(calendarEntryDTO.getDescription());
        items.add(descriptionItem);

        // ZOOM
        if (calendarEntryDTO.getZoomNotificationJobDTO().getZoomNotificationJobId() > 0) {
            CalendarDetailZoom zoomItem = new CalendarDetailZoom();
            // A random id from 0 to 999999 on each call, so rebuilding the list gives the Zoom row
            // a fresh uuid.
            zoomItem.setUuid(new Random().nextInt(1000000));
            zoomItem.setCalendarEntryId(calendarEntryDTO.getCalendarEntryId());
            zoomItem.setUrl(calendarEntryDTO.getZoomNotificationJobDTO().getUrl());
            zoomItem.setPassword(calendarEntryDTO.getZoomNotificationJobDTO().getPassword());
            zoomItem.setShowDetails(calendarEntryDTO.getZoomNotificationJobDTO().isShowDetails());
            items.add(zoomItem);
        }

        // Medals required
        TextHeader medalsHeader = new TextHeader(Translate.key("student_app.calendar_detail.section_header_medals_required").replace("{count}", String.valueOf(calendarEntryDTO.getSchoolMedals().size())));

        for (SchoolMedalDTO medalDTO : calendarEntryDTO.getSchoolMedals()) {

            CalendarDetailAttendance medalItem = new CalendarDetailAttendance();
            medalItem.setHeader(medalsHeader);
            medalItem.setName(medalDTO.getTitle());
            medalItem.setImage("medal.png");
            items.add(medalItem);
        }

        // Place holder in case no medals
        if (calendarEntryDTO.getSchoolMedals().size() == 0) {

            CalendarDetailAttendance placeHolderItem = new CalendarDetailAttendance();
            placeHolderItem.setHeader(medalsHeader);
            placeHolderItem.setName(Translate.key("student_app.calendar_detail.section_header_medals_required_place_holder"));
            placeHolderItem.setImage("medal.png");
            items.add(placeHolderItem);
        }

        // Teachers. Only show when its not an EVENT
        if (calendarEntryDTO.getCalendarEntryType() != CalendarEntryType.EVENT) {

            // The teachers place holder is added before the header exists and carries no header,
            // unlike the medals one.
            if (calendarEntryDTO.getEmployees().size() == 0) {

                PlaceHolder placeHolder = new PlaceHolder("smiley_smile_1.png", Translate.key("student_app.calendar_detail.section_header_teachers_place_holder"));
                items.add(placeHolder);
            }

            TextHeader teachersHeader = new TextHeader(Translate.key("student_app.calendar_detail.section_header_teachers").replace("{count}", String.valueOf(calendarEntryDTO.getEmployees().size())));

            for (EmployeeDTO employeeDTO : calendarEntryDTO.getEmployees()) {

                CalendarDetailAttendance teacherItem = new CalendarDetailAttendance();
                teacherItem.setHeader(teachersHeader);
                teacherItem.setName(String.format("%s %s", employeeDTO.getFirstName(), employeeDTO.getLastName()));
                teacherItem.setGender(employeeDTO.getGender());
                teacherItem.setImage(employeeDTO.getImage());
                items.add(teacherItem);
            }
        }

        // Attendees
        TextHeader attendeesHeader = new TextHeader(Translate.key("student_app.calendar_detail.section_header_attendances").replace("{count}", String.valueOf(calendarEntryDTO.getTotalRegistrations())));

        // The attendee section appears only when visibility is exactly "YES"; any other value
        // leaves it out entirely.
        if (calendarEntryDTO.getClassAttendanceListVisibility().equals("YES")) {

            if (calendarEntryDTO.getTotalRegistrations() == 0) {

                PlaceHolder placeHolder = new PlaceHolder("smiley_smile_1.png", Translate.key("student_app.calendar_detail.section_header_attendances_place_holder"));
                items.add(placeHolder);
            }

            for (AttendanceEntryDTO attendanceEntryDTO : calendarEntryDTO.getAttendanceEntries()) {

                CalendarDetailAttendance calendarDetailAttendance = new CalendarDetailAttendance();
                calendarDetailAttendance.setHeader(attendeesHeader);
                calendarDetailAttendance.setUserProfileId(attendanceEntryDTO.getUser().getUserProfileId());
                calendarDetailAttendance.setUserAccountId(attendanceEntryDTO.getUser().getUserAccountId());
                calendarDetailAttendance.setName(CommonUtil.concatenateFirstLastName(attendanceEntryDTO.getUser()));
                calendarDetailAttendance.setGender(attendanceEntryDTO.getUser().getGender());
                calendarDetailAttendance.setImage(attendanceEntryDTO.getUser().getImage());
                items.add(calendarDetailAttendance);
            }
        }

        return items;
    }

    /**
     * Joins location and room as 'location - room'. The replacements only collapse double spaces
     * and doubled dashes, so an empty room title, e.g. "Studio" with "", yields "Studio - ", which
     * none of them change.
     */
    public static String formatLocationName(CalendarEntryDTO calendarEntryDTO) {

        String locationName = String.format("%s - %s", calendarEntryDTO.getLocation().getLocationName(), calendarEntryDTO.getRoom().getTitle());
        // replaceAll takes a regex, but these patterns hold no special characters and match
        // literally; one pass turns three spaces into two, which the "-  -" step still catches.
        locationName = locationName.replaceAll("  ", " ");
        locationName = locationName.replaceAll("-  -", "-");
        locationName = locationName.replaceAll("- -", "-");
        return locationName;
    }
}
