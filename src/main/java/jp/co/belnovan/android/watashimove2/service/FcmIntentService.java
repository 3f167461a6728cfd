/*
 * Turns each incoming FCM data message into a stored notice, a new-notice flag and a device
 * notification, or, for a silent push, into saved dialog fields and nothing else.
 * onMessageReceived builds one PushData with toPushData and passes it to the silent branch or to
 * storeNotice, the analytics event, an optional transfer request and showNotification, in that
 * order. Tokens come in two ways: registerFcmToken blocks to fetch and save the current token, and
 * onNewToken saves a refreshed one and hands it to DeviceTokenManager. The notice table and
 * SharedPreferences written here are read later by other screens.
 */
package jp.co.belnovan.android.watashimove2.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.LauncherActivity;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.model.PushData;
import jp.co.belnovan.android.watashimove2.model.PushMessage;
import jp.co.belnovan.android.watashimove2.storage.PushNotice;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.storage.WmContentProvider;
import jp.co.belnovan.android.watashimove2.storage.WmContract;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DeviceTokenManager;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.RegistrationManager;

/**
 * Firebase Cloud Messaging の受信サービス.
 * <p>
 * 受信した通知はお知らせ一覧 (pushnotice テーブル) に保存して新着マークを立て、端末の通知として表示する.
 * MoveBand3 への同期指定があれば PUSH モードの BLE 転送を依頼する. 登録トークンは RegistrationManager
 * で保存し、通知設定が ON ならサーバへ端末登録する. サイレントプッシュ (silent_push_flag が 1) は通知せず、
 * ダッシュボードが一度だけ出すダイアログの内容 (silent_push_kind, url, title, message) を保存する.
 */
public class FcmIntentService extends FirebaseMessagingService {

    private static final String TAG = FcmIntentService.class.getSimpleName();

    /** 表示日時・お知らせの削除キーの形式 (NotificationListFragment と同じ). */
    private static final String NOTICE_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss:SSS";

    /** お知らせタブを開く action_id. */
    private static final String ACTION_NOTICE_TAB = "4";

    /** 健康サポート(企業)タブを開く action_id. */
    private static final String ACTION_COMPANY_TAB = "5";

