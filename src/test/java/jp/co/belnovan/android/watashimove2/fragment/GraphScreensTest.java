package jp.co.belnovan.android.watashimove2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rentavan.charts.ChartView;
import com.rentavan.charts.SimpleDataAdapter;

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
import jp.co.belnovan.android.watashimove2.activity.MainActivity;

/**
 * The graphs: each opens from its tile on the top screen (or, for the graphs that have no fixed
 * tile, from the deep link the launcher forwards), the weight graph shows the recorded weight
 * and switches to body fat, and the temperature graph charts the recorded days, one point a day.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphScreensTest {

    @Before
    public void signIn() throws Exception {
        SignedInApp.start();
    }

    private static MainActivity openTopScreen(Intent intent) throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Screens.await(() -> activity.findViewById(R.id.actionbar_left_button) != null);
        return activity;
    }

    private static <T extends Fragment> T openTile(MainActivity activity, int tile, Class<T> type) throws Exception {
        activity.findViewById(tile).performClick();
        assertTrue(type.getSimpleName(), Screens.await(() -> Screens.shown(activity, type) != null));
        return Screens.shown(activity, type);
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
            Screens.await(() -> activity.findViewById(R.id.actionbar_left_button) != null);
        }
        SleepViewFragment sleep = openTile(activity, R.id.sleep_button, SleepViewFragment.class);
        assertTrue(sleep.getChildFragmentManager().findFragmentById(R.id.sleep_view_fragment_container)
                instanceof SleepGraphFragment);

        // graph 9, the temperature graph, is opened the same way in temperatureGraphChartsTheRecordedDays
        String[] linked = {"10", "11"};
        Class<?>[] linkedGraphs = {BloodGraphFragment.class, FoodGraphFragment.class};
        for (int i = 0; i < linked.length; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra("action_id", "3").putExtra("data_id", linked[i]);
            final MainActivity opened = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            @SuppressWarnings("unchecked")
            final Class<Fragment> type = (Class<Fragment>) linkedGraphs[i];
            assertTrue(type.getSimpleName(), Screens.await(() -> Screens.shown(opened, type) != null));
            assertTrue(Screens.shown(opened, type).getView().findViewById(R.id.graph_view) instanceof ChartView);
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
        Screens.await(() -> "20.4".equals(value.getText().toString()));

        assertEquals("20.4", value.getText().toString());
        assertEquals("%", unit.getText().toString());
        assertEquals("体脂肪率", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals(View.INVISIBLE, legend.getVisibility());

        ((RadioButton) graph.getView().findViewById(R.id.weight_radiobutton_weight)).performClick();
        Screens.await(() -> "61.50".equals(value.getText().toString()));

        assertEquals("61.50", value.getText().toString());
        assertEquals("kg", unit.getText().toString());
        assertEquals("体重", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals(View.VISIBLE, legend.getVisibility());
    }

    @Test
    public void temperatureGraphChartsTheRecordedDays() throws Exception {
        float[] temperatures = {36.4f, 36.7f, 36.55f};
        Calendar[] days = new Calendar[temperatures.length];
        for (int i = 0; i < temperatures.length; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, i - temperatures.length);
            day.set(Calendar.HOUR_OF_DAY, 12);
            day.set(Calendar.MINUTE, 30);
            SignedInApp.addTemperature(temperatures[i], day.getTime());
            days[i] = day;
        }

        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("action_id", "3").putExtra("data_id", "9");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        ChartView chart = Screens.await(() -> {
            TemperatureFragment graph = Screens.shown(activity, TemperatureFragment.class);
            ChartView view = graph == null ? null : graph.getView().findViewById(R.id.graph_view);
            return view != null && !view.getShinobiChart().getSeries().isEmpty()
                    && view.getShinobiChart().getSeries().get(0).getDataAdapter().size() > 0 ? view : null;
        });
        assertNotNull("the temperature series", chart);

        SimpleDataAdapter<?, ?> points = chart.getShinobiChart().getSeries().get(0).getDataAdapter();
        assertEquals(temperatures.length, points.size());
        for (int i = 0; i < temperatures.length; i++) {
            // The start of the recorded day, in the zone the app keeps (it sets the default zone).
            Calendar start = Calendar.getInstance();
            start.clear();
            start.set(days[i].get(Calendar.YEAR), days[i].get(Calendar.MONTH), days[i].get(Calendar.DATE));
            assertEquals(start.getTime(), points.get(i).getX());
            assertEquals(temperatures[i], (Float) points.get(i).getY(), 0.001f);
        }

        chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 480, 320);
        chart.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
    }
}
