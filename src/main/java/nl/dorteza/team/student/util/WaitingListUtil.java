/*
 * Parses one JSON object into a WaitingListEntryDTO with the shared CommonUtil mapper; on an
 * IOException it prints the trace and returns a new default DTO.
 */
package nl.dorteza.team.student.util;

import java.io.IOException;

import nl.dorteza.team.student.model.WaitingListEntryDTO;

public class WaitingListUtil {
    public static WaitingListEntryDTO parseJsonObject(String json) {
        try {
            return CommonUtil.getMapper().readValue(json, WaitingListEntryDTO.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new WaitingListEntryDTO();
    }
}
