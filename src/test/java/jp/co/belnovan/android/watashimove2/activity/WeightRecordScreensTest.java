package jp.co.belnovan.android.watashimove2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.valradex.api.code.DeviceId;
import standin.StandIns;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class WeightRecordScreensTest {

    private Store.User user;

    @Before
    public void signIn() throws Exception {
        StandIns.start();
        StandIns.reset();
        user = StandIns.store().addUser("taro01", "pass1234").setProfile("19850703", 1, 171.5f, 13);
        WatashiMoveApiHelper.getAccessToken("taro01", "pass1234", RuntimeEnvironment.getApplication());
    }

    private static void waitUntilFinishing(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void savesTheEnteredWeight() throws Exception {
        Calendar today = Calendar.getInstance();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeightRecordAddActivity.class)
                .putExtra("year", today.get(Calendar.YEAR))
                .putExtra("month", today.get(Calendar.MONTH) + 1)
                .putExtra("day", today.get(Calendar.DATE));
        Activity activity = Robolectric.buildActivity(WeightRecordAddActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.weight_edit_weight_integer)).setText("61");
        ((EditText) activity.findViewById(R.id.weight_edit_weight_decimal)).setText("5");

        shadowOf(activity).clickMenuItem(R.id.menu_save);
        waitUntilFinishing(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<ObjectNode> stored = user.measurements(DeviceId.BodyComposition, "vitals");
        System.out.println("STORED " + stored);
        assertEquals(1, stored.size());
    }
}
