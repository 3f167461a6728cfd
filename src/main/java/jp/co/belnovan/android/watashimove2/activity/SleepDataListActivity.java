/*
 * Lists sleep records passed in the launching intent and lets the user pick one to edit in
 * SleepRecordModActivity. onCreate reads the records from numbered extras, writes a week-range
 * header from the currentDate extra, and inflates one row per record. A static FinishFlag is reset
 * in every onCreate and set by the static setFinishFlag; once it is set, onRestart closes this
 * screen.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.model.VitalSleep;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;

public class SleepDataListActivity extends Activity {

	private static final String logTag = SleepDataListActivity.class.getSimpleName();
	/**
	 * Static, so setFinishFlag can reach it without an instance. Each onCreate replaces it, so it
	 * belongs to the most recently created list.
	 */
	private static FinishFlag finishFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(logTag, "onCreate", "START");
		super.onCreate(savedInstanceState);	
		
		finishFlag = new FinishFlag();
		finishFlag.setFinished(false);
		
		setContentView(R.layout.activity_sleep_data_list);
		
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setIcon(R.drawable.wm_logo);
			ab.setTitle(R.string.title_activity_sleep_data_list);
		}
		
		final Intent intent = getIntent();
		final LinearLayout sleepDataListContainer = (LinearLayout) findViewById(R.id.sleep_data_list_container);
		// Records arrive as extras vitalSleep0 through vitalSleep(count-1); a missing count yields
		// 0 and an empty list.
		final int vitalSleepCount = intent.getIntExtra("vitalSleepCount", 0);
		final List<VitalSleep> vitalSleeps = new ArrayList<>();
		for (int i = 0; i < vitalSleepCount; i++) {
			vitalSleeps.add((VitalSleep) intent.getSerializableExtra("vitalSleep" + i));
		}
		final int currentDate = intent.getIntExtra("currentDate", 0);
		TextView dataListIndex = (TextView) sleepDataListContainer.findViewById(R.id.sleep_data_list_index);
		// With currentDate 100, the header runs from getStartOfJstDay(93) to
		// getStartOfJstDay(100), both formatted as yyyy/M/d(E) in the default locale. A value of 0
		// or less hides the container but keeps its space, and the rows are still added to it
		// below.
		if (currentDate > 0) {
			Date currentDateTime = DateTimeUtil.getStartOfJstDay(currentDate);
			Date firstRangeDateTime = DateTimeUtil.getStartOfJstDay(currentDate - 7);
			String firstRangeDateTimeString = new SimpleDateFormat("yyyy/M/d(E)", Locale.getDefault()).format(firstRangeDateTime);
			String currentDateTimeString = new SimpleDateFormat("yyyy/M/d(E)", Locale.getDefault()).format(currentDateTime);
			dataListIndex.setText(firstRangeDateTimeString + " - " + currentDateTimeString);
		} else {
			sleepDataListContainer.setVisibility(View.INVISIBLE);
		}
		
		for (int i = 0; i < vitalSleeps.size(); i++) {
			final VitalSleep innerData = vitalSleeps.get(i);
			View parent = getLayoutInflater().inflate(R.layout.activity_sleep_data_list_row, null);
			
			// Only the first sleep and wake-up timestamps of each record are shown, so each record
			// needs at least one entry in both arrays.
			Date sleepDateTime = DateTimeUtil.parseIsoDateTime(innerData.sleepDateTimes[0]);
			Date wakeUpTimeTime = DateTimeUtil.parseIsoDateTime(innerData.wakeupDateTimes[0]);
			String dateTimeString = new SimpleDateFormat("yyyy/M/d(E)", Locale.getDefault()).format(sleepDateTime) + " " + 
					new SimpleDateFormat("HH:mm", Locale.getDefault()).format(sleepDateTime) + " - " + 
					new SimpleDateFormat("HH:mm", Locale.getDefault()).format(wakeUpTimeTime);
			((TextView) parent.findViewById(R.id.sleep_data_list_title)).setText(dateTimeString);
			
			final int index = i;
			((Button) parent.findViewById(R.id.sleep_data_list_select_btn)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsEvents.sendTapEvent(getApplication(), "睡眠データ一覧画面の日付タップ");
					
					// The received intent is reused, so SleepRecordModActivity gets every original
					// record extra plus the tapped row's index.
					intent.putExtra("index", index);
					intent.setClass(SleepDataListActivity.this, SleepRecordModActivity.class);
					startActivity(intent);
				}
			});
			
			sleepDataListContainer.addView(parent);
		}

		Logger.logDetail(logTag, "onCreate", "END");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.logDetail(logTag, "onCreateOptionsMenu", "START");
		getMenuInflater().inflate(R.menu.menu_sleep_data_list, menu);
		Logger.logDetail(logTag, "onCreateOptionsMenu", "END");
		// Returning false keeps the inflated menu from being displayed.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.logDetail(logTag, "onOptionsItemSelected", "START");
		int id = item.getItemId();
		// Only the up arrow finishes here; other items go to the default handling.
		if (id == android.R.id.home) {
			finish();
			Logger.logDetail(logTag, "onOptionsItemSelected", "END");
			return true;
		}
		Logger.logDetail(logTag, "onOptionsItemSelected", "END");
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		Logger.logDetail(logTag, "onResume", "START");
		super.onResume();
		AnalyticsEvents.sendScreenView(getApplication(), "睡眠データ一覧");
		
		Logger.logDetail(logTag, "onResume", "END");
	}
	
	public static void setFinishFlag() {
		Logger.logDetail(logTag, "setFinishFlag", "START");
		if (finishFlag != null) {
			finishFlag.setFinished(true);
		}
		Logger.logDetail(logTag, "setFinishFlag", "END");
	}
	
	private class FinishFlag {
		private boolean finished;
		
		public boolean isFinished() {
			return finished;
		}
		
		public void setFinished(boolean finished) {
			this.finished = finished;
		}
		
	}
	
	@Override  
	public void onRestart() {  
		 Logger.logDetail(logTag, "onRestart", "START");
		 super.onRestart();
		 // Finishing on restart means the list closes when the user comes back to it after
		 // setFinishFlag was called.
		 if (finishFlag.isFinished()) {
			 finish();
		 }
		  Logger.logDetail(logTag, "onRestart", "END");
	}  
}
