/*
 * Binds each alarm entry's week text and time text into a recycled row and, by one enabled flag
 * shared by all rows, either styles rows dark and passes row taps on to the ListView, or greys
 * them out and removes the tap handler. The flag is set by setEnabled and read again on every
 * bind.
 */
package jp.co.belnovan.android.watashimove2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.model.MB3AlarmWeekList;
import jp.co.belnovan.android.watashimove2.util.AppUtils;

/**
 *  端末アラーム設定一覧画面のListView
 */
public class AlarmWeekAdapter extends ArrayAdapter<MB3AlarmWeekList> {
    /**
     * This is the same list object given to the constructor and to ArrayAdapter. getView reads
     * rows from it by position, and getItems returns it.
     */
    private List<MB3AlarmWeekList> items;
    /**
     * リスト押せるかどうかの表示切替
     */
    private boolean enabled;
    private LayoutInflater inflater;
    private Context context;

    public AlarmWeekAdapter(Context context, int resourceId,
                            List<MB3AlarmWeekList> items) {
        super(context, resourceId, items);
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    /**
     * アラーム一覧のクリック
     * @param parent 親
     * @param position 位置
     * @return OnClickListener
     */
    private View.OnClickListener createRowClickListener(final ViewGroup parent, final int position) {
        // A tap on the row container becomes performItemClick with id 0, so the ListView's
        // OnItemClickListener sees an ordinary item click at this position. The parent must be a
        // ListView or the cast fails.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, 0L);
            }
        };
    }

    public List<MB3AlarmWeekList> getItems() {
        return items;
    }

    /**
     * アラーム一覧のリスト押せるかどうかの
     * @param enabled 押せるか
     */
    public void setEnabled(boolean enabled){
        // The flag starts false, so every row is grey and untappable until this is called with
        // true. Rows already on screen change only when getView runs again, for example after
        // notifyDataSetChanged.
        this.enabled = enabled;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlarmWeekViewHolder holder;
        /**
         * ListViewの高速化
         */
        if (convertView == null) {
            // A row is inflated only when there is no view to recycle. Its three child views are
            // looked up once and kept in the holder tag, so later binds skip findViewById.
            convertView = inflater.inflate(R.layout.item_alarm_list, null);
            holder = new AlarmWeekViewHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.alarm_list_container);
            holder.titleView = (TextView) convertView.findViewById(R.id.alarm_list_text_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.alarm_list_text_view);
            convertView.setTag(holder);
        } else {
            holder = (AlarmWeekViewHolder) convertView.getTag();
        }
        MB3AlarmWeekList row = items.get(position);
        holder.titleView.setText(row.weekListStr);
        holder.contentView.setText(row.alarmTimeStr);
        //リスト押せるかどうかの判定
        if(enabled) {
            AppUtils.setTextAppearanceCompat(holder.titleView,R.style.MiddleBlack, context);
            AppUtils.setTextAppearanceCompat(holder.contentView,R.style.MiddleDarkGray, context);
            holder.container.setOnClickListener(createRowClickListener(parent, position));
        } else {
            AppUtils.setTextAppearanceCompat(holder.titleView, R.style.MiddleLightGray, context);
            AppUtils.setTextAppearanceCompat(holder.contentView,R.style.MiddleLightGray, context);
            // Clearing the listener matters because a recycled row may still carry the handler it
            // was given while enabled.
            holder.container.setOnClickListener(null);
        }
        return convertView;
    }

    private static class AlarmWeekViewHolder {
        LinearLayout container;
        TextView titleView;
        TextView contentView;
    }
}
