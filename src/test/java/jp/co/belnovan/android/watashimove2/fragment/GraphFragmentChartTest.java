package jp.co.belnovan.android.watashimove2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.rentavan.charts.ChartView;
import com.rentavan.charts.Series;
import com.rentavan.charts.SimpleDataAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.activity.MainActivity;
import jp.co.belnovan.android.watashimove2.api.TemperatureRequest;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.listener.ActionCallback;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.conf.ConfigurationException;

/**
 * A graph given a few days of data hands those points to the chart: the temperature graph, opened
 * in the top screen as the app's link to graph 9 opens it, charts the basal temperatures recorded
 * on the server, one point a day, and its chart view draws them.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphFragmentChartTest {

    private static final float[] TEMPERATURES = {36.4f, 36.7f, 36.55f};

    @Test
    public void temperatureGraphChartsTheRecordedDays() throws Exception {
        SignedInApp.start();
        int[][] days = new int[TEMPERATURES.length][];
        for (int i = 0; i < TEMPERATURES.length; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, i - TEMPERATURES.length);
            day.set(Calendar.HOUR_OF_DAY, 12);
            day.set(Calendar.MINUTE, 30);
            record(TEMPERATURES[i], day.getTime());
            days[i] = new int[]{day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE)};
        }

        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("action_id", "3").putExtra("data_id", "9");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        final ChartView[] view = new ChartView[1];
        assertTrue("the temperature series", SignedInApp.await(() -> {
            view[0] = shownChart(activity);
            return view[0] != null && !view[0].getShinobiChart().getSeries().isEmpty()
                    && view[0].getShinobiChart().getSeries().get(0).getDataAdapter().size() > 0;
        }));

        List<Series<?>> series = view[0].getShinobiChart().getSeries();
        SimpleDataAdapter<?, ?> points = series.get(0).getDataAdapter();
        assertEquals(TEMPERATURES.length, points.size());
        for (int i = 0; i < TEMPERATURES.length; i++) {
            // The start of the recorded day, in the zone the app keeps (it sets the default zone).
            Calendar start = Calendar.getInstance();
            start.clear();
            start.set(days[i][0], days[i][1], days[i][2]);
            assertEquals(start.getTime(), points.get(i).getX());
            assertEquals(TEMPERATURES[i], (Float) points.get(i).getY(), 0.001f);
        }

        view[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        view[0].layout(0, 0, 480, 320);
        view[0].draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
    }

    /** The chart of the temperature graph the top screen shows, once it is resumed. */
    private static ChartView shownChart(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TemperatureFragment && fragment.isResumed()) {
                return fragment.getView().findViewById(R.id.graph_view);
            }
        }
        return null;
    }

    /** Records a basal temperature through the app's own temperature request. */
    private static void record(float temperature, Date when) throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        final AtomicBoolean failed = new AtomicBoolean();
        new TemperatureRequest(RuntimeEnvironment.getApplication()).updateTemperature(temperature, when,
                new ActionCallback() {
                    @Override
                    public void onDone() {
                        done.set(true);
                    }
                }, new ApiErrorListener() {
                    @Override public void onHttpError(WatashiMoveHttpException ex) { failed.set(true); }
                    @Override public void onApiError(WatashiMoveApiException ex) { failed.set(true); }
                    @Override public void onResultReceived(SslCertificateException ex) { failed.set(true); }
                    @Override public void onConfigurationError(ConfigurationException ex) { failed.set(true); }
                    @Override public void onWatashiMoveError(WatashiMoveException ex) { failed.set(true); }
                });
        assertTrue("recorded", SignedInApp.await(() -> done.get() || failed.get()) && !failed.get());
    }
}
