package jp.co.belnovan.android.watashimove2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowDialog;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.Screens;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.activity.MainActivity;
import jp.co.belnovan.android.watashimove2.service.FcmIntentService;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

/**
 * A push received (G1) is kept as a notice, and the notification tab (G2) shows it: the new notice
 * marks the tab, opening the tab lists the notice and clears the mark, and the row's delete icon
 * removes the notice. A silent push is shown as a dialog on the top page instead.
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

    /** Hands a push with the given data (key, value, ...) to the app's receiver, as Firebase does. */
    private static void receive(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("1234@gcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        Robolectric.buildService(FcmIntentService.class).create().get().onMessageReceived(message.build());
    }

    @Test
    public void newNoticeIsMarkedListedAndDeleted() throws Exception {
        receive("title", "%E3%81%8A%E7%9F%A5%E3%82%89%E3%81%9B", "message", "Step+campaign+starts",
                "date", "2026/12/15 09:30:00:000", "is_show_info_list", "1");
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

    /**
     * G2 on the notice tab that a push notification opens (action 4, as the launcher forwards the
     * tap): a company notice's detail leads to the health-support tab and its company list.
     */
    @Test
    public void companyNoticeOnTheTabAPushOpensLeadsToHealthSupport() throws Exception {
        receive("title", "Ranking", "message", "Step+ranking", "company_key", "C123",
                "is_transition_step_ranking", "1", "is_show_info_list", "1");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                        .putExtra("action_id", "4").putExtra("data_id", "0")).setup().get();
        final ListView list = Screens.await(() -> {
            NotificationListFragment shown = Screens.shown(activity, NotificationListFragment.class);
            return shown != null && shown.getListView().getAdapter() != null ? shown.getListView() : null;
        });

        list.getAdapter().getView(0, null, list).findViewById(R.id.message_area).performClick();
        assertTrue(Screens.await(() -> Screens.shown(activity, AffiliatedCompanyListFragment.class) != null));
    }

    /**
     * A silent push (G1) posts no notification and keeps no notice; the top page's next refresh
     * shows its dialog, whose detail button opens the push's URL, and shows it only once.
     */
    @Test
    public void silentPushShowsItsDialogOnTheTopPageOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        receive("silent_push_flag", "1", "silent_push_kind", "1", "url", "https://www.service.example/info/8.html",
                "title", "%E3%81%8A%E7%9F%A5%E3%82%89%E3%81%9B", "message", "Please+update+the+app");
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertFalse(SharedPreferencesUtil.isNewNotice(app));

        MainActivity activity = refreshedTopPage(app);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("お知らせ", shadowOf(dialog).getTitle().toString());
        assertEquals("Please update the app", Screens.messageOf(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent browser = Screens.await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Uri.parse("https://www.service.example/info/8.html"), browser.getData());

        refreshedTopPage(app);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The top page once its refresh from the server has ended, as after sign-in. */
    private static MainActivity refreshedTopPage(Application app) throws Exception {
        // as the login screen leaves it
        SharedPreferencesUtil.setNeedUpdateTopVital(app, true);
        ShadowDialog.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup().get();
        assertTrue(Screens.await(() -> !SharedPreferencesUtil.isNeedUpdateTopVital(app)));
        return activity;
    }
}
