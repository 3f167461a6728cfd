package jp.co.belnovan.android.watashimove2.activity;

import static jp.co.belnovan.android.watashimove2.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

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
import jp.co.belnovan.android.watashimove2.api.MemoRequest;
import jp.co.belnovan.android.watashimove2.fragment.ManualInputFragment;
import jp.co.belnovan.android.watashimove2.fragment.MemoListFragment;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.valradex.api.code.DeviceId;
import standin.Store;

/**
 * Writing a memo (record tab → memo screen → memo list) and recording a meal time (meal list →
 * meal input → meal list).
 */
@RunWith(RobolectricTestRunner.class)
public class MemoFoodScreensTest {

    private Store.User user;

    @Before
    public void signIn() throws Exception {
        user = SignedInApp.start();
    }

    /** Today's memo written at midnight, as the memo list writes a day's memo; returns that day. */
    private static Calendar writeTodaysMemo(String text) throws Exception {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        final AtomicInteger saved = new AtomicInteger();
        new MemoRequest(RuntimeEnvironment.getApplication())
                .requestUpdate(text, today.getTime(), saved::incrementAndGet, null);
        assertTrue(Screens.await(() -> saved.get() == 1));
        return today;
    }

    /** The memo screen that the record tab's memo button opens, for editing today's memo. */
    private static Activity memoScreenFromTheRecordTab() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ((TabLayout) main.findViewById(R.id.id_tablayout)).getTabAt(1).select();
        assertTrue(Screens.await(() -> Screens.shown(main, ManualInputFragment.class) != null));
        // the app takes a tap within 1.5 s of the last one (maybe another test's) as a repeat
        Thread.sleep(1500);
        Screens.shown(main, ManualInputFragment.class).getView().findViewById(R.id.manual_input_memo_btn).performClick();
        Intent memoScreen = Screens.await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(MemoRecordModActivity.class.getName(), memoScreen.getComponent().getClassName());
        assertEquals(1, memoScreen.getIntExtra("register_mode", -1));
        return open(MemoRecordModActivity.class, memoScreen);
    }

    /**
     * F4: the record tab's memo button fetches today's latest memo and opens it for editing; the
     * edited memo is saved and the memo list shows it in today's row.
     */
    @Test
    public void memoEditedFromTheRecordTabShowsInTheMemoList() throws Exception {
        Calendar today = writeTodaysMemo("朝食後に散歩");
        final Activity editor = memoScreenFromTheRecordTab();
        EditText memo = editor.findViewById(R.id.memo_edit_memo);
        assertEquals("朝食後に散歩", memo.getText().toString());
        memo.setText("朝食後に散歩 30分");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        ObjectNode latest = Screens.await(() -> {
            List<ObjectNode> stored = user.measurements(DeviceId.Memo, "vitals");
            ObjectNode last = stored.get(stored.size() - 1);
            return "朝食後に散歩 30分".equals(last.get("measuredatas").get("memo").asText()) ? last : null;
        });
        assertNotNull("the edited memo was stored", latest);
        assertTrue(latest.get("measuredate").asText()
                .startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today.getTime())));
        // once the app has the server's answer, the screen keeps its progress shown for two seconds,
        // then closes (the answer can reach the app after the stand-in has stored the memo)
        assertTrue(Screens.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return editor.isFinishing();
        }));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // the memo list, from the top screen's memo tile (the fourth panel by default), shows it in today's row
        final MainActivity top = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        assertTrue(Screens.await(() -> top.findViewById(R.id.customize4_button) != null));
        top.findViewById(R.id.customize4_button).performClick();
        final int row = today.get(Calendar.DATE) - 1;
        String shown = Screens.await(() -> {
            MemoListFragment memos = Screens.shown(top, MemoListFragment.class);
            ListView rows = memos == null ? null : memos.getView().findViewById(R.id.memo_list);
            if (rows == null || rows.getAdapter() == null || rows.getAdapter().getCount() <= row) {
                return null;
            }
            View view = rows.getAdapter().getView(row, null, rows);
            String text = ((TextView) view.findViewById(R.id.memo_text_memo)).getText().toString();
            return "朝食後に散歩 30分".equals(text) ? text : null;
        });
        assertEquals("朝食後に散歩 30分", shown);
    }

    /** The memo list still shows the month paged back to after the app went to the background. */
    @Test
    public void memoListKeepsItsMonthThroughTheBackground() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        final MainActivity top = screen.get();
        assertTrue(Screens.await(() -> top.findViewById(R.id.customize4_button) != null));
        top.findViewById(R.id.customize4_button).performClick();
        MemoListFragment memos = Screens.await(() -> Screens.shown(top, MemoListFragment.class));
        EditText month = memos.getView().findViewById(R.id.memo_edit_date);
        String thisMonth = month.getText().toString();
        memos.getView().findViewById(R.id.feed_date_prev).performClick();
        String lastMonth = month.getText().toString();
        assertNotEquals(thisMonth, lastMonth);

        screen.pause().stop().saveInstanceState(new Bundle()).start().resume();
        assertEquals(lastMonth, month.getText().toString());
    }

    /** F4: the memo opened from the record tab (at the time it is opened) is deleted for its day. */
    @Test
    public void memoDeletedFromTheRecordTabIsGone() throws Exception {
        writeTodaysMemo("朝食後に散歩");
        Activity editor = memoScreenFromTheRecordTab();
        editor.findViewById(R.id.memo_button_delete).performClick();
        Screens.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.await(() -> user.measurements(DeviceId.Memo, "vitals").isEmpty()));
    }

    /** A memo written for a day that has none (the memo list passes that day as yyyyMMdd) is stored. */
    @Test
    public void memoWrittenForADayWithoutOneIsStored() throws Exception {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        Activity editor = open(MemoRecordModActivity.class, new Intent().putExtra("register_mode", 0).putExtra("date", day));
        ((EditText) editor.findViewById(R.id.memo_edit_memo)).setText("夕食後に散歩");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        assertTrue(Screens.await(() -> user.measurements(DeviceId.Memo, "vitals").size() == 1));
        assertEquals("夕食後に散歩", user.measurements(DeviceId.Memo, "vitals").get(0).get("measuredatas").get("memo").asText());
    }

    /** F5: a meal time added from the meal list is stored under the band's meal records and listed. */
    @Test
    public void mealTimeAddedFromTheMealListIsListed() throws Exception {
        final Intent listIntent = new Intent().putExtra("mCurrent", DateTimeUtil.daysFromToday(new Date()));
        final Activity mealList = open(FoodDataListActivity.class, listIntent);
        mealList.findViewById(R.id.food_button_add).performClick();
        Intent addScreen = shadowOf(mealList).getNextStartedActivity();
        assertEquals(FoodRecordAddActivity.class.getName(), addScreen.getComponent().getClassName());

        // yesterday at 12:15 (the day before, so the time is never in the future)
        final Activity input = open(FoodRecordAddActivity.class, addScreen);
        input.findViewById(R.id.feed_date_prev).performClick();
        Screens.pickTime(input.findViewById(R.id.food_edit_time), 12, 15);
        assertEquals("12:15", ((EditText) input.findViewById(R.id.food_edit_time)).getText().toString());
        shadowOf(input).clickMenuItem(R.id.menu_save);
        assertTrue(Screens.await(input::isFinishing));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yesterday.getTime());
        List<ObjectNode> stored = user.measurements(128, "WMB03_ex1");
        assertEquals(1, stored.size());
        // the app writes its API date format, offset "+9:00"
        assertEquals(day + "T12:15:00+9:00", stored.get(0).get("measuredatas").get("mealtime").asText());

        // the meal list, opened again, shows the day and the time
        final Activity reopened = open(FoodDataListActivity.class, listIntent);
        final LinearLayout rows = reopened.findViewById(R.id.food_list_data_container);
        assertTrue(Screens.await(() -> rows.getChildCount() == 2));
        String label = new SimpleDateFormat("yyyy/M/d(E)", Locale.getDefault()).format(yesterday.getTime());
        assertEquals(label, ((TextView) rows.getChildAt(0).findViewById(R.id.food_list_date)).getText().toString());
        assertEquals("12:15", ((TextView) rows.getChildAt(1).findViewById(R.id.food_data_list_title)).getText().toString());
    }
}
