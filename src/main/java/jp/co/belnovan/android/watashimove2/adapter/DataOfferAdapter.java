/*
 * Builds one row per company from the judgment response and shows one of two buttons with the
 * company name. The offer button appears when a usage entry for the company's hashed key has a
 * flag from "1" to "4"; otherwise the no-flag button appears. A tap on the shown button is passed
 * on to the ListView as an item click for the row's position.
 */
package jp.co.belnovan.android.watashimove2.adapter;

import android.content.Context;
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

public class DataOfferAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private CompanyJudgmentApiResponseValue.SuccessResponse response;
    /**
     * This list is scanned in full for each row, and entries are matched to a row by code against
     * the hashed company key.
     */
    private CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse usageResponse;

    public DataOfferAdapter(Context context,
                            CompanyJudgmentApiResponseValue.SuccessResponse response,
                            CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse usageResponse) {
        this.response = response;
        this.usageResponse = usageResponse;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return response.getResultData().size();
    }

    @Override
    public Object getItem(int position) {
        return response.getResultData().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; the button listener passes a fixed id of its own.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        DataOfferViewHolder holder;
        View retView;

        if (convertView == null) {
            retView = inflater.inflate(R.layout.activity_data_offer_list_row, parent, false);
        } else {
            retView = convertView;
        }

        // A new holder is built and the views are looked up again on every bind.
        holder = new DataOfferViewHolder();
        Button offerBtn = (Button) retView.findViewById(R.id.data_offer_list_btn);
        Button noCompanyBtn = (Button) retView.findViewById(R.id.data_offer_list_no_flag_btn);
        TextView offer = (TextView) retView.findViewById(R.id.data_offer_list_text);
        TextView noCompany = (TextView) retView.findViewById(R.id.data_offer_list_no_flag_text);
        boolean loopFlag = false;

        // Each matching entry sets both buttons and both texts, so when several entries match one
        // key the last one decides. For example, flags "1" then "0" end on the no-flag button.
        for(CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse.ResultData resultData: usageResponse.getResultData()){
            // 会社ハッシュキーが一致するか
            if (resultData.getCode().equals(response.getResultData().get(position).getHashedCompanyKey())) {
                // 選択したサービスに応じたボタンを表示
                switch (resultData.getServiceFlag()) {
                    // Flag "0", any unknown flag and no match at all give the same no-flag
                    // display, so only "1" to "4" show the offer button.
                    case "0":
                        offerBtn.setVisibility(View.GONE);
                        noCompanyBtn.setVisibility(View.VISIBLE);
                        noCompanyBtn.setAllCaps(false);
                        offer.setVisibility(View.GONE);
                        noCompany.setVisibility(View.VISIBLE);
                        noCompany.setText(response.getResultData().get(position).getCompanyName());

                        holder.button = noCompanyBtn;
                        break;
                    case "1":
                    case "2":
                    case "3":
                    case "4":
                        // Every branch sets the visibility of both buttons and both texts, which
                        // resets a recycled row that showed the other state.
                        noCompanyBtn.setVisibility(View.GONE);
                        offerBtn.setVisibility(View.VISIBLE);
                        offerBtn.setAllCaps(false);
                        noCompany.setVisibility(View.GONE);
                        offer.setVisibility(View.VISIBLE);
                        offer.setText(response.getResultData().get(position).getCompanyName());

                        holder.button = offerBtn;
                        break;
                    default:
                        // 判別不能な場合はサービスフラグなしと同じ表示にする
                        offerBtn.setVisibility(View.GONE);
                        noCompanyBtn.setVisibility(View.VISIBLE);
                        noCompanyBtn.setAllCaps(false);
                        offer.setVisibility(View.GONE);
                        noCompany.setVisibility(View.VISIBLE);
                        noCompany.setText(response.getResultData().get(position).getCompanyName());

                        holder.button = noCompanyBtn;
                        break;
                }

                loopFlag = true;
            }
        }
        //一致した会社がなかった場合
        if(!loopFlag){
            // Reached when no usage entry has the row's key, for example when the usage list is
            // empty.
            offerBtn.setVisibility(View.GONE);
            noCompanyBtn.setVisibility(View.VISIBLE);
            noCompanyBtn.setAllCaps(false);
            offer.setVisibility(View.GONE);
            noCompany.setVisibility(View.VISIBLE);
            noCompany.setText(response.getResultData().get(position).getCompanyName());

            holder.button = noCompanyBtn;
        }

        retView.setTag(holder);

        // Only the visible button gets a listener, and it captures this bind's position.
        // performItemClick passes the button as the view, so the ListView's listener can tell from
        // it which button was tapped.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, 2131296604L);
            }
        });

        return retView;
    }

    private static class DataOfferViewHolder {
        Button button;
    }
}
