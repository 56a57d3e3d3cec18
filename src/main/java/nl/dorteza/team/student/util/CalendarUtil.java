/*
 * Prepares calendar entries for display. sectionize groups entries by local start day and orders
 * both the days and the entries within them by time. The remaining helpers format titles, date
 * ranges and location lines, parse entry JSON, and style a join button. Times arrive as
 * "dd-MM-yyyy HH:mm" strings in UTC and are shown in the device's default zone.
 */
package nl.dorteza.team.student.util;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import nl.dorteza.team.student.model.CalendarEntryDTO;
import nl.dorteza.team.student.model.JoinButtonPropertiesWrapper;
import nl.dorteza.team.student.model.TextHeader;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class CalendarUtil {

    public static List<IFlexible> sectionize(List<CalendarEntryDTO> calendarEntryDTOs) {

        List<IFlexible> items = new ArrayList<>();
        HashMap<String, List<CalendarEntryDTO>> map = new HashMap<String, List<CalendarEntryDTO>>();
        HashMap<String, TextHeader> headers = new HashMap<String, TextHeader>();

        String currentDate = "";
        String currentDateFormatted = "";

        for (CalendarEntryDTO calendarEntryDTO : calendarEntryDTOs) {

            // The grouping key is the local calendar day, so an entry starting at 23:30 UTC lands
            // on the next day in a zone ahead of UTC.
            currentDate = CommonUtil.convertDate(calendarEntryDTO.getStartDateTime(), "dd-MM-yyyy HH:mm", DateTimeZone.UTC, "dd-MM-yyyy", DateTimeZone.getDefault());
            currentDateFormatted = CommonUtil.convertDate(calendarEntryDTO.getStartDateTime(), "dd-MM-yyyy HH:mm", DateTimeZone.UTC, "EEEE d MMMM yyyy", DateTimeZone.getDefault());

            if (map.get(currentDate) == null) {
                map.put(currentDate, new ArrayList<>());
            }

            // Headers are keyed by the long day name and reused, so every entry of a day points at
            // the same TextHeader instance.
            if (headers.get(currentDateFormatted) == null) {
                headers.put(currentDateFormatted, new TextHeader(currentDateFormatted));
            }

            calendarEntryDTO.setHeader(headers.get(currentDateFormatted));

            List<CalendarEntryDTO> mapItems = map.get(currentDate);
            mapItems.add(calendarEntryDTO);
        }

        // Order the map by dates
        List<String> orderedKeyList = new ArrayList<String>(map.keySet());
        // Keys are parsed back into dates, because comparing "dd-MM-yyyy" strings would sort by
        // day of month first, e.g. "02-05-…" before "03-04-…".
        Collections.sort(orderedKeyList, (lhs, rhs) -> {
            LocalDateTime lhsDate = LocalDateTime.parse(lhs, DateTimeFormat.forPattern("dd-MM-yyyy"));
            LocalDateTime rhsDate = LocalDateTime.parse(rhs, DateTimeFormat.forPattern("dd-MM-yyyy"));
            return lhsDate.compareTo(rhsDate);
        });

        // Order items in the map by hours
        for (String calendarDate : orderedKeyList) {
            // Within a day, entries compare by their raw UTC start strings; all share one zone, so
            // this gives the local order.
            Collections.sort(map.get(calendarDate), (lhs, rhs) -> {
                LocalDateTime lhsDateTime = LocalDateTime.parse(lhs.getStartDateTime(), DateTimeFormat.forPattern("dd-MM-yyyy HH:mm"));
                LocalDateTime rhsDateTime = LocalDateTime.parse(rhs.getStartDateTime(), DateTimeFormat.forPattern("dd-MM-yyyy HH:mm"));
                return lhsDateTime.compareTo(rhsDateTime);
            });
        }

        // Build flexible list
        for (String calendarDate : orderedKeyList) {
            // Only entries go into the result; headers are reached through each entry's setHeader
            // link, not inserted as rows.
            items.addAll(map.get(calendarDate));
        }

        return items;
    }

    /**
     * Removes every space-separated word of genre and level from the title, then puts genre and
     * level in front, e.g. genre "Salsa", level "Beginner" and title "Monday Salsa" give "Salsa
     * Beginner Monday". trim clears only the ends, so gaps left inside the title by removed words
     * stay.
     */
    public static String formatCalendarTitle(CalendarEntryDTO calendarEntryDTO) {

        String genre = calendarEntryDTO.getGenre().getGenre();
        String level = calendarEntryDTO.getLevel().getLevel();
        String calendarTitle = calendarEntryDTO.getTitle();

        String[] splittedGenre = genre.split(" ");
        String[] splittedLevel = level.split(" ");

        for (String s : splittedGenre) {
            calendarTitle = calendarTitle.replace(s, "");
        }

        for (String s : splittedLevel) {
            calendarTitle = calendarTitle.replace(s, "");
        }

        calendarTitle = (genre + " " + level + " " + calendarTitle).trim();
        return calendarTitle;
    }

    public static String formatCalendarEntryDateTime(CalendarEntryDTO calendarEntryDTO) {

        // The start shows day, date and time and the end only HH:mm, giving "EEEE d MMM yyyy HH:mm
        // - HH:mm"; the end date is never shown.
        String dateTime = CommonUtil.convertDate(calendarEntryDTO.getStartDateTime(), "dd-MM-yyyy HH:mm", DateTimeZone.UTC, "EEEE d MMM yyyy HH:mm", DateTimeZone.getDefault());
        String endTime = CommonUtil.convertDate(calendarEntryDTO.getEndDateTime(), "dd-MM-yyyy HH:mm", DateTimeZone.UTC, "HH:mm", DateTimeZone.getDefault());
        dateTime = String.format("%s - %s", dateTime, endTime);
        return dateTime;
    }

    public static List<CalendarEntryDTO> parseJsonToList(String jsonString) {

        List<CalendarEntryDTO> list;

        try {
            // A parse failure is printed and yields an empty list rather than an exception;
            // parseJsonObject likewise falls back to an empty entry.
            list = CommonUtil.getMapper().readValue(jsonString, CommonUtil.getMapper().getTypeFactory().constructCollectionType(List.class, CalendarEntryDTO.class));
        } catch (IOException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }

        return list;
    }

    public static CalendarEntryDTO parseJsonObject(String jsonString) {

        CalendarEntryDTO dto;

        try {
            dto = CommonUtil.getMapper().readValue(jsonString, CalendarEntryDTO.class);
        } catch (IOException e) {
            e.printStackTrace();
            dto = new CalendarEntryDTO();
        }

        return dto;
    }

    public static void updateJoinButtonProperties(RelativeLayout joinButtonContainer, TextView joinButtonTextView, ImageView iconImageView, JoinButtonPropertiesWrapper joinButtonPropertiesWrapper) {

        joinButtonContainer.setBackground(joinButtonPropertiesWrapper.getContainerBackgroundDrawable());
        // Alpha is set after the background is replaced, so it applies to the new drawable;
        // Drawable alpha runs from 0 to 255.
        joinButtonContainer.getBackground().setAlpha(joinButtonPropertiesWrapper.getContainerBackGroundAlpha());
        joinButtonTextView.setTextColor(joinButtonPropertiesWrapper.getTextColor());
        joinButtonTextView.setText(joinButtonPropertiesWrapper.getText());
        iconImageView.setVisibility(joinButtonPropertiesWrapper.getImageViewVisibility());
        iconImageView.setImageDrawable(joinButtonPropertiesWrapper.getImageDrawable());
    }

    /**
     * Like the detail version but adds the city: "Studio", an empty room and "Utrecht" give
     * "Studio -  - Utrecht", the space collapse makes "Studio - - Utrecht", and the "- -" step
     * leaves "Studio - Utrecht".
     */
    public static String formatLocationName(CalendarEntryDTO calendarEntryDTO) {

        String locationName = String.format("%s - %s - %s", calendarEntryDTO.getLocation().getLocationName(), calendarEntryDTO.getRoom().getTitle(), calendarEntryDTO.getLocation().getCity());
        locationName = locationName.replaceAll("  ", " ");
        locationName = locationName.replaceAll("-  -", "-");
        locationName = locationName.replaceAll("- -", "-");
        return locationName;
    }
}
