/*
 * Shows the entry-information items as name and value rows, ordered by each item's sort value. The
 * constructor collects and sorts the sort values, and each bind picks the item whose sort value
 * sits at that position in the sorted list.
 */
package jp.co.belnovan.android.watashimove2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.model.response.CorporateFunctionEntryInformationApiResponseValue;

public class CorporateEntryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private CorporateFunctionEntryInformationApiResponseValue.EntryInformationSuccessResponse entryInfo;
    /**
     * Holds the ascending sort values, one per item, so its size equals getCount.
     */
    private ArrayList<Integer> sortKeys;

    public CorporateEntryAdapter(Context context, CorporateFunctionEntryInformationApiResponseValue.EntryInformationSuccessResponse response) {
        this.entryInfo = response;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //ソートに従ってキーをセット
        sortKeys = new ArrayList<>();
        for (CorporateFunctionEntryInformationApiResponseValue.EntryInformationSuccessResponse.ResultData resultData : entryInfo.getResultData()) {
            sortKeys.add(resultData.getSort());
        }
        Collections.sort(sortKeys);
    }

    @Override
    public int getCount() {
        return entryInfo.getResultData().size();
    }

    @Override
    public Object getItem(int position) {
        return entryInfo.getResultData().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = inflater.inflate(R.layout.activity_corporate_function_entry_information_row, parent, false);
        }
        TextView titleView = (TextView) view.findViewById(R.id.item_name);
        TextView messageView = (TextView) view.findViewById(R.id.Item_contents);
        titleView.setAllCaps(false);
        messageView.setAllCaps(false);
        // Linear scan on every bind. Entries that share a sort value are shown in list order.
        int occurrence = position - sortKeys.indexOf(sortKeys.get(position));
        for (CorporateFunctionEntryInformationApiResponseValue.EntryInformationSuccessResponse.ResultData rowData : entryInfo.getResultData()) {
            if (rowData.getSort().equals(sortKeys.get(position)) && occurrence-- == 0) {
                //キーが等しい場合にリストの項目をセット
                titleView.setText(rowData.getName());
                messageView.setText(rowData.getValue());
            }
        }
        return view;
    }
}
