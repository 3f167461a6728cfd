package jp.co.belnovan.android.watashimove2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.Screens;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.fragment.MainTopFragment;
import jp.co.belnovan.android.watashimove2.fragment.ManualInputFragment;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import standin.StandIns;

/**
 * The main screen as the launcher opens it after sign-in: the top page with its tab bar, its
 * tiles refreshed from the server, and the record tab whose buttons open the input screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void signIn() throws Exception {
        SignedInApp.start();
    }

    /** E1 for a new member: with no records yet, the top page's refresh from the server still ends. */
    @Test
    public void opensOnTheTopPageAndTheRecordTabOpensWeightInput() throws Exception {
        // as the login screen leaves it
        SharedPreferencesUtil.setNeedUpdateTopVital(RuntimeEnvironment.getApplication(), true);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.await(() -> Screens.shown(activity, MainTopFragment.class) != null);

        assertFalse(activity.isFinishing());
        assertNotNull(Screens.shown(activity, MainTopFragment.class));
        assertTrue(Screens.await(() -> !SharedPreferencesUtil.isNeedUpdateTopVital(activity)));
        TabLayout tabs = activity.findViewById(R.id.id_tablayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Main", tabs.getTabAt(tabs.getSelectedTabPosition()).getTag());

        tabs.getTabAt(1).select();
        assertTrue(Screens.await(() -> Screens.shown(activity, ManualInputFragment.class) != null));
        Button weight = Screens.shown(activity, ManualInputFragment.class).getView()
                .findViewById(R.id.manual_input_weight_btn);
        assertEquals("体重入力", weight.getText().toString());
        weight.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeightRecordAddActivity.class.getName(), next.getComponent().getClassName());
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), next.getIntExtra("year", -1));
        assertEquals(today.get(Calendar.MONTH) + 1, next.getIntExtra("month", -1));
        assertEquals(today.get(Calendar.DATE), next.getIntExtra("day", -1));
    }

    /** A5: the banner the launcher's routing fetched is shown on the top page. */
    @Test
    public void theImportantBannerFetchedAtRoutingShowsOnTheTopPage() throws Exception {
        StandIns.store().setImportantBanner(7, "メンテナンスのお知らせ", "https://www.service.example/info/7.html");
        AppUtils.fetchImportantBanner(RuntimeEnvironment.getApplication());

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.await(() -> Screens.shown(activity, MainTopFragment.class) != null);
        View banner = Screens.shown(activity, MainTopFragment.class).getView().findViewById(R.id.important_banner);
        assertTrue(Screens.await(() -> banner.getVisibility() == View.VISIBLE));
    }

    /**
     * E1: once the member has recorded a weight, the top page refreshes its tiles from the server:
     * the weight tile shows the latest weight, the BMI the server gives for it, and its day.
     */
    @Test
    public void topPageShowsTheLatestRecordedWeightAndItsBmi() throws Exception {
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DATE, -2);
        earlier.set(Calendar.HOUR_OF_DAY, 7);
        SignedInApp.addWeight(62.3f, 0f, 0f, earlier.getTime());
        // the record tab's weight input, for today
        Calendar today = Calendar.getInstance();
        final WeightRecordAddActivity input = Screens.open(WeightRecordAddActivity.class, new Intent()
                .putExtra("year", today.get(Calendar.YEAR)).putExtra("month", today.get(Calendar.MONTH) + 1)
                .putExtra("day", today.get(Calendar.DATE)));
        ((EditText) input.findViewById(R.id.weight_edit_weight_integer)).setText("61");
        ((EditText) input.findViewById(R.id.weight_edit_weight_decimal)).setText("5");
        shadowOf(input).clickMenuItem(R.id.menu_save);
        assertTrue(Screens.await(input::isFinishing));

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.await(() -> Screens.shown(activity, MainTopFragment.class) != null);
        final View top = Screens.shown(activity, MainTopFragment.class).getView();
        final TextView weight = top.findViewById(R.id.weight_button_counter);
        Screens.await(() -> "61.50".equals(weight.getText().toString()));

        assertEquals("61.50", weight.getText().toString());
        // the server's BMI for 61.5 kg at the member's 171.5 cm
        assertEquals("20.9", ((TextView) top.findViewById(R.id.weight_button_bmi)).getText().toString());
        assertEquals(new SimpleDateFormat("M/d E", Locale.US).format(today.getTime()),
                ((TextView) top.findViewById(R.id.weight_button_date)).getText().toString());
    }
}
