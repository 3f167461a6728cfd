/*
 * Lets the user pick one of three battery-level notification frequency choices (high, low or none)
 * through three check boxes that behave like a radio group, and saves the pick as an integer in
 * shared preferences. onCreate preselects the box that matches the stored value. It then wires
 * each box so that tapping it leaves only that box checked, sending analytics on and off events
 * for the boxes whose state changes. The button writes 2, 1 or 0 and closes the screen. The up
 * button closes without saving, and onStart sets the title, logo and up arrow.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

public class MB3BatteryLevelNotificationFrequencySettingActivity extends ToolbarActivity {
	private static final String TAG = MB3BatteryLevelNotificationFrequencySettingActivity.class
			.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(TAG, "onCreate", "START");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mb3_battery_level_notification_frequency_setting);

		final CheckBox highCheckBox = (CheckBox) findViewById(R.id.mb3_notification_frequency_higt_checkbox);
		final CheckBox lowCheckBox = (CheckBox) findViewById(R.id.mb3_notification_frequency_low_checkbox);
		final CheckBox notNotificationCheckBox = (CheckBox) findViewById(R.id.mb3_not_notification_checkbox);

		final Button notificationAddButton = (Button) findViewById(R.id.mb3_battery_level_notification_frequency_add_button);

		// A stored 0 checks "none", 1 checks low, and any other value, including 2, checks high,
		// so exactly one box starts checked.
		int value = SharedPreferencesUtil
				.getBatteryLevelNotificationFrequency(this);
		if (value == 0) {
			notNotificationCheckBox.setChecked(true);
		} else if (value == 1) {
			lowCheckBox.setChecked(true);
		} else {
			highCheckBox.setChecked(true);
		}

		//高ボタン
		highCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A CheckBox toggles itself before its click listener runs, so isChecked() here is
				// the new state. True means this tap just turned the box on; false means it was
				// already on and the tap turned it off, in which case no ON event is sent.
				Logger.logDetail(TAG, "highCheck.setOnClickListener", "START");

				/* アナリティクスイベント送信 */
				if (highCheckBox.isChecked()) {
					AnalyticsEvents.sendSwitchOnEvent(
							getApplication(), "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u96fb\u6c60\u6b8b\u91cf\u901a\u77e5\u753b\u9762\u306e\u983b\u5ea6\u9ad8ON");
				}
				// Forcing it back on means that tapping the already-selected box leaves it
				// selected, so one box stays checked.
				highCheckBox.setChecked(true);

				// OFF events go only to the boxes that were on before this tap; they are tested
				// before being cleared below.
				if (lowCheckBox.isChecked()) {
					AnalyticsEvents.sendSwitchOffEvent(
							getApplication(), "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u96fb\u6c60\u6b8b\u91cf\u901a\u77e5\u753b\u9762\u306e\u983b\u5ea6\u4f4eOFF");
				}
				if (notNotificationCheckBox.isChecked()) {
					AnalyticsEvents.sendSwitchOffEvent(
							getApplication(), "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u96fb\u6c60\u6b8b\u91cf\u901a\u77e5\u753b\u9762\u306e\u901a\u77e5\u3057\u306a\u3044OFF");
				}

				// Clearing the other two completes the radio-group behavior.
				lowCheckBox.setChecked(false);
				notNotificationCheckBox.setChecked(false);

				Logger.logDetail(TAG, "highCheck.setOnClickListener", "END");
			}
		});

		//低ボタン
		lowCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle handling as the high box, with low as the box kept on and the other
				// two cleared.
				Logger.logDetail(TAG, "lowCheck.setOnClickListener", "START");

				/* アナリティクスイベント送信 */
				if (lowCheckBox.isChecked()) {
					AnalyticsEvents.sendSwitchOnEvent(
							getApplication(), "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u96fb\u6c60\u6b8b\u91cf\u901a\u77e5\u753b\u9762\u306e\u983b\u5ea6\u4f4eON");
				}
				lowCheckBox.setChecked(true);

				if (highCheckBox.isChecked()) {
					AnalyticsEvents.sendSwitchOffEvent(
							getApplication(), "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u96fb\u6c60\u6b8b\u91cf\u901a\u77e5\u753b\u9762\u306e\u983b\u5ea6\u9ad8OFF");
				}
				if (notNotificationCheckBox.isChecked()) {
					AnalyticsEvents.sendSwitchOffEvent(
							getApplication(), "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u96fb\u6c60\u6b8b\u91cf\u901a\u77e5\u753b\u9762\u306e\u901a\u77e5\u3057\u306a\u3044OFF");
				}

				highCheckBox.setChecked(false);
				notNotificationCheckBox.setChecked(false);

				Logger.logDetail(TAG, "lowCheck.setOnClickListener", "END");
			}
		});

		//通知しないボタン
		notNotificationCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle handling again, with "none" as the box kept on.
				Logger.logDetail(TAG, "notNotificationCheck.setOnClickListener", "START");

				/* アナリティクスイベント送信 */
				if (notNotificationCheckBox.isChecked()) {
					AnalyticsEvents.sendSwitchOnEvent(
							getApplication(), "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u96fb\u6c60\u6b8b\u91cf\u901a\u77e5\u753b\u9762\u306e\u901a\u77e5\u3057\u306a\u3044ON");
				}
				notNotificationCheckBox.setChecked(true);

				if (highCheckBox.isChecked()) {
					AnalyticsEvents.sendSwitchOffEvent(
							getApplication(), "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u96fb\u6c60\u6b8b\u91cf\u901a\u77e5\u753b\u9762\u306e\u983b\u5ea6\u9ad8OFF");
				}
				if (lowCheckBox.isChecked()) {
					AnalyticsEvents.sendSwitchOffEvent(
							getApplication(), "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u96fb\u6c60\u6b8b\u91cf\u901a\u77e5\u753b\u9762\u306e\u983b\u5ea6\u4f4eOFF");
				}

				highCheckBox.setChecked(false);
				lowCheckBox.setChecked(false);

				Logger.logDetail(TAG, "notNotificationCheck.setOnClickListener", "END");
			}
		});

        /*
         * 設定ボタン押下時、選択されたチェックボックスからモード値を抽出し
         * 通知頻度設定に保存
         */
		notificationAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.logDetail(TAG, "notificationAddButton.setOnClickListener", "START");
				AnalyticsEvents.sendTapEvent(
						getApplication(), "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u96fb\u6c60\u6b8b\u91cf\u901a\u77e5\u753b\u9762\u306e\u8a2d\u5b9a\u3059\u308b\u30bf\u30c3\u30d7");

				// Boxes are tested in the order high, low, none and mapped to 2, 1 and 0, the same
				// values onCreate reads. The screen finishes only when some box is checked, which
				// the handlers above keep true.
				if (highCheckBox.isChecked()){
					SharedPreferencesUtil
							.setBatteryLevelNotificationFrequency(MB3BatteryLevelNotificationFrequencySettingActivity.this, 2);
					MB3BatteryLevelNotificationFrequencySettingActivity.this.finish();
				} else if (lowCheckBox.isChecked()) {
					SharedPreferencesUtil
							.setBatteryLevelNotificationFrequency(MB3BatteryLevelNotificationFrequencySettingActivity.this, 1);
					MB3BatteryLevelNotificationFrequencySettingActivity.this.finish();
				} else if (notNotificationCheckBox.isChecked()) {
					SharedPreferencesUtil
							.setBatteryLevelNotificationFrequency(MB3BatteryLevelNotificationFrequencySettingActivity.this, 0);
					MB3BatteryLevelNotificationFrequencySettingActivity.this.finish();
				}

				Logger.logDetail(TAG, "notificationAddButton.setOnClickListener", "END");
			}
		});
		Logger.logDetail(TAG, "onCreate", "END");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.logDetail(TAG, "onOptionsItemSelected", "START");
        /* ActionBarを左上を選択した場合閉じる(設定を保存しない) */
		switch (item.getItemId()) {
			// Up closes without writing anything, so the stored frequency stays as it was; other
			// items fall through to the superclass.
			case android.R.id.home:
				finish();
				return true;
			default:
				break;
		}
		Logger.logDetail(TAG, "onOptionsItemSelected", "END");
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		Logger.logDetail(TAG, "onResume", "START");
		super.onResume();

        /* アナリティクス画面遷移イベント送信 */
		AnalyticsEvents.sendScreenView(
				getApplication(),
				"\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u96fb\u6c60\u6b8b\u91cf\u901a\u77e5");
		Logger.logDetail(TAG, "onResume", "END");
	}

	@Override
	public void onStart() {
		Logger.logDetail(TAG, "onStart", "START");
		super.onStart();

		// getActionBar returns null when the window has no action bar, hence the check before
		// setting title, logo and up arrow on each start.
		ActionBar actionBar = this.getActionBar();
		if (actionBar != null) {
			actionBar
					.setTitle(R.string.mb3_battery_level_notification_frequency_setting_title);
			actionBar.setLogo(R.drawable.wm_logo);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		Logger.logDetail(TAG, "onStart", "END");
	}
}
