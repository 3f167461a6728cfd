/*
 * Shows the companies linked to the user by chaining two network requests. onResume clears both
 * stored responses and starts the company judgment request. Its success handler joins every hashed
 * company key into one comma-terminated string and passes it to the usage request. The usage
 * success handler builds the list adapter from both responses, or shows the message view when no
 * matching entry has a service flag from "1" to "4". When opened from a push notification or the
 * notification list, onCreate loads a company key, transition step and URL, and the usage handler
 * may open the ranking or sleep screen once. Each failure, error and cancel path hides the list,
 * shows the message view, hides the progress dialog and re-enables the tabs, and onPause cancels
 * any running task.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.CorporateFunctionSleepActivity;
import jp.co.belnovan.android.watashimove2.activity.CorporateFunctionUrlWebViewActivity;
import jp.co.belnovan.android.watashimove2.activity.DataOfferListActivity;
import jp.co.belnovan.android.watashimove2.activity.IndividualRankingActivity;
import jp.co.belnovan.android.watashimove2.activity.InputCompanyCodeActivity;
import jp.co.belnovan.android.watashimove2.activity.MainActivity;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.adapter.CompanyListAdapter;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.consent.CompanyJudgmentTask;
import jp.co.belnovan.android.watashimove2.consent.CompanyUsageTask;
import jp.co.belnovan.android.watashimove2.model.PushData;
import jp.co.belnovan.android.watashimove2.model.request.CompanyJudgmentApiRequestValue;
import jp.co.belnovan.android.watashimove2.model.request.CompanyUsageServiceGetApiRequestValue;
import jp.co.belnovan.android.watashimove2.model.response.CompanyJudgmentApiResponseValue;
import jp.co.belnovan.android.watashimove2.model.response.CompanyUsageServiceGetApiResponseValue;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

/**
 * 健康サポート一覧画面のフラグメントのクラスです。
 * 
 */
