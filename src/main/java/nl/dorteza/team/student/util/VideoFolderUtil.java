/*
 * Turns JSON text into VideoFolderDTO objects through the shared CommonUtil mapper, for either an
 * array or a single object. An IOException is printed and replaced by an empty list or a new
 * default DTO instead of being thrown.
 */
package nl.dorteza.team.student.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.dorteza.team.student.model.VideoFolderDTO;

public class VideoFolderUtil {
    public static List<VideoFolderDTO> parseJsonList(String json) {

        try {
            // The collection type keeps each element typed as VideoFolderDTO; with List.class
            // alone Jackson would build plain maps for the elements.
            return CommonUtil.getMapper().readValue(json,
                    CommonUtil.getMapper().getTypeFactory().constructCollectionType(List.class, VideoFolderDTO.class));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    public static VideoFolderDTO parseJson(String json) {

        try {
            return CommonUtil.getMapper().readValue(json, VideoFolderDTO.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new VideoFolderDTO();
    }
}
