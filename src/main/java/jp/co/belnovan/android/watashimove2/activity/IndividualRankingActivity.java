/*
 * Shows a ranking screen for one user: it reads a code and a uuid, requests ranking data through
 * RankingInfoFetcher, and fills header views and a column of RankLevelFragment children from the
 * reply. On a successful reply it binds the logo, name, period, message, aggregate date and link
 * button, rebuilds the fragment list, and then asks each fragment to refresh. On failure or error
 * it shows a network dialog, or a dialog whose positive button closes the screen. The fetcher
 * field marks a request in flight: onPause cancels that request and sets apiCancelled, and
 * onResume sends it again. The consent callbacks close the progress dialog and then either open
 * ThirdPartyProvisionConsentActivity with a URL or show the network dialog.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.consent.RankingInfoFetcher;
import jp.co.belnovan.android.watashimove2.consent.ThirdPartyProvisionConsentRequest;
import jp.co.belnovan.android.watashimove2.fragment.MonthlyRankingFragment;
import jp.co.belnovan.android.watashimove2.fragment.LeagueRankingFragment;
import jp.co.belnovan.android.watashimove2.fragment.IndividualRankingFragment;
import jp.co.belnovan.android.watashimove2.fragment.RankLevelFragment;
import jp.co.belnovan.android.watashimove2.model.request.RankingApiRequestValue;
import jp.co.belnovan.android.watashimove2.model.response.RankingApiResponseValue;
import jp.co.belnovan.android.watashimove2.model.response.ThirdPartyProvisionConsentApiResponseValue;

/**
 * 個人ランキング画面
 */
