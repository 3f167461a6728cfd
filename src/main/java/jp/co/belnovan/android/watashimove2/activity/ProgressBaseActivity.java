/*
 * Base for screens that show a progress dialog while one API call runs. onCreate records the
 * activity and its fragment manager, inflates getLayoutId() and calls initViews(). An ApiTask is a
 * Runnable: run() obtains a WatashiMoveApi and calls request(), then hands the ApiResult to
 * onResponse on the UI thread. The base onResponse calls onPrepare and hides the dialog, and
 * subclasses can map status codes to error dialogs through showErrorDialog.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.valradex.api.WatashiMoveApi;

/***
 * プログレスダイアログ表示のベースとなるActivityです。
 *
 */
public abstract class ProgressBaseActivity extends ToolbarActivity {
    /**
     * Static, so one value is shared by every subclass and by all of their tasks' logs.
     */
    protected static String TAG;
    /**
     * Set in onCreate; ApiTask reads this and mFragmentManager, so a task must not run before
     * onCreate.
     */
    protected Activity mActivity;
    protected FragmentManager mFragmentManager;

    /**
     * 内部クラス
     * タスクを継承させる為に利用。このクラスを利用すると画面のレイアウトからAPI実行までの
     * 基本的な処理を行う。
     * abstractメソッドを実装してタスクを構築する。
     */
    protected abstract class ApiTask implements Runnable {
        /**
         * Stays null when initApi fails, which makes run() skip request().
         */
        protected WatashiMoveApi api;
        abstract void onPrepare();
        abstract ApiResult request(String... params);
        abstract void onFinished();

        /**
         * Status 1 shows the unknown-error dialog with request code 0, 2 the API error with 2, 3
         * the HTTP error with 1, and 4 the config error with 3; any other status shows nothing.
         */
        protected void showErrorDialog(final ApiResult result) {
            switch (result.statusCode) {
                case 1: // SDK例外
                    SdkErrorDialogs.showUnknownError(mActivity, mFragmentManager, result.error, 0);
                    break;
                case 2: // APIエラー
                    SdkErrorDialogs.showApiError(mActivity, mFragmentManager, result.apiError, 2);
                    break;
                case 3: // HTTPエラー
                    SdkErrorDialogs.showHttpError(mActivity, mFragmentManager, result.httpError, 1);
                    break;
                case 4: // 設定エラー
                    SdkErrorDialogs.showConfigError(mActivity, mFragmentManager, result.configError, 3);
                    break;
                default:
                    break;
            }
        }

        /**
         * Overrides must call super to get onPrepare and the dialog hidden; onPrepare runs before
         * the dialog goes.
         */
        protected void onResponse(final ApiResult result) {
            onPrepare();
            hideProgressDialog();
        }


        /**
         * Any exception is only logged. api then stays null, and run() skips request().
         */
        protected void initApi() {
            try {
                showProgressDialog();
                api = WatashiMoveApiHelper.getApi(mActivity);
            } catch (Exception e) {
                Logger.logErrorDetail(TAG, e.getMessage(), e);
            }
        }

        /**
         * initApi and request() run on whatever thread executes run(). Only onResponse, or
         * onPrepare when api is null, is posted to the UI thread.
         */
        public void run() {
            initApi();
            if (api == null) {
                mActivity.runOnUiThread(new Runnable(){
                    public void run(){
                        onPrepare();
                        hideProgressDialog();
                    }
                });
                return;
            }
            // Called with no arguments, so request() always receives an empty params array.
            final ApiResult result = request();
            mActivity.runOnUiThread(new Runnable(){
                public void run(){
                    onResponse(result);
                }
            });
        }
    }

    protected abstract void initViews();
    protected abstract int getLayoutId();

    /**
     * Example: 7 gives "07" and 12 gives "12".
     */
    protected String padTwoDigits(int value) {
        if (value < 10) {
            return "0" + value;
        } else {
            return String.valueOf(value);
        }
    }

    protected void hideProgressDialog() {
        Logger.logDetail(TAG, "hideProgressDialog", "START");
        ProgressDialogFragment.hide(mFragmentManager);
        Logger.logDetail(TAG, "hideProgressDialog", "END");
    }

    protected void showProgressDialog() {
        Logger.logDetail(TAG, "showProgressDialog", "START");
        ProgressDialogFragment.show(mFragmentManager, R.string.wm_progress_execute);
        Logger.logDetail(TAG, "showProgressDialog", "END");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are set before setContentView and initViews so that a subclass's initViews
        // can already use them.
        mActivity = this;
        mFragmentManager = getSupportFragmentManager();
        setContentView(getLayoutId()); //各画面で実装
        initViews(); //各画面で実装
    }
}
