package jp.co.belnovan.android.watashimove2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;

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
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import standin.StandIns;

/**
 * The main screen as the launcher opens it after sign-in: the top page with its tab bar, and the
 * record tab whose buttons open the input screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void signIn() throws Exception {
        SignedInApp.start();
    }

    @Test
    public void opensOnTheTopPageAndTheRecordTabOpensWeightInput() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.await(() -> Screens.shown(activity, MainTopFragment.class) != null);

        assertFalse(activity.isFinishing());
        assertNotNull(Screens.shown(activity, MainTopFragment.class));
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
}
