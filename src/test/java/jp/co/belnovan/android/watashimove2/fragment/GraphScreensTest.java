package jp.co.belnovan.android.watashimove2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rentavan.charts.ChartView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.activity.MainActivity;

/**
 * The graphs: each opens from its tile on the top screen (or, for the graphs that have no fixed
 * tile, from the deep link the launcher forwards), and the weight graph shows the recorded weight
 * and switches to body fat.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphScreensTest {

    @Before
    public void signIn() throws Exception {
        SignedInApp.start();
    }

    private static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
        for (Fragment top : activity.getSupportFragmentManager().getFragments()) {
            if (top instanceof TopFragment) {
                Fragment inner = top.getFragmentManager().findFragmentById(R.id.main_frame);
                if (type.isInstance(inner) && inner.isResumed()) {
                    return type.cast(inner);
                }
            }
        }
        return null;
    }

    private static MainActivity openTopScreen(Intent intent) throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        SignedInApp.await(() -> activity.findViewById(R.id.actionbar_left_button) != null);
        return activity;
    }

    private static <T extends Fragment> T openTile(MainActivity activity, int tile, Class<T> type) throws Exception {
        activity.findViewById(tile).performClick();
        assertTrue(type.getSimpleName(), SignedInApp.await(() -> shown(activity, type) != null));
        return shown(activity, type);
    }

    @Test
    public void eachGraphOpensWhereTheAppOpensIt() throws Exception {
        final MainActivity activity = openTopScreen(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        int[] tiles = {R.id.calorie_button, R.id.activity_button, R.id.distance_button, R.id.weight_button,
                R.id.fat_button, R.id.skeletal_button};
        Class<?>[] graphs = {VitalGraphFragment.class, ActiveTimeFragment.class, VitalGraphFragment.class,
                WeightGraphFragment.class, WeightGraphFragment.class, WeightGraphFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            @SuppressWarnings("unchecked")
            Fragment graph = openTile(activity, tiles[i], (Class<Fragment>) graphs[i]);
            assertNotNull(graphs[i].getSimpleName(), graph.getView().findViewById(R.id.graph_view));
            activity.onBackPressed();
            SignedInApp.await(() -> activity.findViewById(R.id.actionbar_left_button) != null);
        }
        SleepViewFragment sleep = openTile(activity, R.id.sleep_button, SleepViewFragment.class);
        assertTrue(sleep.getChildFragmentManager().findFragmentById(R.id.sleep_view_fragment_container)
                instanceof SleepGraphFragment);

        String[] linked = {"9", "10", "11"};
        Class<?>[] linkedGraphs = {TemperatureFragment.class, BloodGraphFragment.class, FoodGraphFragment.class};
        for (int i = 0; i < linked.length; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra("action_id", "3").putExtra("data_id", linked[i]);
            final MainActivity opened = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            @SuppressWarnings("unchecked")
            final Class<Fragment> type = (Class<Fragment>) linkedGraphs[i];
            assertTrue(type.getSimpleName(), SignedInApp.await(() -> shown(opened, type) != null));
            assertTrue(shown(opened, type).getView().findViewById(R.id.graph_view) instanceof ChartView);
        }
    }

    @Test
    public void bodyFatGraphShowsTheRecordedReadingAndSwitchesToWeight() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 7);
        SignedInApp.addWeight(61.5f, 20.4f, 0f, yesterday.getTime());
        final MainActivity activity = openTopScreen(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        WeightGraphFragment graph = openTile(activity, R.id.fat_button, WeightGraphFragment.class);
        final TextView value = graph.getView().findViewById(R.id.graph_view_current_value);
        TextView unit = graph.getView().findViewById(R.id.graph_view_parameter);
        View legend = graph.getView().findViewById(R.id.weight_legend_root);
        SignedInApp.await(() -> "20.4".equals(value.getText().toString()));

        assertEquals("20.4", value.getText().toString());
        assertEquals("%", unit.getText().toString());
        assertEquals("体脂肪率", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals(View.INVISIBLE, legend.getVisibility());

        ((RadioButton) graph.getView().findViewById(R.id.weight_radiobutton_weight)).performClick();
        SignedInApp.await(() -> "61.50".equals(value.getText().toString()));

        assertEquals("61.50", value.getText().toString());
        assertEquals("kg", unit.getText().toString());
        assertEquals("体重", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals(View.VISIBLE, legend.getVisibility());
    }
}
