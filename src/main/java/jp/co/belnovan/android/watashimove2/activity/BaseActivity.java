/*
 * Base for screens that build their layout through two subclass hooks and run server requests as
 * ApiTask runnables. onCreate stores this activity and its support fragment manager before calling
 * getLayoutResId and setupViews, and ApiTask and the dialog helpers rely on both fields. An
 * ApiTask's run() performs the request on whatever thread executes it and posts its UI work
 * through runOnUiThread, in this order: onFinished, then hiding the progress dialog, then any
 * error dialog.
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

public abstract class BaseActivity extends ToolbarActivity {
    /**
     * Static, so one value is shared by every subclass; the last assignment sets the tag that
     * tasks and the dialog helpers log under.
     */
    protected static String logTag;

    protected Activity activity;
    protected FragmentManager fragmentManager;

    /**
     * One request: run() builds the API, calls requestFromServer, then posts onResponse to the UI
     * thread. Without an API it skips requestFromServer and posts onFinished instead.
     */
    protected abstract class ApiTask implements Runnable {
        /**
         * Stays null when getApi throws; run() checks it to choose between the request path and
         * the early finish.
         */
        protected WatashiMoveApi api;

        /**
         * run() calls this with no arguments, so params is empty on that path; the returned result
         * goes to onResponse on the UI thread.
         */
        abstract ApiResult requestFromServer(String... params);

        abstract void onFinished();

        abstract void onLoaded();

        /**
         * Maps statusCode 1 to the unknown-error dialog, 2 to the API one, 3 to HTTP and 4 to
         * config, each with its own int argument; any other code, such as 200, shows nothing,
         * which lets onResponse call this for every result.
         */
        protected void dispatchError(ApiResult apiResult) {
            switch (apiResult.statusCode) {
                case 1:
                    SdkErrorDialogs.showUnknownError(activity, fragmentManager, apiResult.error, 0);
                    break;
                case 2:
                    SdkErrorDialogs.showApiError(activity, fragmentManager, apiResult.apiError, 2);
                    break;
                case 3:
                    SdkErrorDialogs.showHttpError(activity, fragmentManager, apiResult.httpError, 1);
                    break;
                case 4:
                    SdkErrorDialogs.showConfigError(activity, fragmentManager, apiResult.configError, 3);
                    break;
            }
        }

        /**
         * onFinished runs before the progress dialog is hidden. An error status shows its dialog
         * here; a subclass parses a 200 result and calls onLoaded itself.
         */
        protected void onResponse(ApiResult apiResult) {
            // 通信終了
            onFinished();
            hideProgressDialog();
            dispatchError(apiResult);
        }

        protected void initApi() {
            try {
                // The dialog is shown before getApi, so it is up even when getApi throws; both
                // paths in run() lead to hideProgressDialog.
                showProgressDialog();
                api = WatashiMoveApiHelper.getApi(activity);
            } catch (Exception e) {
                // Only logged: api keeps its earlier value, which is null on a task's first run.
                Logger.logErrorDetail(BaseActivity.logTag, e.getMessage(), e);
            }
        }

        @Override
        public void run() {
            initApi();
            if (api == null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFinished();
                        hideProgressDialog();
                    }
                });
                // Returning skips requestFromServer and onResponse, so no error dialog is shown
                // when the API could not be obtained.
                return;
            }
            final ApiResult apiResult = requestFromServer();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onResponse(apiResult);
                }
            });
        }
    }

    /* (非 Javadoc)
     * @see jp.co.belnovan.android.watashimove2.activity.ToolbarActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before setContentView and setupViews so those hooks, and any task they start,
        // can use both fields.
        activity = this;
        fragmentManager = getSupportFragmentManager();

        // 画面の構築
        setContentView(getLayoutResId());

        // 画面要素のセットアップ
        setupViews();
    }

    /**
     * 画面のレイアウトIDを返却する。
     * @return 画面idを示す値
     */
    protected abstract int getLayoutResId();

    /**
     * 画面に配置する要素をセットアップする。
     */
    protected abstract void setupViews();

    /**
     * Pads only values below 10: 7 gives "07", 12 gives "12", and 100 is returned unpadded as
     * "100".
     */
    protected String formatTwoDigits(int value) {
        if (value < 10) {
            return "0" + Integer.toString(value);
        }
        return String.valueOf(value);
    }

    protected void showProgressDialog() {
        Logger.logDetail(logTag, "showProgressDialog", "START");
        ProgressDialogFragment.show(fragmentManager, R.string.wm_progress_execute);
        Logger.logDetail(logTag, "showProgressDialog", "END");
    }

    protected void hideProgressDialog() {
        Logger.logDetail(logTag, "hideProgressDialog", "START");
        ProgressDialogFragment.hide(fragmentManager);
        Logger.logDetail(logTag, "hideProgressDialog", "END");
    }

}
