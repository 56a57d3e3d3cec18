package nl.dorteza.team.student.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The body of a failed request. rules holds extra keys such as those in JsonResponseDataKey and
 * starts as an empty map, because MessageEvent reads it without a null check.
 */
public class JsonResponseDTO {

    private String message = "";
    private String translatedMessage = "";
    private Map<String, String> rules = new HashMap<>();

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTranslatedMessage() {
        return translatedMessage;
    }

    public void setTranslatedMessage(String translatedMessage) {
        this.translatedMessage = translatedMessage;
    }

    public Map<String, String> getRules() {
        return rules;
    }

    public void setRules(Map<String, String> rules) {
        this.rules = rules;
    }
}
