/*
 * Maps keys to display text using a JSON object of strings read from translation.json in the app
 * files directory. key loads the map lazily, reloading whenever it is null or empty, and returns
 * the key unchanged when no non-empty translation exists.
 */
package nl.dorteza.team.student.util;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import nl.dorteza.team.student.app.AppController;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class Translate {
    private static Map<String,String> translationMap =  new HashMap<>();

    public static void initialize() {
        try {

            File file = new File(AppController.getInstance().getFilesDir(), "translation.json");
            String fileContents;
            if (file.exists()) {
                fileContents = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
            } else {
                // A missing file parses as an empty map, so each later key call tries the load
                // again.
                fileContents = "{}";
            }

            translationMap = CommonUtil.getMapper().readValue(fileContents, new TypeReference<Map<String,String>>(){});
        } catch (IOException e) {
            // A read or parse failure leaves the previous map in place.
            e.printStackTrace();
        }

    }

    public static String key(String key) {
        if (translationMap == null || translationMap.keySet().size() == 0) {
            initialize();
        }

        String translation = translationMap.get(key);
        // Covers both absent and empty values: with {"save":"Opslaan"}, key("save") returns
        // Opslaan and key("exit") returns exit.
        if (StringUtils.isEmpty(translation)) {
            return key;
        }

        return translation;
    }
}
