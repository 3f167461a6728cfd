/*
 * Final screen of scale registration, shown in one of two modes read from the "register_mode"
 * extra (default 1). Mode 2 sets the upload subtitle and shows the text layout and title line,
 * while every other mode hides them. The link opens the Wi-Fi setting URL. The complete button and
 * the back key both restart MainActivity in a cleared task. Mode also picks the analytics names
 * sent on resume and on each tap. Each window focus change restarts the cable animation.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;

/***
 * Wi-Fi設定画面
 *
 */
public class WiFiSettingSkipActivity extends ErrorDialogActivity {
    private static final String TAG = WiFiSettingSkipActivity.class.getSimpleName();

    // 登録モード
    private int registerMode = 1;

    /**
     * 画面の初期化を行う Called in UI thread.
     */
    private void initView() {
        Logger.logDetail(TAG, "init", "START");
        // Both views stay GONE unless registerMode is 2.
        int visible = View.GONE;
        if (registerMode == 2) {
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(R.string.data_upload_sub_title);
            visible = View.VISIBLE;
        }

        findViewById(R.id.textLayout)
                .setVisibility(visible);
        findViewById(R.id.title_line)
            .setVisibility(visible);
          
        Button completeButton = (Button) findViewById(R.id.complete_button);

        TextView settingButton = (TextView) findViewById(R.id.setting_wifi_change);

        // Logs a tap whose name depends on mode, then opens the Wi-Fi setting URL from resources.
        settingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (registerMode == 2) {
                    AnalyticsEvents.sendTapEvent(
                            getApplication(),
                            "Wi-Fi体重体組成計機器との通信画面のWi-Fi設定変更リンクタップ");
                } else {
                    AnalyticsEvents.sendTapEvent(
                            getApplication(),
                            "Wi-Fi体重体組成計登録完了画面のWi-Fi設定変更リンクタップ");
                }

                final String msg = getString(R.string.uri_wifi_setting);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg));
                startActivity(intent);
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (registerMode == 2) {
                    AnalyticsEvents.sendTapEvent(
                            getApplication(),
                            "Wi-Fi体重体組成計機器との通信画面の完了タップ");
                } else {
                    AnalyticsEvents.sendTapEvent(
                            getApplication(),
                            "Wi-Fi体重体組成計登録完了画面の完了タップ");
                }

                Intent intent = new Intent(WiFiSettingSkipActivity.this,
                        MainActivity.class);
                // NEW_TASK with CLEAR_TASK empties the task so MainActivity becomes its only
                // activity; finish then ends this screen too.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        Logger.logDetail(TAG, "init", "END");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_setting_skip);

        // getActionBar returns null when the theme has no action bar, so the setup is skipped.
        ActionBar abr = getActionBar();
        if (abr != null) {
            abr.setDisplayHomeAsUpEnabled(false);
            abr.setHomeButtonEnabled(false);
            abr.setIcon(R.drawable.wm_logo);
            abr.setTitle(R.string.activity_register_gadjet_title);
        }
        // 引数から登録モードを取得する
        registerMode = getIntent().getIntExtra("register_mode",
                1);

        // Must run after registerMode is read, since initView branches on it.
        initView();
        Logger.logDetail(TAG, "onCreate", "END");
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.logDetail(TAG, "onWindowFocusChanged", "START");
        super.onWindowFocusChanged(hasFocus);
        // Runs on both focus gain and loss, and each call resets the image and restarts the
        // animation.
        showCableAnimation(R.drawable.cable_connect);
        Logger.logDetail(TAG, "onWindowFocusChanged", "END");
    }

    private void showCableAnimation(int resId) {
        Logger.logDetail(TAG, "setAnimation", "START");
        // Stops the current animation before its drawable is replaced.
        stopAnimation();
        ImageView cableImage = (ImageView) findViewById(R.id.cable_image);
        try {
            // On OutOfMemoryError, it runs gc and finalization and tries once more; a second
            // failure is only logged, and startAnimation works on whatever drawable the view then
            // holds.
            cableImage.setImageResource(resId);
        } catch (OutOfMemoryError e) {
            Logger.logErrorDetail(TAG, e.getMessage(), e);
            System.gc();
            System.runFinalization();
            try {
                cableImage.setImageResource(resId);
            } catch (OutOfMemoryError e1) {
                Logger.logErrorDetail(TAG, e1.getMessage(), e1);
            }
        }
        startAnimation();
        Logger.logDetail(TAG, "setAnimation", "END");
    }
    private void startAnimation() {
        Logger.logDetail(TAG, "startAnimation", "START");
        ImageView cableImage = (ImageView) findViewById(R.id.cable_image);
        // getDrawable returns null when no image is set, and start is then skipped.
        AnimationDrawable anime = (AnimationDrawable) cableImage.getDrawable();
        if (anime != null) {
            anime.start();
        }
        Logger.logDetail(TAG, "startAnimation", "END");
    }

    private void stopAnimation() {
        Logger.logDetail(TAG, "stopAnimation", "START");
        ImageView cableImage = (ImageView) findViewById(R.id.cable_image);
        AnimationDrawable anime = (AnimationDrawable) cableImage.getDrawable();
        if (anime != null) {
            anime.stop();
        }
        Logger.logDetail(TAG, "stopAnimation", "END");
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        // Mode 2 reports the device-communication screen name; any other mode reports the
        // registration-complete name.
        if (registerMode == 2) {
            AnalyticsEvents.sendScreenView(this.getApplication(), "Wi-Fi体重体組成計機器との通信");
        } else {
            AnalyticsEvents.sendScreenView(this.getApplication(), "Wi-Fi体重体組成計登録完了");
        }
        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    public void onBackPressed() {
        Logger.logDetail(TAG, "onBackPressed", "START");

        // メイン画面に遷移させる
        Intent intent = new Intent(this, MainActivity.class);
        // Opens MainActivity as the only activity of a new task before the default back handling
        // and finish close this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        super.onBackPressed();

        // ActivityをFINISHする
        finish();
        Logger.logDetail(TAG, "onBackPressed", "END");
    }

}
