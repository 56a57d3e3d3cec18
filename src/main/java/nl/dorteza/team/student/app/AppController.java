/*
 * Sets up the application when it starts: it registers for foreground changes and push
 * subscription changes, and refreshes the push player id when the app returns to the foreground or
 * the device newly subscribes. It also stores itself in a static field so other code can reach it.
 */
package nl.dorteza.team.student.app;

import androidx.multidex.MultiDexApplication;

import com.jaredrummler.android.device.DeviceName;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.sjl.foreground.Foreground;

import nl.dorteza.team.student.util.CommonUtil;

public class AppController extends MultiDexApplication implements Foreground.Listener, OSSubscriptionObserver {

    private static AppController mInstance;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // Add listener to check if app is in foreground or background
        Foreground.init(this);
        Foreground.get().addListener(this);

        // Initialize Onesignal
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
        OneSignal.addSubscriptionObserver(this);

        // Initialize device name
        DeviceName.init(mInstance);
    }

    @Override
    public void onBecameForeground() {
        CommonUtil.updatePlayerId();
    }

    @Override
    public void onBecameBackground() {
    }

    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        // Only a change from unsubscribed to subscribed triggers an update; staying subscribed or
        // unsubscribing does not.
        if (!stateChanges.getFrom().isSubscribed() && stateChanges.getTo().isSubscribed()) {
            CommonUtil.updatePlayerId();
        }
    }
}
