/*
 * Shows one calendar month of memos as a list with one row per day, lets the user step between
 * months from November 2010 up to the current month or jump to a month through a picker, and opens
 * MemoRecordModActivity for a chosen day. onCreateView fixes year, month and monthIndex, a day
 * offset from today. onStart then calls requestMemoData, which fetches the whole month through
 * MemoRequest behind a progress dialog. vitalDataCallback builds a MemoDataAdapter that merges the
 * fetched entries into every day of the month and scrolls the list. Tapping a row either rejects a
 * future day, opens register mode, or shows a dialog whose positive button opens edit mode.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.MemoRecordModActivity;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDatePickerDialog;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.util.WeightUtil;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalMemo;
import jp.co.belnovan.android.watashimove2.api.MemoRequest;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.conf.ConfigurationException;

/**
 * メモ一覧画面Fragmentクラス<br>
 *
 */
public class MemoListFragment extends Fragment implements
		SimpleDialogFragment.DialogEventListener, View.OnClickListener {

	/** TAG */
	private static final String TAG = MemoListFragment.class.getSimpleName();

	/** 基準日の設定値 */
	private static Calendar baseCalendar = Calendar.getInstance();
	static {
		// Only year, month and date are set, so the time of day is whatever it was when the class
		// loaded. Calendar.MONTH is zero-based, so 10 is November.
		baseCalendar.set(Calendar.YEAR, 2010);
		baseCalendar.set(Calendar.MONTH, 10);
		baseCalendar.set(Calendar.DATE, 1);
	}

	/** 装着アクティビティ */
	private AppCompatActivity hostActivity;
	/** フラグメントマネージャ */
	private FragmentManager fragmentManager;
	/** アダプタ */
	private MemoDataAdapter adapter = null;

	/** ListData更新用コールバック */
	private GenericListener vitalDataCallback = new GenericListener() {

		// Runs each time a fetch succeeds and replaces the adapter with one built for the current
		// year and month fields. The data is cast to VitalMemo, so the request must deliver that
		// type.
		@Override
		public <T> void onNotify(T data) {

			Logger.logDetail(TAG, "onVitalDataLoaded", "START");

			VitalMemo memo = (VitalMemo) data;

			// リストをセット
			adapter = new MemoDataAdapter(memo);
			memoList.setAdapter(adapter);

			// 表示位置を設定
			if (initialScrollDone == false) {
				// On a first load the scroll uses today's day of month, even when another month is
				// displayed. For example, on the 15th getVisibleIndex returns 10, so the row for
				// the 11th is shown at the top.
				Date date = DateTimeUtil.now();
				memoList.setSelectionFromTop(adapter.getVisibleIndex(date), 0);
			} else {
				// This restores the position that was saved when a row was last tapped, so
				// returning from the editor keeps the list where it was.
				memoList.setSelectionFromTop(firstVisiblePosition, firstVisibleTop);
			}

			// プログレスダイアログ
			initialScrollDone = true;
			// Both scroll paths end here, and later loads restore the saved position until a month
			// change or picker selection clears the flag again.
			dismissProgressDialog();
			Logger.logDetail(TAG, "onVitalDataLoaded", "END");
		}
	};

	/** SDKエラハン */
	private ApiErrorListener errorCallback = new ApiErrorListener() {

		// Each error handler first removes the progress dialog shown by requestMemoData, then
		// shows its own error dialog. The certificate case uses code 98 and all others use 1.
		@Override
		public void onHttpError(WatashiMoveHttpException e) {
			Logger.logDetail(TAG, "onError#WatashiMoveHttpException", "START");
			dismissProgressDialog();
			SdkErrorDialogs.showHttpError(hostActivity, fragmentManager, e, 1);
			Logger.logDetail(TAG, "onError#WatashiMoveHttpException", "END");
		}

		@Override
		public void onWatashiMoveError(WatashiMoveException e) {
			Logger.logDetail(TAG, "onError#WatashiMoveException", "START");
			dismissProgressDialog();
			SdkErrorDialogs.showUnknownError(hostActivity, fragmentManager, e, 1);
			Logger.logDetail(TAG, "onError#WatashiMoveException", "END");
		}

		@Override
		public void onApiError(WatashiMoveApiException e) {
			Logger.logDetail(TAG, "onError#WatashiMoveApiException", "START");
			dismissProgressDialog();
			SdkErrorDialogs.showApiError(hostActivity, fragmentManager, e, 1);
			Logger.logDetail(TAG, "onError#WatashiMoveApiException", "END");
		}

		@Override
		public void onResultReceived(SslCertificateException e) {
			Logger.logDetail(TAG, "onError#WatashiMoveApiException", "START");
			dismissProgressDialog();
			SdkErrorDialogs.showCertificateRevocationAlert(hostActivity, fragmentManager, e, 98);
			Logger.logDetail(TAG, "onError#WatashiMoveApiException", "END");
		}

		@Override
		public void onConfigurationError(ConfigurationException e) {
			Logger.logDetail(TAG, "onError#ConfigurationException", "START");
			dismissProgressDialog();
			SdkErrorDialogs.showConfigError(hostActivity, fragmentManager, e, 1);
			Logger.logDetail(TAG, "onError#ConfigurationException", "END");
		}

	};

	/**
	 * インナークラス
	 * Easy Adapter
	 *
	 */
	private class MemoDataAdapter extends BaseAdapter {

		/** 行リスト */
		private List<VitalMemo> rows;

		/** 記録日キー */
		private String recordKey;
		
		/** 記録日 */
		private String recordDate;
		
		/** 表示用記録日 */
		private String displayDate;
		
		/** 記録したメモ */
		private String memoText;

		/**
		 * コンストラクタ
		 * @param vitals
		 */
		public MemoDataAdapter(VitalMemo vitals) {
			// Produces exactly one row per day of the month held in the outer year and month
			// fields, read at construction time. Days with no fetched entry get blank rows.
			Logger.logDetail(TAG, "MemoDataAdapter", "START");
			// 行リスト
			rows = new ArrayList<VitalMemo>();

			// mapを作成
			Map<String, VitalMemo> dataMap = new HashMap<String, VitalMemo>();

			// 日付のデータがあれば、データMapへ格納
			if (vitals != null) {
				
				// dates, dataType and memo are parallel arrays that share index i.
				int length = vitals.dates.length;
				Logger.logError(TAG, "MemoDataAdapter: vitals.dates.length: " + length);
				
				for (int i = 0; i < length; i++) {
					VitalMemo fatMap = VitalMemo.getFatInstance(1);
					fatMap.dates[0] = vitals.dates[i];
					fatMap.dataType[0] = vitals.dataType[i];
					fatMap.memo[0] = vitals.memo[i];
					// Entries whose date string is shorter than 10 characters are dropped. The
					// rest are keyed yyyyMMdd from characters 0-3, 5-6 and 8-9 of a yyyy-MM-dd
					// prefix. When two entries fall on the same day, the later one overwrites the
					// earlier.
					if (vitals.dates[i].length() >= 10) { 
						String newKey = vitals.dates[i].substring(0, 4) + vitals.dates[i].substring(5, 7) + vitals.dates[i].substring(8, 10);
						dataMap.put(newKey, fatMap);
					}
				}
			}

			Calendar calendar = Calendar.getInstance();
			// Calendar months are zero-based, so the one-based month field is reduced by 1.
			// getActualMaximum then gives the number of days in that month, for example 29 for a
			// leap-year February.
			calendar.set(year, month - 1, day);

			// 該当月の最終日を算出
			int monthLastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Days 1..n become rows 0..n-1, so the row index is always the day minus 1.
			// getVisibleIndex relies on this.
			for (int i = 1; i <= monthLastDay; ++i) {

				// 検索キーを作成
				String askey = String.format(Locale.US, "%04d%02d%02d", year, month, i);

				// キーを設定
				VitalMemo fatMap = VitalMemo.getFatInstance(1);

				// The key uses the same yyyyMMdd layout with Locale.US digits as the map keys
				// above, so lookups match. getView shows this key as the row's date, which lets
				// empty days still display one.
				fatMap.key[0] = askey;

				// Empty days get an empty date, type 0 and an empty memo. An empty memo is what
				// makes a tap open register mode instead of the edit dialog.
				if (dataMap.get(askey) != null) {

					VitalMemo existData = dataMap.get(askey);

					fatMap.dates[0] = existData.dates[0];
					fatMap.dataType[0] = existData.dataType[0];
					fatMap.memo[0] = existData.memo[0];

				} else {
					fatMap.dates[0] = "";

					fatMap.dataType[0] = 0;
					fatMap.memo[0] = "";
				}
				// 行リストに追加
				rows.add(fatMap);
			}
			Logger.logDetail(TAG, "MemoDataAdapter", "END");
		}

		/** 対象日付の一覧上でのindex計算(this)
		 * 
		 * @param date
		 * @return
		 */
		private int getVisibleIndex(Date date) {

			// Maps a day of month to the first row of its ten-day block. Days 1-10 give 0, 11-20
			// give 10 and 21-31 give 20, so the 25th returns 20, the row for the 21st.
			Logger.logDetail(TAG, "getVisibleIndex", "START");

			int visibleIndex = 0;

			// 日付のみ取得する
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			int day = cal.get(Calendar.DATE);
			/* 
			 * 全表示の場合
			 */
			if (day > 10) { // 11日以降
				if (day > 20) { // 21日以降
					if (day > 31) { // 不要？
						visibleIndex = 0;
					} else {
						visibleIndex = 20;
					}
				} else {
					visibleIndex = 10;
				}
			} else {
				visibleIndex = 0;
			}
			Logger.logInfo(TAG, "getVisibleIndex date(today : " + (date!=null? date.toString() : "NOT DEFINED") + ") : " + day + ", VisibleIndex : " + visibleIndex);
			Logger.logDetail(TAG, "getVisibleIndex", "END");
			return visibleIndex;
		}


		@Override
		public int getCount() {
			Logger.logDetail(TAG, "getCount", "START");
			// Returns the number of days in the month, because the constructor adds exactly one
			// row per day.
			if (rows == null) {
				Logger.logDetail(TAG, "getCount", "END");
				return 0;
			}

			Logger.logDetail(TAG, "getCount", "END");
			return rows.size();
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

			Logger.logDetail(TAG, "getView", "START");

			// A recycled row is reused and is inflated only when none is passed in. Every view
			// lookup and listener below must therefore overwrite state left over from a previous
			// position.
			if (null == convertView) {
				LayoutInflater inflater = hostActivity.getLayoutInflater();
				// inflate
				convertView = inflater.inflate(
						R.layout.fragment_memo_list_row, parent, false);
			}

			TextView tvDate = (TextView) convertView
					.findViewById(R.id.memo_text_date);
			TextView tvMemo = (TextView) convertView
					.findViewById(R.id.memo_text_memo);
			LinearLayout buttonLayout = (LinearLayout) convertView.findViewById(R.id.memo_button);

			// The date label comes from the yyyyMMdd key, not the server date, because the server
			// date is empty on days without a memo.
			String date = this.rows.get(position).key[0];
			String memo = this.rows.get(position).memo[0];
			// 文章
			tvDate.setText(formatPeriod(date));
			tvMemo.setText(memo);

			// リスナーを設定
			buttonLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.logDetail(TAG, "MemoDataAdapter#onClick", "START");

					int id = v.getId();
					
					// The position is read from the tag, not the enclosing parameter, because the
					// tag is reset on every bind. A recycled view therefore reports the row it
					// currently shows.
					int position = (Integer) v.getTag();
					
					// These adapter fields hold the last tapped row. onClickPositiveButton reads
					// them later through getRecordDate and getMemoText when the edit dialog is
					// confirmed.
					recordKey = rows.get(position).key[0];
					recordDate = rows.get(position).dates[0];
					memoText = rows.get(position).memo[0];
					// recordDate is the server timestamp and is blank on empty days. When parsing
					// yields null, the edit dialog title is null.
					Date recordDateObj = DateTimeUtil.parseDateWithPattern(recordDate, "yyyy-MM-dd'T'HH:mm:ssZ");
					if (null == recordDateObj) {
						displayDate = null;
					} else {
						// Formats the day as year/month/day followed by the locale's weekday
						// abbreviation in parentheses, for use as the edit dialog title.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/M/d(E)", Locale.getDefault());
						displayDate = simpleDateFormat.format(recordDateObj);
					}
					
					//fragment復帰時用に保持
					firstVisiblePosition = memoList.getFirstVisiblePosition();
					// getChildAt(0) is called only when the list has children. Otherwise
					// firstVisibleTop keeps its previous value.
					if (memoList.getChildCount() > 0) {
						firstVisibleTop = memoList.getChildAt(0).getTop();
					}
					// onSaveInstanceState uses this to keep the tapped day's month when the screen
					// is recreated.
					restoreDate = recordKey;
					
					if (id == R.id.memo_button) {

						AnalyticsEvents.sendTapEvent(hostActivity.getApplication(), "メモ一覧画面の日付リストタップ");
						// 未来日選択チェック
						Date now = new Date();
						SimpleDateFormat sdf_sql = new SimpleDateFormat("yyyyMMdd", Locale.US);
						String target = sdf_sql.format(now);

						// Both strings are fixed-width yyyyMMdd digits, so string order equals
						// date order. A key greater than today is a future day and gets an error
						// dialog with id 0, which onClickPositiveButton ignores.
						if (target.compareTo(recordKey) < 0) {
                            // ダイアログのインスタンスを作成する
                            SimpleDialogFragment.showWithTarget(MemoListFragment.this, // 選択した先のFragment
                                    fragmentManager,
                                    TAG,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_message_select_date_error),
                                    getString(R.string.dialog_positive_button_label_default),
                                    null, 0);
							
						} else {
							if (TextUtils.isEmpty(memoText)) {
								
								// Register mode (request code 1) receives the yyyyMMdd key. Edit
								// mode in onClickPositiveButton receives the server timestamp
								// instead.
								Intent intent = new Intent(hostActivity, MemoRecordModActivity.class);
								intent.putExtra("date", recordKey);
								// 登録モード
								intent.putExtra("register_mode", 0);
								startActivityForResult(intent, 1);
								
							} else {
                                // ダイアログのインスタンスを作成する（ID 1: メモ編集）
                                SimpleDialogFragment.showWithTarget(MemoListFragment.this, // 選択した先のFragment
                                        fragmentManager,
                                        TAG,
                                        displayDate,
										memoText,
                                        getString(R.string.dialog_positive_button_label_edit),
                                        getString(R.string.dialog_negative_button_label_default), 1);
							}
						}

					}
					Logger.logDetail(TAG, "MemoDataAdapter#onClick", "END");
				}
			});

			// タグに行位置を保持
			buttonLayout.setTag(position);

			Logger.logDetail(TAG, "getView", "END");
			return convertView;
		}

		/** 記録日 */
		String getRecordDate() {
			// Returns the server date of the last tapped row, or null if no row has been tapped
			// yet.
			return recordDate;
		}

		/** 記録したメモ */
		String getMemoText() {
			return memoText;
		}
	}


	/** 表示月のインデックス */
	private Integer monthIndex;

	/** 日付代入用変数 */
	private int year;
	/**
	 * month is one-based (1-12) and is reduced by 1 wherever it goes into a Calendar. day stays 1
	 * unless it is restored from saved state.
	 */
	private int month;
	private int day;

	/** 当画面のメインView */
	private View rootView;

	/** 日付入力テキストボックス */
	private EditText dateEdit;

	/**
	 * While false, the next data load scrolls to today's ten-day block. It is cleared on view
	 * creation, on month change and on picker selection, and set after each load.
	 */
	private boolean initialScrollDone = false;

	private ListView memoList;

	/** 画面復帰用 */
	private int firstVisiblePosition;
	/**
	 * Scroll state captured on row taps and reapplied when data reloads.
	 */
	private int firstVisibleTop;
	private String restoreDate;

	/**
	 * デフォルトコンストラクタ.
	 *
	 */
	public MemoListFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The deprecated overload sets up the fields only on API 22 and below. The Context
		// overload below assigns the same fields unconditionally.
		if (Build.VERSION.SDK_INT <= 22) {
			Logger.logDetail(TAG, "onAttach", "START");
			this.hostActivity = (AppCompatActivity) activity;
			this.fragmentManager = getActivity().getSupportFragmentManager();

			Logger.logDetail(TAG, "onAttach", "END");
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		Logger.logDetail(TAG, "onAttach", "START");
		// The host must be an AppCompatActivity, because both the support fragment manager and the
		// action bar setup need it.
		this.hostActivity = (AppCompatActivity) getActivity();
		this.fragmentManager = getActivity().getSupportFragmentManager();

		Logger.logDetail(TAG, "onAttach", "END");
	}

	/**
	 * 日変更処理
	 *
	 * @param today
	 *            表示する月のインデックス
	 */
	private void changeDate(int today) {
		// The argument is a day offset from today, as produced by daysFromToday. The method
		// updates the arrow visibility, the year and month fields and the month label, but leaves
		// day unchanged.
		Logger.logDetail(TAG, "changeDate", "START");
		if (this.dateEdit == null) {
			dateEdit = (EditText) rootView
					.findViewById(R.id.memo_edit_date);
		}

		// 可変年月日を作成
		Date minimumDate = this.getFirstDay();
		Integer minimum = DateTimeUtil.daysFromToday(minimumDate);

		// 最終月
		Integer maximum = DateTimeUtil.daysFromToday(this.getLastDay());

		// 最小日よりも前の月に戻させないように戻るボタンを見えなくする
		if (today <= minimum) {
			// When the offset is at or before the base month the previous arrow is hidden, and
			// when it is at or after the current month the next arrow is hidden. The first check
			// wins if both hold.
			rootView.findViewById(R.id.feed_date_prev).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.feed_date_next).setVisibility(View.VISIBLE);
			// 本日以降の月に進ませないように進むボタンを見えなくする
		} else if (today >= maximum) {
			rootView.findViewById(R.id.feed_date_prev).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.feed_date_next).setVisibility(View.INVISIBLE);
		} else {
			rootView.findViewById(R.id.feed_date_prev).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.feed_date_next).setVisibility(View.VISIBLE);
		}

		// 日時更新
		Date editDate = DateTimeUtil.getStartOfJstDay(today);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(editDate);
		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH) + 1;

		// 年月をView
		if (dateEdit != null) {
			dateEdit.setText(WeightUtil.formatFraction(year, month));
		}
		Logger.logDetail(TAG, "changeDate", "END");

	}

	@Override
	public void onClick(View v) {

		Logger.logDetail(TAG, "onClick", "START");

		// 最小月
		Date minimumDate = this.getFirstDay();
		Integer minimumIndex = DateTimeUtil.daysFromToday(minimumDate);
		// 最大月
		Date maximumDate = this.getLastDay();
		Integer maximumIndex = DateTimeUtil.daysFromToday(maximumDate);

		// A click is ignored when AppUtils throttles it, or when the month is already at the bound
		// for that direction. Those returns skip the refetch below, while any other view id falls
		// through to it.
		switch (v.getId()) {
		case R.id.feed_date_prev:
			if (AppUtils.isClickAllowed() == false) {
				Logger.logInfo(TAG, "onClick feed_date_prev isClickEvent");
				return;
			}
			AnalyticsEvents.sendTapEvent(hostActivity.getApplication(), "メモ一覧画面の表示切り替え_前月タップ");
			if (monthIndex <= minimumIndex) {
				return;
			}
			this.moveMonth(true);
			break;
		case R.id.feed_date_next:
			if (AppUtils.isClickAllowed() == false) {
				Logger.logInfo(TAG, "onClick feed_date_next isClickEvent");
				return;
			}
			AnalyticsEvents.sendTapEvent(hostActivity.getApplication(), "メモ一覧画面の表示切り替え_次月タップ");
			if (monthIndex >= maximumIndex) {
				return;
			}
			this.moveMonth(false);
			break;
		default:
			break;
		}

		// リ受信
		this.requestMemoData();
		Logger.logDetail(TAG, "onClick", "END");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes every item, so this screen shows no options menu entries.
		menu.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Logger.logDetail(TAG, "onCreateView", "START");

		View view = inflater.inflate(R.layout.fragment_memo_list,
				container, false);

		// A freshly created view should scroll to today's block on its first load.
		initialScrollDone = false;

		this.rootView = view;

		Calendar calendar = Calendar.getInstance();

		// Defaults to the first day of the current month. The saved values replace these when the
		// fragment is recreated.
		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH) + 1;
		this.day = 1;

		if (savedInstanceState != null) {
			// 日付を復元
			this.year = savedInstanceState.getInt("year", this.year);
			this.month = savedInstanceState.getInt("month", this.month);
			this.day = savedInstanceState.getInt("day", this.day);
		}

		// 日変更ボタンを初期化
		dateEdit = (EditText) view.findViewById(R.id.memo_edit_date);
		dateEdit.setText(WeightUtil.formatFraction(this.year, this.month));
		dateEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsEvents.sendTapEvent(hostActivity.getApplication(), "メモ一覧画面の月選択タップ");
				showDataPickerDialog();
			}
		});

		memoList = (ListView) view.findViewById(R.id.memo_list);

		// 最終日をセット
		this.setDateView();
		// setDateView has just pointed monthIndex at the current month. A restored state overrides
		// that with the saved year, month and day, so changeDate always receives a non-null index.
		if (savedInstanceState != null) {
			calendar.set(this.year, this.month - 1, this.day);
			monthIndex = DateTimeUtil.daysFromToday(calendar.getTime());
		}

		// 表示月を反映
		this.changeDate(monthIndex);
		// Cleared so that only a row tapped in this view can steer the next saved state.
		restoreDate = null;
		
		Logger.logDetail(TAG, "onCreateView", "END");

		return view;
	}

	/**
	 * ダイアログ表示
	 */
	private void showDataPickerDialog() {
		Logger.logDetail(TAG, "showDataPickerDialog", "START");
		Calendar calendar = Calendar.getInstance();
		// The same lower bound as baseCalendar, because month 10 is November with zero-based
		// months.
		calendar.set(2010, 10, 1);

		Date minDate = calendar.getTime();

		// 日付選択ダイアログを表示する
		int monthOfYearTemp = month - 1; // ユーザからの月数と時差がある為、-1を行う

		// Only year and month are chosen. The picker takes a zero-based month, hence
		// monthOfYearTemp.
		SimpleDatePickerDialog.showDatePickerHidingDay(hostActivity,
				getString(R.string.dialog_title_select_date), null,
				year, monthOfYearTemp, day,
				getString(R.string.dialog_positive_button_label_default),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The picker month is zero-based, so 1 is added to keep the field
						// one-based.
						year = SimpleDatePickerDialog.datePicker.getYear();
						month = SimpleDatePickerDialog.datePicker.getMonth() + 1;

						Calendar calendar = Calendar.getInstance();
						calendar.set(year, month - 1, day);
						Date editDate = calendar.getTime();

						// 日付変更
						setCalendarDay(editDate);

						// The flag is cleared so the newly chosen month scrolls to today's ten-day
						// block once its data arrives.
						initialScrollDone = false;

						// サーバーから値を取得
						requestMemoData();
					}
				}, getString(R.string.dialog_negative_button_label_default), null, minDate);

		Logger.logDetail(TAG, "showDataPickerDialog", "END");
	}

	/**
	 * 2010年11月~今月
	 *
	 * @return
	 */
	private Date getFirstDay() {
		Logger.logDetail(TAG, "firstDay", "START");
		return baseCalendar.getTime();
	}

	/**
	 * 最終月
	 *
	 * @return
	 */
	private Date getLastDay() {
		// Returns the first day of the current month, using the current time of day. The local
		// named day actually holds the one-based month number from pattern M.
		Logger.logDetail(TAG, "lastDay", "START");

		Date date = new Date();
		SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy", Locale.US);
		SimpleDateFormat sdf_day = new SimpleDateFormat("M", Locale.US);

		int year = Integer.parseInt(sdf_year.format(date));
		int day = Integer.parseInt(sdf_day.format(date));

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, day - 1, 1);

		Logger.logDetail(TAG, "lastDay", "END");
		return calendar.getTime();

	}

	@Override
	public void onPause() {
		Logger.logDetail(TAG, "onPause", "START");
		// Dismisses the progress, simple and error dialogs so none is left showing over a paused
		// screen.
		super.onPause();
		// プログレスダイアログを非表示にする
		dismissProgressDialog();
		
		// ダイアログを非表示にする
		SimpleDialogFragment.hide(fragmentManager, TAG);
		SdkErrorDialogs.dismissErrorDialog(fragmentManager);
		Logger.logDetail(TAG, "onPause", "END");
	}

	/**
	 * プログレスダイアログを非表示にする
	 */
	private void dismissProgressDialog() {
		Logger.logDetail(TAG, "dismissProgressDialog", "START");
		ProgressDialogFragment.hide(fragmentManager);
		Logger.logDetail(TAG, "dismissProgressDialog", "END");
	}

	@Override
	public void onClickNegativeButton(int id) {
	}

	/**
	 * Only the memo edit dialog (id 1) acts here. The adapter is non-null because that dialog is
	 * opened from one of its rows.
	 */
	@Override
	public void onClickPositiveButton(int id) {

		// メモ編集ダイアログ
		if (id == 1) {
			Intent intent = new Intent(hostActivity, MemoRecordModActivity.class);
			intent.putExtra("date", adapter.getRecordDate());
			intent.putExtra("memo", adapter.getMemoText());
			// 編集モード
			intent.putExtra("register_mode", 1);
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * リ受信
	 */
	private void requestMemoData() {

		// Requests the displayed month from the saved day (normally 1) to its last day. Both ends
		// carry the current time of day. Every callback path dismisses the progress dialog shown
		// after the request starts.
		Logger.logDetail(TAG, "requestMemotData", "START");

		// APIアクセス
		MemoRequest dataRequest = new MemoRequest(getAppContext());

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, day);
		Date periodStartDate = calendar.getTime();

		// 最終日をセット
		int monthLastDay = calendar.getActualMaximum(Calendar.DATE);
		calendar.set(year, month - 1, monthLastDay);
		Date periodEndDate = calendar.getTime();

		dataRequest.requestFetch(periodStartDate, periodEndDate, vitalDataCallback, errorCallback);
		this.showProgressDialog();
		Logger.logDetail(TAG, "requestMemotData", "END");
	}

	/**
	 * 月を変更する
	 *
	 * @param backward
	 */
	private void moveMonth(boolean backward) {
		Logger.logDetail(TAG, "clickMonthButton", "START");

		// Month paging goes offset to date, plus or minus one month, then back to an offset.
		// changeDate then updates the arrows and label.
		initialScrollDone = false; // clear flag

		// 表示月更新
		int add = backward ? -1 : 1;
		Date editDate = DateTimeUtil.getStartOfJstDay(monthIndex);

		Date nextMonthDate = DateTimeUtil.addMonths(editDate, add);

		monthIndex = DateTimeUtil.daysFromToday(nextMonthDate);

		// 日付を設定
		changeDate(monthIndex);
		Logger.logDetail(TAG, "clickMonthButton", "END");
	}

	/**
	 *
	 * @param date
	 */
	private void setCalendarDay(Date date) {
		// Converts the date to a day offset from today, which becomes the new displayed month.
		Logger.logDetail(TAG, "setCalendarDay", "START");

		// 画面更新
		monthIndex = DateTimeUtil.daysFromToday(date);
		changeDate(monthIndex);

		Logger.logDetail(TAG, "setCalendarDay", "END");

	}

	/**
	 * 表示月を最終月に設定する
	 */
	private void setDateView() {
		Logger.logDetail(TAG, "setDateView", "START");
		monthIndex = DateTimeUtil.daysFromToday(this.getLastDay());
		Logger.logDetail(TAG, "setDateView", "END");
	}

	@Override
	public void onResume() {
		Logger.logDetail(TAG, "onResume", "START");
		super.onResume();

		AnalyticsEvents.sendScreenView(hostActivity.getApplication(), "メモ一覧");

		this.setHasOptionsMenu(true);
		Logger.logDetail(TAG, "onResume", "END");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger.logDetail(TAG, "onSaveInstanceState", "START");
		// year, month and day are saved first. The displayed month is then moved to the tapped
		// row's day when restoreDate holds an 8-character key, and to the saved year, month and
		// day otherwise.
		super.onSaveInstanceState(outState);

		Calendar calendar = Calendar.getInstance();

		outState.putInt("year", year);
		outState.putInt("month", month);
		outState.putInt("day", day);

		calendar.set(year, month - 1, day);
		Date date = calendar.getTime();
		
		if (restoreDate != null && restoreDate.length() == 8) {
			date = DateTimeUtil.parseDate(restoreDate);
		}
		
		setCalendarDay(date);
		Logger.logDetail(TAG, "onSaveInstanceState", "END");
	}

	@Override
	public void onStart() {
		Logger.logDetail(TAG, "onStart", "START");
		super.onStart();

		AppUtils.setupCustomActionBar(hostActivity.getSupportActionBar(), hostActivity, R.string.title_memo, true);

		// Refetches on every start, including the return from MemoRecordModActivity.
		// initialScrollDone is then normally true, so the saved scroll position is reapplied.
		this.requestMemoData();

		View dateButton1 = rootView.findViewById(R.id.feed_date_prev);
		if (dateButton1 != null) {
			dateButton1.setOnClickListener(this);
		}

		View dateButton2 = rootView.findViewById(R.id.feed_date_next);
		if (dateButton2 != null) {
			dateButton2.setOnClickListener(this);
		}

		Logger.logDetail(TAG, "onStart", "END");
	}

	/**
	 * プログレスダイアログを表示する
	 */
	private void showProgressDialog() {

		Logger.logDetail(TAG, "showProgressDialog", "START");
		ProgressDialogFragment.show(fragmentManager,
				R.string.wm_progress_execute);
		Logger.logDetail(TAG, "showProgressDialog", "END");
	}

	/**
	 *
	 * @param str
	 * @return
	 */
	private CharSequence formatPeriod(String str) {
		// Turns a yyyyMMdd key into month/day(weekday). The whole text is red on Sunday, blue on
		// Saturday and ItemColorBlack otherwise. The method returns null when parsing fails or the
		// formatted text contains no parenthesis.
		Logger.logDetail(TAG, "formatPeriod", "START");
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date tmpDate = null;
		// 複数カラーとか
		SpannableStringBuilder spannableSb = null;
		try {
			tmpDate = new Date(sdFormat.parse(str).getTime());
		} catch (ParseException pe) {
			Logger.logFatalDetail("MemoListFragment", "getDisplayTime", pe);
			Logger.logDetail(TAG, "formatPeriod", "END");
			return spannableSb;
		}
		sdFormat = new SimpleDateFormat("M/d(E)", Locale.getDefault());
		// 曜日
		String weekday = sdFormat.format(tmpDate);
		// The split only checks that a weekday part exists. The span itself covers the full
		// formatted text.
		List<String> strList = Lists.newArrayList(weekday.split("\\("));

		if (strList.size() > 1) {
			// 色
			ForegroundColorSpan colorSpan;
			// 曜日
			int dayOfWeek = DateTimeUtil.getDayOfWeek(tmpDate);
			switch (dayOfWeek) {
			case Calendar.SUNDAY:
				colorSpan = new ForegroundColorSpan(Color.RED);
				break;
			case Calendar.SATURDAY:
				colorSpan = new ForegroundColorSpan(Color.BLUE);
				break;
			default:
				colorSpan = new ForegroundColorSpan(
						ContextCompat.getColor(getAppContext(), R.color.ItemColorBlack));
			}
			spannableSb = new SpannableStringBuilder();

			spannableSb.append(weekday);
			// 全文
			spannableSb.setSpan(colorSpan, 0, weekday.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		Logger.logDetail(TAG, "formatPeriod", "END");
		return spannableSb;
	}

	@Override
	public void onCancel(int requestCode) {
	}

	@Override
	public void onDismiss(int requestCode) {
	}

	/**
	 * Requires onAttach to have set hostActivity.
	 */
	private Context getAppContext() {
		return hostActivity.getApplicationContext();
	}

}
