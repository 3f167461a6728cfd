/*
 * Lets the user choose up to four tiles for the four numbered slots of a custom panel and then
 * saves them. Taps on the list rows toggle a tile in `selectedPanels` (tile to slot number).
 * `nextPanel` is then reset to the lowest free slot, and `highlightNextPanel` and
 * `showSelectedPanel` redraw the four slot views held in `panelViews`. Save, back and up
 * navigation go through `SimpleDialogFragment`, whose positive-button callback branches on the
 * type passed in: 1 saves, 2 discards. The selection map, the next slot and the adapter's own
 * selections are written in `onSaveInstanceState` and read back in `onCreate` under matching keys.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.adapter.CustomizePanelAdapter;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.common.ClickDebouncer;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.TopTile;

public class CustomizePanelSettingActivity extends ToolbarActivity implements SimpleDialogFragment.DialogEventListener {

    private static final String TAG = CustomizePanelSettingActivity.class.getSimpleName();

    /**
     * 次の選択位置
     */
    private int nextPanel = 1;
    /**
     * 選択されているパネル
     */
    private HashMap<TopTile, Integer> selectedPanels;

    private CustomizePanelAdapter panelAdapter;

    /**
     * Images for the slot highlight, indexed by slot minus one. The array is obtained in onCreate
     * and recycled in onDestroy.
     */
    private TypedArray panelImages;
    /**
     * Keyed by slot number 1 to 4, so `get(i)` is only valid for those keys.
     */
    private SparseArray<PanelViews> panelViews;

    //選択済指定のデータ
    private class PanelViews {
        final ImageView indexView;
        final ImageView imageView;
        final TextView textView;

        /**
         * Calls the activity's findViewById, so it must be constructed after setContentView.
         */
        PanelViews(int idIndexView, int idImageView, int idTextView) {
            indexView = findViewById(idIndexView);
            imageView = findViewById(idImageView);
            textView = findViewById(idTextView);
        }
    }

    /**
     * 次に選択されるパネルを枠で囲む
     *
     * @param panel 次に選択するパネル
     */
    private void highlightNextPanel(int panel) {
        Logger.logDetail(TAG, "setNextPanel", "START");
        // Only the slot equal to `panel` gets an image and every other slot is cleared. For panel
        // 2, slot 2 shows image index 1. For panel 5, which happens when all four slots are full,
        // no slot is highlighted.
        for (int i = 1; i <= 4; i++) {
            panelViews.get(i).indexView.setImageDrawable(i == panel
                    ? panelImages.getDrawable(panel - 1) : null);
        }
        Logger.logDetail(TAG, "setNextPanel", "END");
    }

    /**
     * セルの画像とテキストを設定する
     *
     * @param index パネルの位置
     * @param panel 選択されたパネル
     */
    private void showSelectedPanel(int index, TopTile panel) {
        Logger.logDetail(TAG, "setSelectPanel", "START");
        PanelViews target = panelViews.get(index);
        // Icon and title are set even for UNSELECTED, and then the image is hidden in that case,
        // so a cleared slot shows UNSELECTED's title with no icon.
        target.imageView.setImageDrawable(panel.getButtonIcon(getApplicationContext()));
        target.textView.setText(panel.getTitle(getApplicationContext()));
        target.imageView.setVisibility(panel != TopTile.UNSELECTED
                ? View.VISIBLE : View.INVISIBLE);
        Logger.logDetail(TAG, "setSelectPanel", "END");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        Logger.logDetail(TAG, "onBackPressed", "START");
        // With any unsaved selection, a confirmation dialog of type 2 is shown instead of leaving.
        // Its positive button finishes without saving.
        if (!selectedPanels.isEmpty()) {
            SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG, //
                    getString(R.string.dialog_title_confirm),
                    getString(R.string.customize_setting_dialog_cancel),
                    getString(R.string.dialog_positive_button_label_default),
                    getString(R.string.dialog_negative_button_label_default), 2);
        } else {
            super.onBackPressed();
            Logger.logDetail(TAG, "onBackPressed", "END");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCancel(int type) {
        Logger.logDetail(TAG, "onCancel", "START");
        // nop
        Logger.logDetail(TAG, "onCancel", "END");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClickNegativeButton(int type) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        // nop
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClickPositiveButton(int type) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        switch (type) {
            case 1: { // 保存
                // 選択されたパネルの順番を取得する
                int[] array = new int[4];
                // Each tile's code goes to index slot minus one. Slots that were never filled keep
                // the int default 0. For example, {A to 1, B to 3} gives [A.code, 0, B.code, 0].
                for (Map.Entry<TopTile, Integer> entry : selectedPanels.entrySet()) {
                    int tag = entry.getKey().getCode();
                    array[entry.getValue() - 1] = tag;
                    // 選択したパネルのTAGを送信する
                    AnalyticsEvents.sendTapEvent(getApplication(), "カスタマイズ設定画面の設定タップ_" + String.valueOf(tag));
                }
                // TAGを保存する
                SharedPreferencesUtil.setCustomizePanel(getApplicationContext(), array);
                // MainActivityに戻る
                Intent intent = new Intent(this, MainActivity.class);
                // Clears the existing task so that MainActivity starts fresh and can read the
                // newly saved panel codes.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // この画面は終了
                finish();
                break;
            }
            // Positive answer to the discard dialog shown on back or up: closes the screen and
            // drops the selection.
            case 2: { // カスタマイズ編集キャンセル
                finish();
                break;
            }
        }
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_panel_setting);

        // アダプターインスタンス生成
        panelAdapter = new CustomizePanelAdapter(getApplicationContext());

        // 復帰
        if (savedInstanceState != null) {
            // The keys here must match those written in onSaveInstanceState. The adapter's
            // selections are restored too, so the list marks stay in step with the slot map.
            selectedPanels = (HashMap<TopTile, Integer>) savedInstanceState
                    .getSerializable("selected_map");
            nextPanel = savedInstanceState.getInt("select_index");
            HashMap selections = (HashMap) savedInstanceState.getSerializable("list_selected_map");
            panelAdapter.setSelections(selections);
        } else {
            selectedPanels = new HashMap<TopTile, Integer>();
        }

        // 各ビュー取得、リスナ登録
        // リスナーは共通
        View.OnClickListener listener = new ClickDebouncer() {
            @Override
            public void onDebouncedClick(View v) {
                Logger.logDetail(TAG, "onClick", "START");
                // One listener serves the help, clear and save views, and this switch picks the
                // action by view id.
                switch (v.getId()) {
                    case R.id.actionbar_help: { // ヘルプ
                        AnalyticsEvents.sendTapEvent(getApplication(), "カスタマイズ設定画面のヘルプタップ");
                        AppUtils.startBrowserWithBaseUri(CustomizePanelSettingActivity.this,
                                getString(R.string.customize_setting_uri_help));
                        break;
                    }
                    case R.id.clear_button: // クリアボタン押下
                        AnalyticsEvents.sendTapEvent(getApplication(), "カスタマイズ設定画面の全てクリアタップ");
                        // Clears every selection and returns all four slots to the empty state,
                        // with slot 1 highlighted again.
                        nextPanel = 1;
                        selectedPanels.clear();
                        // 選択解除
                        for (int i = 1; i <= 4; i++) {
                            showSelectedPanel(i, TopTile.UNSELECTED);
                        }
                        highlightNextPanel(1);
                        panelAdapter.clearSelections();
                        panelAdapter.notifyDataSetChanged();
                        break;
                    case R.id.save_button: // 保存ボタン押下
                        // Type 1 tells onClickPositiveButton to save. Nothing is saved until the
                        // user confirms.
                        SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG, //
                                getString(R.string.dialog_title_confirm),
                                getString(R.string.customize_setting_dialog_save),
                                getString(R.string.dialog_positive_button_label_default),
                                getString(R.string.dialog_negative_button_label_default), 1);
                        break;
                }
                Logger.logDetail(TAG, "onClick", "END");
            }
        }.createClickListener();

        // アクションバー
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false); // テキストを表示しない
            ab.setDisplayShowCustomEnabled(true); // カスタムviewを有効にする
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setCustomView(R.layout.actionbar_customize_panel);
            View view = ab.getCustomView();
            TextView title = view.findViewById(R.id.actionbar_title);
            title.setText(getTitle().toString());
            // The help action is wired only when an action bar exists.
            view.findViewById(R.id.actionbar_help).setOnClickListener(listener);
        }


        panelImages = getResources().obtainTypedArray(R.array.shortcut_selected_images);
        panelViews = new SparseArray<PanelViews>();
        // Builds slot views 1 to 4. This must happen before highlightNextPanel and
        // showSelectedPanel are called below, because both read `panelViews`.
        panelViews.put(1, new PanelViews(R.id.customize1_index, R.id.customize1_image, R.id.customize1_text));
        panelViews.put(2, new PanelViews(R.id.customize2_index, R.id.customize2_image, R.id.customize2_text));
        panelViews.put(3, new PanelViews(R.id.customize3_index, R.id.customize3_image, R.id.customize3_text));
        panelViews.put(4, new PanelViews(R.id.customize4_index, R.id.customize4_image, R.id.customize4_text));

        // 次に選択するパネルを表示
        highlightNextPanel(nextPanel);

        // 選択済のパネルを表示
        for (Map.Entry<TopTile, Integer> entry : selectedPanels.entrySet()) {
            // Redraws slots restored from saved state. After a fresh start the map is empty and
            // nothing is drawn.
            showSelectedPanel(entry.getValue(), entry.getKey());
        }

        //サービスリスト
        ListView itemListView = (ListView) findViewById(R.id.customizePanelList);
        itemListView.setAdapter(panelAdapter);
        //リストの項目選択時のイベントリスナを登録

        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Logger.logDetail(TAG, "setOnItemClickListener", "START");
                // 選択位置のパネルを取得
                ListView listView = (ListView) adapterView;
                TopTile panel = (TopTile) listView.getItemAtPosition(position);
                // Tapping a tile that is already chosen clears its slot and leaves a gap that the
                // next tap can fill.
                if (selectedPanels.containsKey(panel)) {
                    // 既に選択済の場合、その選択済部分は空白にする
                    showSelectedPanel(selectedPanels.get(panel), TopTile.UNSELECTED);
                    selectedPanels.remove(panel);
                    panelAdapter.removeSelection(position);
                } else {
                    // まだ選択されていないパネルの選択
                    // 選択済が最大数の場合は何もしない
                    if (nextPanel > 4) {
                        return;
                    }
                    // 選択処理
                    showSelectedPanel(nextPanel, panel);
                    selectedPanels.put(panel, nextPanel);
                    panelAdapter.addSelection(position, nextPanel);
                }

                // 次に選択するパネルと次の選択位置を設定する
                nextPanel = 1;
                while (selectedPanels.containsValue(nextPanel)) {
                    nextPanel++;
                }

                // 次に選択するパネルを表示
                highlightNextPanel(nextPanel);

                // リストは再描画が必要
                panelAdapter.notifyDataSetChanged();
                Logger.logDetail(TAG, "setOnItemClickListener", "END");
            }
        });

        findViewById(R.id.save_button).setOnClickListener(listener);
        findViewById(R.id.clear_button).setOnClickListener(listener);

        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public void onDismiss(int type) {
        Logger.logDetail(TAG, "onDismiss", "START");
        // nop
        Logger.logDetail(TAG, "onDismiss", "END");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // Releases the typed array obtained in onCreate. No slot image can be drawn after this.
        panelImages.recycle();
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDetail(TAG, "onOptionsItemSelected", "START");
        // Up navigation with unsaved selections asks for confirmation, as back does, and consumes
        // the event. Otherwise the default handling runs.
        if (item.getItemId() == android.R.id.home && !selectedPanels.isEmpty()) {
            SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG, //
                    getString(R.string.dialog_title_confirm),
                    getString(R.string.customize_setting_dialog_cancel),
                    getString(R.string.dialog_positive_button_label_default),
                    getString(R.string.dialog_negative_button_label_default), 2);
            Logger.logDetail(TAG, "onOptionsItemSelected", "END");
            return true;
        }
        Logger.logDetail(TAG, "onOptionsItemSelected", "END");
        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();
        // Hides any open dialog by tag when the screen leaves the foreground.
        SimpleDialogFragment.hide(getSupportFragmentManager(), TAG);
        Logger.logDetail(TAG, "onPause", "END");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(getApplication(), "カスタマイズ設定");
        Logger.logDetail(TAG, "onResume", "END");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.logDetail(TAG, "onSaveInstanceState", "START");
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreate when the activity is recreated.
        outState.putSerializable("selected_map", selectedPanels);
        outState.putInt("select_index", nextPanel);
        outState.putSerializable("list_selected_map", panelAdapter.getSelections());
        Logger.logDetail(TAG, "onSaveInstanceState", "END");
    }
}
