/*
 * Shows the notification tab as a list of stored push notices. A CursorLoader queries the
 * PushNotice content URI newest `_id` first, and each row's `message` column is parsed by Gson
 * into a PushData for NoticeAdapter. After a load, the new-notice preference flag is cleared and
 * the host MainActivity is asked to refresh its notice icon. Each row shows a date, title and
 * message, plus a detail link that either stores the notice and switches MainActivity's pager, or
 * opens the notice URL. The `activity` field, set during attach, supplies the context, action bar,
 * inflater and content resolver to every later step.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.MainActivity;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.PushData;
import jp.co.belnovan.android.watashimove2.storage.PushNotice;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.storage.WmContentProvider;

/**
 * タブ「通知」画面のUI<br>
 */
public class NotificationListFragment extends ListFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = NotificationListFragment.class.getSimpleName();

    /**
     * Host set in both onAttach overloads; the cast means a host that is not an AppCompatActivity
     * fails at attach.
     */
    private AppCompatActivity activity;

    /**
     * Shared by the loader query and by the row delete handler, so both work on the same
     * PushNotice table.
     */
    private static final Uri noticeUri = WmContentProvider.getContentUri(PushNotice.class);

    /**
     * Arguments are kept through setArguments so they survive recreation, though nothing shown
     * here reads them.
     */
    public static NotificationListFragment newInstance(Bundle args) {
        NotificationListFragment fragment = new NotificationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onActivityCreated", "START");
        super.onActivityCreated(savedInstanceState);

        // Id 0 is the only id onCreateLoader answers. initLoader reuses an existing loader with
        // that id instead of querying again, and `activity` is already set because attach comes
        // before this callback.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, null, this);
        Logger.logDetail(TAG, "onActivityCreated", "END");
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // From API 23 the method returns early and leaves the field to onAttach(Context); on older
        // levels it casts the given Activity directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // API23以上の場合メソッドはスキップ
            return;
        }

        Logger.logDetail(TAG, "onAttach", "START");
        this.activity = (AppCompatActivity) activity;
        Logger.logDetail(TAG, "onAttach", "END");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Logger.logDetail(TAG, "onAttach", "START");
        // getActivity() is read after super.onAttach, when the host is available.
        this.activity = (AppCompatActivity) getActivity();
        Logger.logDetail(TAG, "onAttach", "END");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Logger.logDetail(TAG, "onCreateLoader", "START");
        // Any id other than 0 gets null, so only the loader started in onActivityCreated is
        // served.
        if (id == 0) {
            Logger.logDetail(TAG, "onCreateLoader", "END");
            // The application context keeps the loader from holding the activity. A null
            // projection and selection return every column of every row, and "_id DESC" puts the
            // newest notice first.
            return new androidx.loader.content.CursorLoader(activity.getApplicationContext(), noticeUri, null, null, null, "_id DESC");
        }
        Logger.logDetail(TAG, "onCreateLoader", "END");
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreateView", "START");

        // getListView() in onLoadFinished needs this layout to hold a ListView with the id
        // android.R.id.list, as ListFragment requires.
        View notificationView = inflater.inflate(R.layout.fragment_notification_list, null);

        // 画面を開いた時に、新規通知アイコンをクリアする（取得できなかったら抑止)
        try {
            // A null or non-MainActivity host skips the icon refresh instead of failing; the catch
            // only logs.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).changeNoticeIcon();
            }
        } catch (ClassCastException e) {
            Logger.logErrorDetail(TAG, "onCreateView", e);
        }

        Logger.logDetail(TAG, "onCreateView", "END");
        return notificationView;
    }

    /**
     * Nothing is released because the adapter holds a List of PushData built from the cursor, not
     * the cursor itself.
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {

    }

    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        // After this, the screen name is sent, the action bar is set up, and tabs are enabled
        // through an unchecked cast, so this step needs the host to be a MainActivity.
        super.onResume();

        // 画面名の送出
        AnalyticsEvents.sendScreenView(activity.getApplication(), "\u901a\u77e5");

        // Actionbarの設定処理
        AppUtils.setupCustomActionBar(activity.getSupportActionBar(), activity, R.string.tab_notice_title, false);

        // メニューのタブを有効にする処理
        ((MainActivity) activity).enableTabs(TAG);

        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        Logger.logDetail(TAG, "onLoadFinished", "START");
        // A null cursor skips building the list, clearing the flag and refreshing the icon alike.
        if (cursor != null) {
            Logger.logDetail(TAG, "onLoadFinished", "cursor: " + cursor.toString());
            // PushDataのリストを生成
            List<PushData> list = new ArrayList<>();
            // moveToFirst returns false on an empty cursor, leaving the list empty so the adapter
            // shows its single placeholder row.
            for (boolean isMoved = cursor.moveToFirst(); isMoved; isMoved =
                    cursor.moveToNext()) {
                // The `message` column holds the notice as JSON, which Gson maps onto PushData.
                String message = cursor.getString(cursor.getColumnIndex("message"));
                PushData pdata = new Gson().fromJson(message, PushData.class);
                list.add(pdata);
            }
            // 生成したリストをセット
            ListView listView = getListView();
            // Each load builds a new adapter over the new list and replaces the previous one on
            // the ListView.
            BaseAdapter adapter = new NoticeAdapter(list);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // 新着通知フラグをオフにする
            SharedPreferencesUtil.setNewNotice(activity.getApplicationContext(), false);

            // 画面を開いた時に、新規通知アイコンをクリアする（取得できなかったら抑止)
            try {
                // Runs after the new-notice flag has been set to false, using the same guard as
                // onCreateView.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).changeNoticeIcon();
                }
            } catch (ClassCastException e) {
                Logger.logErrorDetail(TAG, "onLoadFinished", e);
            }
        }
        Logger.logDetail(TAG, "onLoadFinished", "END");
    }

    /**
     * 通知のViewをリストで表示するためのアダプター
     */
    private class NoticeAdapter extends BaseAdapter {
        /**
         * May be null; getCount and getView treat null the same as empty.
         */
        private List<PushData> list = null;

        NoticeAdapter(List<PushData> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // 通知が0の場合は表示上の都合から1とする
            int count = list != null ? list.size() : 0;
            // Zero notices gives 1, the "not found" placeholder row; three notices give 3.
            return count == 0 ? 1 : count;
        }

        @Override
        public Object getItem(int position) {
            // Rows are tied to list positions only; getView reads the list directly and click
            // handling is attached to each row view.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Logger.logDetail(TAG, "NoticeAdapter#getView", "START");

            // Reuses a recycled row when one is given, so every field below must be reset for each
            // position.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.fragment_notification_list_row, parent, false);
            }

            TextView tvDate = (TextView) convertView.findViewById(R.id.text_date);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.text_title);
            TextView tvMessage = (TextView) convertView.findViewById(R.id.text_message);
            TextView tvLink = (TextView) convertView.findViewById(R.id.text_link);
            ImageView ivDelete = (ImageView) convertView.findViewById(R.id.image_delete);
            // A recycled row may still be clickable from an earlier position, so clicking on the
            // message area is switched off first and switched on again only when a link applies.
            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.message_area);

            //リスト全体がタップ出来ないように設定
            linearLayout.setClickable(false);

            /*
             * PushDataの内容を表示項目にセット
             */
            if (list == null || list.size() == 0) {
                // Placeholder case: only the title view is shown, carrying the not-found text, and
                // the delete icon is hidden.
                tvDate.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);
                tvMessage.setVisibility(View.GONE);
                tvLink.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);
                tvTitle.setText(R.string.notification_date_not_found);
                Logger.logDetail(TAG, "NoticeAdapter#getView", "END");
                return convertView;
            }

            // ListViewの一つ分のリスト要素を取得
            final PushData item = list.get(position);
            // 表示日付
            if (item.reserveDate != null && !item.reserveDate.isEmpty()) {
                tvDate.setVisibility(View.VISIBLE);
                // Shown through formatDate, which trims the stored timestamp to the minute.
                tvDate.setText(formatDate(item.reserveDate));
            } else {
                tvDate.setVisibility(View.GONE);
                tvDate.setText("");
            }
            // 表示タイトル
            if (item.data.title != null && !item.data.title.isEmpty()) {
                tvTitle.setVisibility(View.VISIBLE);
                String title = item.data.getTitle();
                // Titles longer than 100 characters are cut and given "..."; a 130-character title
                // shows as 103 characters. The empty check reads the `title` field, while the text
                // comes from getTitle().
                if (title.length() > 100) {
                    title = title.substring(0, 100) + "...";
                }
                tvTitle.setText(title);
            } else {
                tvTitle.setVisibility(View.GONE);
                tvTitle.setText("");
            }
            // 表示メッセージ
            if (item.data.message != null && !item.data.message.isEmpty()) {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(item.data.getMessage());
            } else {
                tvMessage.setVisibility(View.GONE);
                tvMessage.setText("");
            }
            // 詳細表示
            if (1 == item.data.getIsTransitionStepRanking() ||
                    2 == item.data.getIsTransitionStepRanking()) {
                // Transition values 1 and 2 lead to the company detail page, but only when a
                // company key exists.
                if (item.data.mCompanyKey == null || item.data.mCompanyKey.isEmpty()) {
                    // 企業キーがなければリンク表記しない
                    tvLink.setVisibility(View.GONE);
                    tvLink.setOnClickListener(null);
                } else {
                    tvLink.setVisibility(View.VISIBLE);
                    tvLink.setText(R.string.notification_detail);
                    linearLayout.setClickable(true);
                    // A tap on the message area stores this notice in preferences, then moves
                    // MainActivity's pager to page 4 with animation.
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (!item.data.getCompanyKey().equals("")) {
                                try {
                                    SharedPreferencesUtil.setNotificationListCorporationData(
                                            activity, item);
                                    ((MainActivity) getActivity()).pagerView.setCurrentItem(4, true);
                                } catch (final Exception e) {
                                    // Any failure while storing or switching pages is only logged.
                                    Logger.logErrorDetail(TAG, e.getMessage(), e.getCause());
                                }
                            }
                        }
                    });
                }
            } else {
                // Every other transition value falls back to the notice URL, if one is present.
                String url = item.data.url;
                if (url == null || url.isEmpty()) {
                    // URLがなければリンク表記しない
                    tvLink.setVisibility(View.GONE);
                    tvLink.setOnClickListener(null);
                } else {
                    // 表示URL
                    tvLink.setVisibility(View.VISIBLE);
                    tvLink.setText(R.string.notification_detail);
                    linearLayout.setClickable(true);
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Opens the URL with ACTION_VIEW in a new task; if no app can handle
                            // it, the ActivityNotFoundException is dropped and nothing happens.
                            Intent intent;
                            try {
                                // インテントを生成
                                intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse(item.data.url));
                                // フラグ設定
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // 画面遷移
                                startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                // ブラウザが無いなどの理由で画面遷移に失敗した場合
                                return;
                            }
                        }
                    });
                }
            }

            // Every real notice row shows a delete icon, which also resets a recycled row that
            // held the placeholder.
            ivDelete.setVisibility(View.VISIBLE);
            // リスト内の削除ボタンにクリックイベントを追加
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.logInfo(TAG,
                            "ivDelete onClick: reserveDate: " + item.data.date);
                    // Removes every stored row whose reserveDate column equals this notice's
                    // `data.date`.
                    activity.getContentResolver()
                            .delete(noticeUri, "reserveDate = ?", new String[]{item.data.date});
                }
            });

            Logger.logDetail(TAG, "NoticeAdapter#getView", "END");
            return convertView;
        }

        /**
         * yyyy/M/d HH:mm(分まで)に整形
         */
        private String formatDate(final String dateString) {
            // Locale.US keeps the parsing and output digits the same on every device locale. Input
            // like ".../01/05 09:07:03:123" comes out as ".../1/5 09:07", because the single M and
            // d drop leading zeros and the seconds and milliseconds are discarded.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS", Locale.US);
            SimpleDateFormat outFmt = new SimpleDateFormat("yyyy/M/d HH:mm", Locale.US);
            try {
                // If the string cannot be parsed, the fallback returns it without its last three
                // characters; a 19-character input comes back as 16.
                Date date = sdf.parse(dateString);
                return outFmt.format(date);
            } catch (ParseException e) {
                // 末尾3文字を除いて返す
                return dateString.substring(0, dateString.length() - 3);
            }
        }
    }

}
