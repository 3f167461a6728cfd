/*
 * Logs Firebase Analytics SELECT_CONTENT events for app actions, UI actions and screen
 * transitions. Each event carries the item name, a fixed content-type label, and the user's stored
 * sex and birthday string under SEX and YEAR. Push events go through sendEvent and switch and tap
 * events through sendUiEvent, while screen views build their bundle directly. The category
 * argument, such as "Push" or "タップ", only reaches the debug log, not Firebase. Every method casts
 * the Application to WmApplication to reach its FirebaseAnalytics instance.
 */
package jp.co.belnovan.android.watashimove2.util;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

public class AnalyticsEvents {
    private static final String TAG = "a";

    private static void sendEvent(Application app, String catEvent, String event) {
        String year = SharedPreferencesUtil.readMyBirthday(app);
        String sex = SharedPreferencesUtil.readMySex(app);
        Logger.logDetail(TAG, "sendEvent", "action: " + catEvent + ", eventName: " + event);

        // Any other Application subclass fails here with ClassCastException.
        WmApplication wmApplication = (WmApplication) app;

        FirebaseAnalytics firebaseAnalytics = wmApplication.getFirebaseAnalytics();
        Bundle eventParameters = new Bundle();
        eventParameters.putString(FirebaseAnalytics.Param.ITEM_ID, event);
        // All three senders use the same event name, so this label is the only field that tells
        // app events, UI events and screen views apart in Firebase.
        eventParameters.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "アプリイベント");
        eventParameters.putString("SEX", sex);
        eventParameters.putString("YEAR", year);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParameters);
    }

    private static void sendUiEvent(Application app, String catEvent, String event) {
        String year = SharedPreferencesUtil.readMyBirthday(app);
        String sex = SharedPreferencesUtil.readMySex(app);
        // Logged under the name "sendEvent", so UI events show in the log as if sendEvent had sent
        // them.
        Logger.logDetail(TAG, "sendEvent", "action: " + catEvent + ", eventName: " + event);

        WmApplication wmApplication = (WmApplication) app;

        FirebaseAnalytics firebaseAnalytics = wmApplication.getFirebaseAnalytics();
        Bundle eventParameters = new Bundle();
        eventParameters.putString(FirebaseAnalytics.Param.ITEM_ID, event);
        eventParameters.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "UIイベント");
        eventParameters.putString("SEX", sex);
        eventParameters.putString("YEAR", year);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParameters);
    }

    public static void sendPushEvent(Application application, String event) {
        sendEvent(application, "Push", event);
    }

    /**
     * Takes no category; the screen name becomes ITEM_ID and the content type is "画面遷移".
     */
    public static void sendScreenView(Application application, String screenName) {
        String year = SharedPreferencesUtil.readMyBirthday(application);
        String sex = SharedPreferencesUtil.readMySex(application);
        Logger.logDetail(TAG, "sendScreenView", "screenName: " + screenName);

        WmApplication wmApplication = (WmApplication) application;

        FirebaseAnalytics firebaseAnalytics = wmApplication.getFirebaseAnalytics();
        Bundle eventParameters = new Bundle();
        eventParameters.putString(FirebaseAnalytics.Param.ITEM_ID, screenName);
        eventParameters.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "画面遷移");
        eventParameters.putString("SEX", sex);
        eventParameters.putString("YEAR", year);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParameters);
    }

    public static void sendSwitchOffEvent(Application application, String event) {
        sendUiEvent(application, "スイッチオフ", event);
    }

    public static void sendSwitchOnEvent(Application application, String event) {
        sendUiEvent(application, "スイッチオン", event);
    }

    public static void sendTapEvent(Application application, String event) {
        sendUiEvent(application, "タップ", event);
    }
}
