// Stand-in for the OneSignal push SDK's device state (see OneSignal.java): the player id and
// whether it is subscribed. Also the "from" and "to" sides of OSSubscriptionStateChanges.
package com.onesignal;

public class OSDeviceState {

    private final String userId;
    private final boolean subscribed;

    OSDeviceState(String userId, boolean subscribed) {
        this.userId = userId;
        this.subscribed = subscribed;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
