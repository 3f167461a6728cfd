/*
 * Supplies the fragments for a tabbed ViewPager2 with five pages, or four when reducedCategory is
 * set. With four pages the notification list is dropped and the company list moves to position 3.
 * createFragment reads the saved current tab from SharedPreferencesUtil on every call and builds a
 * real fragment only for that tab and for position 0. The launch type and data id reach the
 * fragments through argument bundles.
 */
package jp.co.belnovan.android.watashimove2.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import jp.co.belnovan.android.watashimove2.fragment.AffiliatedCompanyListFragment;
import jp.co.belnovan.android.watashimove2.fragment.DataTransferListFragment;
import jp.co.belnovan.android.watashimove2.fragment.EmptyLayoutFragment;
import jp.co.belnovan.android.watashimove2.fragment.MainTopFragment;
import jp.co.belnovan.android.watashimove2.fragment.ManualInputFragment;
import jp.co.belnovan.android.watashimove2.fragment.NotificationListFragment;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

/**
 * タブ アダプタ
 */
public class TabPagerAdapter extends FragmentStateAdapter {
	/** ページ数. */
	int pageCount = 5;

	/** 起動種別. */
	private int entryType;

	/** data_id. */
	private int dataId;

	/**
	 * Refreshed from shared preferences on every createFragment call and read only there.
	 */
	private int currentTab;

	/** Activity. */
	private FragmentActivity activity;

	/**
     * コンストラクタ.
     *
     * @param activity Activity
     * @param type int
     * @param dataId int
     * @param reducedCategory boolean
     */
	public TabPagerAdapter(FragmentActivity activity, int type,
			int dataId, boolean reducedCategory) {
		super(activity);
		entryType = type;
		this.dataId = dataId;
		this.activity = activity;

		if (reducedCategory) {
			pageCount = 4;
		}
	}

    @Override
    public int getItemCount() {
    	// ページャー数を返す
	    return pageCount;
    }

	@Override
    public Fragment createFragment(int position) {
		Bundle args = new Bundle();

		// 他タブで表示するものはブランクを返す

		currentTab = SharedPreferencesUtil.readTabViewPage(activity);

		// Example: with the saved tab at 2, positions 1, 3 and 4 get an EmptyLayoutFragment, while
		// 0 and 2 get real fragments; position 0 is always built.
		if (currentTab != position) {
			if (position != 0) {
				return new EmptyLayoutFragment(); // ブランクを返す
			}

		}

		switch(position) {
			// Launch type 3 with a data id from 1 to 11 passes that id on with first_flg set; any
			// other launch, such as dataId 12 or type 5, gets data_id 0.
			case 0:
				// 先頭タブ（初期表示）に表示するフラグメント
				if(entryType == 3 && dataId > 0 && dataId <= 11) {
					args.putInt("data_id", dataId);
					args.putBoolean("first_flg", true);
				} else {
					args.putInt("data_id", 0);
				}
				return MainTopFragment.newInstance(args);

			case 1:
				// 入力フラグメント
				args.putInt("data_id", 18);
				return new ManualInputFragment();

			case 2:
				// データ受信
				args.putInt("data_id", 14);
				args.putInt("mode", 0);
				return DataTransferListFragment.newInstance(args);

			// With five pages this position is the notification list and with four it is the
			// company list, so the company list is the last tab either way.
			case 3:
				// ５タブの場合は通知一覧、４タブの場合は利用会社一覧
				if (pageCount == 5) {
					// 通知一覧
					args.putInt("data_id", 13);
					return NotificationListFragment.newInstance(args);
				} else {
					// 利用会社一覧
					if (entryType == 5) {
						args.putBoolean("push_start_flg", true);
					}

					args.putInt("data_id", 16);
					return AffiliatedCompanyListFragment.newInstance(args);
				}

			// Reached only when pageCount is 5, since with four pages the highest position is 3;
			// launch type 5 adds push_start_flg.
			case 4:
				// 利用会社一覧
				if (entryType == 5) {
					args.putBoolean("push_start_flg", true);
				}

				args.putInt("data_id", 16);
				return AffiliatedCompanyListFragment.newInstance(args);

			default:
		}
	    // Only positions outside 0 to 4 fall through to here.
	    return null;
    }

}
