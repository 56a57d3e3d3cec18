// Stand-in for the OneSignal push SDK's notification (see OneSignal.java): a push's additional data.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {

    private final JSONObject additionalData;

    OSNotification(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