    /**
     * FCM の登録トークンを取得して保存する. ワーカースレッドから呼ぶこと.
     * 取得できない場合 (Play services が無い端末など) は保存済みのトークンを変えない.
     *
     * @param context コンテキスト
     */
    public static void registerFcmToken(Context context) {
        Logger.logDetail(TAG, "registerFcmToken", "START");
        try {
            // Blocks the caller for up to 30 seconds; every failure lands in the catch below, so
            // the saved id is replaced only by a token that was actually returned.
            String token = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId(), 30, TimeUnit.SECONDS)
                    .getToken();
            RegistrationManager.saveRegistrationId(context, token);
        } catch (Exception e) {
            // IllegalStateException without a FirebaseApp, ExecutionException when the token cannot
            // be issued, TimeoutException or InterruptedException.
            Logger.logWarningDetail(TAG, "registerFcmToken", e);
        }
        Logger.logDetail(TAG, "registerFcmToken", "END");
    }

    @Override
    public void onNewToken(String token) {
        Logger.logDetail(TAG, "onNewToken", "START");
        // Saved first, so the new token stays stored even when the registration below fails with
        // an SslCertificateException.
        RegistrationManager.saveRegistrationId(this, token);
        try {
            // Registers the new token with the device API when push is on.
            DeviceTokenManager.registerDeviceToken(this);
        } catch (SslCertificateException e) {
            Logger.logErrorDetail(TAG, "onNewToken", e);
        }
        Logger.logDetail(TAG, "onNewToken", "END");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.logDetail(TAG, "onMessageReceived", "START");
        Map<String, String> data = remoteMessage.getData();
        // A message with no data map, such as a notification-only payload, ends here with nothing
        // stored or shown.
        if (data == null || data.isEmpty()) {
            Logger.logDetail(TAG, "onMessageReceived", "no data");
            return;
        }

        // Built before the silent test because the silent branch also reads url, title and message
        // from it.
        PushData pushData = toPushData(data);
        Logger.logInfo(TAG, "received: " + pushData);

        // Only the exact string "1" makes a push silent; a missing flag or any other value, such
        // as "true", takes the regular path.
        if ("1".equals(data.get("silent_push_flag"))) {
            // A silent push: no notice and no notification; the dashboard shows its dialog once.
            SharedPreferencesUtil.setSilentPushFlag(this, 1);
            // A missing or non-numeric kind is saved as 0, because toInt maps both to 0.
            SharedPreferencesUtil.setSilentPushKind(this, toInt(data.get("silent_push_kind")));
            SharedPreferencesUtil.setSilentPushURL(this, pushData.data.url);
            SharedPreferencesUtil.setSilentDialogTitle(this, decodedTitle(pushData.data));
            // A missing message is saved as an empty string rather than being passed to
            // getMessage.
            SharedPreferencesUtil.setSilentDialogMessage(this,
                    pushData.data.message != null ? pushData.data.getMessage() : "");
            return;
        }

        // The notice is stored and the new flag set before the notification is posted, so the list
        // already holds the notice when the user taps it.
        storeNotice(this, pushData);
        SharedPreferencesUtil.setNewNotice(this, true);
        AnalyticsEvents.sendPushEvent(getApplication(), decodedTitle(pushData.data));

        // The transfer runs as mode PUSH on BleAutoIntentService, alongside the notification.
        if (pushData.data.isMb3AutoTransfer()) {
            Intent transfer = new Intent(this, BleAutoIntentService.class);
            transfer.putExtra("mode", "PUSH");
            BleAutoIntentService.enqueue(this, transfer);
        }

        showNotification(pushData);
        Logger.logDetail(TAG, "onMessageReceived", "END");
    }

    /**
     * データメッセージの項目から PushData を作る. 日時が無ければ受信日時を使う.
     */
    private static PushData toPushData(Map<String, String> data) {
        PushMessage message = new PushMessage();
        message.setTitle(data.get("title"));
        message.setMessage(data.get("message"));
        message.setUrl(data.get("url"));
        message.setMb3AutoTransfer(toInt(data.get("mb3_auto_transfer_flag")));
        message.setLaunchExternalApp(toInt(data.get("is_launch_external_app")));
        message.setShowInfoList(toInt(data.get("is_show_info_list")));
        message.setIsTransitionStepRanking(data.get("is_transition_step_ranking"));
        message.setCompanyKey(data.get("company_key"));

        // The sender's date is kept as given; only an empty or missing one is replaced.
        String date = data.get("date");
        if (TextUtils.isEmpty(date)) {
            // Locale.US keeps ASCII digits whatever the device language is; the time uses the
            // device's default time zone.
            date = new SimpleDateFormat(NOTICE_DATE_FORMAT, Locale.US).format(new Date());
        }
        message.setDate(date);

        PushData pushData = new PushData();
        pushData.data = message;
        // The same string goes into data.date and reserveDate, and storeNotice uses data.date as
        // the row's delete key.
        pushData.reserveDate = date;
        return pushData;
    }

    /** PushMessage.getTitle decodes the title, which a push may lack. */
    private static String decodedTitle(PushMessage message) {
        return message.title != null ? message.getTitle() : "";
    }

    /**
     * parseInt does not trim and throws on null, so null, "", " 3", "1a" and an overflowing
     * "9999999999" all give 0.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * お知らせ一覧に1件追加する. message 列は一覧が読む PushData の JSON、reserveDate 列は削除時のキー.
     */
    private static void storeNotice(Context context, PushData pushData) {
        PushNotice notice = new PushNotice();
        // The raw title goes into the title column, while the JSON in message carries the whole
        // PushData for the list to rebuild.
        notice.title = pushData.data.title;
        notice.message = new Gson().toJson(pushData);
        notice.url = pushData.data.url;
        notice.reserveDate = pushData.data.date;
        notice.unread = true;
        notice.deleteFlag = false;
        // One insert is made for each ContentValues in the returned set.
        for (android.content.ContentValues values : WmContract.getContentValues(notice).asSet()) {
            context.getContentResolver().insert(WmContentProvider.getContentUri(PushNotice.class), values);
        }
    }

    /**
     * 端末の通知を表示する. タップで外部URL、企業タブ、お知らせタブ、またはアプリの起動画面を開く.
     */
    private void showNotification(PushData pushData) {
        PushMessage message = pushData.data;
        Intent intent;
        // The browser or another app opens only when the flag is on and a URL is present;
        // otherwise the tap starts LauncherActivity.
        if (message.isLaunchExternalApp() && !TextUtils.isEmpty(message.url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.url));
        } else {
            intent = new Intent(this, LauncherActivity.class);
            String actionId = null;
            int transition = message.getIsTransitionStepRanking();
            // The company tab wins over the notice tab: for example, transition 2 with company key
            // "A1" and showInfoList on gives action_id "5".
            if ((transition == 1 || transition == 2) && !message.getCompanyKey().isEmpty()) {
                // AffiliatedCompanyListFragment reads this when opened from the push.
                SharedPreferencesUtil.setPushNotificationCorporationData(this, pushData);
                actionId = ACTION_COMPANY_TAB;
            } else if (message.isShowInfoList()) {
                actionId = ACTION_NOTICE_TAB;
            }
            if (actionId != null) {
                // Builds a URI of the form <package>://push?action_id=4&data_id=0; with no action
                // id, the intent carries no data and just opens the app.
                intent.setData(new Uri.Builder().scheme(getPackageName()).authority("push")
                        .appendQueryParameter("action_id", actionId)
                        .appendQueryParameter("data_id", "0").build());
            }
            // setFlags replaces any earlier flags; CLEAR_TOP with SINGLE_TOP reuses a
            // LauncherActivity already on top instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // Added on both branches because the activity is started from a notification, outside any
        // existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0, taps whose intents have the same action and data share one
        // PendingIntent, which FLAG_UPDATE_CURRENT refreshes.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = AppUtils.createNotificationBuilder(this,
                getString(R.string.notification_push_channel_id));
        builder.setTicker(getString(R.string.app_name));
        builder.setContentTitle(decodedTitle(message));
        builder.setContentText(message.message != null ? message.getMessage() : "");
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentIntent(pendingIntent);
        // The notification is removed once it is tapped.
        builder.setAutoCancel(true);

        // Masking with 0x7fffffff keeps only the low 31 bits of the clock, so the int cast is
        // never negative.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Each push gets its own id, so several notices can be shown at once.
        notificationManager.notify((int) (System.currentTimeMillis() & 0x7fffffff), builder.build());
    }
}
