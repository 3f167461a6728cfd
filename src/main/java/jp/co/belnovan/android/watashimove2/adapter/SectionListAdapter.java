/*
 * Binds SectionListModel rows to list item views. Each model names its own layout resource and
 * carries a value whose type decides how it is shown. getView reuses a recycled view only when it
 * was built from the same layout, and fills title and value through a ViewHolder kept in the
 * view's tag. It then colours section headers and disabled switch rows. isEnabled comes from the
 * model and drives both that colouring and the list's own click handling.
 */
package jp.co.belnovan.android.watashimove2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.model.SectionListModel;

/**
 * Sectionリストのアダプタ
 *
 */
public class SectionListAdapter extends ArrayAdapter<SectionListModel> {

	/** LayoutInflater. */
	private final LayoutInflater inflater;

    /**
     * コンストラクタ.
     *
     * @param context Context
     * @param items items
     */
	public SectionListAdapter(Context context, List<SectionListModel> items) {
		super(context, 0, items);

		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    /**
     * getView.
     *
     * @param position position
     * @param convertView convertView
     * @param parent parent
     * @return View
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SectionListModel model = getItem(position);

		SectionListModel.ViewHolder holder;

		// When a view is inflated, its id is set to its layout resource id. A recycled view built
		// from a different layout, such as a header row offered to a check box row, fails this
		// check, and a fresh view is inflated.
		if (convertView != null && convertView.getId() == model.getLayout()) {
			holder = (SectionListModel.ViewHolder) convertView.getTag();
		} else {
			convertView = this.inflater.inflate(model.getLayout(), parent, false);
			convertView.setBackgroundResource(R.drawable.clickable_cell_view_background_color);

			holder = new SectionListModel.ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			// Kept as a plain View because its concrete type depends on the layout; it is null
			// when the layout has no value view, which the check below allows for.
			holder.value = convertView.findViewById(R.id.value);
			convertView.setTag(holder);
			convertView.setId(model.getLayout());
		}
		holder.title.setText(model.getTitle());
		// valueが設定されていれば、それは文字列、ON/OFFの場合、画像IDとする
		Object obj = model.getValue();
		if (obj != null && holder.value != null) {
			// A String goes to a TextView, a Boolean to a CheckBox, and an Integer is used as a
			// drawable resource id; each cast assumes the layout's value view has that type, and
			// values of any other type are left unset.
			if (obj instanceof String) {
				((TextView) holder.value).setText((String) obj);
			} else if (obj instanceof Boolean) {
				((CheckBox) holder.value).setChecked((Boolean) obj);
			} else if (obj instanceof Integer) {
				((ImageView) holder.value).setImageResource(((Integer) obj).intValue());
			}
		}
		// セクションヘッダー項目
		if (!this.isEnabled(position) && getItem(position).isSectionHeader()) {
			convertView.setBackgroundColor(Color.rgb(0xcc, 0xcc, 0xcc));
		}

		// 無効項目（セクションヘッダー以外）
		if (!this.isEnabled(position) && !getItem(position).isSectionHeader()) {
			// Only switch rows (Boolean values) get the greyed title and disabled check box;
			// disabled rows of other types keep their colours.
			if (obj instanceof Boolean) {
				holder.title.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
				holder.value.setEnabled(false);
			}
		} else {
			// それ以外の項目
			if (obj instanceof Boolean) {
				// Enabled switch rows get their title colour back and their check box re-enabled,
				// since a recycled view may still carry the disabled state of an earlier row.
				holder.title.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(),
									R.color.WLStringGray2));
				holder.value.setEnabled(true);
			}
		}
		return convertView;
	}

    /**
     * isEnabled.
     *
     * @param position position
     * @return boolean
     */
	@Override
	public boolean isEnabled(int position) {
		return getItem(position).isEnabled();
	}

}
