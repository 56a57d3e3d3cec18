/*
 * Starts the app the way the launcher would and checks the login screen. The test resolves the
 * launch intent's component to an Activity class, builds it through Robolectric, idles until the
 * loading spinner is no longer visible, then checks the translated labels and the saved
 * translation.json. A second test starts LoginActivity twice: once with French as the default
 * locale, and once with every OkHttp call failing. Each start must end in an error dialog, and
 * after the first no translation file may exist.
 */
package nl.dorteza.team.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.android.material.textfield.TextInputLayout;
import com.onesignal.OneSignal;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import nl.dorteza.team.student.activity.LoginActivity;
import nl.dorteza.team.student.app.AppController;
import nl.dorteza.team.student.singleton.OkHttpSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
    }

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        // The launch intent for BuildConfig.APPLICATION_ID comes from the package manager, and its
        // class name is loaded by reflection, so the test follows what the manifest declares as
        // launcher.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();

        assertEquals("LoginActivity", activity.getClass().getSimpleName());
        // The activity's Application must be the AppController singleton.
        assertEquals(AppController.getInstance(), activity.getApplication());
        assertNotNull(activity.findViewById(R.id.login_email_text_view));
        assertNotNull(activity.findViewById(R.id.login_with_email_button));

        // The spinner shows until the translations are in, then the form with the translated labels.
        View spinner = activity.findViewById(R.id.login_spin_kit_view);
        Button login = activity.findViewById(R.id.login_with_email_button);
        // The wait ends when the spinner is either GONE or INVISIBLE; after that the form must be
        // visible with its translated texts.
        TestSupport.idleUntil(() -> spinner.getVisibility() != View.VISIBLE);
        assertTrue(new File(activity.getFilesDir(), "translation.json").exists());
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals("Log in", login.getText().toString());
        assertEquals("E-mail", ((TextInputLayout) activity.findViewById(R.id.login_email_text_view)).getHint().toString());
        assertEquals("Forgot your password?", ((Button) activity.findViewById(R.id.login_forgot_your_password_button)).getText().toString());
        // OneSignal must already have a device state once the login form has appeared.
        assertNotNull(OneSignal.getDeviceState());
    }

    @Test
    public void aFirstStartWhoseTranslationsFailShowsTheErrorAndSavesNothing() throws Exception {
        // The stand-in has no French texts: its error is shown, not saved as the translations.
        Locale locale = Locale.getDefault();
        // The JVM-wide default locale is changed, and the finally block restores it, so that a
        // failed assertion cannot leave later tests running in French.
        Locale.setDefault(Locale.FRENCH);
        try {
            TestSupport.launch(LoginActivity.class);
            AlertDialog refused = TestSupport.await("Attention");
            // The dialog text is read with CalendarJobsTest.message, that is, from the app's
            // subtitle view.
            assertEquals("No translations for fr", CalendarJobsTest.message(refused));
        } finally {
            Locale.setDefault(locale);
        }
        // After the refused download, no translation.json may have been written.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "translation.json").exists());

        // Offline, the failed download is shown too.
        OkHttpSingleton.instance().client = OkHttpSingleton.instance().client.newBuilder()
                .addInterceptor(chain -> {
                    // The shared client is replaced by a copy whose interceptor throws on every
                    // call, so all later requests fail as IOExceptions while the other client
                    // settings are kept.
                    throw new IOException("offline");
                }).build();
        TestSupport.launch(LoginActivity.class);
        TestSupport.await("Something went wrong");
    }
}
