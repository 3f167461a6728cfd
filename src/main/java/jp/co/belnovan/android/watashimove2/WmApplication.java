/*
 * Android Application subclass holding process-wide state for the app: transfer and error flags, a
 * status per data source, a cached walk date and a foreground count. All of it is read and written
 * through logging accessors and kept only in memory. onCreate logs the configured versions, calls
 * AppUtils.enableCookies, creates the Firebase Analytics instance and, on Android 8.0 and above,
 * the push and BLE notification channels, then registers two lifecycle listeners. The inner logger
 * keeps resumeCount between 0 and 1 and runs AppUtils.showServiceEndIfNeeded when the main screen
 * resumes; isApplicationInForeground reads that count.
 */
package jp.co.belnovan.android.watashimove2;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.belnovan.android.watashimove2.messaging.ActivityLifecycleTracker;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.AppUtils;

public class WmApplication extends androidx.multidex.MultiDexApplication {
    private static final String TAG = WmApplication.class.getSimpleName();

    /**
     * Static, unlike the other state, so every instance of this class in the process shares one
     * value.
     */
    private static String walkCacheDate = "";

    /**
     * Plain holder with no checks; getCurrentStatus returns 0 until setCurrentStatus is called.
     */
    private int currentStatus = 0;

    private FirebaseAnalytics mFirebaseAnalytics;

    private boolean googleFitReTransferFlag = false;
    private boolean needReTransferGoogleFit = false;
    private boolean walkCacheUpdated = false;
    private boolean needReTransferOgsc = false;
    private boolean needVersionCheck = false;
    private boolean backFlag = false;

    // ProcessingType = 0: BLE
    private int bleProcessingStatus = -1;
    // ProcessingType = 1: GoogleFit
    private int googleFitProcessingStatus = -1;
    // ProcessingType = 2: OGSC(Blood Pressure)
    private int ogscBloodProcessingStatus = -1;
    // ProcessingType = 3: OGSC(Weight)
    private int ogscWeightProcessingStatus = -1;

    /**
     * Kept so onTerminate can unregister the same logger instance that onCreate registered.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = null;
    /**
     * Counts resumes but is held to 0 or 1 by ActivityLifecycleLogger.
     */
    private int resumeCount;
    private ActivityLifecycleTracker activityLifecycleTracker;

