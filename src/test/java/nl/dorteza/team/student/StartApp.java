package nl.dorteza.team.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of starting the app: Robolectric launches the manifest's launcher activity with
 * the application class and runs the main looper while the app talks to its server, following
 * each screen the app opens. The steps in -Dapp.steps (separated by ';') play a user's part:
 * type:ID=TEXT, click:ID, row:ID=POSITION (a list row), tab:ID (a bottom navigation item),
 * dialog:positive|negative|neutral, back; IDs are the layouts' view ids. After each step the
 * texts on screen are printed; a PNG of the last screen is saved (target/screen.png). Not a test:
 * run it with `mvn test -Dtest=StartApp` (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final long millis = Long.getLong("app.seconds", 4) * 1000;
    private Activity activity;

    @Test
    public void start() throws Exception {
        follow(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID));
        for (String step : System.getProperty("app.steps", "").split(";")) {
            if (!step.isBlank()) {
                System.out.println("-> " + step);
                play(step.trim());
                follow(shadowOf(activity).getNextStartedActivity());
            }
        }
        savePng(activity.getWindow().getDecorView(), System.getProperty("app.png", "target/screen.png"));
    }

    /** Starts the screens the app opens, one after the other, and prints the last. */
    private void follow(Intent intent) throws Exception {
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            idle(millis);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView(), "");
        }
    }

    private void play(String step) throws InterruptedException {
        String[] parts = step.split("[:=]", 3);
        View view = parts.length > 1 ? find(parts[1]) : null;
        switch (parts[0]) {
            case "type":
                EditText editText = view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (EditText) view;
                editText.setText(parts[2]);
                break;
            case "click":
                view.performClick();
                break;
            case "row":
                ((RecyclerView) view).scrollToPosition(Integer.parseInt(parts[2]));
                idle(100);
                ((RecyclerView) view).findViewHolderForAdapterPosition(Integer.parseInt(parts[2])).itemView.performClick();
                break;
            case "tab":
                ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(id(parts[1]));
                break;
            case "dialog":
                int button = parts[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : parts[1].equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
                break;
            case "back":
                activity.onBackPressed();
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        idle(millis);
    }

    private View find(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id(name)) : null;
        return view != null ? view : activity.findViewById(id(name));
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** Runs the main looper and its clock for the given time, so answers from other threads are handled. */
    static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().length() > 0 ? textView.getText().toString()
                    : textView.getHint() == null ? "" : "(" + textView.getHint() + ")";
            if (!text.isEmpty()) {
                System.out.println(indent + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent + " ");
            }
        }
    }

    static void savePng(View view, String path) throws IOException {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }
}
