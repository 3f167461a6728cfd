/*
 * Shows an explanation screen for panel customization and reports a screen view on each resume.
 * Its single button reports a tap event and opens the panel setting screen. This screen stays on
 * the back stack, so returning from the setting screen comes back here.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.common.ClickDebouncer;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;

public class CustomizePanelSettingDescriptionActivity extends ToolbarActivity {

    /**
     * このクラスのタグ
     */
    private static final String TAG = CustomizePanelSettingDescriptionActivity.class
            .getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);

        // レイアウト設定
        setContentView(R.layout.activity_customize_panel_setting_description);
        Button btnNext = findViewById(R.id.next_button);
        // The listener is built with createClickListener, and the tap handling lives in
        // onDebouncedClick.
        btnNext.setOnClickListener(new ClickDebouncer() {
            @Override
            public void onDebouncedClick(View v) {
                AnalyticsEvents.sendTapEvent(getApplication(), "カスタマイズ設定説明画面の今すぐ設定するタップ");
                Intent intent = new Intent(getApplicationContext(),
                        CustomizePanelSettingActivity.class);
                // finish is not called, so this screen stays underneath the setting screen.
                startActivity(intent);
            }
        }.createClickListener());
        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(getApplication(), "カスタマイズ設定説明");
        Logger.logDetail(TAG, "onResume", "END");
    }
}
