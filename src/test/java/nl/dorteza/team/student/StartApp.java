package nl.dorteza.team.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.onesignal.PushService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of starting the app: Robolectric launches the manifest's launcher activity with
 * the application class and runs the main looper while the app talks to its server, following
 * each screen the app opens. The screens are kept as Android keeps them: a started screen stops
 * the one below it, and when the shown one finishes, the one below restarts and resumes. What
 * would leave the app (a link, a chooser, the image picker) is printed, and the screen stays.
 * The steps in -Dapp.steps (separated by ';') play a user's part: type:ID=TEXT (ID or an EditText's
 * hint), click:ID, row:ID=POSITION (a list row), tab:ID (a bottom navigation item), tap:TEXT (the
 * first visible view whose text starts with TEXT, in a showing dialog first),
 * dialog:positive|negative|neutral, back; and the host's answers: allow:PERMISSION, pick:FILE
 * (answers the image picker) and push:JSON (a push with that additional data). IDs are the
 * layouts' view ids. After each step the texts on screen are printed; a PNG of the last screen is
 * saved (target/screen.png). Not a test: run it with `mvn test -Dtest=StartApp` (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final long millis = Long.getLong("app.seconds", 4) * 1000;
    /** The started screens, the shown one first. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** The image picker the app opened last, for pick:. */
    private Intent picker;

    @Test
    public void start() throws Exception {
        open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID));
        follow();
        for (String step : System.getProperty("app.steps", "").split(";")) {
            if (!step.isBlank()) {
                System.out.println("-> " + step);
                play(step.trim());
                follow();
            }
        }
        if (!screens.isEmpty()) {
            savePng(top().getWindow().getDecorView(), System.getProperty("app.png", "target/screen.png"));
        }
    }

    private Activity top() {
        return screens.peek().get();
    }

    /** Opens the screens the app started and closes the ones it finished, then prints the shown one. */
    private void follow() throws Exception {
        while (true) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                open(intent);
                continue;
            }
            ActivityController<? extends Activity> finished = screens.stream().filter(screen -> screen.get().isFinishing()).findFirst().orElse(null);
            if (finished == null) {
                break;
            }
            close(finished);
        }
        if (screens.isEmpty()) {
            System.out.println("== no screen: the app closed");
            return;
        }
        System.out.println("== " + top().getClass().getSimpleName());
        printTexts(top().getWindow().getDecorView(), "");
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView(), "");
        }
    }

    /**
     * Starts a screen on top (the one below pauses, then stops), or, with CLEAR_TOP, closes the
     * screens above an open one of its class: with SINGLE_TOP that one gets the intent, else it is
     * started anew. An intent for another app is printed and the screen stays.
     */
    private void open(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            System.out.println("=> to another app: " + shown.getAction() + " " + (shown.getData() != null ? shown.getData() : shown.getType()));
            if (Intent.ACTION_PICK.equals(shown.getAction())) {
                picker = intent;
            }
            return;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> open = screens.stream().filter(screen -> screen.get().getClass() == type).findFirst().orElse(null);
        if (open != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            screens.stream().takeWhile(screen -> screen != open).forEach(screen -> screen.get().finish());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                if (screens.peek() != open) {
                    close(screens.peek());
                }
                open.newIntent(intent);
                idle(millis);
                return;
            }
            open.get().finish();
        }
        ActivityController<? extends Activity> below = screens.peek();
        if (below != null) {
            below.pause();
        }
        screens.push(Robolectric.buildActivity(type, intent).setup());
        if (below != null) {
            below.stop();
        }
        idle(millis);
    }

    /** Closes a screen; when it was the shown one, the first one below that stays restarts and resumes. */
    private void close(ActivityController<? extends Activity> screen) throws InterruptedException {
        if (screen != screens.peek()) {
            screens.remove(screen);
            screen.destroy();
            return;
        }
        screen.pause();
        screens.pop();
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            screens.pop().destroy();
        }
        if (!screens.isEmpty()) {
            screens.peek().restart().resume();
        }
        screen.stop().destroy();
        idle(millis);
    }

    private void play(String step) throws Exception {
        String kind = step.split(":", 2)[0], argument = step.substring(Math.min(kind.length() + 1, step.length()));
        String[] pair = argument.split("=", 2);
        switch (kind) {
            case "type":
                View view = find(pair[0]);
                EditText editText = view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (EditText) view;
                editText.setText(pair[1]);
                break;
            case "click":
                find(pair[0]).performClick();
                break;
            case "row":
                TestSupport.tap((RecyclerView) find(pair[0]), Integer.parseInt(pair[1]));
                break;
            case "tab":
                ((BottomNavigationView) top().findViewById(R.id.bottom_navigation_view)).setSelectedItemId(id(argument));
                break;
            case "tap":
                tap(argument);
                break;
            case "dialog":
                int button = argument.equals("positive") ? AlertDialog.BUTTON_POSITIVE : argument.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
                ((AlertDialog) dialog()).getButton(button).performClick();
                break;
            case "back":
                top().onBackPressed();
                break;
            case "allow":
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(argument);
                break;
            case "pick":
                if (picker == null) {
                    throw new IllegalStateException("no picker is open");
                }
                shadowOf(top()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(argument))));
                picker = null;
                break;
            case "push":
                PushService.deliverPush(top(), new JSONObject(argument));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        idle(millis);
    }

    /** The view with that id, in a showing dialog first; else the EditText with that hint. */
    private View find(String name) {
        int id = id(name);
        Dialog dialog = dialog();
        View view = id == 0 ? null : dialog != null && dialog.findViewById(id) != null ? dialog.findViewById(id) : top().findViewById(id);
        return view != null ? view : withText(name, true);
    }

    /** A user's tap on a text: a dialog's list row as a list item, another view through its nearest clickable parent. */
    private void tap(String text) {
        View view = withText(text, false);
        if (view == null) {
            throw new IllegalArgumentException("no text " + text + " on screen");
        }
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The first visible view with that text (or hint), in a showing dialog first, else on the screen. */
    private View withText(String text, boolean hint) {
        Dialog dialog = dialog();
        View view = dialog == null ? null : withText(dialog.getWindow().getDecorView(), text, hint);
        return view != null ? view : withText(top().getWindow().getDecorView(), text, hint);
    }

    /** The first visible TextView whose text starts with the given one (or, for an EditText, whose hint is it). */
    private static View withText(View view, String text, boolean hint) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (hint ? view instanceof EditText && text.equals(String.valueOf(((EditText) view).getHint()))
                : view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text, hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The last dialog showing over the shown screen. */
    private Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && context == top()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private int id(String name) {
        return top().getResources().getIdentifier(name, "id", top().getPackageName());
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
