/*
 * Schedules a one-shot exact alarm that broadcasts to ServiceReceiver. The alarm carries the
 * incoming extras with startup set to 0, and the trigger time is saved through
 * SharedPreferencesUtil. Only mode "AUTO" delays the alarm by a stored wait time to spread server
 * load; other modes, or an intent with no extras (logged as "BOOT"), fire at the current time.
 */
package jp.co.belnovan.android.watashimove2.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.receiver.ServiceReceiver;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

public class NhcLoadDistributionIntentService extends JobIntentService {

	private static final String TAG = NhcLoadDistributionIntentService.class.getSimpleName();


    /**
     * NHC Load Distribution起動依頼.
     *
     * @param context 呼出元コンテキスト
     * @param mode 自動・手動モード。
     */
    public static void startLoadDistribution(final Context context, final Intent mode) {

        // Job ID 1014 is fixed for this class and differs from the 1012 and 1013 used by the
        // transfer services.
        JobIntentService.enqueueWork(context, NhcLoadDistributionIntentService.class, 1014, mode);
    }

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		Logger.logDetail(TAG, "onHandleWork", "START");

		// Wait in milliseconds added to the current time; it stays 0 unless the mode is "AUTO".
		int randomWait = 0;

	    if (intent == null) {
	        return;
	    }

	    String mode;

	    Bundle extraBundle = intent.getExtras();

	    if (extraBundle != null){
	        Logger.logInfo(TAG, "Auto Transfer IntentService Bundle : " + extraBundle);

	        mode = extraBundle.getString("mode");
	        Logger.logInfo(TAG, "Transfer MODE : " + mode);

	        // For example, a stored wait of 90000 puts the alarm 90 seconds from now.
	        if("AUTO".equals(mode)) {
	            // 自動転送時は、負荷分散用の待ち時間を取得する
	            randomWait = SharedPreferencesUtil.readNHCDistributionWaitTime(this);
	        }
	    } else {
	    	// Used only in the log message below.
	    	mode = "BOOT";
	    }

	    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	    Intent Servicereceiver_intent = new Intent(this, ServiceReceiver.class);
	    if (extraBundle != null) {
	        // The incoming extras, mode included, are passed on to the receiver; the startup value
	        // set next overrides any startup already in them.
	        Servicereceiver_intent.putExtras(extraBundle);
	    }
	    Servicereceiver_intent.putExtra("startup", 0);
	    // Request code -1 with FLAG_CANCEL_CURRENT replaces an earlier alarm for this receiver and
	    // code instead of adding another.
	    PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(),
	            -1,
	            Servicereceiver_intent,
	            PendingIntent.FLAG_CANCEL_CURRENT);

	    SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
	    long triggerAtTime = System.currentTimeMillis() + randomWait;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTime, sender);
	    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, sender);
	    } else {
	        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, sender);
	    }

        //次回起動時間を設定情報に控える
        SharedPreferencesUtil.writeNextAlarmTime(this.getBaseContext(), triggerAtTime);

	    Logger.logInfo(TAG, "転送実施依頼(" + mode +")のため、WAITを考慮する(NHC負荷分散WAIT : " + randomWait + "ms)"
	    + ", 現在時刻 : " + date_format.format(DateTimeUtil.now())
	    + ", 定期転送開始予定時刻 : " + date_format.format(new Date(triggerAtTime)));
	    Logger.logDetail(TAG, "onHandleWork", "END");
	}
}