public class AffiliatedCompanyListFragment extends Fragment implements CompanyJudgmentTask.CompanyJudgmentListener,
                                                                   CompanyUsageTask.CompanyUsageListener,
                                                                   AdapterView.OnItemClickListener,
                                                                   View.OnClickListener,
                                                                   SimpleDialogFragment.DialogEventListener {
    /** TAG */
    private static final String TAG = AffiliatedCompanyListFragment.class.getSimpleName();

    /** 活動量ランキング画面への遷移制御値 */
    private static final String TRANSITION_RANKING = "1";

    /** 睡眠画面への遷移制御値 */
    private static final String TRANSITION_SLEEP = "2";

    /** フラグメント用アクティビティ */
    protected AppCompatActivity activity;

    /** フラグメント用FragmentManager */
    protected FragmentManager fragmentManager;

    /** 企業判定APIレスポンス値 */
    private CompanyJudgmentApiResponseValue.SuccessResponse judgmentResponse;

    /** 健康Connectサービス利用状況取得APIレスポンス値 */
    private CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse usageResponse;

    /** 企業コード */
    private String companyKey = "";

    /** 個人識別子 */
    private String uuid = "";

    /** 企業判定API タスク */
    private CompanyJudgmentTask judgmentApiTask = null;

    /** 健康Connectサービス利用状況取得API タスク */
    private CompanyUsageTask usageApiTask = null;

    /** 企業からのpush通知経由で起動かどうか */
    private boolean pushStartFlag = false;

    /** 遷移先制御値 */
    private int transitionStep;

    /** 企業固有URL */
    private String url;

    /**
     * 利用可能な企業に対応した利用状況かどうかを判定します。
     * 
     * @return 利用可能な企業に対応した利用状況の場合はtrue。
     *         <p>
     *         それ以外はfalse。
     */
    private boolean isServiceEnabled() {
        // Returns true as soon as some judgment entry's hashed key equals some usage entry's code
        // whose service flag is "1", "2", "3" or "4". Both stored responses must be non-null: the
        // usage success handler stores usageResponse just before calling this, and
        // judgmentResponse was stored before the usage request began. Example: judgment keys [A,
        // B] and usage [{A, "0"}, {B, "3"}]: A's only match has flag "0", so the loop goes on; B
        // matches with "3", so the result is true.
        Logger.logDetail(TAG, "checkServiceFlag", "START");
        boolean enableFlg = false;
        for (CompanyJudgmentApiResponseValue.SuccessResponse.ResultData resultData : judgmentResponse.getResultData()) {
            for (CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse.ResultData resultData2 : usageResponse.getResultData()) {
                if (TextUtils.equals(resultData.getHashedCompanyKey(), resultData2.getCode())) {
                    String flag = resultData2.getServiceFlag();
                    // TextUtils.equals treats null as unequal to any literal, so an entry with no
                    // flag counts as not enabled instead of throwing.
                    if (TextUtils.equals("1", flag) || TextUtils.equals("2", flag) ||
                        TextUtils.equals("3", flag) || TextUtils.equals("4", flag)) {
                        enableFlg = true;
                        break;
                    }
                }
            }
            // The inner break only leaves the usage loop; this second check is what ends the outer
            // loop once a match is found.
            if (enableFlg) {
                break;
            }
        }
        Logger.logDetail(TAG, "checkServiceFlag", "END");
        return enableFlg;
    }

    /**
     * 遷移先制御値に一致する利用状況があるか調べる
     * 
     * @param responseValue
     *            　利用状況取得APIレスポンス
     * @return true: プッシュの内容の企業コードに一致する、並びにisTransitionStepRankingに一致する、
     *         false: 上記一致しない
     */
    private boolean matchesTransition(CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse responseValue) {
        // Looks for a usage entry whose code equals the notification's companyKey and whose
        // service flag equals transitionStep as text. Example: transitionStep 2 matches an entry
        // with that code and flag "2", and the loop stops at the first such entry.
        Logger.logDetail(TAG, "checkTransition", "START");
        boolean matchFlag = false;
        for (CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse.ResultData rl : responseValue.getResultData()) {
            if (rl.getCode().equals(companyKey) && rl.getServiceFlag().equals(String.valueOf(transitionStep))) {
                matchFlag = true;
                break;
            }
        }
        Logger.logDetail(TAG, "checkTransition", "END");
        return matchFlag;
    }

    /**
     * 企業判定APIからuuidを保存する
     * 
     * @param responseValue
     *            　企業判定APIレスポンス
     */
    private void storeUuid(CompanyJudgmentApiResponseValue.SuccessResponse responseValue) {
        // Copies the UUID of the first judgment entry whose hashed key equals the notification's
        // companyKey. If no entry matches, uuid keeps its earlier value, which starts as the empty
        // string, and that value is what the push transition passes on.
        Logger.logDetail(TAG, "checkUUID", "START");
        for (CompanyJudgmentApiResponseValue.SuccessResponse.ResultData rl : responseValue.getResultData()) {
            if (rl.getHashedCompanyKey().equals(companyKey)) {
                uuid = rl.getUUID();
                break;
            }
        }
        Logger.logDetail(TAG, "checkUUID", "END");
    }

    /**
     * このFragment(インスタンス)を生成して返します。
     * 
     * @param args
     *            Fragmentに渡す引数（無い場合はnull）
     * @return Fragmentインスタンス
     */
    public static AffiliatedCompanyListFragment newInstance(Bundle args) {
        // onCreate calls getBoolean on getArguments(), so the Bundle passed here is expected to be
        // non-null.
        AffiliatedCompanyListFragment fragment = new AffiliatedCompanyListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * エラーダイアログを表示します。
     */
    private void showNetworkErrorDialog() {
        Logger.logDetail(TAG, "showNetworkErrorDialog", "START");
        // The dialog is targeted at this fragment, so its button and dismiss events come back
        // through the DialogEventListener methods below. It has only a positive button, since null
        // is passed for the negative text.
        SimpleDialogFragment.showWithTarget(AffiliatedCompanyListFragment.this,
                                            fragmentManager,
                                            TAG,
                                            getString(R.string.error_title),
                                            getString(R.string.error_network),
                                            getString(R.string.btn_positive),
                                            null,
                                            -1);
        Logger.logDetail(TAG, "showNetworkErrorDialog", "END");
    }

    /**
     * 企業判定APIタスクを実行する
     */
    private void startCompanyJudgmentApi() {
        Logger.logDetail(TAG, "startCompanyJudgmentApiTask", "START");
        // Skips the request while a judgment task is held. The failure, error and cancel callbacks
        // and onPause clear the field, but the success handler does not, so the field stays set
        // until the next onPause.
        if (judgmentApiTask == null) {
            // 進捗ダイアログの表示
            ProgressDialogFragment.show(fragmentManager, R.string.wm_progress_execute);
            // タスク生成
            CompanyJudgmentApiRequestValue requestValue = new CompanyJudgmentApiRequestValue();
            requestValue.setXAPIKey("YOUR_X_API_KEY");
            requestValue.setAppKey("YOUR_APP_KEY");
            // Both requests send the same client ID from ApiConfig as the app code.
            requestValue.setEMDAppCode(ApiConfig.getClientId());
            judgmentApiTask = new CompanyJudgmentTask();
            // リスナー登録
            judgmentApiTask.setTaskCompletedListener(AffiliatedCompanyListFragment.this);
            // タスク実行
            judgmentApiTask.startRequest(activity, requestValue);
        }
        Logger.logDetail(TAG, "startCompanyJudgmentApiTask", "END");
    }

    /**
     * 健康Connectサービス利用状況取得APIタスクを実行する
     */
    private void startCompanyUsageServiceGetApi(String code) {
        Logger.logDetail(TAG, "startCompanyUsageServiceGetApiTask", "START");
        // Same guard as the judgment task. The usage success handler also leaves the field set, so
        // only onPause or an error or cancel callback clears it.
        if (usageApiTask == null) {
            // タスク生成
            CompanyUsageServiceGetApiRequestValue requestValue = new CompanyUsageServiceGetApiRequestValue();
            // The code is the comma-joined hashed key string built in the judgment success
            // handler.
            requestValue.setCode(code);
            requestValue.setEMDAppCode(ApiConfig.getClientId());
            usageApiTask = new CompanyUsageTask();
            // リスナー登録
            usageApiTask.setTaskCompletedListener(AffiliatedCompanyListFragment.this);
            // タスク実行
            usageApiTask.startRequest(activity, requestValue);
        }
        Logger.logDetail(TAG, "startCompanyUsageServiceGetApiTask", "END");
    }

    /**
     * {@inheritDoc}
     * 
     * @param statusCode
     *            HTTPステータス
     * @param result
     *            API実行結果（失敗）
     */
    @Override
    public void onFailed(int statusCode, CompanyJudgmentApiResponseValue.FailedResponse result) {
        Logger.logDetail(TAG, "onRequestSuccessOfCompanyJudgmentApi:FailedResponse", "START");
        Logger.logInfo(TAG, "HTTP Response code: " + statusCode);
        // Reached when the judgment server answers with a failure body. The task field is cleared
        // so that the next onResume can start a new request.
        activity.findViewById(R.id.company_name_list).setVisibility(View.GONE);
        activity.findViewById(R.id.company_list_message).setVisibility(View.VISIBLE);
        judgmentApiTask = null;
        // 進捗ダイアログを終了
        ProgressDialogFragment.hide(fragmentManager);
        ((MainActivity)activity).enableTabs(TAG);
        // エラーダイアログの表示
        showNetworkErrorDialog();

        Logger.logDetail(TAG, "onRequestSuccessOfCompanyJudgmentApi", "END");
    }

    /**
     * {@inheritDoc}
     * 
     * @param statusCode
     *            HTTPステータス
     * @param result
     *            API実行結果（成功）
     */
    @Override
    public void onSuccess(int statusCode, final CompanyJudgmentApiResponseValue.SuccessResponse result) {
        // First step of the chain. It stores the judgment response and hands its hashed keys to
        // the usage request, whose handler then finishes the screen.
        Logger.logDetail(TAG, "onRequestSuccessOfCompanyJudgmentApi:SuccessResponse", "START");
        Logger.logInfo(TAG, "HTTP Response code: " + statusCode);

        // レスポンスデータ量確認
        int responseDataSize = result.getResultData().size();
        // With no companies the chain stops here: no usage request, no error dialog, and both
        // stored responses stay null from onResume.
        if (responseDataSize == 0) {
            // 利用可能なデータがない場合
            activity.findViewById(R.id.company_name_list).setVisibility(View.GONE);
            activity.findViewById(R.id.company_list_message).setVisibility(View.VISIBLE);
            // 進捗ダイアログを終了
            ProgressDialogFragment.hide(fragmentManager);
            ((MainActivity)activity).enableTabs(TAG);
            return;
        }

        // push通知経由の場合は遷移用にuuidを保存する
        if (pushStartFlag) {
            // Runs before the usage request, so uuid is ready by the time the usage handler may
            // start a push transition.
            storeUuid(result);
        }

        // 企業判定APIのレスポンスを要求パラメータとして
        // 健康Connectサービス利用状況取得APIを実行する。
        StringBuilder builder = new StringBuilder();
        String companyCode = "";
        // Each key is followed by a comma, so keys "a1" and "b2" produce "a1,b2," with a trailing
        // comma.
        for (CompanyJudgmentApiResponseValue.SuccessResponse.ResultData resultDataList : result.getResultData()) {
            builder.append(resultDataList.getHashedCompanyKey());
            builder.append(",");
        }
        // The response is stored before the usage request starts because the usage handler reads
        // it in isServiceEnabled and when building the adapter.
        companyCode = builder.toString();

        // 保存
        judgmentResponse = result;

        // 企業コード指定で利用状況を取得する。
        startCompanyUsageServiceGetApi(companyCode);
        Logger.logDetail(TAG, "onRequestSuccessOfCompanyJudgmentApi", "END");
    }

    /**
     * {@inheritDoc}
     * 
     * @param statusCode
     *            HTTPステータス
     * @param responseValue
     *            API実行結果（成功）
     */
    @Override
    public void onSuccess(int statusCode, final CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse responseValue) {
        // Final step of the chain. It may first launch a push transition, then stores the response
        // and decides between the list and the message view.
        Logger.logDetail(TAG, "onRequestSuccessOfCompanyUsageServiceGetApi:SuccessResponse", "START");
        Logger.logInfo(TAG, "HTTP Response code: " + statusCode);

        // matchesTransition runs only on the push path, thanks to short-circuit evaluation.
        if (pushStartFlag && matchesTransition(responseValue)) {
            // push通知経由で画面遷移を行います。
            if (TRANSITION_RANKING.equals(String.valueOf(transitionStep))) {
                Intent intent = new Intent(activity.getApplicationContext(),
                                           IndividualRankingActivity.class);
                intent.putExtra("company code", companyKey);
                intent.putExtra("uuid", uuid);
                // The flag is cleared before launching so that a later resume does not open the
                // ranking screen again. companyKey and uuid stay as they are.
                pushStartFlag = false;
                startActivity(intent);

            } else if (TRANSITION_SLEEP.equals(String.valueOf(transitionStep))) {
                // The sleep transition needs a non-empty URL. Without one, pushStartFlag stays
                // true, so each later usage response checks the transition again.
                if (url != null && !url.isEmpty()) {
                    Intent intent = new Intent(activity.getApplicationContext(),
                                               CorporateFunctionSleepActivity.class);
                    intent.putExtra("company code", companyKey);
                    intent.putExtra("uuid", uuid);
                    intent.putExtra("url", url);
                    pushStartFlag = false;
                    startActivity(intent);
                }
            }
        }

        // 保存
        usageResponse = responseValue;

        // 利用可能な企業に対応するかどうか
        // 判定
        if (isServiceEnabled()) {
            // リスト作成
            CompanyListAdapter adapter = new CompanyListAdapter(activity.getApplicationContext(),
                                                                judgmentResponse,
                                                                usageResponse);
            ((ListView)activity.findViewById(R.id.company_name_list)).setAdapter(adapter);
            // The list becomes visible only after its adapter is set from the two stored
            // responses.
            activity.findViewById(R.id.company_name_list).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.company_list_message).setVisibility(View.GONE);
        } else {
            // No matching entry has an enabled flag, so the message view replaces the list.
            activity.findViewById(R.id.company_name_list).setVisibility(View.GONE);
            activity.findViewById(R.id.company_list_message).setVisibility(View.VISIBLE);
        }
        // 進捗ダイアログを終了
        ProgressDialogFragment.hide(fragmentManager);
        ((MainActivity)activity).enableTabs(TAG);

        Logger.logDetail(TAG, "onRequestSuccessOfCompanyUsageServiceGetApi", "END");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCancelled() {
        // Usage request cancelled. Both task fields are cleared so that the next onResume restarts
        // from the judgment request.
        Logger.logDetail(TAG, "onCancellCompanyUsageServiceGetApi", "START");

        activity.findViewById(R.id.company_name_list).setVisibility(View.GONE);
        activity.findViewById(R.id.company_list_message).setVisibility(View.VISIBLE);
        judgmentApiTask = null;
        usageApiTask = null;
        // 進捗ダイアログを終了
        ProgressDialogFragment.hide(fragmentManager);
        ((MainActivity)activity).enableTabs(TAG);

        Logger.logDetail(TAG, "onCancellCompanyUsageServiceGetApi", "END");
    }

    /**
     * {@inheritDoc}
     * 
     * @param statusCode
     *            HTTPステータス
     * @param errorMessage
     *            エラーメッセージ
     */
    @Override
    public void onError(int statusCode, String errorMessage) {
        // Usage request error. Both task fields are cleared, the screen falls back to the message
        // view, and the network error dialog is shown.
        Logger.logDetail(TAG, "onRequestErrorOfCompanyUsageServiceGetApi", "START");
        Logger.logInfo(TAG, "HTTP Response code: " + statusCode);
        Logger.logInfo(TAG, "HTTP Response Message: " + errorMessage);
        activity.findViewById(R.id.company_name_list).setVisibility(View.GONE);
        activity.findViewById(R.id.company_list_message).setVisibility(View.VISIBLE);
        judgmentApiTask = null;
        usageApiTask = null;
        // 進捗ダイアログを終了
        ProgressDialogFragment.hide(fragmentManager);
        ((MainActivity)activity).enableTabs(TAG);
        // エラーダイアログの表示
        showNetworkErrorDialog();
        Logger.logDetail(TAG, "onRequestErrorOfCompanyUsageServiceGetApi", "END");
    }

    /**
     * {@inheritDoc}
     * 
     * @param statusCode
     *            HTTPステータス
     * @param result
     *            API実行結果（失敗）
     */
    @Override
    public void onFailed(int statusCode, CompanyUsageServiceGetApiResponseValue.ServiceFailedResponse result) {
        // Usage server returned a failure body. Its JSON code and message are logged before the
        // same fallback and error dialog as the error path.
        Logger.logDetail(TAG, "onRequestSuccessOfCompanyUsageServiceGetApi:FailedResponse", "START");
        Logger.logInfo(TAG, "HTTP Response code: " + statusCode);
        Logger.logInfo(TAG, "Json Response Code: " + result.getCode());
        Logger.logInfo(TAG, "Json Response Message: " + result.getMessage());
        activity.findViewById(R.id.company_name_list).setVisibility(View.GONE);
        activity.findViewById(R.id.company_list_message).setVisibility(View.VISIBLE);
        judgmentApiTask = null;
        usageApiTask = null;
        // 進捗ダイアログを終了
        ProgressDialogFragment.hide(fragmentManager);
        ((MainActivity)activity).enableTabs(TAG);
        showNetworkErrorDialog();
        Logger.logDetail(TAG, "onRequestSuccessOfCompanyUsageServiceGetApi", "START");

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onJudgmentCancelled() {
        Logger.logDetail(TAG, "onCancellCompanyJudgmentApi", "START");
        // The view and dialog updates are posted to the UI thread, so this callback may be invoked
        // from another thread. An exception from the view lookup is swallowed so that the dialog
        // still closes and the tabs are still enabled.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    activity.findViewById(R.id.company_name_list).setVisibility(View.GONE);
                    activity.findViewById(R.id.company_list_message).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // 何もしない。
                }
                // 進捗ダイアログを終了
                ProgressDialogFragment.hide(fragmentManager);
                ((MainActivity)activity).enableTabs(TAG);
            }
        });
        // Cleared on the calling thread straight away, which may be before the posted Runnable has
        // run.
        judgmentApiTask = null;
        Logger.logDetail(TAG, "onCancellCompanyJudgmentApi", "END");

    }

    /**
     * {@inheritDoc}
     * 
     * @param statusCode
     *            HTTPステータス
     * @param errorMessage
     *            エラーメッセージ
     */
    @Override
    public void onJudgmentError(int statusCode, String errorMessage) {
        Logger.logDetail(TAG, "onRequestErrorOfCompanyJudgmentApi", "START");
        Logger.logInfo(TAG, "HTTP Response code: " + statusCode);
        Logger.logInfo(TAG, "HTTP Response Message: " + errorMessage);
        // If the view lookup throws, only a warning is logged, and the task reset, dialog hide and
        // error dialog below still run.
        try {
            activity.findViewById(R.id.company_name_list).setVisibility(View.GONE);
            activity.findViewById(R.id.company_list_message).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            Logger.logWarning(TAG, "set display error " + ex.getMessage());
        }
        judgmentApiTask = null;
        // 進捗ダイアログを終了
        ProgressDialogFragment.hide(fragmentManager);
        ((MainActivity)activity).enableTabs(TAG);
        // エラーダイアログの表示
        showNetworkErrorDialog();
        Logger.logDetail(TAG, "onRequestErrorOfCompanyJudgmentApi", "END");

    }

    /**
     * {@inheritDoc} ＜補足(Override時追記)＞<br>
     * API 22以前ではアクティビティとFragmentManagerを保持します。
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // At SDK 22 and below the fields are set here. Above 22 this override adds nothing and
        // relies on onAttach(Context).
        if (Build.VERSION.SDK_INT > 22) {
            // Do nothing.
        } else {
            // API 22以前の処理
            Logger.logDetail(TAG, "onAttach", "START");
            this.activity = (AppCompatActivity)activity;
            this.fragmentManager = getActivity().getSupportFragmentManager();
            Logger.logDetail(TAG, "onAttach", "END");
        }
    }

    /**
     * {@inheritDoc} ＜補足(Override時追記)＞<br>
     * アクティビティとFragmentManagerを保持します。
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.logDetail(TAG, "onAttach", "START");
        // Almost every method uses activity and fragmentManager. onCreate reads SharedPreferences
        // through activity, so these must be set here first.
        this.activity = (AppCompatActivity)getActivity();
        this.fragmentManager = getActivity().getSupportFragmentManager();
        Logger.logDetail(TAG, "onAttach", "END");
    }

    /**
     * {@inheritDoc} ＜補足(Override時追記)＞<br>
     * ダイアログをキャンセルします。
     */
    @Override
    public void onCancel(int requestCode) {
        // Dialog cancel needs no action here and is only logged.
        Logger.logDetail(TAG, "onCancel", "START");
        Logger.logDetail(TAG, "onCancel", "END");
    }

    /**
     * クリックリスナーを実装します。
     * 
     * @param v
     *            対象コンポーネント.
     */
    @Override
    public void onClick(View v) {
        // The add button is wired in onResume, and the data offer menu view is wired in
        // onCreateOptionsMenu. Other view IDs do nothing.
        Logger.logDetail(TAG, "onClick", "START");
        int viewId = v.getId();
        switch (viewId) {

            // 連携企業を追加ボタン
            case R.id.company_add_button:
                AnalyticsEvents.sendTapEvent(activity.getApplication(),
                                             "健康サポート一覧画面の連携企業を追加タップ");
                // Opens the company code entry screen. The list reloads through onResume when this
                // fragment comes back.
                Intent inputCompanyCodeIntent = new Intent(activity.getApplicationContext(),
                                                           InputCompanyCodeActivity.class);
                startActivity(inputCompanyCodeIntent);
                break;

            // 一覧
            case R.id.data_offer_list_menu:
                // Menuクリック
                AnalyticsEvents.sendTapEvent(activity.getApplication(),
                                             "健康サポート一覧画面の一覧タップ");
                Intent i = new Intent(activity.getApplicationContext(),
                                      DataOfferListActivity.class);
                // Both responses are passed as they are now. Either may be null if the menu is
                // tapped before the chain finishes, since onResume resets them.
                i.putExtra("success response", judgmentResponse);
                i.putExtra("service success response", usageResponse);
                startActivity(i);
                break;

            default:
                break;
        }
        Logger.logDetail(TAG, "onClick", "END");
    }

    /**
     * {@inheritDoc} ＜補足(Override時追記)＞<br>
     * ダイアログの ”No” ボタン押下時のクリック処理です。<br>
     * ダイアログは自動で閉じます。
     */
    @Override
    public void onClickNegativeButton(int requestCode) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    /**
     * {@inheritDoc} ＜補足(Override時追記)＞<br>
     * ダイアログの ”OK” ボタン押下時のクリック処理です。<br>
     * ダイアログは自動で閉じます。
     */
    @Override
    public void onClickPositiveButton(int id) {
        // The network error dialog's OK only logs the ID. Nothing is retried until the next
        // onResume.
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        Logger.logDetail(TAG, "onClickPositiveButton", "id: " + id);
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    /**
     * {@inheritDoc} ＜補足(Override時追記)＞<br>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loads the notification targets before any request runs. The usage success handler reads
        // these fields to decide on a push transition.
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // push通知経由時は保存済みの通知データから企業コードを設定
        PushData dataChecker =
                SharedPreferencesUtil.getPushNotificationCorporationData(activity);
        // Both notification sources are read up front. The one not chosen below is left in
        // storage.
        PushData notificationListData =
                SharedPreferencesUtil.getNotificationListCorporationData(activity);
        // The push data is used only when the argument flag is true and push data is stored.
        // Otherwise the notification list data is used whenever it exists, whatever the argument
        // says.
        if (getArguments().getBoolean("push_start_flg") && dataChecker != null) {
            pushStartFlag = true;
            companyKey = dataChecker.data.getCompanyKey();
            transitionStep = dataChecker.data.getIsTransitionStepRanking();
            url = dataChecker.data.url;
            // 通知マーク削除
            SharedPreferencesUtil.setNewNotice(activity.getApplicationContext(), false);
            // 通知データは使用済みのため削除する
            SharedPreferencesUtil.deletePushNotificationCorporationData(activity);

        } else if (notificationListData != null) {
            // The notification list path also sets pushStartFlag, so it follows the same
            // transition logic as a push launch. It does not clear the new-notice mark.
            pushStartFlag = true;
            companyKey = notificationListData.data.getCompanyKey();
            transitionStep = notificationListData.data.getIsTransitionStepRanking();
            url = notificationListData.data.url;
            // 通知データは使用済みのため削除する
            SharedPreferencesUtil.deleteNotificationListCorporationData(activity);
        }
        setHasOptionsMenu(true);
        Logger.logDetail(TAG, "onCreate", "END");
    }

    /**
     * メニューを作成します。
     * 
     * @param menu
     *            メニュー
     * @param inflater
     *            メニュー インスタンス
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.logDetail(TAG, "onCreateOptionsMenu", "START");
        // Adds one untitled item whose custom action view is always shown in the action bar.
        MenuItem item1 = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, null);
        item1.setActionView(R.layout.option_menu_data_offer_list);
        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item1.setIcon(0);
        View view1 = item1.getActionView();
        // A tap on the inner view goes to onClick as data_offer_list_menu, not through
        // onOptionsItemSelected.
        view1.findViewById(R.id.data_offer_list_menu).setOnClickListener(this);

        Logger.logDetail(TAG, "onCreateOptionsMenu", "END");
    }

    /**
     * {@inheritDoc} ＜補足(Override時追記)＞<br>
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the item click listener is wired here. Loading waits for onResume, which runs on
        // every return to the screen.
        Logger.logDetail(TAG, "onCreateView", "START");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_affiliated_company_list,
                                     container,
                                     false);
        ((ListView)view.findViewById(R.id.company_name_list)).setOnItemClickListener(this);
        Logger.logDetail(TAG, "onCreateView", "END");
        return view;
    }

    /**
     * {@inheritDoc} ＜補足(Override時追記)＞<br>
     */
    @Override
    public void onDestroy() {
        Logger.logDetail(TAG, "onDestroy", "START");
        super.onDestroy();
        Logger.logDetail(TAG, "onDestroy", "END");
    }

    /**
     * {@inheritDoc} ＜補足(Override時追記)＞<br>
     * ダイアログを閉じます。
     */
    @Override
    public void onDismiss(int requestCode) {
        Logger.logDetail(TAG, "onDismiss", "START");
        Logger.logDetail(TAG, "onDismiss", "END");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item is cast to a judgment ResultData, so the adapter must return such
        // entries from getItemAtPosition.
        Logger.logDetail(TAG, "onItemClick", "START");

        // 選択されたアイテムに相当するレスポンスの企業コード情報を取得する。
        CompanyJudgmentApiResponseValue.SuccessResponse.ResultData listLocalData =
                (CompanyJudgmentApiResponseValue.SuccessResponse.ResultData)((ListView)parent).getItemAtPosition(position);

        // 選択された企業の利用状況からブランド名とURLを取得する
        String displayCompanyName = null;
        String companyUrl = null;

        // The display name and URL come only from usage entries with the item's code and flag "3"
        // or "4". Empty values are skipped, a later match overwrites an earlier one, and with no
        // match both stay null.
        for (CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse.ResultData resultData : usageResponse.getResultData()) {
            if (TextUtils.equals(listLocalData.getHashedCompanyKey(), resultData.getCode())) {
                String flag = resultData.getServiceFlag();
                if (TextUtils.equals("3", flag) || TextUtils.equals("4", flag)) {
                    // ブランド名の取得
                    String name = resultData.getDisplayName();
                    if (!TextUtils.isEmpty(name)) {
                        displayCompanyName = name;
                    }
                    // URLの取得
                    String url = resultData.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        companyUrl = url;
                    }
                }
            }
        }

        // 選択されたアイテムのViewId分岐。
        Intent intent = null;
        // Branches on the clicked row view's ID, so the adapter's row layouts must carry these
        // button IDs. Any other ID does nothing.
        switch (view.getId()) {
            // ランキングボタン
            case R.id.company_rank_list_btn:
                AnalyticsEvents.sendTapEvent(activity.getApplication(),
                                             "健康サポート一覧画面の提供先タップ");
                intent = new Intent(activity.getApplicationContext(), IndividualRankingActivity.class);
                // Ranking and sleep screens get the hashed key and UUID from the clicked judgment
                // entry, not from the notification fields.
                intent.putExtra("company code", listLocalData.getHashedCompanyKey());
                intent.putExtra("uuid", listLocalData.getUUID());
                startActivity(intent);
                break;

            // 睡眠ボタン
            case R.id.company_sleep_list_btn:
                AnalyticsEvents.sendTapEvent(activity.getApplication(),
                                             "健康サポート一覧画面の提供先タップ");
                intent = new Intent(activity.getApplicationContext(),
                                    CorporateFunctionSleepActivity.class);
                intent.putExtra("company code", listLocalData.getHashedCompanyKey());
                intent.putExtra("uuid", listLocalData.getUUID());
                startActivity(intent);
                break;

            // URL遷移型ボタン
            case R.id.company_url_transition_list_btn:
                AnalyticsEvents.sendTapEvent(activity.getApplication(),
                                             "健康サポート一覧画面の提供先タップ");
                // companyUrl is set only from a flag "3" or "4" entry with a non-empty URL, so
                // this branch depends on such an entry existing for the item.
                Uri uri = Uri.parse(companyUrl);
                // ACTION_VIEW hands the URL to whatever app the system chooses, usually a browser.
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;

            // WebView型ボタン
            case R.id.company_url_webview_list_btn:
                AnalyticsEvents.sendTapEvent(activity.getApplication(),
                                             "健康サポート一覧画面の提供先タップ");
                intent = new Intent(activity.getApplicationContext(),
                                    CorporateFunctionUrlWebViewActivity.class);
                // displayName may be null when no matching entry had a non-empty name.
                intent.putExtra("url", companyUrl);
                intent.putExtra("displayName", displayCompanyName);
                startActivity(intent);
                break;

            default:
                break;
        }
        Logger.logDetail(TAG, "onItemClick", "END");
    }

    /**
     * {@inheritDoc} ＜補足(Override時追記)＞<br>
     * 実行中のタスクを終了します。
     */
    @Override
    public void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();

        // タスク終了
        if (judgmentApiTask != null) {
            // Each task is cancelled and then set to null, so the null check in the start methods
            // lets onResume begin a new chain.
            judgmentApiTask.cancelRequest();
            judgmentApiTask = null;
        }
        if (usageApiTask != null) {
            usageApiTask.cancelRequest();
            usageApiTask = null;
        }
        // 進捗ダイアログを終了
        ProgressDialogFragment.hide(fragmentManager);
        // After this any callback from the cancelled tasks finds both fields already null;
        // onCancelled and onJudgmentCancelled only null them again.
        Logger.logDetail(TAG, "onPause", "END");
    }

    /**
     * {@inheritDoc} ＜補足(Override時追記)＞<br>
     * アプリの処理を再開します。
     */
    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        // Runs on every return to the screen, so the list is reloaded each time.
        super.onResume();
        // カスタムActionBarの初期化
        AppUtils.setupCustomActionBar(activity.getSupportActionBar(),
                                      activity,
                                      R.string.title_activity_affiliated_company_list,
                                      false);
        // The add button lives in the activity layout, so its listener is set through activity
        // rather than through the fragment's view.
        activity.findViewById(R.id.company_add_button).setOnClickListener(this);

        AnalyticsEvents.sendScreenView(activity.getApplication(), "健康サポート一覧");

        // 企業判定APIは単独で実行し、成功後に該当企業の状態に基づいて利用状況APIを実行する。
        judgmentResponse = null;
        // Both stored responses are reset so that a failed reload cannot show data from the
        // previous run, and the menu handler sees null until the chain finishes.
        usageResponse = null;
        // Only the judgment request starts here. The usage request is started from its success
        // handler.
        startCompanyJudgmentApi();
        Logger.logDetail(TAG, "onResume", "END");
    }

    /**
     * {@inheritDoc} ＜補足(Override時追記)＞<br>
     * アプリを起動あるいは再開します。
     */
    @Override
    public void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();
        Logger.logDetail(TAG, "onStart", "END");
    }

    /**
     * {@inheritDoc} ＜補足(Override時追記)＞<br>
     */
    @Override
    public void onStop() {
        Logger.logDetail(TAG, "onStop", "START");
        super.onStop();
        Logger.logDetail(TAG, "onStop", "END");
    }

}
