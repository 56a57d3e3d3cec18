/*
 * Listens on the user's Pusher channel for 'organiser' events and turns an attendance welcome
 * broadcast into an EventBus message for the profile screen. initialize must run before any
 * message is handled, because it loads the UserContext field that the handlers compare against. It
 * creates and connects the client only once, then resubscribes to the channel stored in the
 * context. Each incoming event is decoded twice: its payload holds a 'data' field whose text is
 * itself the JSON of a PusherMessage.
 */
package nl.dorteza.team.student.singleton;

import com.fasterxml.jackson.databind.JsonNode;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

import java.io.IOException;

import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.PusherMessage;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.util.CommonUtil;

import org.greenrobot.eventbus.EventBus;

public class PusherSingleton {

    private static PusherSingleton instance = new PusherSingleton();

    private Pusher pusher;

    private UserContext userContext;

    private static final String SHOW_ATTENDANCE_WELCOME_DIALOG_ACTION = "SHOW_ATTENDANCE_WELCOME_DIALOG_ACTION";

    public static PusherSingleton instance() {

        return instance;
    }

    public void initialize() {

        userContext = CommonUtil.loadContext();

        PusherOptions options = new PusherOptions();
        options.setCluster("eu");
        // The settings pusher.host and pusher.port point the client at another Pusher server, without TLS.
        if (System.getProperty("pusher.host") != null) {
            options.setHost(System.getProperty("pusher.host")).setWsPort(Integer.getInteger("pusher.port", 80)).setUseTLS(false);
        }

        if (pusher == null) {

            pusher = new Pusher("YOUR_PUSHER_APP_KEY", options);
            pusher.connect();
        }

        // Unsubscribe from the channel (to be sure) and subscribe again
        UserContext userContext = CommonUtil.loadContext();
        String pusherChannel = userContext.getPusherChannel();
        // Dropping any earlier subscription to this channel first means repeated initialize calls
        // end with a single subscription and a single bound listener.
        pusher.unsubscribe(pusherChannel);

        Channel channel = pusher.subscribe(pusherChannel);

        channel.bind("organiser", new SubscriptionEventListener() {
            @Override
            public void onEvent(PusherEvent event) {
                try {

                    JsonNode root = CommonUtil.getMapper().readTree(event.getData());
                    root = root.get("data");
                    // textValue() reads the inner JSON string; a parse failure is printed and the
                    // event is dropped.
                    PusherMessage pusherMessage = CommonUtil.getMapper().readValue(root.textValue(), PusherMessage.class);

                    handlePusherMessage(pusherMessage);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void handlePusherMessage(PusherMessage pusherMessage) {

        // Messages whose senderId equals this user's own are ignored, so a sender does not react
        // to its own broadcast.
        if (pusherMessage.getAction().equals(SHOW_ATTENDANCE_WELCOME_DIALOG_ACTION) && !pusherMessage.getSenderId().equals(userContext.getSenderId())) {

            handleAttendanceWelcome(pusherMessage);
        }
    }

    public void handleAttendanceWelcome(PusherMessage pusherMessage) {

        for (Long userProfileId : pusherMessage.getUserProfileIds()) {

            // One event is posted per matching id, so a list that names this user twice posts
            // twice.
            if (userProfileId.longValue() == userContext.getUserProfileId()) {

                EventBus.getDefault().post(new MessageEvent("ProfileFragment", "ShowWelcomeAttendance", ""));
            }
        }
    }
}
