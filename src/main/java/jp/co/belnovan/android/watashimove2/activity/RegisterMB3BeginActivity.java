/*
 * Registration start screen that runs a RegisterTask on the inherited workerThread at every
 * onResume, and interrupts it in onPause. The task's onFinished copies the inherited deviceSetting
 * into pendingDeviceSetting. Next forwards that setting to MB3StepSettingActivity and skip
 * forwards it to MB3SettingRegisterActivity. For dialog request codes 0 to 3, positive restarts
 * the task and dismiss finishes the screen once no worker reference is held.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;

/**
 * ムーヴバンド3の登録開始画面です。
 */
public class RegisterMB3BeginActivity extends DeviceSettingActivity
        implements SimpleDialogFragment.DialogEventListener {

    private static final String TAG = RegisterMB3BeginActivity.class.getSimpleName();

    /**
     * Filled by RegisterTask.onFinished and forwarded by both buttons as the device_setting extra;
     * it is still null if a button is tapped before that.
     */
    private DeviceSetting pendingDeviceSetting;

    protected boolean loaded;

    @Override
    public void onClickNegativeButton(int requestCode) {
        // do nothing
    }

    @Override
    public void onClickPositiveButton(int requestCode) {

        // Positive on a dialog with codes 0 to 3 starts a fresh RegisterTask and replaces the
        // thread reference.
        switch(requestCode) {
            case 0:
            case 1:
            case 2:
            case 3:
                workerThread = new Thread(new RegisterTask());
                workerThread.start();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);

        ((Button) findViewById(R.id.btn_next)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AnalyticsEvents.sendTapEvent(RegisterMB3BeginActivity.this.getApplication(), "ムーヴバンド3はじめよう画面の次へタップ");
                Intent i = new Intent(RegisterMB3BeginActivity.this, MB3StepSettingActivity.class);
                i.putExtra("device_setting", pendingDeviceSetting);
                // The incoming register_mode is passed on, defaulting to 1 here;
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of the
                // target.
                i.putExtra("register_mode", getIntent().getIntExtra("register_mode", 1));
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        ((Button) findViewById(R.id.btn_skip)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                AnalyticsEvents.sendTapEvent(RegisterMB3BeginActivity.this.getApplication(), "ムーヴバンド3はじめよう画面のスキップタップ");
                Intent i = new Intent(RegisterMB3BeginActivity.this,
                        MB3SettingRegisterActivity.class);
                i.putExtra("device_setting", pendingDeviceSetting);
                // Same forwarding as Next, but here the register_mode default is 2.
                i.putExtra("register_mode", getIntent().getIntExtra("register_mode", 2));
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        
        ToolbarActivity.setupPageTitle(getActionBar(), getTitle().toString(), 1);
        
        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    protected void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();

        // Nulling after the interrupt lets onDismiss finish the screen if a dialog closes later.
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }

        Logger.logDetail(TAG, "onPause", "END");
    }

    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        
        AnalyticsEvents.sendScreenView(RegisterMB3BeginActivity.this.getApplication(), "ムーヴバンド3はじめよう");

        // A new task starts on every resume, so it runs again each time the screen comes back.
        workerThread = new Thread(new RegisterTask());
        workerThread.start();

        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    public void onDismiss(int requestCode) {
        // スレッド実行中は終了しない
        switch (requestCode) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Finishes only while workerThread is null, which onPause and
                // RegisterTask.onPrepare bring about.
                if (workerThread == null) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCancel(int requestCode) {
        // do nothing
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mb3_begin;
    }

    @Override
    protected void initViews() {
       // do nothing
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // do nothing

    }

    private class RegisterTask extends DeviceSettingTask {

        @Override
        void onPrepare() {
            // Clearing workerThread here lets onDismiss finish the screen for codes 0 to 3.
            workerThread = null;
        }

        @Override
        void onFinished() {
            // Copies the inherited deviceSetting for the buttons to forward, unless loaded is set.
            if (!loaded) {
                pendingDeviceSetting = deviceSetting;
            }
        }
    }
}
