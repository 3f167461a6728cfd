/*
 * Settings screen with one switch that turns automatic data transfer to another app on or off. The
 * saved flag is read once in onCreate and applied without firing the listener. After that, each
 * user toggle writes the flag and registers or removes the transfer through
 * OGSCDataTransferIntentService. Switching on also shows a confirm dialog (id -1000) and disables
 * the switch until its positive, negative or cancel callback enables it again. The positive button
 * also tries to open an external app by URI.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.service.OGSCDataTransferIntentService;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

/**
 * <pre>
 *     OMRONconnectアプリ連携設定Activity.
 * </pre>
 */
public class OGSCSettingActivity extends FragmentActivity implements
        CompoundButton.OnCheckedChangeListener, SimpleDialogFragment.DialogEventListener {
    /**
     * ログ識別用TAG.
     */
    private static final String TAG = OGSCSettingActivity.class.getSimpleName();

    /**
     * 連携設定スイッチ.
     */
    private Switch ogscSwitch;

    /**
     * 画面生成時の連携設定フラグ.
     */
    private boolean ogscEnabled;

    /**
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ogsc_setting);

        ogscSwitch = (Switch) findViewById(R.id.setting_ogsc_switch);

        // タイトルバーの設定
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the theme has no platform action bar, and setup is then
        // skipped.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setIcon(R.drawable.wm_logo);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // トグルの状態を保持
        ogscEnabled = SharedPreferencesUtil.readOGSCSettingFlag(this);
        // ogscEnabled keeps the creation-time value, which onCheckedChanged compares against when
        // deciding whether a re-transfer is needed.
        changeCheckState(ogscEnabled);

        Logger.logDetail(TAG, "onCreate", "END");
    }

    /**
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled; returning false leaves other items to default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onClickPositiveButton(int dialogId) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        Logger.logDetail(TAG, "onClickPositiveButton", "dialog_id : " + dialogId);
        switch (dialogId) {
            case -1000:
                try {
                    // The URI is two string resources concatenated. If no activity can handle it,
                    // the error is only logged and the switch is still enabled again.
                    Uri uri = Uri.parse(getString(R.string.package_name_app_ixdadex_connect)
                            + getString(R.string.uri_app_ixdadex_connect));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.logErrorDetail(TAG, "onClickPositiveButton", e);
                }
                ogscSwitch.setEnabled(true);
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    @Override
    public void onClickNegativeButton(int dialogId) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        Logger.logDetail(TAG, "onClickPositiveButton", "dialog_id : " + dialogId);
        switch (dialogId) {
            case -1000:
                // Closing the dialog keeps the setting on; only the switch is enabled again.
                ogscSwitch.setEnabled(true);
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    @Override
    public void onCancel(int dialogId) {
        switch (dialogId) {
            case -1000:
                // Cancelling acts like the negative button, so the switch is not left disabled.
                ogscSwitch.setEnabled(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(int dialogId) {
        // nothing to do.
    }

    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(getApplication(), "OMRONconnectアプリ連携");
        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    protected void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();
        Logger.logDetail(TAG, "onPause", "END");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.logDetail(TAG, "onCheckedChanged", "START");
        // Only the setting switch is handled; any other button falls through.
        switch (buttonView.getId()) {
            case R.id.setting_ogsc_switch:
                Logger.logDetail(TAG, "onCheckedChanged", "isChecked : " + isChecked);
                if (isChecked) {
                    AnalyticsEvents.sendSwitchOnEvent(getApplication(), "OMRONconnectアプリ連携画面の連携設定ON");
                    SharedPreferencesUtil.writeOGSCSettingFlag(this, true);
                    OGSCDataTransferIntentService.registerAutoTransfer(getApplicationContext());
                    // Re-transfer is requested only when the setting was off when the screen
                    // opened. For example, opened off and switched on gives true. Opened on,
                    // switched off and then on again stays false from the off branch.
                    if (!ogscEnabled) {
                        ((WmApplication) getApplication()).setNeedReTransferOgsc(true);
                    }
                    SimpleDialogFragment.showDialog(
                            getSupportFragmentManager(),
                            TAG,
                            getString(R.string.dialog_title_confirm),
                            getString(R.string.dialog_message_ogsc_confirm),
                            getString(R.string.dialog_positive_button_label_confirm),
                            getString(R.string.dialog_negative_button_label_close),
                            -1000);
                    // Stays disabled while the dialog is open, so the user cannot toggle again
                    // until a dialog callback enables it.
                    ogscSwitch.setEnabled(false);
                } else {
                    AnalyticsEvents.sendSwitchOffEvent(getApplication(), "OMRONconnectアプリ連携画面の連携設定OFF");
                    SharedPreferencesUtil.writeOGSCSettingFlag(this, false);
                    // Switching off always clears the re-transfer request, even one set by an
                    // earlier toggle on this screen.
                    OGSCDataTransferIntentService.removeAutoTransfer(getApplicationContext());
                    ((WmApplication) getApplication()).setNeedReTransferOgsc(false);
                }
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "onCheckedChanged", "END");
    }

    /**
     * 自動転送ONOFFスイッチ動作.
     *
     * @param isChecked スイッチの状態
     */
    private void changeCheckState(boolean isChecked) {
        Logger.logDetail(TAG, "changeCheckState", "START");
        // The listener is detached around setChecked so restoring the saved state does not run
        // onCheckedChanged. That would rewrite the flag, register the transfer and open the
        // dialog.
        ogscSwitch.setOnCheckedChangeListener(null);
        ogscSwitch.setChecked(isChecked);
        ogscSwitch.setOnCheckedChangeListener(this);
        Logger.logDetail(TAG, "changeCheckState", "END");
    }
}
