// Stand-in for the push service's part of the OneSignal push SDK (see OneSignal.java), which needs
// OneSignal's servers and Google's messaging. deliverPush() hands a push with its additional data
// to the app the way the SDK does: the class that the application's meta-data
// "com.onesignal.NotificationServiceExtension" names is created and gets
// remoteNotificationReceived(); it returns the notification passed to complete(), null when the
// extension withheld it or never completed the event. With no extension named, the push is shown
// as it came.
package com.onesignal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

public final class PushService {

    private static final String EXTENSION_META_DATA = "com.onesignal.NotificationServiceExtension";

    private PushService() {
    }

    public static OSNotification deliverPush(Context context, JSONObject additionalData)
            throws PackageManager.NameNotFoundException, ReflectiveOperationException {
        OSNotificationReceivedEvent event = new OSNotificationReceivedEvent(new OSNotification(additionalData));
        Context appContext = context.getApplicationContext();
        Bundle metaData = appContext.getPackageManager()
                .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
        String extension = metaData == null ? null : metaData.getString(EXTENSION_META_DATA);
        if (extension == null) {
            return event.getNotification();
        }
        OneSignal.OSRemoteNotificationReceivedHandler handler = (OneSignal.OSRemoteNotificationReceivedHandler)
                Class.forName(extension).getDeclaredConstructor().newInstance();
        handler.remoteNotificationReceived(appContext, event);
        return event.getCompletedWith();
    }
}
