/*
 * Shows the screen that ends an NFC transfer and flags the top screen's vital data for refresh.
 * Its button either finishes the screen or returns to MainActivity, depending on an
 * application-wide back flag, which is reset to false when the screen is destroyed.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

public class NfcEndActivity extends ToolbarActivity {

    private static final String TAG = NfcEndActivity.class.getSimpleName();

    /***************************************************************************************************
     * [onCreate]<br>
     ***************************************************************************************************/
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nfc_end);

        // The platform action bar may be absent; then the title is not set.
        if (getActionBar() != null) {
            getActionBar().setTitle(getString(R.string.title_activity_connect_device));
        }
        ((Button) findViewById(R.id.btn_nfc_end)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The back flag is shared across the whole application, and this screen resets it
                // when it is destroyed.
                boolean isBackFlag = ((WmApplication) getApplication()).isBackFlag();
                if (isBackFlag) {
                    finish();
                } else {
                    Intent intent = new Intent(NfcEndActivity.this, MainActivity.class);
                    // With CLEAR_TOP, an existing MainActivity in the task is brought forward and
                    // the activities above it are closed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        // The flag is set on every creation of this screen, before any button tap.
        SharedPreferencesUtil.setNeedUpdateTopVital(getApplicationContext(), true);
        Logger.logDetail(TAG, "onCreate", "END");
    }


    @Override
    public void onDestroy() {
        Logger.logDetail(TAG, "onDestroy", "START");
        super.onDestroy();
        ((WmApplication) getApplication()).setBackFlag(false);
        Logger.logDetail(TAG, "onDestroy", "END");
    }

    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(getApplication(), "\u8ee2\u9001\u5b8c\u4e86");
        Logger.logDetail(TAG, "onResume", "END");
    }
}
