/*
 * Handles OneSignal remote notifications as they arrive: when the notification's additional data
 * carries a non-empty waitingListUrl, that value is stored in the saved UserContext through a
 * load, set, save round trip, and the notification is then handed back to OneSignal unchanged.
 */
package nl.dorteza.team.student.service;

import android.content.Context;
import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.util.CommonUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class NotificationServiceExtension implements OneSignal.OSRemoteNotificationReceivedHandler {

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent event) {

        Log.i("NotificationServiceExt", "remoteNotificationReceived");

        OSNotification notification = event.getNotification();
        JSONObject data = notification.getAdditionalData();

        if (data != null) {
            String waitingListUrl = data.optString("waitingListUrl", "");

            if (StringUtils.isNotEmpty(waitingListUrl)) {

                UserContext userContext = CommonUtil.loadContext();

                userContext.setWaitingListUrl(waitingListUrl);

                CommonUtil.saveContext(userContext);
            }
        }

        // Reached on every path, including when there is no data or no URL, so OneSignal always
        // goes on with the notification.
        event.complete(notification);
    }
}
