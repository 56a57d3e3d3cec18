/*
 * Parses a JSON array into SchoolDTO objects with CommonUtil's shared mapper, building a List type
 * so Jackson creates DTOs rather than maps; any parse failure gives an empty list.
 */
package nl.dorteza.team.student.util;

import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.dorteza.team.student.model.SchoolDTO;

public class SchoolUtil {

    public static List<SchoolDTO> parseJson(String json) {

        try {
            JavaType javaType = CommonUtil.getMapper().getTypeFactory().constructCollectionType(List.class, SchoolDTO.class);
            return CommonUtil.getMapper().readValue(json, javaType);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }
}
