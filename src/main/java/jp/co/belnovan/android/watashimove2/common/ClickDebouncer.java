package jp.co.belnovan.android.watashimove2.common;

import android.view.View;

import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * Builds click listeners that forward a click to onDebouncedClick only when at least 500 ms have
 * passed since that listener's last forwarded click.
 */
public abstract class ClickDebouncer {

    private static final String TAG = "b";

    /**
     * Debounce処理を追加したOnClickListener生成
     */
    public View.OnClickListener createClickListener() {
        return new View.OnClickListener() {

            private long lastClickTime;

            @Override
            public void onClick(View view) {
                // 連打対策をここでする
                long curTime = System.currentTimeMillis();
                // lastClickTime starts at 0 and ignored clicks do not update it. Clicks at t and
                // t+300 ms forward only the first.
                if (curTime - lastClickTime < 500) {
                    Logger.logInfo(TAG, "連打検知");
                    return;
                }
                lastClickTime = curTime;
                onDebouncedClick(view);
            }
        };
    }

    protected abstract void onDebouncedClick(View view);
}
