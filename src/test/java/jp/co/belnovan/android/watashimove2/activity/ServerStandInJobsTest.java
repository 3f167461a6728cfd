package jp.co.belnovan.android.watashimove2.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.valradex.api.code.DeviceId;
import standin.StandIns;
import standin.Store;

/**
 * The app's jobs against its servers (the server stand-in): the launch checks, login with ID and
 * password, and a weight recorded and read back in the weight list.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerStandInJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Store store;
    private Store.User user;
    private Thread.UncaughtExceptionHandler savedHandler;
    private TimeZone savedZone;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.reset();
        store = StandIns.store();
        user = store.addUser("taro01", "pass1234").setProfile("19850703", 1, 171.5f, 13);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // the app keeps its server API client for the process: no token from an earlier test
        WatashiMoveApiHelper.clearAccessToken(app);
        // the launcher installs the app's crash handler for the whole JVM
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        // the app's days are Japan's (its date code makes that the default as it goes)
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    @After
    public void tearDown() throws Exception {
        // leave no signed-in member behind for the tests that follow
        WatashiMoveApiHelper.clearAccessToken(app);
        StandIns.reset();
        StandIns.stop();
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        TimeZone.setDefault(savedZone);
    }

    /** Runs the main looper while the app's background threads talk to the servers. */
    private static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the app did not get there in time");
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** The text of the message dialog the app shows (not of its progress dialog). */
    private static String dialogText() throws Exception {
        return await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView content = dialog == null ? null : dialog.findViewById(R.id.dialog_content);
            return content == null ? null : content.getText().toString();
        });
    }

    private Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LauncherActivity.class);
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    private Activity loginWith(String id, String password) {
        Activity login = Robolectric.buildActivity(WmLoginInputActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.wmlogin_input_edit_login_id)).setText(id);
        ((EditText) login.findViewById(R.id.wmlogin_input_edit_login_password)).setText(password);
        login.findViewById(R.id.wmlogin_input_next).performClick();
        return login;
    }

    @Test
    public void launchFetchesTheServiceEndDateAndWithoutATokenReachesTheLoginScreen() throws Exception {
        store.setServiceEndDate("2099/03/31");
        SharedPreferencesUtil.writePrivacyPolicyVersion(app, 3);

        Intent next = nextStarted(launch());

        assertEquals(WmLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2099/03/31", SharedPreferencesUtil.readServiceEndDate(app));
    }

    @Test
    public void idAndPasswordLoginJoinsTheServiceAndLeadsAMemberWithoutDevicesToDeviceSelection() throws Exception {
        Intent next = nextStarted(loginWith("taro01", "pass1234"));

        assertEquals(SelectDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("register_mode", -1));
        assertEquals(1, user.services.get(1).get("service_use_status").asInt());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheAppsMessage() throws Exception {
        loginWith("taro01", "wrong999");

        assertEquals("ユーザー情報に誤りがあります。再度ログインを行ってください。", dialogText());
    }

    @Test
    public void launchWithAStoredTokenFollowsTheVersionCheckAndMaintenance() throws Exception {
        SharedPreferencesUtil.writePrivacyPolicyVersion(app, 3);
        WatashiMoveApiHelper.getAccessToken("taro01", "pass1234", app);
        // this installed version (2.0) is no longer current
        store.setVersionResult("2.0", 2);

        launch();
        assertEquals(app.getString(R.string.version_check_message), dialogText());

        store.setMaintenance(true);
        Intent next = nextStarted(launch());
        assertEquals(MaintenanceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aRecordedWeightIsStoredAndShownInTheWeightList() throws Exception {
        WatashiMoveApiHelper.getAccessToken("taro01", "pass1234", app);
        Calendar today = Calendar.getInstance();
        Intent add = new Intent(app, WeightRecordAddActivity.class)
                .putExtra("year", today.get(Calendar.YEAR))
                .putExtra("month", today.get(Calendar.MONTH) + 1)
                .putExtra("day", today.get(Calendar.DATE));
        Activity record = Robolectric.buildActivity(WeightRecordAddActivity.class, add).setup().get();
        ((EditText) record.findViewById(R.id.weight_edit_weight_integer)).setText("61");
        ((EditText) record.findViewById(R.id.weight_edit_weight_decimal)).setText("5");
        shadowOf(record).clickMenuItem(R.id.menu_save);
        await(record::isFinishing);

        assertEquals(61.5, user.measurements(DeviceId.BodyComposition, "vitals").get(0)
                .get("measuredatas").get("weight").asDouble(), 0.001);

        Activity list = Robolectric.buildActivity(WeightDataListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.weight_list);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("61.50kg", ((TextView) row.findViewById(R.id.weight_text_weight)).getText().toString());
        // entered by hand (data_type 2 came back), so it can be edited
        assertEquals(View.VISIBLE, row.findViewById(R.id.weight_button_edit).getVisibility());
    }
}
