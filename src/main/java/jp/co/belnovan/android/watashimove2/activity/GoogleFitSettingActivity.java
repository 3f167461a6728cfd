/*
 * Connects the app to Google Fit, or disconnects it, through a single switch. Turning the switch
 * on checks that the Fit app is installed and, on Android Q and later, that activity recognition
 * is granted, then starts a FitnessClient sign-in. Turning it off shows a progress dialog and
 * signs out. FitnessClient answers through onFitnessResult or onError; these store the setting,
 * start or stop the recurring transfer in GoogleFitDataTransferIntentService, and re-enable the
 * switch that was disabled while the request ran. Whenever code rather than the user moves the
 * switch, it goes through setSwitchCheckedSilently, so no second request starts. Dialog ids link
 * each SimpleDialogFragment to its case in the dialog callbacks.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.FitnessClient;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.service.GoogleFitDataTransferIntentService;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DeviceType;
import jp.co.belnovan.android.watashimove2.type.RecordCategory;

/**
 * 外部測定器連携設定画面のアクティビティクラス.
 * 
 */
public class GoogleFitSettingActivity extends FragmentActivity implements
        CompoundButton.OnCheckedChangeListener,
        SimpleDialogFragment.DialogEventListener, FitnessClient.FitnessListener {

    /**
     * TAG
     */
    private static final String TAG = GoogleFitSettingActivity.class.getSimpleName();

    /**
     * Googel Fit 連携設定スイッチ.
     */
    private Switch googleFitSwitch;
    /**
     * Created with the activity. onCreate makes this activity its listener before the switch gets
     * its listener, so results always have a receiver.
     */
    private FitnessClient googleFitManager = new FitnessClient();

    /**
     * 前回のGoogle Fit設定選択状態
     */
    private boolean wasGoogleFitEnabled = false;

    /**
     * 使用デバイスの変更
     */
    private void setDeviceToGoogleFit() {
        // Reached only from a successful sign-in. It stores Google Fit as the device for
        // RecordCategory.ACTIVITY, tells the user with dialog -1003 (which no dialog callback
        // handles), and asks the top screen to reload its vitals.
        Logger.logDetail(TAG, "changeDevice", "START");

        // 外部測定器連携のデバイスGoogle Fitに設定
        SharedPreferencesUtil.writeDeviceType(getApplicationContext(),
                DeviceType.GOOGLEFIT, RecordCategory.ACTIVITY);

        SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
                getString(R.string.dialog_title_confirm), getString(
                        R.string.dialog_message_google_fit_change_device),
                getString(R.string.dialog_positive_button_label_default),
                null, -1003);

        // トップ画面リロード要求を設定
        SharedPreferencesUtil.setNeedUpdateTopVital(getApplicationContext(), true);

        Logger.logDetail(TAG, "changeDevice", "END");
    }

    /**
     * スイッチがチェック状態を変更(イベントは発生させない)
     * 
     * @param check true:ON false:OFF
     */
    private void setSwitchCheckedSilently(boolean check) {
        Logger.logDetail(TAG, "changeCheckState", "START");

        // Detaching the listener stops setChecked from calling onCheckedChanged, which would
        // otherwise start a new sign-in or sign-out. Reattaching afterwards is also how onCreate
        // first installs the listener.
        googleFitSwitch.setOnCheckedChangeListener(null);
        googleFitSwitch.setChecked(check);
        googleFitSwitch.setOnCheckedChangeListener(this);

        Logger.logDetail(TAG, "changeCheckState", "END");
    }

    /**
     * GoogleFitのインストール確認
     * 
     * @param context コンテキスト
     * @return true:インストール済み false:未インストール
     */
    private static boolean isGoogleFitInstalled(final Context context) {
        Logger.logDetail(TAG, "checkGoogleFitInstall", "START");
        // The app counts as installed when the package manager returns a launch intent for this
        // package. A null intent means not installed.
        String packageName = "com.google.android.apps.fitness";

        // 起動用インテントが取得できればインストール済み
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        boolean installed = intent != null;

        Logger.logDetail(TAG, "checkGoogleFitInstall", "END");
        return installed;
    }

    /**
     * 接続失敗時のコールバック
     */
    @Override
    public void onError(final FitnessClient.FitnessEvent apiType, final ConnectionResult result) {
        Logger.logDetail(TAG, "onConnectFailed", "START");

        Logger.logDetail(TAG, "onConnectFailed", "ApiType = " + apiType);

        // Every result type hides the progress dialog; in this class it is shown only before
        // sign-out.
        ProgressDialogFragment.hide(getSupportFragmentManager());

        switch (apiType) {
            // A failed sign-in always sets the switch back to off without firing the listener. The
            // network error dialog -1001 appears unless the user cancelled while online. For
            // example, a cancellation while offline still shows it, and a null result shows
            // nothing.
            case SIGN_IN:
                if (result != null) {
                    Logger.logDetail(TAG, "onConnectFailed", "ConnectionResult" + result);
                    boolean isCanceled = true;
                    // エラー種別がキャンセルでない場合
                    if (result.getErrorCode() != ConnectionResult.CANCELED) {
                        isCanceled = false;
                    }
                    boolean networkFlag = AppUtils.isNetworkConnected(GoogleFitSettingActivity.this);

                    // キャンセル以外のエラー、またはネットワークに不接続の場合
                    if (!isCanceled || !networkFlag) {
                        // 通信失敗ポップアップ
                        SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                                TAG, getString(R.string.error_title), getString(
                                        R.string.error_network),
                                getString(R.string.dialog_positive_button_label_default),
                                null, -1001);

                    }

                }
                // 切換前に戻す
                setSwitchCheckedSilently(false);

                break;

            case SIGN_OUT:
                // 通信失敗ポップアップ
                SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
                        getString(R.string.error_title), getString(R.string.error_network),
                        getString(R.string.dialog_positive_button_label_default),
                        null, -1001);
                // A failed sign-out leaves the stored setting on, so the switch is turned back on
                // to match it.
                setSwitchCheckedSilently(true);

                break;

            default:
                break;
        }

        // Re-enables the switch that was disabled while the request was pending; this runs for
        // every api type, including ones no case matches.
        googleFitSwitch.setEnabled(true);

        Logger.logDetail(TAG, "onConnectFailed", "END");
    }

    /**
     * 接続成功時のコールバック
     */
    @Override
    public void onFitnessResult(final FitnessClient.FitnessEvent apiType, final Object result) {
        Logger.logDetail(TAG, "onConnectSuccess", "START");

        Logger.logDetail(TAG, "onConnectSuccess", "ApiType = " + apiType);

        ProgressDialogFragment.hide(getSupportFragmentManager());

        switch (apiType) {
            // The steps run in order: first the device type and its notice, then the stored
            // setting, then the recurring transfer. The re-transfer flag is raised only when the
            // screen opened with Google Fit off, so reconnecting a link that was already enabled
            // does not request it.
            case SIGN_IN:
                // GoogleFitへの接続が正常に完了した時
                setDeviceToGoogleFit();

                // GoogleFit設定状態変更
                SharedPreferencesUtil.writeGoogleFitSettingState(GoogleFitSettingActivity.this,
                        true);

                // GoogleFitとの登録バッチ開始
                GoogleFitDataTransferIntentService.registerAutoTransfer(getApplicationContext());

                // 設定前に無効だった場合は再送要求をtrueに更新
                if (!wasGoogleFitEnabled) {
                    ((WmApplication) getApplication()).setNeedReTransferGoogleFit(true);
                }

                break;
            // A successful sign-out clears the stored setting, stops the recurring transfer and
            // always clears the re-transfer flag. Dialog -1000 only informs the user.
            case SIGN_OUT:

                // GoogleFitとの接続設定解除が正常に終了した時
                SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
                        getString(R.string.dialog_title_confirm),
                        getString(R.string.dialog_message_google_fit_sign_out_complete),
                        getString(R.string.dialog_positive_button_label_default),
                        null,
                        -1000);

                // GoogleFit設定状態変更
                SharedPreferencesUtil.writeGoogleFitSettingState(GoogleFitSettingActivity.this,
                        false);

                // GoogleFitとの登録バッチ停止
                GoogleFitDataTransferIntentService.removeAutoTransfer(getApplicationContext());

                // 再送フラグ解除
                ((WmApplication) getApplication()).setNeedReTransferGoogleFit(false);

                break;
            default:
                break;
        }

        googleFitSwitch.setEnabled(true);

        Logger.logDetail(TAG, "onConnectSuccess", "END");
    }

    @Override
    public void onCancel(final int dialog_id) {
        Logger.logDetail(TAG, "onCancel", "START");

        Logger.logDetail(TAG, "onCancel", "dialog_id : " + dialog_id);

        // Cancelling the not-installed dialog -1002 goes on to sign in, exactly like its positive
        // button.
        switch (dialog_id) {
            case -1002:
                // 外部データ取得設定画面の取得設定ON設定イベント送信
                AnalyticsEvents.sendSwitchOnEvent(
                        getApplication(),
                        "\u5916\u90e8\u30c7\u30fc\u30bf\u53d6\u5f97\u8a2d\u5b9a\u753b\u9762\u306e\u53d6\u5f97\u8a2d\u5b9aON");

                googleFitManager.signIn(this);
                break;
            default:
                break;
        }

        Logger.logDetail(TAG, "onCancel", "END");
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        Logger.logDetail(TAG, "onCheckedChanged", "START");
        switch (buttonView.getId()) {
            case R.id.setting_google_fit_switch:
                Logger.logDetail(TAG, "onCheckedChanged", "isChecked : " + isChecked);

                // The switch is disabled first so it cannot be toggled again while a dialog,
                // permission request or sign-in is pending. The later handlers enable it again.
                if (isChecked) {
                    googleFitSwitch.setEnabled(false);

                    // This dialog is given the close label as its positive text and the detail
                    // label as its negative text. onClickPositiveButton for -1002 signs in, and
                    // onClickNegativeButton opens the help page.
                    if (!isGoogleFitInstalled(getApplicationContext())) {
                        // 未インストール時ポップアップ
                        SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
                                getString(R.string.dialog_title_confirm), getString(
                                        R.string.dialog_message_google_fit_no_installed),
                                getString(R.string.dialog_negative_button_label_close),
                                getString(R.string.dialog_positive_button_label_detail2),
                                -1002);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                            ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION)
                                    != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1 is matched in onRequestPermissionsResult, which either
                        // signs in or resets the switch.
                        ActivityCompat.requestPermissions(this,
                                new String[]{ Manifest.permission.ACTIVITY_RECOGNITION },
                                1);
                    } else {
                        // 外部データ取得設定画面の取得設定ON設定イベント送信
                        AnalyticsEvents.sendSwitchOnEvent(
                                getApplication(),
                                "\u5916\u90e8\u30c7\u30fc\u30bf\u53d6\u5f97\u8a2d\u5b9a\u753b\u9762\u306e\u53d6\u5f97\u8a2d\u5b9aON");

                        // インストール済みの場合
                        googleFitManager.signIn(this);

                    }
                } else { // OFF Googleからの取得を無効にする
                    // Turning off does not reset the switch here. If sign-out fails, onError turns
                    // it back on; if it succeeds, the switch stays off.
                    AnalyticsEvents.sendSwitchOffEvent(
                            getApplication(),
                            "\u5916\u90e8\u30c7\u30fc\u30bf\u53d6\u5f97\u8a2d\u5b9a\u753b\u9762\u306e\u53d6\u5f97\u8a2d\u5b9aOFF");

                    ProgressDialogFragment.show(getSupportFragmentManager(),
                            R.string.wm_progress_execute);

                    googleFitManager.signOut(getApplicationContext());
                    googleFitSwitch.setEnabled(false);
                }
                break;
            default:
                break;
        }

        Logger.logDetail(TAG, "onCheckedChanged", "END");
    }

    /**
     * ネガティブボタンの動作
     * 
     * @param dialog_id ダイアログのID
     */
    @Override
    public void onClickNegativeButton(final int dialog_id) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        Logger.logDetail(TAG, "onClickNegativeButton", "dialog_id : " + dialog_id);
        switch (dialog_id) {
            // From the help-page button, the switch goes back to off and is re-enabled here,
            // because no sign-in follows. If starting a viewer for the link fails, the error is
            // only logged.
            case -1002:
                // ガイドボタン押下時

                setSwitchCheckedSilently(false);
                // Google fitガイド画面のURLインテント発行
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.uri_google_fit_help)));
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.logErrorDetail(TAG, "onClickNegativeButton", e);
                }

                googleFitSwitch.setEnabled(true);

                break;
            default:
                break;
        }

        Logger.logDetail(TAG, "onClickNegativeButton", "END");

    }

    @Override
    public void onClickPositiveButton(int dialog_id) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");

        Logger.logDetail(TAG, "onClickPositiveButton", "dialog_id : " + dialog_id);

        switch (dialog_id) {
            // The positive button of the not-installed dialog signs in even though the Fit app was
            // not found.
            case -1002:
                // 外部データ取得設定画面の取得設定ON設定イベント送信
                AnalyticsEvents.sendSwitchOnEvent(
                        getApplication(),
                        "\u5916\u90e8\u30c7\u30fc\u30bf\u53d6\u5f97\u8a2d\u5b9a\u753b\u9762\u306e\u53d6\u5f97\u8a2d\u5b9aON");

                googleFitManager.signIn(this);
                break;
            default:
                break;
        }

        Logger.logDetail(TAG, "onClickPositiveButton", "END");

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_google_fit_setting);

        // 外部測定器連携設定スイッチ
        googleFitSwitch = (Switch) findViewById(R.id.setting_google_fit_switch);

        // ActionBar設定
        ActionBar actionBar = getActionBar();
        // getActionBar returns the framework action bar, which can be null depending on the theme,
        // so the Up setup is skipped in that case.
        if (actionBar != null) {
            // ホームボタンを有効化
            actionBar.setHomeButtonEnabled(true);

            actionBar.setIcon(R.drawable.wm_logo);

            // ActionBarにホームの操作のアップボタンを追加する
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        googleFitManager.setListener(this);
        // A snapshot of the stored setting taken when the screen opens. onFitnessResult compares
        // against it, and it is not refreshed after a sign-in or sign-out on this screen.
        wasGoogleFitEnabled = SharedPreferencesUtil.readGoogleFitSettingState(GoogleFitSettingActivity.this);
        setSwitchCheckedSilently(wasGoogleFitEnabled);

        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public void onDismiss(final int dialog_id) {
        Logger.logInfo(TAG, "onDismiss");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            // Up finishes at once without confirmation. Other items return false without calling
            // the superclass.
            case android.R.id.home:
                finish();
                return true;

            default:
                return false;
        }
    }

    @Override
    protected void onPause() {
        Logger.logDetail(TAG, "onPause", "START");

        super.onPause();

        Logger.logDetail(TAG, "onPause", "END");
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions,
            int[] grantResults) {
        // If permission is granted, sign-in starts and the method returns. If it is denied, the
        // switch is reset and re-enabled. Any other request code skips both branches.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 外部データ取得設定画面の取得設定ON設定イベント送信
                AnalyticsEvents.sendSwitchOnEvent(
                        getApplication(),
                        "\u5916\u90e8\u30c7\u30fc\u30bf\u53d6\u5f97\u8a2d\u5b9a\u753b\u9762\u306e\u53d6\u5f97\u8a2d\u5b9aON");

                googleFitManager.signIn(this);
                return;
            } else {
                setSwitchCheckedSilently(false);
                googleFitSwitch.setEnabled(true);
            }
        }

        // 権限の説明を表示できない(再要求できない)場合は案内ダイアログを表示する
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACTIVITY_RECOGNITION)) {
            // Reached after a denial, or for any other request code, when
            // shouldShowRequestPermissionRationale returns false. The switch is reset again, and a
            // notice that cannot be cancelled explains the permission; its only button closes it.
            setSwitchCheckedSilently(false);
            googleFitSwitch.setEnabled(true);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.permission_info_title))
                    .setMessage(
                            getString(R.string.fitness_permission_warn))
                    .setPositiveButton(getString(R.string.permission_button_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();

        // 画面遷移イベント送信
        AnalyticsEvents.sendScreenView(getApplication(),
                "\u5916\u90e8\u30c7\u30fc\u30bf\u53d6\u5f97\u8a2d\u5b9a");
        Logger.logDetail(TAG, "onResume", "END");
    }
}
