package jp.co.belnovan.android.watashimove2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.felicanetworks.mfc.Felica;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as a user does, on Robolectric: the launcher activity that the manifest names,
 * through the real WmApplication, then each activity that the app itself starts, until the app
 * settles. Used by the start command (AppStart) and by the start test.
 */
public final class StartDriver {

    private Activity current;

    /** The screens under the current one, the last shown first. */
    private final Deque<Activity> under = new ArrayDeque<>();

    /** Each screen's controller, and the request code it was started for a result with. */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();

    /**
     * A start is a new process: the server API's configuration, which the app caches for the
     * process (with the Context of the test that built it), is built again, and so are the job
     * enqueuers; its files lie where a phone keeps them; it has Bluetooth LE, switched on, as a phone
     * used with the band.
     */
    public StartDriver() {
        FreshProcess.clearServerApiCache();
        FreshProcess.clearJobEnqueuers();
        Screens.phoneFileLayout();
        bindFelicaChip();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * A phone binds the NFC screens to its FeliCa chip service; Robolectric binds nothing by
     * itself, so the chip's stand-in answers that binding.
     */
    public static void bindFelicaChip() {
        Application app = RuntimeEnvironment.getApplication();
        Felica chip = Robolectric.setupService(Felica.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Felica.class), chip.onBind(new Intent()));
    }

    /** Launches the manifest's MAIN/LAUNCHER activity and follows the app until it settles. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        main.setClassName(app, found.get(0).activityInfo.name);
        return start(main);
    }

    /** Starts the activity of the given intent and follows the app until it settles. */
    public Activity start(Intent intent) {
        current = build(intent);
        return settle();
    }

    /**
     * Runs the main looper, its clock moving on with the time that passes (so delayed posts run),
     * while the app's own threads work, until no activity has been started for a while; each
     * activity the app starts is created and shown in turn (the one under it paused and stopped),
     * the one under a finished screen gets its result, as on a phone, and is resumed, and the work
     * the app queues as jobs runs (QueuedJobs).
     */
    public Activity settle() {
        Application app = RuntimeEnvironment.getApplication();
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 60_000;
        long clock = quietSince;
        while (System.currentTimeMillis() < deadline) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            if (QueuedJobs.run(app)) {
                quietSince = System.currentTimeMillis();
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                ShadowActivity.IntentForResult started;
                do {
                    started = shadowOf(current).getNextStartedActivityForResult();
                } while (started != null && started.intent != next);
                controllers.get(current).pause().stop();
                under.push(current);
                current = build(next);
                requestCodes.put(current, started == null ? -1 : started.requestCode);
                quietSince = System.currentTimeMillis();
                continue;
            }
            if (current.isFinishing() && !under.isEmpty()) {
                Activity finished = current;
                controllers.get(finished).pause();
                current = under.pop();
                int requestCode = requestCodes.getOrDefault(finished, -1);
                if (requestCode >= 0 && !current.isFinishing()) {
                    shadowOf(current).callOnActivityResult(requestCode,
                            shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                while (current.isFinishing() && !under.isEmpty()) {
                    current = under.pop();
                }
                if (!current.isFinishing()) {
                    controllers.get(current).restart().resume();
                }
                controllers.remove(finished).stop().destroy();
                continue;
            }
            if (System.currentTimeMillis() - quietSince > 5_000) {
                break;
            }
            sleep(50);
        }
        return current;
    }

    /**
     * Clicks the view with the given id name on the current screen (or its dialog), as a tap; a
     * name that no view has taps the shown text that reads so (a tab without an id), or the
     * clickable view that holds it.
     */
    public Activity tap(String idName) {
        View view = find(idName);
        if (view == null) {
            view = findText(current.getWindow().getDecorView(), idName);
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + describe());
        }
        view.performClick();
        return settle();
    }

    /** Presses the back key on the dialog that shows, else on the screen, which answers it as on a phone. */
    public Activity back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (dialog != null && dialog.isShowing()) {
                dialog.dispatchKeyEvent(key);
            } else {
                current.dispatchKeyEvent(key);
            }
        }
        return settle();
    }

    /** Types text into the EditText with the given id name. */
    public void type(String idName, String text) {
        View view = find(idName);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("no text field " + idName + " on " + describe());
        }
        ((EditText) view).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Activity current() {
        return current;
    }

    /**
     * The texts that are shown, but for those under a view that covers them: the screen's, then
     * those of a dialog showing over it.
     */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        collect(current.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    public String describe() {
        return current == null ? "(no activity)" : current.getClass().getName();
    }

    /** Draws the current screen (and a dialog over it) into a PNG file. */
    public File screenshot(File out) throws IOException {
        View decor = current.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }

    private Activity build(Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private View find(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            return null;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View inDialog = dialog.getWindow().getDecorView().findViewById(id);
            if (inDialog != null) {
                return inDialog;
            }
        }
        return current.getWindow().getDecorView().findViewById(id);
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        } else if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            if (url != null) {
                texts.add("[page " + url + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // a later child that fills the group with a background hides the children before it
            int first = 0;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (group.getWidth() > 0 && child.isShown() && child.getBackground() != null
                        && child.getLeft() <= 0 && child.getTop() <= 0
                        && child.getRight() >= group.getWidth() && child.getBottom() >= group.getHeight()) {
                    first = i;
                }
            }
            for (int i = first; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
