/*
 * Lists the tiles that can be placed on the customizable top screen and marks the ones picked. The
 * constructor fixes the tile list from the enum and the saved band registration state. A selection
 * map keyed by position, which the caller edits through the add, remove, clear and set methods,
 * decides on each bind which rows show a numbered switch image and the selected background.
 */
package jp.co.belnovan.android.watashimove2.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.TopTile;

/**
 * マイTOPカスタマイズ - 項目選択リストアダプター
 */
public class CustomizePanelAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    // 選択リスト
    private List<TopTile> items;
    // 選択した項目のデータ
    private HashMap<Integer, Integer> selections;

    /**
     * Switch images are indexed from 0, and a selection value n is shown with the image at n - 1,
     * so value 1 shows the first image.
     */
    private TypedArray switchImages;

    public CustomizePanelAdapter(Context context) {
        this.context = context;
        // The tiles are copied into an ArrayList because Arrays.asList returns a fixed-size list
        // whose remove would throw.
        this.items = new ArrayList<>(Arrays.asList(TopTile.values()));

        this.items.remove(TopTile.UNSELECTED);
        // Only the alarm tile that matches the registration state stays: state 2 keeps the MB2
        // alarm tile, state 3 keeps the MB3 one, and any other state drops both.
        int state = SharedPreferencesUtil.getMoveBandRegisterState(context);
        // アラーム設定(MB2): 登録状態が2の場合のみ表示
        if (state != 2) {
            this.items.remove(TopTile.MB2_SETTING_ALARM);
        }
        // アラーム設定(MB3): 登録状態が3の場合のみ表示
        if (state != 3) {
            this.items.remove(TopTile.MB3_SETTING_ALARM);
        }

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selections = new HashMap<>();
        switchImages = context.getResources().obtainTypedArray(R.array.switch_images);
    }

    public void removeSelection(int pos) {
        selections.remove(pos);
    }

    public void clearSelections() {
        selections.clear();
    }

    /**
     * Returns the live map, so changes made through it show on the next bind.
     */
    public HashMap<Integer, Integer> getSelections() {
        return selections;
    }

    public void addSelection(int key, int value) {
        selections.put(key, value);
    }

    public void setSelections(HashMap<Integer, Integer> selections) {
        // Keeps the given map itself, so later changes the caller makes to it change what the rows
        // show.
        this.selections = selections;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CustomizePanelViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_customize_panel_setting_row, parent, false);
            holder = new CustomizePanelViewHolder();
            holder.indexImage = (ImageView) convertView
                    .findViewById(R.id.customize_index);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.customize_image);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.customize_text);
            holder.descriptionView = (TextView) convertView
                    .findViewById(R.id.customize_description);
            convertView.setTag(holder);
        } else {
            holder = (CustomizePanelViewHolder) convertView.getTag();
        }
        // switch image
        if (this.selections.containsKey(position)) {
            holder.indexImage.setImageDrawable(this.switchImages
                    .getDrawable(this.selections.get(position) - 1));
            convertView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.ItemColorCustomizeListSelectedRow));
        } else {
            holder.indexImage.setImageResource(R.drawable.switch_area);
            convertView.setBackground(null);
        }

        // text, description, icon
        TopTile tile = (TopTile) this.items.get(position);
        holder.image.setImageDrawable(tile.getShortcutIcon(this.context));
        holder.titleView.setText(tile.getTitle(this.context));
        holder.descriptionView.setText(tile.getShortcutDescription(this.context));

        return convertView;
    }

    private static class CustomizePanelViewHolder {
        ImageView indexImage;
        ImageView image;
        TextView titleView;
        TextView descriptionView;
    }
}
