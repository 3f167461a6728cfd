package jp.co.belnovan.android.watashimove2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import jp.co.belnovan.android.watashimove2.activity.MainActivity;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;

/** Test support for the app's screens on Robolectric's main looper. */
public final class Screens {

    private static final long WAIT_MILLIS = 30_000;

    private Screens() {
    }

    /**
     * Runs the main looper, while the app's background threads work, until the condition gives a
     * value (not null, not false); returns the last value it gave.
     */
    public static <T> T await(Callable<T> condition) throws Exception {
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if ((value != null && !Boolean.FALSE.equals(value)) || System.currentTimeMillis() > deadline) {
                return value;
            }
            Thread.sleep(50);
        }
    }

    /** Opens the screen with the extras its caller gives, as the app starts it. */
    public static <T extends Activity> T open(Class<T> screen, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen stayed open and shows the given view. */
    public static void assertOpen(Activity activity, int viewId) {
        assertFalse(activity.getClass().getSimpleName(), activity.isFinishing());
        assertNotNull(activity.getClass().getSimpleName(), activity.findViewById(viewId));
    }

    /** The fragment of the type that the screen shows (resumed), or null. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The device setting with the given settings as its current ones, as the device setting API loads it. */
    public static DeviceSetting withCurrent(DeviceSetting setting, SettingInfo info) {
        DeviceSetting.CurrentInfo current = setting.new CurrentInfo();
        current.settinginfo = info;
        setting.currentinfo = new ArrayList<>();
        setting.currentinfo.add(current);
        return setting;
    }

    /** The dialog shown last, once the main looper has run. */
    public static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** Taps the time field and chooses the time in the time dialog that it opens. */
    public static void pickTime(View field, int hour, int minute) {
        field.performClick();
        AlertDialog picker = latestDialog();
        TimePicker time = (TimePicker) ((FrameLayout) picker.findViewById(android.R.id.custom)).getChildAt(0);
        time.setHour(hour);
        time.setMinute(minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the latest dialog comes to say the message, once the worker behind it has ended. */
    public static boolean awaitDialogSaying(String message) throws Exception {
        return await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && message.equals(messageOf(dialog));
        });
    }

    /** The screen's error dialog says the server is in maintenance, and its OK opens the main screen. */
    public static void assertMaintenanceErrorOkOpensMainScreen(FragmentActivity activity) throws Exception {
        DialogFragment error = await(
                () -> (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("error_dialog"));
        AlertDialog dialog = (AlertDialog) error.getDialog();
        assertEquals("申し訳ありません。ただいまサーバのメンテナンス中です。", messageOf(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The message of one of the app's dialogs, or null for a dialog without one. */
    public static String messageOf(Dialog dialog) {
        TextView content = dialog.findViewById(R.id.dialog_content);
        return content == null ? null : content.getText().toString();
    }

    /** The number picker inside the view (a number-choose dialog's). */
    public static NumberPicker findPicker(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                NumberPicker picker = findPicker(group.getChildAt(i));
                if (picker != null) {
                    return picker;
                }
            }
        }
        return null;
    }

    /**
     * A phone's file layout, which Robolectric lacks: the app's data directory is also found at
     * Environment.getDataDirectory()/data/&lt;package&gt;, so its files directory is at that path.
     */
    public static void phoneFileLayout() {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getDataDir().getParentFile(), "android-data");
        Path link = new File(root, "data/" + app.getPackageName()).toPath();
        try {
            if (!Files.isSymbolicLink(link)) {
                Files.createDirectories(link.getParent());
                Files.createSymbolicLink(link, app.getDataDir().toPath());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", root);
    }

    /** Puts the phone on Wi-Fi, or takes it off every network. */
    public static void setOnline(boolean online) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }
}
