package jp.co.belnovan.android.watashimove2.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;

import com.google.common.base.Optional;

import jp.co.belnovan.android.watashimove2.storage.WmContract;

/**
 * Cursorの行データをT型に変換して表示するアダプタクラス。
 * bindView(View, Context, Cursor)の引数の一つであるViewにsetTagによって紐付けされたオブジェクトを
 * bindItem(Object, T)の第1引数tagに、行データを第2引数に渡す。
 * @param <T> データ型
 */
public abstract class CursorItemAdapter<T> extends CursorAdapter {

    private Class<T> itemClass;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param cursor カーソル
     * @param itemClass データ型のクラスリテラル
     */
    public CursorItemAdapter(Context context, Cursor cursor, Class<T> itemClass) {
        // autoRequery is false, so the cursor is not requeried when its content changes.
        super(context, cursor, false);
        this.itemClass = itemClass;
    }

    /**
     * 指定位置の行データを返す。移動できない場合はabsentを返す。
     * @param position 行インデックス
     * @return Optional
     */
    @Override
    public Optional<T> getItem(int position) {
        Cursor cursor = this.getCursor();
        // moveToPosition returns false when the position is out of range, and absent is returned
        // in that case.
        if (cursor.moveToPosition(position)) {
            return WmContract.getObject(cursor, itemClass);
        } else {
            return Optional.absent();
        }
    }

    /**
     * T型に表示したいデータをセットする。
     * @param tag タグ
     * @param item 行データ
     */
    protected abstract void bindItem(Object tag, T item);

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        Object tag = view.getTag();
        Optional<T> itemOptional = WmContract.getObject(cursor, itemClass);
        // asSet holds zero or one item. If the row cannot be converted, bindItem is skipped and
        // the view keeps its previous content.
        for (T item : itemOptional.asSet()) {
            bindItem(tag, item);
        }
    }
}
