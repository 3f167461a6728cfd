package jp.co.belnovan.android.watashimove2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.rentavan.charts.ChartView;
import com.rentavan.charts.Series;
import com.rentavan.charts.SimpleDataAdapter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.Screens;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.activity.MainActivity;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import standin.Exchange;
import standin.StandIns;
import standin.Store;

/**
 * The graphs: each opens from its tile on the top screen (or, for the graphs that have no fixed
 * tile, from the deep link the launcher forwards) and charts what the server holds, the weight
 * graph shows the recorded weight and switches to body fat, the blood-pressure graph in 朝晩 mode
 * shows the server's morning and evening means, and the temperature graph charts the recorded
 * days, one point a day.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphScreensTest {

    /**
     * The user made by signIn; addBandDay takes it, and the meal test writes into its measurements
     * directly.
     */
    private Store.User user;

    /**
     * Runs before each test, so every test starts signed in with the user it gets here.
     */
    @Before
    public void signIn() throws Exception {
        user = SignedInApp.start();
    }

    /**
     * setup drives the activity through create, start and resume. The wait treats the action bar's
     * left button as the sign that the top screen is ready, and tiles are only looked up after
     * that.
     */
    private static MainActivity openTopScreen(Intent intent) throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Screens.await(() -> activity.findViewById(R.id.actionbar_left_button) != null);
        return activity;
    }

    /**
     * The assertion message carries the fragment's simple name, so a timeout says which graph
     * never appeared. The shown fragment is fetched again after the wait rather than taken out of
     * the lambda.
     */
    private static <T extends Fragment> T openTile(MainActivity activity, int tile, Class<T> type) throws Exception {
        activity.findViewById(tile).performClick();
        assertTrue(type.getSimpleName(), Screens.await(() -> Screens.shown(activity, type) != null));
        return Screens.shown(activity, type);
    }

    /** The points of each series of the graph's chart, by day. */
    private static List<Map<Object, Object>> seriesOf(Fragment graph) {
        // Each series becomes a LinkedHashMap in adapter order, and a repeated x keeps the later
        // y. Map equality ignores order, so an expected map only needs the same entries.
        List<Map<Object, Object>> all = new ArrayList<>();
        // getView must already be non-null, so this is only called on a fragment whose view has
        // been created.
        for (Series<?> series : ((ChartView) graph.getView().findViewById(R.id.graph_view)).getShinobiChart().getSeries()) {
            Map<Object, Object> points = new LinkedHashMap<>();
            for (int i = 0; i < series.getDataAdapter().size(); i++) {
                points.put(series.getDataAdapter().get(i).getX(), series.getDataAdapter().get(i).getY());
            }
            all.add(points);
        }
        return all;
    }

    /**
     * The expected points of one series, two days long. If both dates are equal, the map ends up
     * with a single entry holding secondValue.
     */
    private static Map<Object, Object> twoDays(Date first, Object firstValue, Date second, Object secondValue) {
        Map<Object, Object> points = new LinkedHashMap<>();
        points.put(first, firstValue);
        points.put(second, secondValue);
        return points;
    }

    /**
     * Steps back whole calendar days in the default zone, then fixes the hour and minute and
     * zeroes the seconds and milliseconds. Calls with the same arguments therefore give equal
     * Dates; for example, daysAgo(1, 0, 0) is the start of yesterday.
     */
    private static Date daysAgo(int days, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }

    /**
     * With the band as the source (the default), each graph charts the two days the server holds:
     * steps, calories, active time (fast and running, in minutes), distance (sent in centimetres,
     * charted in km), weight, body fat and skeletal muscle; its progress dialog closes 100 ms
     * after the data is drawn; the sleep graph shows the night.
     */
    @Test
    public void eachGraphChartsTheStoredDaysWhereTheAppOpensIt() throws Exception {
        // Band days are charted at the start of the day, so the band series expect these two keys.
        // The weight series expect the weighing times instead.
        Date first = daysAgo(2, 0, 0);
        Date second = daysAgo(1, 0, 0);
        SignedInApp.addBandDay(user, first, Exchange.JSON.createObjectNode().put("step", 8123)
                .put("consumed_calorie", 1850).put("distance", 612000).put("fast_step_time", 90)
                .put("running_step_time", 30));
        ObjectNode night = Exchange.JSON.createObjectNode().put("step", 10456).put("consumed_calorie", 2010)
                .put("distance", 785000).put("fast_step_time", 120).put("running_step_time", 60)
                .put("sleep_datetime", DateTimeUtil.formatIsoDateTime(daysAgo(2, 23, 30)))
                .put("wakeup_datetime", DateTimeUtil.formatIsoDateTime(daysAgo(1, 6, 45)));
        // 87 five-minute slots make 435 minutes, which is 7 h 15 min, the span from 23:30 to
        // 06:45. The sleep graph below expects "7" and "15" from this.
        ArrayNode status = night.putArray("sleep_awakening_status_5min");
        // A 0 is written at every fourth index (0, 4, … 84) and a 1 everywhere else, giving a mix
        // of both states across the night.
        for (int i = 0; i < 87; i++) {
            status.add(i % 4 == 0 ? 0 : 1);
        }
        SignedInApp.addBandDay(user, second, night);
        Date firstWeighing = daysAgo(2, 7, 0);
        Date secondWeighing = daysAgo(1, 7, 0);
        // Weight, body fat and skeletal muscle, in the order the weight, fat and skeletal tiles
        // expect them below; 62.4 / 21.0 / 30.5 then 61.8 / 20.6 / 30.9.
        SignedInApp.addWeight(62.4f, 21.0f, 30.5f, firstWeighing);
        SignedInApp.addWeight(61.8f, 20.6f, 30.9f, secondWeighing);

        final MainActivity activity = openTopScreen(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // tiles, graphs and charted are parallel by index. Calories and distance share
        // VitalGraphFragment, and weight, fat and skeletal share WeightGraphFragment.
        int[] tiles = {R.id.step_button, R.id.calorie_button, R.id.activity_button, R.id.distance_button,
                R.id.weight_button, R.id.fat_button, R.id.skeletal_button};
        Class<?>[] graphs = {WalkGraphFragment.class, VitalGraphFragment.class, ActiveTimeFragment.class,
                VitalGraphFragment.class, WeightGraphFragment.class, WeightGraphFragment.class, WeightGraphFragment.class};
        // Distance 612000 cm becomes 6.12 km. The active-time series expect a third of the sent
        // times: fast 90 and 120 become 30 and 40, running 30 and 60 become 10 and 20.
        List<List<Map<Object, Object>>> charted = Arrays.asList(
                Arrays.asList(twoDays(first, 8123f, second, 10456f)),
                Arrays.asList(twoDays(first, 1850f, second, 2010f)),
                Arrays.asList(twoDays(first, 30f, second, 40f), twoDays(first, 10f, second, 20f)),
                Arrays.asList(twoDays(first, 6.12f, second, 7.85f)),
                Arrays.asList(twoDays(firstWeighing, 62.4f, secondWeighing, 61.8f)),
                Arrays.asList(twoDays(firstWeighing, 21.0f, secondWeighing, 20.6f)),
                Arrays.asList(twoDays(firstWeighing, 30.5f, secondWeighing, 30.9f)));
        // containsAll compares each expected map with a whole series. Extra points in a matching
        // series fail the check, while extra series are accepted.
        for (int i = 0; i < tiles.length; i++) {
            @SuppressWarnings("unchecked")
            final Fragment graph = openTile(activity, tiles[i], (Class<Fragment>) graphs[i]);
            final List<Map<Object, Object>> expected = charted.get(i);
            assertTrue(graphs[i].getSimpleName() + " " + seriesOf(graph),
                    Screens.await(() -> seriesOf(graph).containsAll(expected)));
            // Moves the main looper 100 ms forward so the progress dialog's delayed dismissal runs
            // before its absence is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment"));
            // Back returns to the top screen. The wait for the left button keeps the next tile
            // click from landing before the top screen is back.
            activity.onBackPressed();
            Screens.await(() -> activity.findViewById(R.id.actionbar_left_button) != null);
        }
        // The sleep graph sits as a child fragment inside SleepViewFragment's container, not as a
        // shown fragment of the activity.
        SleepViewFragment sleep = openTile(activity, R.id.sleep_button, SleepViewFragment.class);
        assertTrue(sleep.getChildFragmentManager().findFragmentById(R.id.sleep_view_fragment_container)
                instanceof SleepGraphFragment);
        final TextView hours = activity.findViewById(R.id.graph_view_current_value_hour);
        TextView minutes = activity.findViewById(R.id.graph_view_current_value_minutes);
        TextView sleepDate = activity.findViewById(R.id.graph_view_date);
        // Only the hours are awaited. By the time they read "7", the minutes have been set in the
        // same update, so they are read directly.
        assertTrue(Screens.await(() -> "7".equals(hours.getText().toString())));
        assertEquals("15", minutes.getText().toString());
        // The date shown is the wake-up day (second), formatted without zero padding, e.g.
        // 2026/1/5.
        assertEquals(new SimpleDateFormat("yyyy/M/d", Locale.US).format(second), sleepDate.getText().toString());

        // graphs 9 and 10 are opened the same way in temperatureGraphChartsTheRecordedDays and
        // bloodPressureGraphShowsTheServersMorningAndEveningMeans
        String[] linked = {"11"};
        Class<?>[] linkedGraphs = {FoodGraphFragment.class};
        // Each deep link builds a new MainActivity rather than going through the top screen. Only
        // the chart view's type is checked, not its points.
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

    /**
     * The active-time graph loads again on each start: its current tile shows the latest day,
     * also one recorded while the graph was away (fast 120 and running 60 steps, 40 + 20 minutes).
     */
    @Test
    public void activeTimeTileShowsADayRecordedWhileTheGraphWasAway() throws Exception {
        // The first tile value is 30 + 10 = 40, the sum of a third of each time.
        SignedInApp.addBandDay(user, daysAgo(2, 0, 0), Exchange.JSON.createObjectNode()
                .put("fast_step_time", 90).put("running_step_time", 30));
        ActivityController<MainActivity> top = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Screens.await(() -> top.get().findViewById(R.id.actionbar_left_button) != null);
        ActiveTimeFragment graph = openTile(top.get(), R.id.activity_button, ActiveTimeFragment.class);
        final TextView value = graph.getView().findViewById(R.id.graph_view_current_value);
        assertTrue(Screens.await(() -> "40".equals(value.getText().toString())));

        SignedInApp.addBandDay(user, daysAgo(1, 0, 0), Exchange.JSON.createObjectNode()
                .put("fast_step_time", 120).put("running_step_time", 60));
        // The same activity instance goes through pause, stop, restart, start and resume, so the
        // TextView captured earlier stays valid. The new day's 40 + 20 = 60 must appear without
        // reopening the graph.
        top.pause().stop().restart().start().resume();
        assertTrue(value.getText().toString(), Screens.await(() -> "60".equals(value.getText().toString())));
    }

    /**
     * Switched to 朝晩, the blood-pressure graph charts and shows the day's morning and evening
     * means that the server works out: two morning readings within 10 minutes (133 / 86.5, shown
     * as 87) and one evening reading.
     */
    @Test
    public void bloodPressureGraphShowsTheServersMorningAndEveningMeans() throws Exception {
        // The two morning readings are five minutes apart: systolic (135 + 131) / 2 = 133,
        // diastolic (88 + 85) / 2 = 86.5, shown rounded as 87. The evening reading stays 126 / 81.
        SignedInApp.addBloodPressure(135, 88, 74, daysAgo(1, 6, 50));
        SignedInApp.addBloodPressure(131, 85, 70, daysAgo(1, 6, 55));
        SignedInApp.addBloodPressure(126, 81, 69, daysAgo(1, 20, 30));
        final Date day = daysAgo(1, 0, 0);

        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("action_id", "3").putExtra("data_id", "10");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // await hands back the lambda's non-null value, here the shown BloodGraphFragment.
        final BloodGraphFragment graph = Screens.await(() -> Screens.shown(activity, BloodGraphFragment.class));
        // the day mode's chart shows the readings first
        assertTrue(Screens.await(() -> !seriesOf(graph).isEmpty() && !seriesOf(graph).get(0).isEmpty()));
        ((RadioButton) graph.getView().findViewById(R.id.blood_multiple)).performClick();

        // After the switch, series 0 holds the morning value and series 1 the evening value, each
        // a single point keyed by the day's start.
        List<Map<Object, Object>> series = seriesOf(graph);
        assertEquals(Collections.singletonMap(day, 133f), series.get(0));
        assertEquals(Collections.singletonMap(day, 126f), series.get(1));
        assertEquals("133 / 87", ((TextView) graph.getView().findViewById(
                R.id.graph_view_current_morning_blood_value)).getText().toString());
        assertEquals("126 / 81", ((TextView) graph.getView().findViewById(
                R.id.graph_view_current_evening_blood_value)).getText().toString());
    }

    /**
     * The retry of the meal graph's network-error dialog (request 1) loads the period again and
     * charts the meal it holds: 07:30 on yesterday's row.
     */
    @Test
    public void mealGraphRetryChartsTheMealAgain() throws Exception {
        // The key keeps the first 19 characters of the formatted time; the stored measuredate adds
        // a +09:00 offset to it.
        String key = DateTimeUtil.formatIsoDateTime(daysAgo(1, 7, 30)).substring(0, 19);
        ObjectNode meal = Exchange.JSON.createObjectNode().put("measuredate", key + "+09:00");
        meal.putObject("measuredatas").put("mealtime", key + "+9:00");
        // The insert holds the store's monitor, so it doesn't interleave with other code that
        // synchronizes on the same store.
        synchronized (StandIns.store()) {
            user.measurements.computeIfAbsent(128, d -> new TreeMap<>())
                    .computeIfAbsent("WMB03_ex1", l -> new TreeMap<>()).put(key, meal);
        }
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("action_id", "3").putExtra("data_id", "11");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        final FoodGraphFragment graph = Screens.await(() -> Screens.shown(activity, FoodGraphFragment.class));
        // The meal chart puts the time of day in hours on x (07:30 → 7.5) and the day's start on
        // y, the reverse of the other graphs.
        final Map<Object, Object> charted = Collections.singletonMap(7.5f, daysAgo(1, 0, 0));
        assertTrue(Screens.await(() -> seriesOf(graph).contains(charted)));
        final List<Series<?>> drawn = ((ChartView) graph.getView().findViewById(R.id.graph_view)).getShinobiChart().getSeries();
        // The first series object is captured so the reload can be detected: only a new object
        // replacing it counts as a fresh load.
        final Series<?> before = drawn.get(0);

        // Request code 1 is the network-error dialog's retry. The new series must carry the same
        // single point as before.
        graph.onClickPositiveButton(1);
        assertTrue(Screens.await(() -> drawn.get(0) != before));
        assertEquals(charted, seriesOf(graph).get(0));
    }

    @Test
    public void bodyFatGraphShowsTheRecordedReadingAndSwitchesToWeight() throws Exception {
        // Only the day and hour are changed, so minutes and seconds keep the current time. The
        // skeletal muscle value is 0.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 7);
        SignedInApp.addWeight(61.5f, 20.4f, 0f, yesterday.getTime());
        final MainActivity activity = openTopScreen(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        WeightGraphFragment graph = openTile(activity, R.id.fat_button, WeightGraphFragment.class);
        final TextView value = graph.getView().findViewById(R.id.graph_view_current_value);
        TextView unit = graph.getView().findViewById(R.id.graph_view_parameter);
        View legend = graph.getView().findViewById(R.id.weight_legend_root);
        // This wait's result is not asserted; the assertEquals below reports the text actually
        // shown if the wait timed out.
        Screens.await(() -> "20.4".equals(value.getText().toString()));

        assertEquals("20.4", value.getText().toString());
        assertEquals("%", unit.getText().toString());
        assertEquals("体脂肪率", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        // The legend is hidden for body fat and shown for weight, as checked after the switch.
        assertEquals(View.INVISIBLE, legend.getVisibility());

        ((RadioButton) graph.getView().findViewById(R.id.weight_radiobutton_weight)).performClick();
        // Weight is shown with two decimals (61.5 → "61.50"), body fat with one ("20.4").
        Screens.await(() -> "61.50".equals(value.getText().toString()));

        assertEquals("61.50", value.getText().toString());
        assertEquals("kg", unit.getText().toString());
        assertEquals("体重", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals(View.VISIBLE, legend.getVisibility());

        // a step back selects the day of the reading, which still shows it
        graph.getView().findViewById(R.id.post_date_prev).performClick();
        assertEquals("61.50", value.getText().toString());
    }

    @Test
    public void temperatureGraphChartsTheRecordedDays() throws Exception {
        // One reading a day at 12:30, for three, two and one day ago, since i - 3 runs from -3 to
        // -1.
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
        // The lambda returns null until the first series has at least one point, so await ends
        // only once the data is charted.
        ChartView chart = Screens.await(() -> {
            TemperatureFragment graph = Screens.shown(activity, TemperatureFragment.class);
            ChartView view = graph == null ? null : graph.getView().findViewById(R.id.graph_view);
            return view != null && !view.getShinobiChart().getSeries().isEmpty()
                    && view.getShinobiChart().getSeries().get(0).getDataAdapter().size() > 0 ? view : null;
        });
        assertNotNull("the temperature series", chart);

        SimpleDataAdapter<?, ?> points = chart.getShinobiChart().getSeries().get(0).getDataAdapter();
        // One point per recorded day: three readings give three points.
        assertEquals(temperatures.length, points.size());
        for (int i = 0; i < temperatures.length; i++) {
            // The start of the recorded day, in the zone the app keeps (it sets the default zone).
            Calendar start = Calendar.getInstance();
            // clear zeroes every field, so setting year, month and date gives midnight of that day
            // in the default zone.
            start.clear();
            start.set(days[i].get(Calendar.YEAR), days[i].get(Calendar.MONTH), days[i].get(Calendar.DATE));
            assertEquals(start.getTime(), points.get(i).getX());
            // The y value is cast to Float and compared within 0.001 of the recorded temperature,
            // e.g. 36.55.
            assertEquals(temperatures[i], (Float) points.get(i).getY(), 0.001f);
        }

        // Measures, lays out and draws the chart at 480 × 320 on a bitmap canvas. The test passes
        // as long as drawing the charted points throws nothing.
        chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 480, 320);
        chart.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
    }
}