public class IndividualRankingActivity extends FragmentActivity implements
        RankingInfoFetcher.RankingListener,
        ThirdPartyProvisionConsentRequest.ConsentCallback, SimpleDialogFragment.DialogEventListener {
    /**
     * Used both as the log tag and as the tag passed to SimpleDialogFragment.showDialog for every
     * dialog shown here.
     */
    private static final String TAG = IndividualRankingActivity.class.getSimpleName();

    /**
     * onCreate always overwrites these two from the saved state or the intent. Bundle.getString
     * and getStringExtra return null for an absent key, so the empty initial values can become
     * null.
     */
    private String companyCode = "";
    private String uuid = "";

    /**
     * Non-null only while a ranking request is running. Each ranking callback and onPause set it
     * back to null, and startApiTask checks it before starting a new request.
     */
    private RankingInfoFetcher fetcher;
    /**
     * Set only when onPause cancels a running request. onResume reads it and clears it.
     */
    private boolean apiCancelled = false;
    /**
     * Holds the last success response. onRankingSuccess stores it before addFragments reads it,
     * and onCreate may fill it from saved state.
     */
    private RankingApiResponseValue rankingResponseValue = new RankingApiResponseValue();
    /**
     * The fragments now added to the root, in the order they were added. addFragments appends to
     * it and never clears it, so removeFragments must run first to avoid duplicates.
     */
    private List<RankLevelFragment> rankFragments = new ArrayList<>();

    /**
     * API実行開始
     */
    private void startApiTask() {
        Logger.logDetail(TAG, "startApiTask", "START");

        // startApiTask is called from onCreate, and from onResume when onPause cancelled a request.
        // This guard stops a second request while one
        // is running. Every ranking callback and onPause set fetcher back to null, which lets a
        // later call go through.
        if (fetcher != null) {
            return;
        }

        // 進捗ダイアログを出す。
        ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);

        // リクエストデータ
        RankingApiRequestValue request = new RankingApiRequestValue();
        // Both values come from onCreate, so a missing intent extra reaches the request as null.
        request.setCode(companyCode);
        request.setUUID(uuid);

        // API実行
        fetcher = new RankingInfoFetcher();
        // The listener is set before execute, so every callback from this request is delivered to
        // this activity's RankingListener methods.
        fetcher.setListener(this);
        fetcher.execute(this, request);

        Logger.logDetail(TAG, "startApiTask", "END");
    }

    /**
     * Builds fragments from the stored success response and adds each one to the root container.
     * For example, if the response has a campaign, and also has leagueShowFlg true with a league,
     * three fragments are added in this order: Monthly, Individual, League. If there is no
     * campaign, no ranking month and no visible league, no fragments are added and the no-data
     * message is shown.
     */
    private void addFragments() {
        FragmentManager manager;
        FragmentTransaction transaction;
        TextView messageTextView;
        MonthlyRankingFragment campaignRankingFragment;
        IndividualRankingFragment individualRankingFragment2;
        LeagueRankingFragment individualRankingFragment;
        // This message view is made visible both when the response is null and when no fragment
        // qualifies. Otherwise it is hidden.
        messageTextView = findViewById(R.id.rank_no_data_message);

        // A null response returns here before rankFragments is touched, so the list stays as
        // removeFragments left it.
        RankingApiResponseValue.SuccessResponse successResponse = rankingResponseValue.getSuccessResponse();
        if (successResponse == null) {
            Logger.logWarning(TAG, "Response data from Ranking API is empty.");
            messageTextView.setVisibility(View.VISIBLE);
            return;
        }
        // A campaign or a ranking month adds two fragments, the campaign one and then
        // IndividualRankingFragment. Each gets its own Bundle holding the same success response.
        // The order of adds here is the order the fragments are added to the root.
        if(rankingResponseValue.getSuccessResponse().getCampaign() != null || rankingResponseValue.getSuccessResponse().getRankingMonth() != null){

            campaignRankingFragment = new MonthlyRankingFragment();
            individualRankingFragment2 = new IndividualRankingFragment();
            Bundle bundle = new Bundle();
            Bundle bundle2 = new Bundle();
            bundle.putSerializable("RANKING RESPONSE VALUE",
                    rankingResponseValue.getSuccessResponse());
            bundle2.putSerializable("RANKING RESPONSE VALUE",
                    rankingResponseValue.getSuccessResponse());
            campaignRankingFragment.setArguments(bundle);
            individualRankingFragment2.setArguments(bundle2);
            rankFragments.add(campaignRankingFragment);
            rankFragments.add(individualRankingFragment2);

        }
        // Both conditions are needed. A league object with leagueShowFlg false adds no league
        // fragment, and the flag alone with a null league adds nothing either.
        if(rankingResponseValue.getSuccessResponse().getLeagueShowFlg() && rankingResponseValue.getSuccessResponse().getLeague() != null) {
            individualRankingFragment = new LeagueRankingFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("RANKING RESPONSE VALUE",
                    rankingResponseValue.getSuccessResponse());
            individualRankingFragment.setArguments(bundle);
            rankFragments.add(individualRankingFragment);

        }

        // The list is empty only when neither the campaign/month branch nor the league branch ran.
        if(rankFragments.size() == 0) {
            // 表示するランキングがない
            messageTextView.setVisibility(View.VISIBLE);
        } else {
            messageTextView.setVisibility(View.GONE);
        }


        // コンテンツを追加
        manager = getSupportFragmentManager();
        // Each fragment is added and committed in its own transaction. The commit order matches
        // the list order, and so the order of the views in the root.
        for (int i = 0; i < rankFragments.size(); i++) {
            transaction = manager.beginTransaction();
            transaction.add(R.id.rank_fragment_root, rankFragments.get(i));
            transaction.commit();
        }
        // Runs every pending transaction now. This includes the remove committed earlier by
        // removeFragments, which was queued first and so runs before these adds. The fragments are
        // therefore attached before onRankingSuccess calls refreshRank on them.
        manager.executePendingTransactions();
    }

    /**
     * Removes every listed fragment in one transaction, clears any child views left in the root
     * container, and empties the list. The remove commit is not run here; it waits in the queue
     * until addFragments executes pending transactions.
     */
    private void removeFragments() {

        // コンテンツを削除
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < rankFragments.size(); i++) {
            transaction.remove(rankFragments.get(i));
        }
        transaction.commit();
        ((LinearLayout) findViewById(R.id.rank_fragment_root)).removeAllViews();
        // Clearing the list is what lets the next addFragments start from an empty list.
        rankFragments.clear();
    }

    /**
     * Fills the header from the response. Ranking-month values are written first; then, when the
     * campaign flag is true and a campaign exists, its logo, name and period overwrite them.
     * Example: a month start of 2023-04-01 with a null end gives "2023/04/01 〜 ----/--/--". A
     * campaign with start and end set then replaces that text with its own two dates.
     */
    private void bindSuccessResponse(final RankingApiResponseValue.SuccessResponse response) {
        String start;
        String end;
        ImageView companyLogo = findViewById(R.id.rank_company_logo);
        TextView companyNameTv = findViewById(R.id.rank_company_name);
        TextView periodTv = findViewById(R.id.rank_period);
        View separator = findViewById(R.id.rank_separator01);
        TextView messageTv = findViewById(R.id.rank_message);
        TextView aggregateDateTv = findViewById(R.id.rank_aggregate_date);
        ImageButton campaignLinkBtn = findViewById(R.id.rank_campaign_link_btn);

        // 会社ロゴ
        if (response.getCompanyLogoImage() != null) {
            companyLogo.setImageBitmap(response.getCompanyLogoImage());
        } else {
            companyLogo.setImageResource(R.drawable.wm_logo_ranking);
        }

        // 会社名
        companyNameTv.setText(response.getCompanyName());

        if (response.getRankingMonth() != null) {
            // A null start or end becomes the dash placeholder on its own, so one missing date
            // does not hide the other.
            start = response.getRankingMonth().getStart() != null ? new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(response.getRankingMonth().getStart()) : "----/--/--";
            end =  response.getRankingMonth().getEnd() != null ? new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(response.getRankingMonth().getEnd()) : "----/--/--";
        } else {
            start = "----/--/--";
            end = "----/--/--";
        }

        // 期間
        periodTv.setText(String.format(Locale.JAPAN, "%s 〜 %s", start, end));

        // メッセージ
        messageTv.setText(response.getInformationMsg());

        // 期間・メッセージ区切り線の表示・非表示設定
        if (response.getInformationMsg().isEmpty()) {
            // The separator and the message are hidden or shown together, based only on whether
            // the information message is empty.
            separator.setVisibility(View.GONE);
            messageTv.setVisibility(View.GONE);
        } else {
            separator.setVisibility(View.VISIBLE);
            messageTv.setVisibility(View.VISIBLE);
        }

        // 空のランキングでは集計日時を表示しない
        if (response.getCampaign() == null && response.getLeague() == null
                && response.getRankingMonth() == null) {
            // Both branches set the same text, and a null aggregate date gives the dash
            // placeholder. They differ only in visibility: INVISIBLE here keeps the view's space
            // in the layout while hiding it, because no campaign, league or ranking month exists.
            aggregateDateTv.setText(response.getAggregateDate() != null ? new SimpleDateFormat("yyyy/MM/dd時点", Locale.JAPAN).format(response.getAggregateDate()) : "----/--/--現在");
            aggregateDateTv.setVisibility(View.INVISIBLE);
        } else {
            aggregateDateTv.setText(response.getAggregateDate() != null ? new SimpleDateFormat("yyyy/MM/dd時点", Locale.JAPAN).format(response.getAggregateDate()) : "----/--/--現在");
            aggregateDateTv.setVisibility(View.VISIBLE);
        }


        // ランキングリンクボタン
        campaignLinkBtn.setVisibility(View.GONE);

        // The campaign override needs both the show flag and a non-null campaign. Without it, the
        // company logo, name and ranking-month period set above stay in place.
        if (response.getCampaignShowFlg() && response.getCampaign() != null) {

            // キャンペーンロゴ
            if (response.getCampaign().getLogoImage() != null) {
                // A null campaign logo leaves the company logo, or the default drawable, in place.
                companyLogo.setImageBitmap(response.getCampaign().getLogoImage());
            }

            // キャンペーン名
            if (!response.getCampaign().getName().isEmpty()) {
                // An empty campaign name keeps the company name shown above.
                companyNameTv.setText(response.getCampaign().getName());
            }

            // キャンペーン期間
            if (response.getCampaign().getStart() != null) {
                start = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(response.getCampaign().getStart());
            } else {
                start = "----/--/--";
            }
            if (response.getCampaign().getEnd() != null) {
                end = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(response.getCampaign().getEnd());
            } else {
                end = "----/--/--";
            }
            // Replaces the ranking-month period set earlier with the campaign's own start and end,
            // using the same placeholder rule.
            periodTv.setText(String.format(Locale.JAPAN, "%s 〜 %s", start, end));
        }

        // キャンペーン詳細ボタン
        if (!response.getWebUrl().isEmpty()) {
            // The button is shown only for a non-empty web URL. A tap sends an analytics event,
            // then opens the URL with an ACTION_VIEW intent.
            campaignLinkBtn.setVisibility(View.VISIBLE);
            campaignLinkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsEvents.sendSwitchOnEvent(getApplication(),
                            "詳細画面のWebサイトタップ");
                    // キャンペーン詳細Webへ遷移
                    Uri uri = Uri.parse(response.getWebUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        } else {
            campaignLinkBtn.setVisibility(View.GONE);
        }
    }

    /**
     * ネットワークエラーダイアログを表示する
     */
    private void showNetworkErrorDialog() {
        Logger.logDetail(TAG, "showNetworkErrorDialog", "START");

        // Uses dialog id -1, which onClickPositiveButton does not treat as closing the screen, so
        // the activity stays open after this dialog.
        SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
                getString(R.string.error_title),
                getString(R.string.error_network),
                getString(R.string.btn_positive),
                null,
                -1);

        Logger.logDetail(TAG, "showNetworkErrorDialog", "END");
    }


    /**
     * 失敗レスポンス
     *
     * @param response 失敗レスポンス
     */
    @Override
    public void onFailed(int code, final ThirdPartyProvisionConsentApiResponseValue.FailedResponse response) {
        // Consent failure: logs the HTTP and JSON codes, closes the progress dialog and shows the
        // network dialog. Unlike the ranking callbacks, it does not touch fetcher.
        Logger.logDetail(TAG, "onRequestSuccessOfThirdPartyProvisionConsentApi:FailedResponse", "START");
        Logger.logInfo(TAG, "HTTP Response Code: " + code);
        Logger.logInfo(TAG, "Json Response Code: " + response.getCode());
        Logger.logInfo(TAG, "Json Response Message: " + response.getMessage());

        // 進捗ダイアログをとじる
        ProgressDialogFragment.hide(getSupportFragmentManager());
        showNetworkErrorDialog();

        Logger.logDetail(TAG, "onRequestSuccessOfThirdPartyProvisionConsentApi", "END");
    }

    /**
     * 失敗レスポンス
     *
     * @param response 失敗レスポンス
     */
    @Override
    public void onRankingFailed(int code, final RankingApiResponseValue.FailedResponse response) {
        Logger.logDetail(TAG, "onRequestSuccessOfWalkRankingApi:FailedResponse", "START");
        Logger.logInfo(TAG, "HTTP Response Code: " + code);
        Logger.logInfo(TAG, "Json Response Code: " + response.getCode());
        Logger.logInfo(TAG, "Json Response Message: " + response.getMessage());
        // Cleared first, so that a later startApiTask call is not blocked by the in-flight check.
        fetcher = null;

        // 進捗ダイアログをとじる
        ProgressDialogFragment.hide(getSupportFragmentManager());
        // The JSON code is parsed as an integer. Code 101 shows the first-day dialog with id -2,
        // whose positive button finishes the activity. Any other value, for example 500, shows the
        // network dialog and keeps the screen open.
        if (Integer.parseInt(response.getCode()) != 101) {
            showNetworkErrorDialog();
        } else  {
            // 初日の案内ダイアログを表示する
            SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
                    getString(R.string.dialog_title_error),
                    getString(R.string.dialog_message_ranking_entry_first_day),
                    getString(R.string.dialog_positive_button_label_default), null, -2);
        }

        Logger.logDetail(TAG, "onRequestSuccessOfWalkRankingApi", "END");
    }


    /**
     * 成功レスポンス
     *
     * @param response 成功レスポンス
     */
    @Override
    public void onSuccess(int code, final ThirdPartyProvisionConsentApiResponseValue.SuccessResponse response) {
        // Consent success: closes the progress dialog, then starts the consent activity with the
        // response URL under the "SHOW URL" extra.
        Logger.logDetail(TAG, "onRequestSuccessOfThirdPartyProvisionConsentApi:SuccessResponse", "START");
        Logger.logInfo(TAG, "HTTP Response Code: " + code);

        // 進捗ダイアログをとじる
        ProgressDialogFragment.hide(getSupportFragmentManager());

        // 第三者提供同意画面へ遷移
        Intent intent = new Intent(getApplicationContext(), ThirdPartyProvisionConsentActivity.class);
        // With FLAG_ACTIVITY_SINGLE_TOP, if the consent activity is already on top of the stack,
        // the intent goes to that instance through onNewIntent instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("SHOW URL", response.getUrl());
        startActivity(intent);

        Logger.logDetail(TAG, "onRequestSuccessOfThirdPartyProvisionConsentApi", "END");
    }

    /**
     * エラー時のコールバック
     *
     * @param httpCode httpステータスコード
     * @param message  エラーメッセージ
     */
    @Override
    public void onError(int httpCode, String message) {
        // Consent error: logs the code and message, closes the progress dialog and always shows
        // the network dialog.
        Logger.logDetail(TAG, "onRequestErrorOfThirdPartyProvisionConsentApi", "START");
        Logger.logInfo(TAG, "HTTP Response Code: " + httpCode);
        Logger.logInfo(TAG, "HTTP Response Message: " + message);

        // 進捗ダイアログをとじる
        ProgressDialogFragment.hide(getSupportFragmentManager());
        showNetworkErrorDialog();

        Logger.logDetail(TAG, "onRequestErrorOfThirdPartyProvisionConsentApi", "END");
    }

    /**
     * エラー時のコールバック
     *
     * @param httpCode httpステータスコード
     * @param message  エラーメッセージ
     */
    @Override
    public void onRankingError(int httpCode, String message) {
        Logger.logDetail(TAG, "onRequestErrorOfWalkRankingApi", "START");
        Logger.logInfo(TAG, "HTTP Response Code: " + httpCode);
        Logger.logInfo(TAG, "HTTP Error Message: " + message);
        // Cleared so the in-flight check lets the next request through.
        fetcher = null;

        // 進捗ダイアログをとじる
        ProgressDialogFragment.hide(getSupportFragmentManager());

        // Only HTTP 400 with exactly this message counts as no data, and shows dialog -3, which
        // finishes the screen. A 400 with any other message, or any other code such as 500, shows
        // the network dialog. The constant-first equals also handles a null message.
        if (httpCode == HttpURLConnection.HTTP_BAD_REQUEST && "Object Not Found Error".equals(message)) {
            // データなし
            SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
                    getString(R.string.dialog_title_error),
                    getString(R.string.dialog_message_ranking_no_data),
                    getString(R.string.dialog_positive_button_label_default), null, -3);
        } else {
            showNetworkErrorDialog();
        }

        Logger.logDetail(TAG, "onRequestErrorOfWalkRankingApi", "END");
    }

    /**
     * 成功レスポンス
     *
     * @param response 成功レスポンス
     */
    @Override
    public void onRankingSuccess(int code,final RankingApiResponseValue.SuccessResponse response) {
        // Order matters here: clear fetcher, store the response, hide the root, bind the header,
        // rebuild the fragments, show the root, close the progress dialog, then refresh each
        // fragment.
        Logger.logDetail(TAG, "onRequestSuccessOfWalkRankingApi:SuccessResponse", "START");
        Logger.logInfo(TAG, "HTTP Response Code: " + code);

        fetcher = null;
        // Stored before addFragments, which reads the response from this field rather than from
        // the parameter.
        rankingResponseValue.setSuccessResponse(response);
        // 画面を非表示にしてから、バインド処理→画面表示とする。
        findViewById(R.id.rank_root).setVisibility(View.INVISIBLE);

        // ランキング期間やキャンペーン等を表示
        bindSuccessResponse(response);

        // コンテンツを作り直す
        removeFragments();
        // Runs after removeFragments, so the pending removal and these new adds are all executed
        // together inside addFragments.
        addFragments();


        // バインド完了後、表示
        findViewById(R.id.rank_root).setVisibility(View.VISIBLE);

        // 進捗ダイアログをとじる
        ProgressDialogFragment.hide(getSupportFragmentManager());

        // Runs after the fragments are attached and the root is visible again.
        for (int i = 0; i < rankFragments.size(); i++) {
            rankFragments.get(i).refreshRank();
        }
        Logger.logDetail(TAG, "onRequestSuccessOfWalkRankingApi", "END");
    }

    /**
     * ダイアログのキャンセル通知
     *
     * @param id ダイアログの固有ID
     */
    @Override
    public void onCancel(int id) {
        // Only logs. Cancelling any dialog leaves the screen as it is.
        Logger.logDetail(TAG, "onCancel", "START");
        Logger.logDetail(TAG, "onCancel", "END");
    }

    /**
     * ダイアログの消滅通知
     *
     * @param id ダイアログの固有ID
     */
    @Override
    public void onDismiss(int id) {
        // Only logs. Dismissing a dialog triggers no action.
        Logger.logDetail(TAG, "onDismiss", "START");
        Logger.logDetail(TAG, "onDismiss", "END");
    }

    /**
     * ネガティブボタンのタップ通知
     *
     * @param id ダイアログの固有ID
     */
    @Override
    public void onClickNegativeButton(int id) {
        // Only logs. None of the dialogs shown here pass a negative button label.
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    /**
     * ポジティブボタンのタップ通知
     *
     * @param id ダイアログの固有ID
     */
    @Override
    public void onClickPositiveButton(int id) {
        // Closes the screen only for the two dialog ids that mean there is nothing to show. Id -1,
        // the network dialog, only closes the dialog.
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        Logger.logDetail(TAG, "onClickPositiveButton", "id: " + id);

        // データなし、初日案内のダイアログの場合は画面を終了
        if (id == -3 || id == -2) {
            // Id -3 is the no-data dialog and id -2 is the first-day dialog; both end the
            // activity.
            finish();
        }

        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    /**
     * 作成
     *
     * @param savedInstanceState 保存状態
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the layout, restores the code and uuid, then starts one ranking request.
        Logger.logDetail(TAG, "onCreate", "START");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_individual_ranking);

        // After recreation, the code and uuid come from the saved state, and the response is
        // restored only if its key is present. Either way startApiTask runs, so a fresh request is
        // made every time.
        if (savedInstanceState != null) {
            // 設定情報
            companyCode = savedInstanceState.getString("company code");
            uuid = savedInstanceState.getString("uuid");
            if (savedInstanceState.containsKey("RANKING RESPONSE VALUE")) {
                rankingResponseValue.setSuccessResponse((RankingApiResponseValue.SuccessResponse)savedInstanceState.getSerializable("RANKING RESPONSE VALUE"));
            }
        } else {
            // 設定情報
            companyCode = getIntent().getStringExtra("company code");
            uuid = getIntent().getStringExtra("uuid");
        }

        // Called on every creation. The fetcher check inside stops a duplicate request.
        startApiTask();

        Logger.logDetail(TAG, "onCreate", "END");
    }

    /**
     * 終了
     */
    @Override
    protected void onDestroy() {
        Logger.logDetail(TAG, "onDestroy", "START");

        super.onDestroy();

        Logger.logDetail(TAG, "onDestroy", "END");
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // The home (up) item finishes the screen, and super is still called for every item.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * 一時中断
     */
    @Override
    protected void onPause() {
        // Cancels any running request, then closes the progress dialog whether or not a request
        // was running.
        Logger.logDetail(TAG, "onPause", "START");

        // Called before cancelling, as Activity requires super.onPause to run.
        super.onPause();

        // ランキングAPIのキャンセル
        if (fetcher != null) {
            // The running request is cancelled and the field is cleared, so the fetcher guard does
            // not block a later request. The progress dialog is closed here, and onResume starts
            // the request again.
            fetcher.cancel();
            fetcher = null;
            apiCancelled = true;
        }

        // プログレスダイアログをとじる
        ProgressDialogFragment.hide(getSupportFragmentManager());

        Logger.logDetail(TAG, "onPause", "END");
    }

    /**
     * 再開
     */
    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");

        super.onResume();

        // 中断したランキングAPIを再実行
        if (apiCancelled) {
            // Cleared before restarting, so a later resume with no new cancel does not request
            // again.
            apiCancelled = false;
            startApiTask();
        }

        Logger.logDetail(TAG, "onResume", "END");
    }

    /**
     * 状態保存
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the code and uuid under the same keys that onCreate reads back.
        Logger.logDetail(TAG, "onSaveInstanceState", "START");

        super.onSaveInstanceState(outState);
        // 設定情報
        outState.putString("company code", companyCode);
        outState.putString("uuid", uuid);

        Logger.logDetail(TAG, "onSaveInstanceState", "END");
    }

    /**
     * 開始
     */
    @Override
    public void onStart() {
        // Sets the action bar title, logo and up arrow on every start. getActionBar can return
        // null, for example under a theme with no action bar, hence the check.
        Logger.logDetail(TAG, "onStart", "START");

        super.onStart();

        // アクションバーの設定
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.individual_ranking_activity_title);
            actionBar.setLogo(R.drawable.header_wmlogo);
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        Logger.logDetail(TAG, "onStart", "END");
    }

    /**
     * 停止
     */
    @Override
    protected void onStop() {
        // Only calls super and logs. Cancelling the request is done in onPause, not here.
        Logger.logDetail(TAG, "onStop", "START");

        super.onStop();

        Logger.logDetail(TAG, "onStop", "END");
    }

}
