/*
 * Shows a list dialog in which the user picks one string of an array by its index. The constructor
 * inflates the choise_dialog layout, attaches an inner adapter to its ListView and makes that the
 * dialog's view. The adapter builds one row per item and shows the value view only on the row
 * whose position equals selectedIndex. Row taps and setSelectedIndex change that index and refresh
 * the list, and getSelectedIndex reads it back.
 */
package jp.co.belnovan.android.watashimove2.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.belnovan.android.watashimove2.R;

/**
 * シングルチョイスダイアログ
 * 
 */
public class SingleChoiceDialog extends AlertDialog {

    /** TextView */
    private TextView topTextView;

    /** ListView */
    private ListView listView;

    /** 項目の配列 */
    private String[] items;

    /** 選択位置 */
    private int selectedIndex = Integer.MIN_VALUE;

    /** ラジオボタン表示/非表示 */
    private boolean showRadio = true;

    /** コンテキスト */
    private Context context;

    /**
     * リストの中身
     */
    private BaseAdapter adapter = new BaseAdapter() {

        /** ArrayList */
        private ArrayList<String> list;

        /** インフレーター */
        private LayoutInflater inflater;

        // Copies items into list on the first call and reuses that copy afterwards, so later
        // changes to the array are not shown. getView reads list as well and needs this to have
        // run first. A null items array fails here.
        @Override
        public int getCount() {
            if (list == null) {
                list = new ArrayList<String>(Arrays.asList(items));
            }

            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            inflater = LayoutInflater.from(context);

            // Each call inflates a new row instead of reusing convertView. Positions outside
            // 0..size-1 return convertView untouched.
            if (position >= 0 && position < list.size()) {
                if (showRadio) {
                    convertView = inflater.inflate(R.layout.dialog_single_choise_cell, null);
                } else {
                    convertView = inflater.inflate(R.layout.dialog_single_choise_cell_no_radio, null);
                }

                // 選択されているところにチェックマークを
                int visibility = View.INVISIBLE;
                // With selectedIndex 2, only row 2 shows its value view; at the initial
                // Integer.MIN_VALUE no row does.
                if (selectedIndex == position) {
                    visibility = View.VISIBLE;
                }
                View valueView = convertView.findViewById(R.id.value);
                valueView.setVisibility(visibility);

                TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
                titleTextView.setText(list.get(position));
            }

            return convertView;
        }
    };

    /**
     * コンストラクタ
     * 
     * @param context
     *            コンテキスト
     * @param title
     *            タイトル
     * @param items
     *            項目の配列
     */
    public SingleChoiceDialog(Context context, CharSequence title, String[] items) {
        super(context);

        this.context = context;
        this.items = items;

        setTitle(title);

        View view = getLayoutInflater().inflate(R.layout.choise_dialog, null);

        topTextView = (TextView)view.findViewById(R.id.topTextView);

        // Adapterを設定する。
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A tap on the current row changes nothing. Any other row in range becomes the
                // selection, and the refresh moves the mark to it.
                if (selectedIndex != position && position >= 0
                        && position < adapter.getCount()) {
                    // 選択された位置を再取得
                    selectedIndex = position;
                    // リストの表示更新
                    adapter.notifyDataSetChanged();
                }
            }
        });

        setView(view, 0, 0, 0, 0);
    }

    /**
     * 選択位置を返す
     * 
     * @return 選択位置（未選択時は Integer.MIN_VALUE）
     */
    public int getSelectedIndex() {
        // Stays Integer.MIN_VALUE until a tap or setSelectedIndex changes it; nothing sets it
        // back.
        return selectedIndex;
    }

    /**
     * 選択位置を設定
     * 
     * @param selectedIndex
     */
    public void setSelectedIndex(int selectedIndex) {
        // Only an index from 0 to count-1 that differs from the current one is applied, so a
        // negative value cannot clear the selection. An applied index is also scrolled into view.
        if (this.selectedIndex != selectedIndex && selectedIndex >= 0 && selectedIndex < adapter.getCount()) {
            // 選択された位置を再取得
            this.selectedIndex = selectedIndex;
            // リストの表示更新
            adapter.notifyDataSetChanged();

            // 選択項目にフォーカス
            listView.setSelection(this.selectedIndex);
        }
    }

    public void setShowRadio(boolean showRadio) {
        // Affects only rows built after this call; no refresh is made here.
        this.showRadio = showRadio;
    }

    public void setNegativeButton(DialogInterface.OnClickListener listener) {
        // A null listener leaves the dialog without this button. The label is read from resources
        // through the constructor's context, as in setPositiveButton.
        if (listener != null) {
            Resources resouce = context.getResources();
            setButton(BUTTON_NEGATIVE, resouce.getString(R.string.dialog_negative_button_label_default), listener);
        }
    }

    public void setPositiveButton(DialogInterface.OnClickListener listener) {
        if (listener != null) {
            Resources resouce = context.getResources();
            setButton(BUTTON_POSITIVE, resouce.getString(R.string.wifi_set_btn_text), listener);
        }
    }

    public void setTopText(int visibility, String title){
        topTextView.setText(title);
        topTextView.setVisibility(visibility);
    }

}