    private boolean bloodVitalErrorFlg = false;
    private boolean weightVitalErrorFlg = false;
    private boolean stepWeekTabFlg = false;
    private boolean stepWeekVitalErrorFlg = false;

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int myApp_currentStatus) {
        this.currentStatus = myApp_currentStatus;
    }

    public boolean isGoogleFitReTransferFlag() {
        return googleFitReTransferFlag;
    }

    public void setGoogleFitReTransferFlag(boolean googleFitReTransferFlag) {
        this.googleFitReTransferFlag = googleFitReTransferFlag;
    }

    /**
     * Delegates to the tracker created in onCreate; it must not be called before onCreate, while
     * that field is still null.
     */
    public boolean isTrackerActive() {
        return activityLifecycleTracker.isActive();
    }

    /**
     * True while the clamped resumeCount is 1; the count is logged on every call.
     */
    public boolean isApplicationInForeground() {
        Logger.logDetail(TAG, "isApplicationInForeGround", String.valueOf(resumeCount));
        return resumeCount > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both versions come from string resources and are only logged.
        final String server_version = getString(R.string.server_version);
        final String android_version = getString(R.string.android_version);
        Logger.logDetail(TAG, "onCreate", "[start app]");
        Logger.logDetail(TAG, "onCreate", "[Server Version:" + server_version + " Android Version:" + android_version + "]");

        AppUtils.enableCookies(this);

        //for analytics
        mFirebaseAnalytics = getFirebaseAnalytics();
        //for activity lifecycle logging
        activityLifecycleCallbacks = new ActivityLifecycleLogger();
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        //set up the notification channels
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel fcmChannel = new NotificationChannel(getString(R.string.notification_push_channel_id), getString(R.string.notification_push_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(fcmChannel);

            NotificationChannel bleChannel = new NotificationChannel(getString(R.string.notification_ble_channel_id), getString(R.string.notification_ble_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(bleChannel);
        }

        //for Activity tracking
        activityLifecycleTracker = new ActivityLifecycleTracker();
        // The tracker is registered after the logger, and onTerminate unregisters only the logger.
        registerActivityLifecycleCallbacks(activityLifecycleTracker);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.logDetail(TAG, "onTerminate", "[close app]");
        // Cookies enabled in onCreate are cleared here, before the logger is unregistered.
        AppUtils.clearCookies();
        if (activityLifecycleCallbacks != null) {
            unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    /**
     * From here on the getters and setters log each value, mostly at error level; the values
     * themselves carry no checks.
     */
    public boolean isBackFlag() {
        Logger.logError(TAG, "isBackFlag(): " + backFlag);
        return backFlag;
    }

    public void setBackFlag(boolean backFlag) {
        Logger.logError(TAG, "setBackFlag(): " + backFlag);
        this.backFlag = backFlag;
    }

    public boolean isNeedReTransferGoogleFit() {
        Logger.logInfo(TAG, "isNeedReTransferGoogleFit():" + this.needReTransferGoogleFit);
        return needReTransferGoogleFit;
    }

    public void setNeedReTransferGoogleFit(boolean ble_needReTransferGoogleFit) {
        Logger.logInfo(TAG, "setNeedReTransferGoogleFit():" + ble_needReTransferGoogleFit);
        this.needReTransferGoogleFit = ble_needReTransferGoogleFit;
    }

    public boolean isWalkCacheUpdated() {
        Logger.logError(TAG, "isWalkCacheUpdate(): " + walkCacheUpdated);
        return walkCacheUpdated;
    }

    public void setWalkCacheUpdated(boolean walkCacheUpdate) {
        Logger.logError(TAG, "setWalkCacheUpdate(): " + walkCacheUpdate);
        this.walkCacheUpdated = walkCacheUpdate;
    }

    public boolean isNeedReTransferOgsc() {
        Logger.logInfo(TAG, "isNeedReTransferOGSC():" + this.needReTransferOgsc);
        return needReTransferOgsc;
    }

    public void setNeedReTransferOgsc(boolean ogsc_needReTransferOgsc) {
        Logger.logInfo(TAG, "setNeedReTransferOGSC():" + ogsc_needReTransferOgsc);
        this.needReTransferOgsc = ogsc_needReTransferOgsc;
    }

    public boolean isNeedVersionCheck() {
        Logger.logError(TAG, "isNeedVersionCheck(): " + this.needVersionCheck);
        return needVersionCheck;
    }

    public void setNeedVersionCheck(boolean stepWeek_needVersionCheck) {
        Logger.logError(TAG, "setNeedVersionCheck(): " + stepWeek_needVersionCheck);
        this.needVersionCheck = stepWeek_needVersionCheck;
    }

    /**
     * Synchronized so concurrent callers cannot both see null and each store their own getInstance
     * result.
     */
    public synchronized FirebaseAnalytics getFirebaseAnalytics(){
        if(mFirebaseAnalytics == null){
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return mFirebaseAnalytics;
    }

    /**
     * Types 0 to 3 pick the BLE, Google Fit, blood pressure and weight status; any other type is
     * ignored without logging.
     */
    public void setProcessingStatus(int type, int status) {
        switch (type) {
            // ProcessingType = 0: BLE
            case 0:
                Logger.logError(TAG, "BleProcessingStatus: " + status);
                bleProcessingStatus = status;
                break;
            // ProcessingType = 1: GoogleFit
            case 1:
                Logger.logError(TAG, "GoogleFitProcessingStatus: " + status);
                googleFitProcessingStatus = status;
                break;
            // ProcessingType = 2: OGSC(Blood Pressure)
            case 2:
                Logger.logError(TAG, "OGSCBloodProcessingStatus: " + status);
                ogscBloodProcessingStatus = status;
                break;
            // ProcessingType = 3: OGSC(Weight)
            case 3:
                Logger.logError(TAG, "OGSCWeightProcessingStatus: " + status);
                ogscWeightProcessingStatus = status;
                break;
            default:
                break;
        }
    }

    /**
     * Unknown types return 0, while a known type that was never set or was reset returns -1:
     * getProcessingStatus(7) gives 0, and getProcessingStatus(0) right after resetProcessingStatus
     * gives -1.
     */
    public int getProcessingStatus(int type) {
        int resultStatus = 0;
        switch (type) {
            // ProcessingType = 0: BLE
            case 0:
                Logger.logError(TAG, "BleProcessingStatus: " + bleProcessingStatus);
                resultStatus = bleProcessingStatus;
                break;
            // ProcessingType = 1: GoogleFit
            case 1:
                Logger.logError(TAG, "GoogleFitProcessingStatus: " + googleFitProcessingStatus);
                resultStatus = googleFitProcessingStatus;
                break;
            // ProcessingType = 2: OGSC(Blood Pressure)
            case 2:
                Logger.logError(TAG, "OGSCBloodProcessingStatus: " + ogscBloodProcessingStatus);
                resultStatus = ogscBloodProcessingStatus;
                break;
            // ProcessingType = 3: OGSC(Weight)
            case 3:
                Logger.logError(TAG, "OGSCWeightProcessingStatus: " + ogscWeightProcessingStatus);
                resultStatus = ogscWeightProcessingStatus;
                break;
            default:
                break;
        }
        return resultStatus;
    }

    /**
     * Restores all four statuses to -1, their starting value, without logging.
     */
    public void resetProcessingStatus() {
        bleProcessingStatus = -1;
        googleFitProcessingStatus = -1;
        ogscBloodProcessingStatus = -1;
        ogscWeightProcessingStatus = -1;
    }

    public void setBloodVitalErrorFlg(boolean flg) {
        Logger.logError(TAG, "setBloodVitalErrorFlg(): " + flg);
        bloodVitalErrorFlg = flg;
    }

    public boolean getBloodVitalErrorFlg() {
        Logger.logError(TAG, "getBloodVitalErrorFlg(): " + bloodVitalErrorFlg);
        return bloodVitalErrorFlg;
    }

    public void setWeightVitalErrorFlg(boolean flg) {
        Logger.logError(TAG, "setWeightVitalErrorFlg(): " + flg);
        weightVitalErrorFlg = flg;
    }

    public boolean isWeightVitalErrorFlg() {
        Logger.logError(TAG, "getWeightVitalErrorFlg(): " + weightVitalErrorFlg);
        return weightVitalErrorFlg;
    }

    public void setStepWeekTabFlg(boolean flg) {
        Logger.logError(TAG, "setStepWeekTabFlg(): " + flg);
        stepWeekTabFlg = flg;
    }

    public boolean isStepWeekTabFlg() {
        Logger.logError(TAG, "getStepWeekTabFlg(): " + stepWeekTabFlg);
        return stepWeekTabFlg;
    }

    public void setStepWeekVitalErrorFlg(boolean flg) {
        Logger.logError(TAG, "setStepWeekVitalErrorFlg(): " + flg);
        stepWeekVitalErrorFlg = flg;
    }

    public boolean isStepWeekVitalErrorFlg() {
        Logger.logError(TAG, "getStepWeektVitalErrorFlg(): " + stepWeekVitalErrorFlg);
        return stepWeekVitalErrorFlg;
    }

    /**
     * Only logs the value; no field is changed.
     */
    public void setUpdateDescriptionShowFlg(boolean flg) {
        Logger.logError(TAG, "setUpdateDescriptionShowFlg(): " + flg);
    }

    /**
     * Writes the static field, so the date is seen through every instance.
     */
    public void setWalkCacheDate(String date) {
        Logger.logError(TAG, "setWalkCacheUpdate(): " + date);
        walkCacheDate = date;
    }

    public String getWalkCacheDate() {
        Logger.logError(TAG, "getWalkCacheDate(): " + walkCacheDate);
        return walkCacheDate;
    }

    /**
     * Logs each lifecycle event with the activity's local class name; only the pause and resume
     * callbacks also change state.
     */
    private class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Logger.logDetail(TAG, "onActivityCreated", activity.getLocalClassName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.logDetail(TAG, "onActivityDestroyed", activity.getLocalClassName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Logger.logDetail(TAG, "onActivityPaused", activity.getLocalClassName()
                    + " resumeCount: " + resumeCount);
            // Floored at 0 so an extra pause cannot push the count negative.
            resumeCount--;
            if(resumeCount < 0) {
                resumeCount = 0;
            }

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Logger.logDetail(TAG, "onActivityResumed", activity.getLocalClassName()
                    + " resumeCount: " + resumeCount);
            resumeCount++;
            // Capped at 1: two resumes in a row leave the count at 1, and a single following pause
            // brings it to 0.
            if(resumeCount > 1) {
                resumeCount = 1;
            }
            // クラス名を調べる
            String statusClassName = activity.getClass().getName();
            // メイン画面がresumeする場合に対応
            int indexNo = statusClassName.indexOf("MainActivity");
            // resume MainActivity
            if(indexNo > 0){
                // indexOf returns -1 when the text is absent and 0 only at the start. A fully
                // qualified name such as a.b.MainActivity gives 4, so this runs for any activity
                // whose name contains MainActivity after a package prefix.
                AppUtils.showServiceEndIfNeeded(activity);
            }

            Logger.logDetail(TAG, "onActivityResumed", "END");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Logger.logDetail(TAG, "onActivitySaveInstanceState", activity.getLocalClassName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger.logDetail(TAG, "onActivityStarted", activity.getLocalClassName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Logger.logDetail(TAG, "onActivityStopped", activity.getLocalClassName());
        }
    }
}
