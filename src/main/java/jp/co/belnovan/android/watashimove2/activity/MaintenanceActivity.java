/*
 * Shows the maintenance layout, with the logo as the action bar icon, and keeps the user there
 * until they confirm leaving: back opens a confirm dialog, and only its positive button finishes
 * the activity.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.DialogEventListener;
import jp.co.belnovan.android.watashimove2.util.Logger;

public class MaintenanceActivity extends FragmentActivity implements DialogEventListener  {

	private static final String TAG = MaintenanceActivity.class.getSimpleName();
	
	@Override
	public void onBackPressed() {
		Logger.logDetail(TAG, "onBackPressed", "START");
		
		// Back does not finish directly. The dialog's choice comes back to onClickPositiveButton,
		// while the negative, cancel and dismiss callbacks do nothing and leave the screen open.
		SimpleDialogFragment.showDialog(
				getSupportFragmentManager(), "confirm_dialog",
				getString(R.string.dialog_title_confirm),
				getString(R.string.wm_dialog_finish),
				getString(R.string.dialog_positive_button_label_default),
				getString(R.string.dialog_negative_button_label_default),
				2);
		
		Logger.logDetail(TAG, "onBackPressed", "END");
	}

	@Override
	public void onCancel(int id) {
	}

	@Override
	public void onClickNegativeButton(int id) {
	}

	@Override
	public void onClickPositiveButton(int id) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(TAG, "onCreate", "START");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance);
		
        // getActionBar can return null, e.g. under a theme without an action bar, so the icon is
        // set only when one exists.
        if (getActionBar() != null){
        	getActionBar().setIcon(R.drawable.wm_logo);
        }
        
		Logger.logDetail(TAG, "onCreate", "END");
	}

	@Override
	public void onDismiss(int id) {
	}

	@Override
	protected void onRestart() {
		Logger.logDetail(TAG, "onRestart", "START");
		super.onRestart();
		Logger.logDetail(TAG, "onRestart", "END");
	}

}
