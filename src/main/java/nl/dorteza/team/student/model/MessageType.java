package nl.dorteza.team.student.model;

/**
 * Message channels as plain strings, not an enum, so compare them with equals.
 */
public class MessageType {

    //email, sms or push notification
    public static final String EMAIL = "EMAIL";
    public static final String SMS = "SMS";
    public static final String PUSH_NOTIFICATION = "PUSH_NOTIFICATION";
}
