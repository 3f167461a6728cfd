/*
 * Lets the user switch push notifications on or off and keeps the server in step with that choice.
 * The switch starts from the stored setting. Each change is saved immediately, then a device-token
 * registration or deletion is queued on PUSH_EXECUTOR, so the network work runs off the main
 * thread in the order the changes were made. When switching on with an empty registration ID, a
 * loader with id 0 is also initialised. A back key press closes the screen.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.util.DeviceTokenManager;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.RegistrationManager;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;

/*
 * Push通知のアクティビティクラス
 */
public class PushAppSettingActivity extends ToolbarActivity implements LoaderManager.LoaderCallbacks<String> {


    private static final String TAG = PushAppSettingActivity.class.getSimpleName();

    // 登録・削除リクエストを発生順に1件ずつ実行する
    private static final ExecutorService PUSH_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Back is acted on at key down by finishing the activity. The event is still passed to super,
     * so default handling sees it as well.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Check for BACK key press
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Get the event key Code
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // backボタン押下時に画面を閉じる
                finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_push_agreement);

        //スイッチの設定をする
        Switch mAgree =  (Switch) findViewById(R.id.setting_push_agreement_switch);
        Handler mHandler = new Handler(Looper.myLooper());

        // Push通知設定を取得
        boolean agreement = SharedPreferencesUtil.readPushAppSetting(this);

        // Push通知設定の反映
        mAgree.setChecked(agreement);

        // チェック状態変更時の処理
        mAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Runs on the main thread for each toggle, so quick repeated toggles each queue their
            // own job behind the earlier ones.
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                Logger.logDetail(TAG, "onCheckedChanged", "START");
                // The new state is written to SharedPreferences before any network work. The
                // stored choice therefore matches the switch even if the later server call fails.
                Logger.logDetail(TAG, "onCheckedChanged", "isChecked : " + isChecked);

                //UUID情報の取得
                String mUuid = SharedPreferencesUtil.readUuid(getApplicationContext());
                // 変更情報を保存
                SharedPreferencesUtil.writePushAppSetting(PushAppSettingActivity.this, isChecked);


                // The Thread objects below serve only as Runnables: the executor calls their run
                // method on its single worker thread, so they are never started themselves.
                Thread thread = null;
                if ( isChecked ) {
                    // 同意にチェック
                    //RegistrationIDの取得
                    String registrationId = RegistrationManager.getRegistrationId(getApplicationContext());
                    // 登録したRegistrationIDが無い場合、Loaderを開始

                    if ( registrationId.isEmpty() ) {
                        // initLoader with id 0 creates the loader only once per LoaderManager; a
                        // later toggle reuses the existing loader instead of calling
                        // onCreateLoader again.
                        LoaderManager.getInstance(PushAppSettingActivity.this)
                                .initLoader(0, null, PushAppSettingActivity.this);
                    }


                    // サーバーにデバイス情報を登録 (Push通知の設定状態＝する)
                    thread = new Thread(new Runnable() {
                        // Runs on the PUSH_EXECUTOR worker, after any registration or deletion
                        // queued earlier has completed.
                        @Override
                        public void run() {
                            try {
                                // デバイス情報の登録
                                DeviceTokenManager.registerDeviceToken(getApplicationContext());
                            } catch ( SslCertificateException e ) {
                                // A certificate failure is only logged; the saved setting is not
                                // rolled back, and the switch stays where the user left it.
                                Logger.logErrorDetail(TAG, "PushUtil.registDeviceToken 証明書エラー", e);
                            }
                        }
                    });

                } else {
                    // 同意しないにチェック

                    // デバイス情報の削除 (Push通知の設定状態＝しない)
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // デバイス情報の削除
                                DeviceTokenManager.deleteDeviceToken(getApplicationContext());
                            } catch ( SslCertificateException e ) {
                                // As with registration, a certificate error is only logged and the
                                // stored setting remains off.
                                Logger.logErrorDetail(TAG, "PushUtil.deleteDeviceToken 証明書エラー", e);
                            }
                        }
                    });
                }

                // デバイス情報のサーバー登録or削除
                PUSH_EXECUTOR.execute(thread);

                Logger.logDetail(TAG, "onCheckedChanged", "END");
            }
        });
        Logger.logDetail(TAG, "onCreate", "END");
    }
    /**
     * Called by initLoader when no loader with id 0 exists yet. It returns a plain Loader on which
     * forceLoad has already been called.
     */
    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        final Loader<String> result = new Loader<String>(this);

        result.forceLoad();
        return result;
    }

    @Override
    public void onLoadFinished(final Loader<String> loader, final String data) {

    }

    @Override
    public void onLoaderReset(final Loader<String> loader) {

    }
    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        // The screen view is reported on every resume, not only on the first display.
        super.onResume();
        AnalyticsEvents.sendScreenView(getApplication(), "アプリPush通知設定");
        Logger.logDetail(TAG, "onResume", "END");
    }

}
