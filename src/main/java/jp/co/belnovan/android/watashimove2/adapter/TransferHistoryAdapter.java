/*
 * Shows transfer history records as list rows with the transfer date, time and battery level. The
 * CursorItemAdapter base is given TransferHistory.class, and its bindItem hook receives one
 * TransferHistory per row. newView inflates item_transfer_history and stores a ViewHolder from
 * createViewHolder in the view's tag, so binding only writes into cached views. bindItem splits
 * the stored timestamp into date and time strings, formats the battery percentage, and keeps the
 * record in the holder for code that reaches the row through its tag.
 */
package jp.co.belnovan.android.watashimove2.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.storage.TransferHistory;

/**
 *  転送履歴リスト表示用アダプタ.
 */
public class TransferHistoryAdapter extends CursorItemAdapter<TransferHistory> {
    /** ログ出力用TAG */
    private static final String TAG =
            TransferHistoryAdapter.class.getSimpleName();

    /**
     * コンストラクタ.
     *
     * @param context Context
     * @param cursor Cursor
     */
    public TransferHistoryAdapter(Context context, Cursor cursor) {
        super(context, cursor, TransferHistory.class);
    }

    /**
     * Looks up each child view once per inflated row, so binding needs no further findViewById
     * calls.
     */
    protected Object createViewHolder(View convertView) {
        Logger.logDetail(TAG, "getViewHolder", "START");
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.dateText = (TextView) convertView.findViewById(
                R.id.date_text);
        viewHolder.timeText = (TextView) convertView.findViewById(
                R.id.time_text);
        viewHolder.batteryText = (TextView) convertView.findViewById(
                R.id.battery_text);
        viewHolder.batteryStatusText = (TextView) convertView.findViewById(
                R.id.battery_status);
        viewHolder.deleteButton = (ImageButton) convertView.findViewById(
                R.id.delete_button);
        Logger.logDetail(TAG, "getViewHolder", "END");
        return viewHolder;
    }

    @Override
    protected void bindItem(
            Object viewHolder, TransferHistory transferHistory) {
        Logger.logDetail(TAG, "setViewHolder", "START");
        ViewHolder holder = (ViewHolder) viewHolder;
        
        // The holder keeps the bound record, so code that gets the holder from the view's tag can
        // tell which history entry the row shows.
        holder.transferHistory = transferHistory;
        
        // The stored transferDate must match this pattern; for example, a time part of 09:05:00
        // ends up as 09:05 in the time text.
        SimpleDateFormat inputFormat
                = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        try {
            Logger.logInfo(TAG, "date:" + transferHistory.transferDate);
            Date date = inputFormat.parse(transferHistory.transferDate);
            String dateStr = DateFormat.format("yyyy.MM.dd", date).toString();
            // android.text.format.DateFormat reads "kk" as the 0-23 hour field, like "HH", so
            // midnight shows as 00:00.
            String timeStr = DateFormat.format("kk:mm", date).toString();
            holder.dateText.setText(dateStr);
            holder.timeText.setText(timeStr);
            // Visibility is set back explicitly because a recycled row may have been hidden after
            // an earlier parse failure.
            holder.dateText.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.VISIBLE);
        } catch (ParseException e) {
            Logger.logWarning(TAG, "[ParseException]" + e.getMessage());
            // INVISIBLE rather than GONE keeps the row's layout unchanged when a timestamp cannot
            // be parsed, and it hides text left by an earlier row bound to this recycled view.
            holder.dateText.setVisibility(View.INVISIBLE);
            holder.timeText.setVisibility(View.INVISIBLE);
        }

        holder.batteryText.setText(R.string.battery_status_text);

        // A negative batteryStatus is shown as stars: 80 gives 80%, while -1 gives **%.
        String batteryText = (transferHistory.batteryStatus >= 0
                ? String.valueOf(transferHistory.batteryStatus) : "**")
                + "%";

        holder.batteryStatusText.setText(batteryText);
        Logger.logDetail(TAG, "setViewHolder", "END");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        Logger.logDetail(TAG, "newView", "START");
        // Inflated without a parent; the holder is attached as the tag, so the row's child views
        // are looked up only once, when the row is created.
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_transfer_history, null);
        view.setTag(createViewHolder(view));
        Logger.logDetail(TAG, "newView", "END");
        return view;
    }

    /**
     * ViewHolderクラス.
     */
    public static class ViewHolder {
        /** 転送日（日付）. */
        TextView dateText;

        /** 転送時間（時刻）. */
        TextView timeText;

        /** バッテリー残量文字列. */
        TextView batteryText;

        /** バッテリー残量. */
        TextView batteryStatusText;

        /** 削除ボタン. */
        ImageButton deleteButton;

        /** 転送データの所持情報. */
        TransferHistory transferHistory;
    }
}
