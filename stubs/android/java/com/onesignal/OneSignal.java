// Stand-in for the OneSignal push SDK, which only works with OneSignal's own servers and Google's
// messaging, neither of which can be had here. Written from the app's callers (AppController,
// CommonUtil, NotificationServiceExtension), with only the members they call.
//
// initWithContext() is one start of the app: it drops what an earlier start in this process left
// (observers, pending change) and gives the device its player id. On the first start a random id
// is made, stored in SharedPreferences and subscribed, which is a change from not subscribed to
// subscribed; on later starts the stored id is already subscribed and nothing changes. The change
// of a start goes to the observers present when it happens and, once, to each observer added
// later in that start, so AppController (init, setAppId, addSubscriptionObserver) sees it once.
// Pushes reach the app through PushService.deliverPush().
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OneSignal {

    /** Implemented by the class that the manifest names as the notification service extension. */
    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent event);
    }

    private static final String PREFERENCES_NAME = "OneSignal";
    private static final String PLAYER_ID_KEY = "playerId";

    private static final List<OSSubscriptionObserver> observers = new ArrayList<>();
    private static String appId;
    private static String playerId;
    private static OSSubscriptionStateChanges startChange;

    private OneSignal() {
    }

    public static synchronized void initWithContext(Context context) {
        observers.clear();
        startChange = null;
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        playerId = preferences.getString(PLAYER_ID_KEY, null);
        if (playerId == null) {
            playerId = UUID.randomUUID().toString();
            preferences.edit().putString(PLAYER_ID_KEY, playerId).apply();
            startChange = new OSSubscriptionStateChanges(new OSDeviceState(null, false), new OSDeviceState(playerId, true));
        }
    }

    /** The app's OneSignal id; kept, as no server here tells apps apart. */
    public static synchronized void setAppId(String newAppId) {
        appId = newAppId;
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        OSSubscriptionStateChanges change;
        synchronized (OneSignal.class) {
            observers.add(observer);
            change = startChange;
        }
        if (change != null) {
            observer.onOSSubscriptionChanged(change);
        }
    }

    /** Null before initWithContext(). */
    public static synchronized OSDeviceState getDeviceState() {
        return playerId == null ? null : new OSDeviceState(playerId, true);
    }
}
