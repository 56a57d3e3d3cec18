/*
 * Parses one UserDTO from JSON with CommonUtil's shared mapper; on failure the stack trace is
 * printed and an empty UserDTO is returned.
 */
package nl.dorteza.team.student.util;

import java.io.IOException;

import nl.dorteza.team.student.model.UserDTO;

public class StudentUtil {

    public static UserDTO parseJsonToObject(String json) {

        try {
            return CommonUtil.getMapper().readValue(json, UserDTO.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new UserDTO();
    }
}
