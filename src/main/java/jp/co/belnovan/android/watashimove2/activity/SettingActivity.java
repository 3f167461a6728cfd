/*
 * Shows the settings screen: it configures the action bar with title, logo icon and up arrow, then
 * sets the layout. All four dialog callbacks are empty, so dialogs shown here lead to no follow-up
 * action.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.os.Bundle;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.Logger;

 /**
 * 設定画面
 * 
 *
 */
public class SettingActivity extends ToolbarActivity implements SimpleDialogFragment.DialogEventListener { 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail("SettingActivity", "onCreate", "START");
		super.onCreate(savedInstanceState);

		// ActionBarのアイコンを表示
		ActionBar ab = getActionBar();
		// Skipped when the theme provides no action bar; the layout is still set afterward.
		if (ab != null) {
			ab.setHomeButtonEnabled(true);
			ab.setTitle(R.string.title_activity_setting);
			ab.setIcon(R.drawable.wm_logo);
			ab.setDisplayHomeAsUpEnabled(true);
		}

		setContentView(R.layout.activity_setting);
		Logger.logDetail("SettingActivity", "onCreate", "END");
	}

	@Override
	public void onCancel(int code) {
		// nop
	}

	@Override
	public void onDismiss(int code) {
		// nop
	}

	@Override
	public void onClickPositiveButton(int code) {
		// nop
	}

	@Override
	public void onClickNegativeButton(int code) {
		// nop
	}
}
