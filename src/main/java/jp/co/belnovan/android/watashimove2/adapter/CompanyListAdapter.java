/*
 * Builds one row per company from the judgment response. The row looks up that company's hashed
 * key among the usage-service entries to decide which of four service buttons, with title and
 * company name, it shows. Every bind first hides everything, then each matching usage entry
 * reveals views by its service flag, so a company with several matching entries can show several
 * buttons. Any of the four buttons passes its tap on to the ListView as an item click for the
 * row's position, with the tapped button as the view.
 */
package jp.co.belnovan.android.watashimove2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.model.response.CompanyJudgmentApiResponseValue;
import jp.co.belnovan.android.watashimove2.model.response.CompanyUsageServiceGetApiResponseValue;

public class CompanyListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Supplies the rows: getCount, getItem, and each row's company name and hashed key all come
     * from its result data list, by position.
     */
    private CompanyJudgmentApiResponseValue.SuccessResponse judgmentResponse;
    /**
     * Holds usage entries for all companies. getView scans the whole list for every row and
     * matches entries to the row by code.
     */
    private CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse usageResponse;

    public CompanyListAdapter(Context context,
                              CompanyJudgmentApiResponseValue.SuccessResponse judgmentresponse,
                              CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse usageResponse) {
        this.judgmentResponse = judgmentresponse;
        this.usageResponse = usageResponse;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return judgmentResponse.getResultData().size();
    }

    @Override
    public Object getItem(int position) {
        return judgmentResponse.getResultData().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; the button listener below passes a fixed id of its own.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        CompanyViewHolder holder;
        View retView;

        if (convertView == null) {
            // The row is inflated against the parent without being attached, so its layout params
            // come from the ListView.
            retView = inflater.inflate(R.layout.fragment_affiliated_company_list_row, parent, false);
        } else {
            retView = convertView;
        }

        // A fresh holder is made and every view is looked up again on each bind, so nothing from a
        // recycled row's earlier holder is reused.
        holder = new CompanyViewHolder();
        Button rankBtn = (Button) retView.findViewById(R.id.company_rank_list_btn);
        Button slpListBtn = (Button) retView.findViewById(R.id.company_sleep_list_btn);
        Button urlTransitionListBtn = (Button) retView.findViewById(R.id.company_url_transition_list_btn);
        Button urlWebViewListBtn = (Button) retView.findViewById(R.id.company_url_webview_list_btn);
        View listSeparator = retView.findViewById(R.id.list_separator);
        TextView rankBtnTitleTextView = (TextView) retView.findViewById(R.id.company_rank_list_btn_title);
        TextView rankListTextView = (TextView) retView.findViewById(R.id.company_rank_list_text);
        TextView slpListBtnTitleTextView = (TextView) retView.findViewById(R.id.company_sleep_list_btn_title);
        TextView slpListTextView = (TextView) retView.findViewById(R.id.company_sleep_list_text);
        TextView urlTransitionBtnTitleTextView = (TextView) retView.findViewById(R.id.company_url_transition_list_btn_title);
        TextView urlTransitionListTextView = (TextView) retView.findViewById(R.id.company_url_transition_list_text);
        TextView urlWebViewBtnTitleTextView = (TextView) retView.findViewById(R.id.company_url_webview_list_btn_title);
        TextView urlWebViewListTextView = (TextView) retView.findViewById(R.id.company_url_webview_list_text);
        // These two values live for the whole bind, so a name or URL found while handling one
        // matching entry flagged "3" or "4" is still set when a later matching entry is handled.
        String buttonDisplayName = null;
        String buttonUrl = null;
        // This is set once any usage entry carries this row's company key. If it stays false, the
        // block after the loop picks the fallback click target.
        boolean loopFlag = false;

        // 各項目の初期化
        slpListBtn.setVisibility(View.GONE);
        // Like the sleep button just above, every button, separator, title and text starts hidden.
        // A recycled row therefore drops the buttons of the company it showed before, and only the
        // switch below makes views visible again.
        rankBtn.setVisibility(View.GONE);
        urlTransitionListBtn.setVisibility(View.GONE);
        urlWebViewListBtn.setVisibility(View.GONE);

        listSeparator.setVisibility(View.GONE);

        rankBtnTitleTextView.setVisibility(View.GONE);
        rankListTextView.setVisibility(View.GONE);

        slpListBtnTitleTextView.setVisibility(View.GONE);
        slpListTextView.setVisibility(View.GONE);

        urlTransitionBtnTitleTextView.setVisibility(View.GONE);
        urlTransitionListTextView.setVisibility(View.GONE);

        urlWebViewBtnTitleTextView.setVisibility(View.GONE);
        urlWebViewListTextView.setVisibility(View.GONE);

        // Each usage entry whose code equals the row's hashed company key is handled in turn. With
        // several matches the shown views add up, and holder.button ends as the one picked by the
        // last match. For example, entries flagged "1" then "2" for the same key show both the
        // rank and sleep buttons, and holder.button is the sleep button.
        for(CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse.ResultData resultData: usageResponse.getResultData()){
            // 会社ハッシュキーが一致するか
            if (resultData.getCode().equals(judgmentResponse.getResultData().get(position).getHashedCompanyKey())) {
                // 選択したサービスに応じたボタンを表示
                switch (resultData.getServiceFlag()) {
                    // Flags "1" and "2" each show the separator, a button, its title and the
                    // company name. They differ only in which set of views they use.
                    case "1":
                        rankBtn.setVisibility(View.VISIBLE);
                        listSeparator.setVisibility(View.VISIBLE);
                        rankBtnTitleTextView.setVisibility(View.VISIBLE);
                        rankListTextView.setVisibility(View.VISIBLE);
                        rankBtn.setAllCaps(false);
                        rankListTextView.setText(judgmentResponse.getResultData().get(position).getCompanyName());
                        holder.button = rankBtn;
                        break;
                    case "2":
                        slpListBtn.setVisibility(View.VISIBLE);
                        listSeparator.setVisibility(View.VISIBLE);
                        slpListBtnTitleTextView.setVisibility(View.VISIBLE);
                        slpListTextView.setVisibility(View.VISIBLE);
                        slpListBtn.setAllCaps(false);
                        slpListTextView.setText(judgmentResponse.getResultData().get(position).getCompanyName());
                        holder.button = slpListBtn;
                        break;
                    // Rescans all usage entries for this company and keeps the last non-empty
                    // display name and URL among those flagged "3" or "4", so both flags share one
                    // pair of values. The URL only decides whether the button is shown; its text
                    // is not used in this adapter.
                    case "3":
                        //リストのタイトルをセットする
                        for(CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse.ResultData listResultData: usageResponse.getResultData()){
                            if (TextUtils.equals(judgmentResponse.getResultData().get(position).getHashedCompanyKey(),
                                    listResultData.getCode())) {
                                String serviceFlag = listResultData.getServiceFlag();
                                if (TextUtils.equals(serviceFlag, "3") ||
                                        TextUtils.equals(serviceFlag, "4")) {
                                    if (!TextUtils.isEmpty(listResultData.getDisplayName())) {
                                        buttonDisplayName = listResultData.getDisplayName();
                                    }
                                    if (!TextUtils.isEmpty(listResultData.getUrl())) {
                                        buttonUrl = listResultData.getUrl();
                                    }
                                }
                            }
                        }
                        //buttonUrlが空でなければUrlTransitionBtnを表示
                        if (!TextUtils.isEmpty(buttonUrl)) {
                            urlTransitionListBtn.setVisibility(View.VISIBLE);
                            listSeparator.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(buttonDisplayName)){
                                urlTransitionBtnTitleTextView.setVisibility(View.VISIBLE);
                                urlTransitionBtnTitleTextView.setText(buttonDisplayName);
                            } else {
                                // With no display name the title is still shown, with the
                                // layout's default text.
                                urlTransitionBtnTitleTextView.setVisibility(View.VISIBLE);
                                // This fixed title is used when every candidate display name is
                                // empty.
                                urlTransitionBtnTitleTextView.setText("リンク");
                            }
                            urlTransitionListTextView.setVisibility(View.VISIBLE);
                            urlTransitionListBtn.setAllCaps(false);
                            urlTransitionListTextView.setText(judgmentResponse.getResultData().get(position).getCompanyName());
                            holder.button = urlTransitionListBtn;
                        } else {
                            //buttonUrlが空だったらクリック対象をRankBtnに戻す
                            holder.button = rankBtn;
                        }
                        break;
                    // Uses the same scan as flag "3", but the chosen values drive the WebView
                    // button, and it has its own fallback title.
                    case "4":
                        //リストのタイトルをセットする
                        for(CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse.ResultData listResultData: usageResponse.getResultData()){
                            if (TextUtils.equals(judgmentResponse.getResultData().get(position).getHashedCompanyKey(),
                                    listResultData.getCode())) {
                                String serviceFlag = listResultData.getServiceFlag();
                                if (TextUtils.equals(serviceFlag, "3") ||
                                        TextUtils.equals(serviceFlag, "4")) {
                                    if (!TextUtils.isEmpty(listResultData.getDisplayName())) {
                                        buttonDisplayName = listResultData.getDisplayName();
                                    }
                                    if (!TextUtils.isEmpty(listResultData.getUrl())) {
                                        buttonUrl = listResultData.getUrl();
                                    }
                                }
                            }
                        }
                        //buttonUrlが空でなければUrlWebViewBtnを表示
                        if (!TextUtils.isEmpty(buttonUrl)) {
                            urlWebViewListBtn.setVisibility(View.VISIBLE);
                            listSeparator.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(buttonDisplayName)){
                                urlWebViewBtnTitleTextView.setVisibility(View.VISIBLE);
                                urlWebViewBtnTitleTextView.setText(buttonDisplayName);
                            } else {
                                urlWebViewBtnTitleTextView.setVisibility(View.VISIBLE);
                                urlWebViewBtnTitleTextView.setText("Webページ");
                            }
                            urlWebViewListBtn.setAllCaps(false);
                            urlWebViewListTextView.setVisibility(View.VISIBLE);
                            urlWebViewListTextView.setText(judgmentResponse.getResultData().get(position).getCompanyName());
                            holder.button = urlWebViewListBtn;
                        } else {
                            //buttonUrlが空だったらクリック対象をRankBtnに戻す
                            holder.button = rankBtn;
                        }
                        break;
                    default:
                        // 判別不能な場合はランキングボタンをクリック対象にする
                        holder.button = rankBtn;
                        break;
                }

                loopFlag = true;
            }
        }
        // Reached only when no usage entry has this company's key. The row then shows none of the
        // four buttons, and the rank button becomes the holder's target.
        if(!loopFlag){
            rankBtn.setVisibility(View.GONE);
            slpListBtn.setVisibility(View.GONE);
            listSeparator.setVisibility(View.GONE);
            rankBtnTitleTextView.setVisibility(View.GONE);
            rankListTextView.setVisibility(View.GONE);
            slpListBtnTitleTextView.setVisibility(View.GONE);
            slpListTextView.setVisibility(View.GONE);
            holder.button = rankBtn;
        }

        retView.setTag(holder);

        // holder.button is always set by this point, because every switch branch and the no-match
        // path assign it. The listener of every button is replaced on each bind. The fixed id is
        // what the ListView's OnItemClickListener receives.
        View.OnClickListener rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, 2131296545L);
            }
        };
        // Each bind replaces the listeners on all four buttons with one that captures this bind's
        // position and parent, so a recycled row never reports its old position. Hidden buttons
        // get it too, but a GONE view takes no taps.
        rankBtn.setOnClickListener(rowClickListener);
        slpListBtn.setOnClickListener(rowClickListener);
        urlTransitionListBtn.setOnClickListener(rowClickListener);
        urlWebViewListBtn.setOnClickListener(rowClickListener);

        return retView;
    }

    private static class CompanyViewHolder {
        Button button;
    }
}
