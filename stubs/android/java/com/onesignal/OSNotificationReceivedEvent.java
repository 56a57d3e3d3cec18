// Stand-in for the OneSignal push SDK's received-push event (see OneSignal.java and
// PushService.java): the extension reads the notification and ends the event with complete(),
// passing the notification to show or null to show none.
package com.onesignal;

public class OSNotificationReceivedEvent {

    private final OSNotification notification;
    private OSNotification completedWith;

    OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    public synchronized void complete(OSNotification toShow) {
        completedWith = toShow;
    }

    synchronized OSNotification getCompletedWith() {
        return completedWith;
    }
}
