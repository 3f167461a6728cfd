package jp.co.belnovan.android.watashimove2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.Screens;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.activity.MainActivity;
import jp.co.belnovan.android.watashimove2.service.FcmIntentService;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

/**
 * A push received (G1) is kept as a notice, and the notification tab (G2) shows it: the new notice
 * marks the tab, opening the tab lists the notice and clears the mark, and the row's delete icon
 * removes the notice.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListFragmentTest {

    @Before
    public void signIn() throws Exception {
        SignedInApp.start();
    }

    private static int noticeIcon(View noticeTab) {
        return shadowOf(((ImageView) noticeTab.findViewById(R.id.top_tab)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void newNoticeIsMarkedListedAndDeleted() throws Exception {
        FcmIntentService service = Robolectric.buildService(FcmIntentService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("1234@gcm.googleapis.com")
                .addData("title", "%E3%81%8A%E7%9F%A5%E3%82%89%E3%81%9B")
                .addData("message", "Step+campaign+starts")
                .addData("date", "2026/12/15 09:30:00:000")
                .addData("is_show_info_list", "1")
                .build());
        assertTrue(SharedPreferencesUtil.isNewNotice(RuntimeEnvironment.getApplication()));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.await(() -> activity.findViewById(R.id.actionbar_left_button) != null);
        TabLayout tabs = activity.findViewById(R.id.id_tablayout);
        View noticeTab = tabs.getTabAt(3).getCustomView();
        assertEquals("Notification", tabs.getTabAt(3).getTag());
        assertEquals(R.drawable.tab_ico_info_notice, noticeIcon(noticeTab));

        tabs.getTabAt(3).select();
        final ListView list = Screens.await(() -> {
            NotificationListFragment shown = Screens.shown(activity, NotificationListFragment.class);
            return shown != null && shown.getListView().getAdapter() != null ? shown.getListView() : null;
        });
        assertNotNull(list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("お知らせ", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Step campaign starts", ((TextView) row.findViewById(R.id.text_message)).getText().toString());
        assertEquals("2026/12/15 09:30", ((TextView) row.findViewById(R.id.text_date)).getText().toString());
        assertFalse(SharedPreferencesUtil.isNewNotice(activity));
        assertEquals(R.drawable.selector_tab_notice, noticeIcon(noticeTab));

        row.findViewById(R.id.image_delete).performClick();
        assertTrue(Screens.await(() -> {
            View first = list.getAdapter().getView(0, null, list);
            return first.findViewById(R.id.image_delete).getVisibility() == View.GONE;
        }));
        View placeholder = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.notification_date_not_found),
                ((TextView) placeholder.findViewById(R.id.text_title)).getText().toString());
    }
}
