package jp.co.belnovan.android.watashimove2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.MainActivity;
import jp.co.belnovan.android.watashimove2.fragment.NotificationListFragment;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

/**
 * A push received by the app is kept as a notice and listed on the notification tab.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmIntentServiceTest {

    @Test
    public void receivedNoticeIsListedOnNotificationTab() {
        Application app = RuntimeEnvironment.getApplication();
        FcmIntentService service = Robolectric.buildService(FcmIntentService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("1234@gcm.googleapis.com")
                .addData("title", "%E3%81%8A%E7%9F%A5%E3%82%89%E3%81%9B")
                .addData("message", "Step+campaign+starts")
                .addData("date", "2026/12/15 09:30:00:000")
                .addData("is_show_info_list", "1")
                .build());
        assertTrue(SharedPreferencesUtil.isNewNotice(app));

        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("action_id", "4").putExtra("data_id", "0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationListFragment list = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotificationListFragment) {
                list = (NotificationListFragment) fragment;
            }
        }
        assertNotNull(list);
        ListView rows = list.getListView();
        assertEquals(1, rows.getAdapter().getCount());
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("お知らせ", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Step campaign starts", ((TextView) row.findViewById(R.id.text_message)).getText().toString());
        assertEquals("2026/12/15 09:30", ((TextView) row.findViewById(R.id.text_date)).getText().toString());
    }
}
