package jp.co.belnovan.android.watashimove2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.fragment.TopFragment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZzResbProbeTest {
    Activity open(Class<? extends Activity> cls, Intent extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null) i.putExtras(extras);
        try {
            Activity a = Robolectric.buildActivity(cls, i).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Intent n = shadowOf(a).getNextStartedActivity(); System.out.println("PROBE OK " + cls.getSimpleName() + " finishing=" + a.isFinishing() + " next=" + (n == null ? null : n.getComponent()));
            return a;
        } catch (Throwable t) {
            report(cls.getSimpleName(), t);
            return null;
        }
    }
    void report(String what, Throwable t) {
        System.out.println("PROBE FAIL " + what + " " + t);
        Throwable c = t; while (c.getCause() != null) c = c.getCause();
        StackTraceElement[] st = c.getStackTrace();
        System.out.println("   cause " + c);
        for (int k = 0; k < Math.min(12, st.length); k++) System.out.println("     at " + st[k]);
    }
    Intent x() { return new Intent(); }
    @Test public void probe() {
        open(WeightDataListActivity.class, x().putExtra("selected date", "2026/12/14"));
        open(WeightRecordAddActivity.class, x().putExtra("year", 2026).putExtra("month", 12).putExtra("day", 14));
        open(WeightRecordModActivity.class, x().putExtra("date", "2026-12-14T07:30:00+0900").putExtra("weight", 60.5f).putExtra("fat", 20.1f).putExtra("skeletal", 30.2f));
        open(BloodDataListActivity.class, x().putExtra("selected date", "2026/12/14"));
        open(BloodRecordAddActivity.class, x().putExtra("year", 2026).putExtra("month", 12).putExtra("day", 14));
        open(BloodRecordModActivity.class, x().putExtra("date", "2026-12-14T07:30:00+0900").putExtra("systolic", 120).putExtra("diastolic", 80).putExtra("pulse", 70));
        open(BloodFileExportActivity.class, x());
        open(SleepDataListActivity.class, x().putExtra("vitalSleepCount", 0).putExtra("currentDate", 0));
        open(FoodDataListActivity.class, x().putExtra("mCurrent", 0));
        open(FoodRecordAddActivity.class, x());
        open(TemperatureRecordModActivity.class, x());
        open(MemoRecordModActivity.class, x().putExtra("register_mode", 0).putExtra("date", "20261214"));
        Activity main = open(MainActivity.class, x());
        if (main != null) {
            for (int id = 2; id <= 18; id++) {
                if (id == 12 || id == 15 || id == 16) continue;
                try {
                    Bundle args = new Bundle();
                    args.putInt("data_id", id);
                    Fragment f = new TopFragment();
                    f.setArguments(args);
                    ((FragmentActivity) main).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_top, f, "TopFragment").commitNow();
                    shadowOf(Looper.getMainLooper()).idle();
                    Fragment inner = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_frame);
                    System.out.println("PROBE OK data_id " + id + " -> " + (inner == null ? null : inner.getClass().getSimpleName()));
                } catch (Throwable t) {
                    report("data_id " + id, t);
                }
            }
        }
    }
}
