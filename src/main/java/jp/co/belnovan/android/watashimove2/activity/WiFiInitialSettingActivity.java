/*
 * Collects a three-character initial for the scale and moves on to WiFiInputPIDActivity. The typed
 * value is stored upper-cased in shared preferences under "intentInputInitialKey". The device
 * setting, prefecture and initial extras received in onCreate are passed on unchanged, so the
 * "initial" extra is the received one, not the typed one.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.view.InputTransformationMethod;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

/**
 *体重体組成計イニシャル入力画面
 *
 */
public class WiFiInitialSettingActivity extends ErrorDialogActivity implements
        SimpleDialogFragment.DialogEventListener {
    private static final String TAG = WiFiInitialSettingActivity.class.getSimpleName();

    /** イニシャル入力欄 */
    private EditText initialEditText;
    /**
     * Static, so it is shared by all instances; each onCreate replaces it with the
     * "device_setting" extra of its own intent.
     */
    private static DeviceSetting deviceSetting = null;
	private Short prefecture;
	private String initial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_initial_setting);
        Intent intent = this.getIntent();
        deviceSetting = (DeviceSetting) intent.getSerializableExtra("device_setting");
        // Defaults to 0 when the launching intent has no "prefecture" extra.
        prefecture = intent.getShortExtra("prefecture", (short) 0);
        // May be null; initView prefills the input field only when it is non-empty.
        initial = intent.getStringExtra("initial");
        initView();
        Logger.logDetail(TAG, "onCreate", "END");
    }

    private void initView() {
        Logger.logDetail(TAG, "init", "START");
        initialEditText = (EditText) findViewById(R.id.title_txt);
        initialEditText.setTransformationMethod(new InputTransformationMethod());
        initialEditText.setOnKeyListener(hideKeyboardListener);

        Button nextButton = (Button) findViewById(R.id.next_button);

        final TextView areaSetting = (TextView) findViewById(R.id.area_setting_btn);
        areaSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsEvents.sendTapEvent(
						getApplication(),
                        "Wi-Fi体重体組成計イニシャル入力画面の地域設定変更リンクタップ");
				// The area setting page is opened as a URL from resources through ACTION_VIEW.
				String url = getString(R.string.uri_area_setting);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsEvents.sendTapEvent(
                        getApplication(),
                        "Wi-Fi体重体組成計イニシャル入力画面の次へタップ");

                // The same three-character rule as on the change screen; a failure shows dialog id
                // 5, whose positive button only logs.
                if (TextUtils.isEmpty(initialEditText.getText().toString())
                        || initialEditText.getText().toString()
                                .length() != 3) {
                    Logger.logInfo(TAG, "onClick nextButton mInitialEditText input_error");
                    SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                            TAG, // tag
                            getString(R.string.error_title), // title
                            getString(R.string.error_input_initial), // Message
                            getString(R.string.btn_positive), null, // Button(s)
                            5); // ID

                } else {
                    Logger.logInfo(TAG, "WiFiInitialSettingActivity" + " : mInitial :" + initialEditText.getText().toString().toUpperCase());
                    // Written before starting the next screen, so WiFiInputPIDActivity can read
                    // the typed initial from preferences.
                    SharedPreferencesUtil.writeString(WiFiInitialSettingActivity.this, "intentInputInitialKey", initialEditText.getText().toString().toUpperCase());
                	Intent intent = new Intent(WiFiInitialSettingActivity.this, WiFiInputPIDActivity.class);
                	intent.putExtra("device_setting", deviceSetting);
                	intent.putExtra("prefecture", prefecture);
                	intent.putExtra("initial", initial);
                    startActivity(intent);
                }
            }
        });
		// Prefills the received initial after the listeners are set; an empty or null value leaves
		// the field blank.
		if(!TextUtils.isEmpty(initial)) {
			initialEditText.setText(initial);
		}

        Logger.logDetail(TAG, "init", "END");
    }

    @Override
    public void onCancel(int who) {
    }

    @Override
    public void onDismiss(int who) {
    }

    /**
     * Only logs for every dialog id, so the input error dialog just closes.
     */
    @Override
    public void onClickPositiveButton(int whichDialog) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        Logger.logDetail(TAG, "onClickPositiveButton", "END");

    }

    @Override
    public void onClickNegativeButton(int whichDialog) {
        // NOOP
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(this.getApplication(), "Wi-Fi体重体組成計イニシャル入力");
        Logger.logDetail(TAG, "onResume", "END");
    }
}
