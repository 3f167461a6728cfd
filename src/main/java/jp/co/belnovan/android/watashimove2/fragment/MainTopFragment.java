/*
 * Renders the main top screen from cached vitals: steps, calories, active time, distance, sleep,
 * weight and BMI are read through SharedPreferencesUtil into tiles whose taps swap a TopFragment
 * with a numeric data_id into main_top or launch entry activities. onResume either redraws from
 * the cache alone or starts a MeasureNewDataRunnable thread, which checks the app version, may
 * refresh vitals and the MoveBand registration state, and then posts back to the UI thread to
 * redraw, show the goal animation and turn failures into dialogs. Dialog buttons come back through
 * the DialogEventListener callbacks, keyed by the integer request code each dialog was shown with.
 * dataThread and sessionKeyThread each allow one running worker and are cleared on the UI thread
 * when its result arrives. onAttach must run first, because it sets the activity, context and
 * fragmentManager fields that nearly every method uses.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.AnimationActivity;
import jp.co.belnovan.android.watashimove2.activity.BloodFileExportActivity;
import jp.co.belnovan.android.watashimove2.activity.BloodRecordAddActivity;
import jp.co.belnovan.android.watashimove2.activity.GoalWeightDisplaySettingActivity;
import jp.co.belnovan.android.watashimove2.activity.MB3AlarmSettingActivity;
import jp.co.belnovan.android.watashimove2.activity.MainActivity;
import jp.co.belnovan.android.watashimove2.activity.MaintenanceActivity;
import jp.co.belnovan.android.watashimove2.activity.MemoRecordModActivity;
import jp.co.belnovan.android.watashimove2.activity.MoveBandAlarmSettingActivity;
import jp.co.belnovan.android.watashimove2.activity.TemperatureRecordModActivity;
import jp.co.belnovan.android.watashimove2.activity.WeightRecordAddActivity;
import jp.co.belnovan.android.watashimove2.activity.WmLoginActivity;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.LoginManager;
import jp.co.belnovan.android.watashimove2.api.MemoRequest;
import jp.co.belnovan.android.watashimove2.api.TopVitalUpdater;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.common.ClickDebouncer;
import jp.co.belnovan.android.watashimove2.common.CrashReportHandler;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalMemo;
import jp.co.belnovan.android.watashimove2.service.GoogleFitDataTransferIntentService;
import jp.co.belnovan.android.watashimove2.service.OGSCDataTransferIntentService;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.RecordCategory;
import jp.co.belnovan.android.watashimove2.type.TopTile;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.conf.ConfigurationException;
import jp.valradex.api.entity.GetUserInfoResponse;
import jp.valradex.api.entity.GetVersionCheckResponse;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * メイントップ画面
 */
public class MainTopFragment extends Fragment
        implements SimpleDialogFragment.DialogEventListener {

    /**
     * Serves as the log tag and also as the fragment tag for most SimpleDialogFragment dialogs
     * here, which is what lets SimpleDialogFragment.hide(fragmentManager, TAG) in onPause find
     * them.
     */
    private static final String TAG = MainTopFragment.class.getSimpleName();

    /**
     * Both fields are set in onAttach; context holds the application context, which several
     * methods cast to WmApplication.
     */
    private AppCompatActivity activity;
    private Context context;
    /**
     * Non-null while a MeasureNewDataRunnable is in flight; every start site checks for null
     * first, so refresh, retry and resume cannot run two fetches at once. It is reset only in
     * onPostExecute on the UI thread.
     */
    private Thread dataThread = null;
    /**
     * Set in onPause and cleared in onResume; onPreExecute reads it to skip the progress dialog
     * when the screen is not in the foreground.
     */
    private boolean paused = false;
    /**
     * Controls whether displayAchievementAnimation checks pending silent-push data. onResume and
     * pull-to-refresh set it to true; the cache-only branch of onResume sets it to false, so that
     * path goes straight to updateDescriptionCheck.
     */
    private boolean needSilentCheck = true;
    /**
     * Guards the account-link session key fetch the same way dataThread guards data fetches;
     * cleared in SessionKeyRunnable.onPostExecute.
     */
    private Thread sessionKeyThread = null;
    /**
     * An empty string means the current banner has no link, so taps only log.
     */
    private String importantBannerUrl = "";
    /**
     * Stays -1 until showImportantBanner accepts a banner id; the close confirmation (request -8)
     * persists it so the same banner is suppressed afterwards.
     */
    private int importantId = -1;
    private FragmentManager fragmentManager;
    /**
     * Static, so the value is shared by every instance of this fragment; it is set to null on each
     * account tap and filled by SessionKeyRunnable.
     */
    private static String sessionKey;
    /**
     * Arguments kept from onCreateView and handed to MainActivity on each resume while data_id is
     * above 0.
     */
    private Bundle pendingArguments = null;
    /**
     * Inflated in onCreateView; dialog callbacks, the banner and the runnables all look up views
     * through it.
     */
    private View rootView;
    /**
     * Copied out of preferences by silentPushDataCheck before showSilentDialog deletes them, so
     * the -2 positive button can still open the link.
     */
    private String silentPushUrl;
    /**
     * Filled from the version check response just before the -1 dialog is shown, and read when its
     * OK button is pressed.
     */
    private String versionUrl;

    /**
     * Builds a lowercase #rrggbb string from the red, green and blue channels and drops alpha; for
     * red 10, green 255 and blue 0 the channels give "a", "ff" and "0", which are padded to
     * "#0aff00". The banner HTML uses this for its colors.
     */
    public static String toHexColor(int color) {
        String R, G, B;
        R = Integer.toHexString(Color.red(color));
        G = Integer.toHexString(Color.green(color));
        B = Integer.toHexString(Color.blue(color));

        // Integer.toHexString gives one digit for values below 16, so a leading zero keeps each
        // channel at two digits.
        R = R.length() == 1 ? "0" + R : R;
        G = G.length() == 1 ? "0" + G : G;
        B = B.length() == 1 ? "0" + B : B;

        return "#" + R + G + B;
    }

    /**
     * Decides whether to celebrate reaching the step goal today, using the cached step count, its
     * date, the goal-notice switch and the goal step. The first time the goal is met on the
     * current day it shows the hide_button overlay, starts AnimationActivity for a result and
     * stores the step date as the device's goal date. A later call on the same day then finds the
     * step date no longer after the goal date and only shows the badge image. Afterwards it runs
     * the silent-push check or updateDescriptionCheck, unless the animation was started.
     */
    private void displayAchievementAnimation(View view) {
        Logger.logDetail(TAG, "displayAchievementAnimation", "START");

        ImageView goalstepButtonImage = (ImageView) view.findViewById(R.id.goalstep_button_image);
        LinearLayout hideButton = (LinearLayout) view.findViewById(R.id.hide_button);

        long step = SharedPreferencesUtil.getMainStep(context);
        String stepDate = SharedPreferencesUtil.getMainStepDate(context);
        boolean isGoalNotice = SharedPreferencesUtil.isGoalNotice(context);
        long goalStep = SharedPreferencesUtil.getGoalStep(context);

        // The badge starts hidden; only the branch where the goal is met but was already
        // celebrated makes it visible, and setAchievementBadge then persists that result.
        goalstepButtonImage.setVisibility(View.INVISIBLE);

        boolean blTodayAchievement = false; // 目標達成したかどうか
        // The pattern has no zero padding and matches the stored step and goal dates; today is
        // formatted and parsed with the same pattern below, so all three are compared as midnight
        // dates.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.JAPAN);

        // "-" is the placeholder for no cached step date; in that case blTodayAchievement stays
        // false and no animation can start.
        if (!stepDate.equals("-")) {
            String goalDate = "";
            // Only MOVEBAND and MOVEBAND3 keep a goal date; any other device type leaves goalDate
            // empty and falls into the else branch below.
            switch (SharedPreferencesUtil.readDeviceType(context, RecordCategory.ACTIVITY)) {
                case MOVEBAND:
                    goalDate = SharedPreferencesUtil.getMB2GoalDate(context);
                    Logger.logDetail(TAG, "displayAchievementAnimation", "setMB2GoalDate Get: stepDate");
                    break;
                case MOVEBAND3:
                    goalDate = SharedPreferencesUtil.getMB3GoalDate(context);
                    Logger.logDetail(TAG, "displayAchievementAnimation", "setMB3GoalDate Get: stepDate");
                    break;
                default:
                    break;
            }
            // With a stored goal date, the goal counts as newly reached only if the step date is
            // after that goal date and is today.
            if (!TextUtils.isEmpty(goalDate)) {
                try {
                    Date stepdate = sdf.parse(stepDate);
                    Date goaldate = sdf.parse(goalDate);
                    // Formatting now and parsing it back drops the time of day, so compareTo
                    // equality with the parsed step date is a plain day comparison.
                    Date today = sdf.parse(DateTimeUtil.formatWithPattern(DateTimeUtil.now(), "yyyy/M/d"));
                    if ((stepdate.compareTo(goaldate) > 0) && (stepdate.compareTo(today) == 0)) {
                        Logger.logDetail(TAG, "displayAchievementAnimation", "stepdate>goaldate && stepdate == Today: true");
                        blTodayAchievement = true; // 目標を達成した日（本日）
                    }
                } catch (ParseException e1) {
                    Logger.logErrorDetail(TAG, "displayAchievementAnimation", e1);
                }
                Logger.logDetail(TAG, "displayAchievementAnimation", "SharedPreference goalDate isEmpty: true");
            } else {
                // Without a stored goal date, any step date equal to today counts as the
                // achievement day.
                try {
                    Date stepdate = sdf.parse(stepDate);
                    Date today = sdf.parse(DateTimeUtil.formatWithPattern(DateTimeUtil.now(), "yyyy/M/d"));
                    if (stepdate.compareTo(today) == 0) {
                        Logger.logDetail(TAG, "displayAchievementAnimation", "stepdate == Today: true");
                        blTodayAchievement = true; // 目標を達成した日（本日）
                    }
                } catch (ParseException e1) {
                    Logger.logErrorDetail(TAG, "displayAchievementAnimation", e1);
                }
                Logger.logDetail(TAG, "displayAchievementAnimation", "SharedPreference goalDate isEmpty: false");
            }
        }

        // True only when AnimationActivity has been started; it decides which follow-up check runs
        // below.
        boolean goalstepAttainFlg = false;
        if (isGoalNotice) {
            // A missing count is stored as -1, which fails this test for any positive goal; with a
            // goal of 8000 and 8500 steps it passes.
            if (goalStep <= step) {
                if (blTodayAchievement) {
                    // 目標達成時
                    hideButton.setVisibility(View.VISIBLE);
                    Intent intent = new Intent(context, AnimationActivity.class);
                    // Request code 0 is not checked in onActivityResult, which handles any result
                    // the same way.
                    startActivityForResult(intent, 0);
                    // Recording the step date as the goal date makes the next call on the same day
                    // fail the "after goal date" test, so the animation plays once per day and
                    // device type.
                    switch (SharedPreferencesUtil.readDeviceType(context, RecordCategory.ACTIVITY)) {
                        case MOVEBAND:
                            SharedPreferencesUtil.setMB2GoalDate(context, stepDate);
                            Logger.logDetail(TAG, "displayAchievementAnimation", "setMB2GoalDate In: stepDate");
                            break;
                        case MOVEBAND3:
                            SharedPreferencesUtil.setMB3GoalDate(context, stepDate);
                            Logger.logDetail(TAG, "displayAchievementAnimation", "setMB3GoalDate In: stepDate");
                            break;
                        default:
                            break;
                    }
                    Logger.logDetail(TAG, "displayAchievementAnimation", "stepdate>goaldate && stepdate == Today: true");
                    goalstepAttainFlg = true;
                } else {
                    // 達成時（達成日除く）
                    goalstepButtonImage.setVisibility(View.VISIBLE);
                    Logger.logDetail(TAG, "displayAchievementAnimation", "stepdate>goaldate && stepdate == Today: false");
                }
                Logger.logDetail(TAG, "displayAchievementAnimation", "goalStep <= step: true");
            }
            Logger.logDetail(TAG, "displayAchievementAnimation", "goalStepAttainAlert: ON");
        }
        // With no animation and the silent check enabled, a false return (no pending push data)
        // still leads to updateDescriptionCheck. With no animation and the check disabled,
        // updateDescriptionCheck runs directly. After an animation neither runs here;
        // onActivityResult does the silent check when the animation returns.
        if (goalstepAttainFlg == false && needSilentCheck) {
            if (!silentPushDataCheck()) {
                updateDescriptionCheck();
            }
        } else if (goalstepAttainFlg == false) {
            updateDescriptionCheck();
        }

        Logger.logDetail(TAG, "displayAchievementAnimation", "END");
    }

    /**
     * Shows a progress dialog, fetches memos for today (same start and end date) through
     * MemoRequest, and then opens MemoRecordModActivity. If a memo exists, its first entry is
     * passed with register_mode 1 and a full timestamp; otherwise register_mode is 0 and the date
     * is passed as yyyyMMdd. Each error callback hides the progress dialog and shows an SDK error
     * dialog, with request code -7, or 98 for certificate errors.
     */
    private void requestMemo() {
        ProgressDialogFragment.show(fragmentManager, R.string.wm_progress_execute);

        Date today = DateTimeUtil.now();
        MemoRequest memoRequest = new MemoRequest(activity.getApplicationContext());
        memoRequest.requestFetch(today, today, new GenericListener() {
            @Override
            public <T> void onNotify(T result) {
                // The progress dialog is hidden before the isAdded check, so it closes even when
                // the fragment has been detached in the meantime.
                ProgressDialogFragment.hide(fragmentManager);
                Logger.logDetail(TAG, "onVitalDataLoaded", "START");

                // The callback can arrive after the fragment has left its activity, and
                // Fragment.startActivity throws IllegalStateException when it is not attached.
                if (isAdded()) {
                    final VitalMemo vm = (VitalMemo) result;
                    String date = DateTimeUtil.formatNow("yyyyMMdd");
                    String memoText = null;
                    int registerMode = 0;

                    Intent intent;
                    intent = new Intent(activity.getApplicationContext(), MemoRecordModActivity.class);
                    if (vm != null) {
                        // Only the first memo of the day is passed on; any further entries are
                        // ignored.
                        if (vm.memo != null && vm.memo.length > 0) {
                            memoText = vm.memo[0];
                            // When editing an existing memo the date switches to a
                            // second-precision timestamp with a numeric zone offset, unlike the
                            // yyyyMMdd form used for a new memo.
                            date = DateTimeUtil.formatNow("yyyy-MM-dd'T'HH:mm:ssZ");
                            registerMode = 1;
                        }
                    }
                    if (memoText != null) {
                        intent.putExtra("memo", memoText);
                    }
                    intent.putExtra("register_mode", registerMode);
                    intent.putExtra("date", date);
                    startActivity(intent);
                }
                Logger.logDetail(TAG, "onVitalDataLoaded", "END");

            }
        }, new ApiErrorListener() {
            @Override
            public void onHttpError(WatashiMoveHttpException error) {
                Logger.logDetail(TAG, "onError", "START");
                ProgressDialogFragment.hide(fragmentManager);
                SdkErrorDialogs.showHttpErrorForFragment(MainTopFragment.this, fragmentManager, error, -7);
                Logger.logDetail(TAG, "onError", "END");
            }

            @Override
            public void onWatashiMoveError(WatashiMoveException error) {
                Logger.logDetail(TAG, "onError", "START");
                ProgressDialogFragment.hide(fragmentManager);
                SdkErrorDialogs.showUnknownErrorForFragment(MainTopFragment.this, fragmentManager, error, -7);
                Logger.logDetail(TAG, "onError", "END");
            }

            @Override
            public void onApiError(WatashiMoveApiException error) {
                Logger.logDetail(TAG, "onError", "START");
                ProgressDialogFragment.hide(fragmentManager);
                SdkErrorDialogs.showApiErrorForFragment(MainTopFragment.this, fragmentManager, error, -7);
                Logger.logDetail(TAG, "onError", "END");
            }

            @Override
            public void onResultReceived(SslCertificateException error) {
                Logger.logDetail(TAG, "onError", "START");
                ProgressDialogFragment.hide(fragmentManager);
                SdkErrorDialogs.showCertificateRevocationAlertForFragment(MainTopFragment.this, fragmentManager, error, 98);
                Logger.logDetail(TAG, "onError", "END");
            }

            @Override
            public void onConfigurationError(ConfigurationException error) {
                Logger.logDetail(TAG, "onError", "START");
                ProgressDialogFragment.hide(fragmentManager);
                SdkErrorDialogs.showConfigErrorForFragment(MainTopFragment.this, fragmentManager, error, -7);
                Logger.logDetail(TAG, "onError", "END");
            }
        });
    }

    /**
     * mimetypeの取得
     *
     * @return mimetype
     */
    private String getHtmlMimeType() {
        // The charset parameter is appended only from KitKat; both loadDataWithBaseURL calls in
        // showImportantBanner take their MIME type from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4KitKat以上
            return "text/html; charset=utf-8";
        }
        return "text/html";
    }

    /**
     * Factory that attaches the arguments; onCreateView later reads data_id and first_flg from
     * them.
     */
    public static MainTopFragment newInstance(Bundle args) {
        MainTopFragment fragment;

        fragment = new MainTopFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds an https URL from the configured API host, a path taken from a string resource, a
     * ga_ref tag carrying the schema version, and the session key. It then hands the URL to
     * whichever app handles ACTION_VIEW. SessionKeyRunnable calls it once a non-empty key has been
     * obtained.
     */
    private void openWmAccountLink(String sessionKey) {
        Logger.logDetail(TAG, "onWmAccountLinkClick", "START");

        Uri uri = Uri.parse(String.format(
                "https://%s/%s?ga_ref=serv_%s&session_key=%s",
                ApiConfig.getHost(),
                getString(R.string.txt_label_profile_wm_account_change_url),
                ApiConfig.getSchemaVersion(), sessionKey));

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

        Logger.logDetail(TAG, "onWmAccountLinkClick", "END");
    }

    /**
     * Persists whether the badge ended up visible after displayAchievementAnimation, so the next
     * cache-only setupComponents restores the same state.
     */
    private void setAchievementBadge(View view) {
        Logger.logDetail(TAG, "setAchievementBadge", "START");
        ImageView goalstepButtonImage = (ImageView) view.findViewById(R.id.goalstep_button_image);
        boolean isDisp = false;

        if (goalstepButtonImage.getVisibility() == View.VISIBLE) {
            isDisp = true;
        }
        SharedPreferencesUtil.writeGoalstepButtonImageDisp(context, isDisp);
        Logger.logDetail(TAG, "setAchievementBadge", "END");
    }

    /**
     * The order matters: setupComponents first restores the badge from the previously saved flag,
     * displayAchievementAnimation then recomputes it, and setAchievementBadge saves the new value
     * for the next redraw.
     */
    private void setGraphView(View view) {
        Logger.logDetail(TAG, "setGraphView", "START");

        setupComponents(view);
        displayAchievementAnimation(view);
        setAchievementBadge(view);

        Logger.logDetail(TAG, "setGraphView", "END");
    }

    /**
     * Fills every tile from cached preference values, where -1 or "-" mean no data. It then
     * attaches listeners to the eight fixed tiles, configures the four customizable panels from
     * the saved tile codes, and wires the banner's listeners. It is called on each resume and
     * after each data refresh, so listeners are simply replaced each time.
     */
    private void setupComponents(View view) {
        Logger.logDetail(TAG, "setupComponents", "START");

        //歩数
        TextView stepDate = (TextView) view.findViewById(R.id.step_button_date);
        TextView stepCounter = (TextView) view.findViewById(R.id.step_button_counter);
        LinearLayout  step_button = (LinearLayout) view.findViewById(R.id.step_button);
        //消費カロリー
        LinearLayout  calorie_button = (LinearLayout) view.findViewById(R.id.calorie_button);
        TextView calorieCounter = (TextView) view.findViewById(R.id.calorie_button_counter);
        //活動時間
        TextView activityCounter = (TextView) view.findViewById(R.id.activity_button_counter);
        LinearLayout  activity_button = (LinearLayout) view.findViewById(R.id.activity_button);
        //移動距離
        TextView distanceCounter = (TextView) view.findViewById(R.id.distance_button_counter);
        LinearLayout  distance_button = (LinearLayout) view.findViewById(R.id.distance_button);
        //睡眠
        TextView sleepDate = (TextView) view.findViewById(R.id.sleep_button_date);
        TextView sleepHour = (TextView) view.findViewById(R.id.sleep_button_hour);
        TextView sleepMinutes = (TextView) view.findViewById(R.id.sleep_button_minutes);
        LinearLayout  sleep_button = (LinearLayout) view.findViewById(R.id.sleep_button);
        //体重
        LinearLayout  weight_button = (LinearLayout) view.findViewById(R.id.weight_button);
        TextView weightDate = (TextView) view.findViewById(R.id.weight_button_date);
        TextView weightCounter = (TextView) view.findViewById(R.id.weight_button_counter);
        TextView weightBmi = (TextView) view.findViewById(R.id.weight_button_bmi);
        //体脂肪
        LinearLayout  fat_button = (LinearLayout) view.findViewById(R.id.fat_button);
        //骨格筋
        LinearLayout  skeletal_button = (LinearLayout) view.findViewById(R.id.skeletal_button);
        //目標達成バッジ
        ImageView goalstepButtonImage = (ImageView) view.findViewById(R.id.goalstep_button_image);

        long step = SharedPreferencesUtil.getMainStep(context);
        String stepDateStr = SharedPreferencesUtil.getMainStepDate(context);
        int calorie = SharedPreferencesUtil.getMainCalorie(context);
        int activeTime = SharedPreferencesUtil.getMainActiveTime(context);
        String distanceStr = SharedPreferencesUtil.getMainDistance(context);
        int sleepingTime = SharedPreferencesUtil.getMainSleepingTime(context);
        String sleepingDate = SharedPreferencesUtil.getMainSleepingDate(context);
        float weight = SharedPreferencesUtil.getMainWeight(context);
        String weightDateStr = SharedPreferencesUtil.getMainWeightDate(context);
        float bmi = SharedPreferencesUtil.getMainBmi(context);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.JAPAN);

        // Restores the badge state saved by setAchievementBadge; displayAchievementAnimation may
        // change it afterwards.
        boolean isGoalstepButtonImage = SharedPreferencesUtil.readGoalstepButtonImageDisp(context);
        if (isGoalstepButtonImage){
            goalstepButtonImage.setVisibility(View.VISIBLE);
        }else{
            goalstepButtonImage.setVisibility(View.INVISIBLE);
        }

        // "%1$,d" groups digits with the default locale's separator, so 12345 shows as "12,345" in
        // an English locale; -1 means no count and shows a dash.
        if (step != -1) {
            stepCounter.setText(String.format(Locale.getDefault(),"%1$,d", step));
        } else {
            stepCounter.setText("-");
        }

        // The stored yyyy/M/d date is shown as "M/d E" with Locale.US, so the weekday is an
        // English abbreviation such as "Mon"; an unparseable date falls back to a dash.
        if (!stepDateStr.equals("-")) {
            try {
                Date stepDateFormat = sdf.parse(stepDateStr);
                SimpleDateFormat stepDateDayOfWeek = new SimpleDateFormat("M/d E", Locale.US);
                stepDate.setText(stepDateDayOfWeek.format(stepDateFormat));
            } catch (ParseException e) {
                stepDate.setText("-");
                Logger.logDetail(TAG, "setupComponents", "ParseException stepDate");
            }
        } else {
            stepDate.setText(stepDateStr);
        }

        TextView stepCounterAve = (TextView) view.findViewById(R.id.step_button_counter_ave);
        long stepAve = SharedPreferencesUtil.getMainStepAve(context);
        // Zero and negative averages both show a dash, unlike the other counters, which only treat
        // -1 as missing.
        if (stepAve > 0) {
            stepCounterAve.setText(String.format(Locale.getDefault(),"%1$,d", stepAve));
        } else {
            stepCounterAve.setText("-");
        }
        TextView stepSinceStart = (TextView) view.findViewById(R.id.step_button_avg_text);
        stepSinceStart.setText(SharedPreferencesUtil.getMainStepAveText(context));

        if (calorie != -1) {
            calorieCounter.setText(String.format(Locale.getDefault(),"%1$,d", calorie));
        } else {
            calorieCounter.setText("-");
        }

        if (activeTime != -1) {
            // Active time is grouped with Locale.JAPAN, whereas steps and calories use the
            // device's default locale.
            activityCounter.setText(String.format(Locale.JAPAN,"%1$,d", activeTime));
        } else {
            activityCounter.setText("-");
        }

        // Distance is stored as a preformatted string and shown as is.
        distanceCounter.setText(distanceStr);

        Integer sleepingH = null;
        Integer sleepingM = null;
        // Sleep time is stored in minutes; 425 becomes 7 hours and 5 minutes, which displays as
        // "7" and "05".
        if (sleepingTime != -1) {
            sleepingH = sleepingTime / 60;
            sleepingM = sleepingTime % 60;
        }

        if (sleepingH != null) {
            sleepHour.setText(String.valueOf(sleepingH));
        } else {
            sleepHour.setText("-");
        }

        if (sleepingM != null) {
            // Minutes below 10 get a leading zero so the minute field always has two digits.
            String SmVal = (sleepingM < 10) ? "0" + sleepingM : String.valueOf(sleepingM);
            sleepMinutes.setText(SmVal);
        } else {
            sleepMinutes.setText("-");
        }

        sleepDate.setText(sleepingDate);

        String valWeight = "--.--";
        // The weight needs both a stored value other than -1 and the show-weight setting;
        // otherwise the "--.--" placeholder stays. With Locale.JAPAN and two decimals, 62.5 shows
        // as "62.50".
        if (weight != -1 && SharedPreferencesUtil.isShowWeight(context)) {
            valWeight = String.format(Locale.JAPAN,"%.2f", weight);
        }
        weightCounter.setText(valWeight);

        weightDate.setText(weightDateStr);

        String valBmi = "--.-";
        // BMI follows the same rule with its own setting and one decimal, so 21.34 shows as
        // "21.3".
        if (bmi != -1 && SharedPreferencesUtil.isShowBmiDate(context)) {
            valBmi = String.format(Locale.JAPAN,"%.1f", bmi);
        }
        weightBmi.setText(valBmi);


        // Shared by the eight fixed tiles. Each tap replaces main_top with a new TopFragment whose
        // data_id is 1 to 8 in the order step, calorie, active time, distance, sleep, weight, fat
        // and skeletal. Taps are ignored while the activity's layout has no actionbar_left_button.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.findViewById(R.id.actionbar_left_button) == null) {
                    return;
                }

                int dataId = view.getId();
                int resId = 0;
                //Analytics
                Application application = activity.getApplication();

                // A fresh TopFragment and transaction are built per tap; an unknown view id still
                // commits with empty arguments because this listener has no emptiness check.
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment fragment = new TopFragment();
                Bundle arguments = new Bundle();

                // These data_id values share a range with the panel tiles (9, 10, 11, 17);
                // onCreateView treats values up to 11 specially when first_flg is set.
                switch (dataId) {
                    case R.id.step_button:
                        AnalyticsEvents.sendTapEvent(application,"TOP画面の歩数グラフタップ");
                        resId = 1;
                        arguments.putInt("data_id", resId);
                        break;
                    case R.id.calorie_button:
                        AnalyticsEvents.sendTapEvent(application,"TOP画面の消費カロリーグラフタップ");
                        resId = 2;
                        arguments.putInt("data_id", resId);
                        break;
                    case R.id.activity_button:
                        AnalyticsEvents.sendTapEvent(application,"TOP画面のアクティブ時間グラフタップ");
                        resId = 3;
                        arguments.putInt("data_id", resId);
                        break;
                    case R.id.distance_button:
                        AnalyticsEvents.sendTapEvent(application,"TOP画面の移動距離グラフタップ");
                        resId = 4;
                        arguments.putInt("data_id", resId);
                        break;
                    case R.id.sleep_button:
                        AnalyticsEvents.sendTapEvent(application,"TOP画面の睡眠グラフタップ");
                        resId = 5;
                        arguments.putInt("data_id", resId);
                        break;
                    case R.id.weight_button:
                        AnalyticsEvents.sendTapEvent(application,"TOP画面の体重グラフタップ");
                        resId = 6;
                        arguments.putInt("data_id", resId);
                        break;
                    case R.id.fat_button:
                        AnalyticsEvents.sendTapEvent(application,"TOP画面の体脂肪率グラフタップ");
                        resId = 7;
                        arguments.putInt("data_id", resId);
                        break;
                    case R.id.skeletal_button:
                        AnalyticsEvents.sendTapEvent(application,"TOP画面の骨格筋率グラフタップ");
                        resId = 8;
                        arguments.putInt("data_id", resId);
                        break;
                    default:
                        break;
                }
                fragment.setArguments(arguments);
                fragmentTransaction.replace(R.id.main_top, fragment, "TopFragment");
                // commitAllowingStateLoss does not throw when the tap lands after the activity has
                // saved its state; such a transaction may be lost if the activity is later
                // restored.
                fragmentTransaction.commitAllowingStateLoss();
            }
        };
        step_button.setOnClickListener(clickListener);
        calorie_button.setOnClickListener(clickListener);
        activity_button.setOnClickListener(clickListener);
        distance_button.setOnClickListener(clickListener);
        sleep_button.setOnClickListener(clickListener);
        weight_button.setOnClickListener(clickListener);
        fat_button.setOnClickListener(clickListener);
        skeletal_button.setOnClickListener(clickListener);

        // Debounced listener for the customizable panels; the TopTile it switches on is the tag
        // set in the panel loop below. Graph tiles (temperature 9, blood 10, food 11, memo 17)
        // fill arguments for a TopFragment. Input and setting tiles start activities or dialogs,
        // and the ACCOUNT tile fetches a session key to open the account page.
        View.OnClickListener onClickListenerCustom = new ClickDebouncer() {
            @Override
            public void onDebouncedClick(View view) {
                if (activity.findViewById(R.id.actionbar_left_button) == null) {
                    return;
                }

                Logger.logDetail(TAG, "onClickListenerCustomButton", "START");
                TopTile topTile = (TopTile) view.getTag();
                // Panels without a TopTile tag are ignored.
                if (topTile == null) {
                    return;
                }
                int resId = 0;
                //Analytics
                Application application = activity.getApplication();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment fragment = new TopFragment();
                Bundle arguments = new Bundle();

                switch (topTile) {
                    case TEMPERATURE:
                        AnalyticsEvents.sendTapEvent(application, "TOP画面の体温グラフタップ");
                        resId = 9;
                        arguments.putInt("data_id", resId);
                        break;
                    case BLOOD:
                        AnalyticsEvents.sendTapEvent(application, "TOP画面の血圧グラフタップ");
                        resId = 10;
                        arguments.putInt("data_id", resId);
                        break;
                    case FOOD:
                        AnalyticsEvents.sendTapEvent(application, "TOP画面の食事グラフタップ");
                        resId = 11;
                        arguments.putInt("data_id", resId);
                        break;
                    case MEMO:
                        AnalyticsEvents.sendTapEvent(application, "TOP画面のメモタップ");
                        resId = 17;
                        arguments.putInt("data_id", resId);
                        break;
                    case INPUT_WEIGHT:
                        AnalyticsEvents.sendTapEvent(application, "TOP画面の体重入力タップ");
                        // Today's date is passed split into year, month and day; Calendar.MONTH is
                        // zero-based, hence the +1.
                        Date           date     = DateTimeUtil.now();
                        Calendar       calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        Intent         intent   = new Intent(application, WeightRecordAddActivity.class);

                        intent.putExtra("year", calendar.get(Calendar.YEAR));
                        intent.putExtra("month", calendar.get(Calendar.MONTH) + 1);
                        intent.putExtra("day", calendar.get(Calendar.DATE));

                        startActivity(intent);
                        break;
                    case INPUT_BLOOD:
                        AnalyticsEvents.sendTapEvent(application, "TOP画面の血圧入力タップ");
                        Date             dateBlood     = DateTimeUtil.now();
                        Calendar         calendarBlood = Calendar.getInstance();
                        calendarBlood.setTime(dateBlood);
                        Intent             intentBlood = new Intent(application, BloodRecordAddActivity.class);

                        intentBlood.putExtra("year", calendarBlood.get(Calendar.YEAR));
                        intentBlood.putExtra("month", calendarBlood.get(Calendar.MONTH) + 1);
                        intentBlood.putExtra("day", calendarBlood.get(Calendar.DATE));

                        startActivity(intentBlood);
                        break;
                    case INPUT_TEMPERATURE:
                        AnalyticsEvents.sendTapEvent(application, "TOP画面の体温入力タップ");
                        Intent           intentTpmp = new Intent(application, TemperatureRecordModActivity.class);
                        startActivity(intentTpmp);
                        break;
                    case INPUT_MEMO:
                        AnalyticsEvents.sendTapEvent(application, "TOP画面のメモ入力タップ");
                        // The memo input first fetches today's memo, so the editor can open in
                        // edit mode when one exists.
                        requestMemo();
                        break;
                    case GOAL_BODY_WEIGHT:
                        AnalyticsEvents.sendTapEvent(application, "TOP画面の目標体重タップ");
                        Intent intentGoalWeight = new Intent(application, GoalWeightDisplaySettingActivity.class);
                        startActivity(intentGoalWeight);
                        break;
                    case BLOOD_DATA_OUTPUT:
                        AnalyticsEvents.sendTapEvent(application, "TOP画面の血圧データ出力タップ");
                        Intent intentBloodData = new Intent(application, BloodFileExportActivity.class);
                        startActivity(intentBloodData);
                        break;
                    case MB3_SETTING_ALARM:
                        AnalyticsEvents.sendTapEvent(application, "TOP画面のアラーム3タップ");
                        // Register state 3 is written by MeasureNewDataRunnable when a matching
                        // WMB-03 device was found; otherwise a confirmation dialog with request
                        // code -6 is shown, which the button handlers do not act on.
                        if (SharedPreferencesUtil.getMoveBandRegisterState(context) != 3) {
                            SimpleDialogFragment.showDialog(fragmentManager, TAG, getString(R.string.dialog_title_confirm), getString(R.string.customize_setting_dialog_mb3_unregistered),
                                    getString(R.string.dialog_positive_button_label_default), null, -6);
                        } else {
                            Intent intentMB3 = new Intent(application, MB3AlarmSettingActivity.class);
                            intentMB3.putExtra("register_mode", 3);
                            startActivity(intentMB3);
                        }
                        break;
                    case MB2_SETTING_ALARM:
                        AnalyticsEvents.sendTapEvent(application, "TOP画面のアラーム2タップ");
                        // Same gate for state 2, which a WMB-02C device sets; the dialog uses
                        // request code -5.
                        if (SharedPreferencesUtil.getMoveBandRegisterState(context) != 2) {
                            SimpleDialogFragment.showDialog(fragmentManager, TAG, getString(R.string.dialog_title_confirm), getString(R.string.customize_setting_dialog_mb2_unregistered),
                                    getString(R.string.dialog_positive_button_label_default), null, -5);
                        } else {
                            Intent intentMB2 = new Intent (application, MoveBandAlarmSettingActivity.class);
                            intentMB2.putExtra("register_mode", 3);
                            startActivity(intentMB2);
                        }
                        break;
                    case INFORMATION:
                        AnalyticsEvents.sendTapEvent(application, "TOP画面のお知らせタップ");
                        startBrowser(getString(R.string.uri_wminformation_help));
                        break;
                    case HELP:
                        AnalyticsEvents.sendTapEvent(application, "TOP画面のヘルプ・FAQタップ");
                        startBrowser(getString(R.string.uri_wmabout_help));
                        break;
                    case ACCOUNT:
                        AnalyticsEvents.sendTapEvent(application, "TOP画面の会員情報タップ");
                        // The old key is cleared on every tap. If a fetch is already running, no
                        // second thread starts, and the running one opens the link when it
                        // finishes.
                        sessionKey = null;

                        if (sessionKeyThread == null) {
                            sessionKeyThread = new Thread(new SessionKeyRunnable(application));
                            sessionKeyThread.start();
                        }
                        break;
                }
                // Only graph tiles put a data_id, so for input and setting tiles the transaction
                // is left uncommitted and the current screen stays.
                if (!arguments.isEmpty()) {
                    fragment.setArguments(arguments);
                    fragmentTransaction.replace(R.id.main_top, fragment, "TopFragment");
                    fragmentTransaction.commitAllowingStateLoss();
                }
                Logger.logDetail(TAG, "onClickListenerCustomButton", "END");
            }
        }.createClickListener();

        LinearLayout customizePanel = (LinearLayout) view.findViewById(R.id.customize_panels);

        // カスタマイズパネルは４点
        class CustomizePanel {
            LinearLayout container;
            ImageView icon;
            TextView text;
            CustomizePanel(int containerId, int iconId, int textId) {
                container = (LinearLayout) view.findViewById(containerId);
                icon = (ImageView) view.findViewById(iconId);
                text = (TextView) view.findViewById(textId);
            }
        };
        CustomizePanel[] panels = {
                new CustomizePanel(R.id.customize1_button, R.id.customize1_image, R.id.customize1_text),
                new CustomizePanel(R.id.customize2_button, R.id.customize2_image, R.id.customize2_text),
                new CustomizePanel(R.id.customize3_button, R.id.customize3_image, R.id.customize3_text),
                new CustomizePanel(R.id.customize4_button, R.id.customize4_image, R.id.customize4_text)
                };

        // カスタマイズパネルごとの初期処理
        int[] panelSettings = SharedPreferencesUtil.getCustomizePanel(context);
        boolean isVisible = false;
        for (int i = 0; i < panels.length; i++) {
            TopTile tile = TopTile.fromCode(panelSettings[i]);
            // The tile is kept as the view tag so onDebouncedClick can switch on it without
            // another preference read.
            panels[i].container.setTag(tile);
            panels[i].icon.setImageDrawable(tile.getButtonIcon((context)));
            panels[i].text.setText(tile.getTitle(context));
            // UNSELECTED slots still get their icon and title but no click listener, and do not
            // count toward making the panel area visible.
            if (tile != TopTile.UNSELECTED) {
                panels[i].container.setOnClickListener(onClickListenerCustom);
                isVisible = true;
            }
        }
        // 表示するものがなければ、パネル全体を非表示にする
        if (!isVisible) {
            // INVISIBLE keeps the panel's space in the layout.
            customizePanel.setVisibility(View.INVISIBLE);
        } else {
            customizePanel.setVisibility(View.VISIBLE);
        }


        // 重要なお知らせバナー
        setupImportantBanner(view);

        Logger.logDetail(TAG, "setupComponents", "END");
    }

    /**
     * Only installs listeners and hides scroll bars; showImportantBanner decides visibility and
     * loads the content.
     */
    private void setupImportantBanner(View view) {
        LinearLayout closeButton = (LinearLayout) view.findViewById(R.id.important_banner_close);
        LinearLayout tappableNode = (LinearLayout) view.findViewById(R.id.important_banner_tap);
        WebView webview = (WebView) view.findViewById(R.id.important_banner_text);

        // タップイベントは親ViewGroupのイベントリスナーに流れるので、ここでTOP画面のイベントを上書きする。
        // スクロールイベントを捨ててタップイベントだけ処理する。
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same guard as the tile listeners: while the activity lacks
                // actionbar_left_button, touches pass through untouched.
                if (activity.findViewById(R.id.actionbar_left_button) == null) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    AnalyticsEvents.sendTapEvent(activity.getApplication(), "重要なお知らせ表示のバナータップ");

                    // Banners without a url entry leave importantBannerUrl empty, and the tap only
                    // logs.
                    if(!importantBannerUrl.equals("")){
                        openBrowserUrl(importantBannerUrl, "");
                    }else {
                        Logger.logVerbose(TAG, "importantbanner url is empty");
                    }
                }
                return false;
            }
        });
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.findViewById(R.id.actionbar_left_button) == null) {
                    return;
                }

                int resId = view.getId();
                //Analytics
                Application application = activity.getApplication();
                switch (resId) {
                    case R.id.important_banner_tap:
                        AnalyticsEvents.sendTapEvent(application, "重要なお知らせ表示のバナータップ");
                        if(!importantBannerUrl.equals("")){
                            openBrowserUrl(importantBannerUrl, "");
                        }else {
                            Logger.logVerbose(TAG, "importantbanner url is empty");
                        }
                        break;
                    case R.id.important_banner_close:
                        AnalyticsEvents.sendTapEvent(application, "重要なお知らせ表示の×ボタンタップ");
                        // The close button asks for confirmation with request code -8; its
                        // positive button persists importantId and redraws the banner, which then
                        // stays hidden because the id matches the stored one.
                        SimpleDialogFragment.showNotCancelableWithTarget(MainTopFragment.this, fragmentManager, TAG, getString(R.string.dialog_title_confirm),
                                getString(R.string.important_banner_close_msg),
                                getString(android.R.string.ok),
                                getString(android.R.string.cancel), -8);
                        break;
                    default:
                        break;
                }
            }
        };
        tappableNode.setOnClickListener(onClickListener);
        closeButton.setOnClickListener(onClickListener);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Reads the stored banner JSON and shows its login_info entry unless that id was dismissed
     * before. Visibility, URL and id are reset first, so a missing, dismissed or broken banner
     * leaves nothing stale from an earlier call. The message is escaped with Html.escapeHtml,
     * clamped to two lines with WebKit CSS, and colored with resource colors converted by
     * toHexColor. It runs on resume, after a refresh and after the close dialog is confirmed.
     */
    private void showImportantBanner() {
        Logger.logDetail(TAG, "showImportantBanner", "START");

        String jsonString = SharedPreferencesUtil.readImportantBanner(context);
        LinearLayout bannerNode = (LinearLayout) rootView.findViewById(R.id.important_banner);
        WebView webview = (WebView) rootView.findViewById(R.id.important_banner_text);
        bannerNode.setVisibility(View.GONE);
        importantBannerUrl = "";
        importantId = -1;

        if (jsonString == null) {
            Logger.logDetail(TAG, "showImportantBanner", "END");
            return ;
        }

        try {
            JSONObject root = new JSONObject(jsonString);
            JSONObject login_info = root.getJSONObject("login_info");

            // A missing or non-integer id becomes -9999 and is then compared against the dismissed
            // id like any other value.
            int id = -9999;
            try {
                id = login_info.getInt("id");
            } catch (Exception ex) {
                // pass
            }

            // A banner matching the dismissed id returns with the banner hidden and importantId
            // still -1.
            if (id == SharedPreferencesUtil.readImportantID(context)) {
                Logger.logVerbose(TAG, "id is same.");
                return;
            }

            importantId = id;
            // Loading an empty document first clears the previous banner's content before the new
            // HTML is built.
            webview.loadDataWithBaseURL(null, "", getHtmlMimeType(), "utf-8", null);
            StringBuffer sb = new StringBuffer();

            int important_bg_color = ContextCompat.getColor(context, R.color.important_bg_color);
            int txt_color = ContextCompat.getColor(context, R.color.ItemColorTopStringGray);

            String url, message;
            // Missing url or message entries become empty strings, so the banner can show with an
            // empty text or without a link.
            try {
                url = login_info.getString("url");
            }catch(Exception ex) {
                url = "";
            }
            importantBannerUrl = url;
            try {
                message = login_info.getString("message");
            }catch(Exception ex) {
                message = "";
            }

            webview.loadDataWithBaseURL(null, sb.append("<html>")
                    .append("<head>")
                    .append("<style>")
                    .append("* {margin:0; padding:0; text-align:center;}")
                    .append(".item{")
                    .append(" word-break: break-all;")
                    .append(" display: -webkit-box;")
                    .append(" -webkit-box-orient: vertical;")
                    .append(" -webkit-line-clamp: 2;")
                    .append(" overflow: hidden;")
                    .append("color:")
                    .append(toHexColor(txt_color)).append(";")
                    .append("}")
                    .append("</style>")
                    .append("</head>")
                    .append("<body style='background-color:")
                    .append(toHexColor(important_bg_color)).append(";'>")
                    .append("<p class='item'>")
                    .append(Html.escapeHtml(message)).append("</p>")
                    .append("</body>")
                    .append("</html>").toString(), getHtmlMimeType(), "utf-8", null);

            // getDimension returns pixels, which are divided by the density to give CSS pixels.
            // The cast drops the fraction, so 15.75 becomes 15.
            float textSize = getResources().getDimension(R.dimen.important_banner_dp)
                    / getResources().getDisplayMetrics().density;

            // setDefaultFontSize takes whole CSS pixels, so the value computed above is truncated.
            webview.getSettings().setDefaultFontSize((int) textSize);

            // Visibility is set only after the HTML and font size succeed; any exception in the
            // try, such as a missing login_info object, leaves the banner hidden.
            bannerNode.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            Logger.logVerbose(TAG, ex.getMessage());
        }

        Logger.logDetail(TAG, "showImportantBanner", "END");
    }

    /**
     * Kind 1 shows a dialog with a detail button and a close button, kind 2 a close button only;
     * both use request code -2 and cannot be cancelled. Any other kind shows nothing. The stored
     * push data is deleted in every case, so each push is presented at most once.
     */
    private void showSilentDialog(int kind) {
        Logger.logDetail(TAG, "showSilentDialog", "START");
        String title = SharedPreferencesUtil.getSilentDialogTitle(context);
        String message = SharedPreferencesUtil.getSilentDialogMessage(context);
        if (kind == 1) {
            SimpleDialogFragment.showNotCancelableWithTarget(this, fragmentManager, TAG, title,
                    message,
                    getString(R.string.dialog_positive_button_label_detail2),
                    getString(R.string.dialog_negative_button_label_close),
                    -2);
            Logger.logDetail(TAG, "showSilentDialog", "URL:true");
        } else if (kind == 2) {
            SimpleDialogFragment.showNotCancelableWithTarget(this, fragmentManager, TAG, title,
                    message,
                    null,
                    getString(R.string.dialog_negative_button_label_close),
                    -2);
            Logger.logDetail(TAG, "showSilentDialog", "URL:false");
        }
        SharedPreferencesUtil.deleteAllSilentPushData(context);
        Logger.logDetail(TAG, "showSilentDialog", "END");
    }

    /**
     * Returns false only when the flag or kind is -1, meaning nothing is pending, which lets the
     * caller fall through to updateDescriptionCheck. Every other combination returns true, even
     * when no dialog is shown, for example when the flag is not 1. In that case the data is also
     * not deleted, because showSilentDialog is not reached.
     */
    private boolean silentPushDataCheck() {
        Logger.logDetail(TAG, "silentPushDataCheck", "START");
        int flag = SharedPreferencesUtil.getSilentPushFlag(context);
        int kind = SharedPreferencesUtil.getSilentPushKind(context);
        if (flag == -1 || kind == -1) {
            Logger.logDetail(TAG, "silentPushDataCheck", "END");
            return false;
        }
        //フラグ＆種別確認
        if (flag == 1) {
            if (kind == 1) {
                String data_val = SharedPreferencesUtil.getSilentPushURL(context);
                // Kept in a field because showSilentDialog deletes the stored URL before the user
                // can press the detail button.
                silentPushUrl = data_val;
                //URL判定
                if (data_val != null && data_val.length() > 0) {
                    showSilentDialog(1);
                } else {
                    showSilentDialog(2);
                }
            } else if (kind == 2) {
                showSilentDialog(2);
            }
        }
        Logger.logDetail(TAG, "silentPushDataCheck", "END");
        return true;
    }

    /**
     * Prefixes the app's base URI from resources to a help path before opening it.
     */
    private void startBrowser(String path) {
        Logger.logDetail(TAG, "startBrowser", "START");

        openBrowserUrl(getString(R.string.wm_base_uri),path);

        Logger.logDetail(TAG, "startBrowser", "END");
    }

    /**
     * The URL and path are concatenated as they are; the banner passes its full URL with an empty
     * path.
     */
    private void openBrowserUrl(String url, String path) {
        Logger.logDetail(TAG, "startBrowser", "START");

        Uri uri = Uri.parse(url + path);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

        Logger.logDetail(TAG, "startBrowser", "END");
    }

    private void updateDescriptionCheck() {
        Logger.logDetail(TAG, "updateDescriptionCheck", "START");

        Logger.logDetail(TAG, "updateDescriptionCheck", "END");
    }

    /**
     * Runs when AnimationActivity returns; request and result codes are not inspected, so any
     * return removes the overlay. The silent-push check that displayAchievementAnimation skipped
     * after starting the animation then runs here when needSilentCheck is set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDetail(TAG, "onActivityResult", "START");

        super.onActivityResult(requestCode, resultCode, data);
        LinearLayout hideButton = (LinearLayout) rootView.findViewById(R.id.hide_button);
        hideButton.setVisibility(View.GONE);
        if (needSilentCheck) {
            silentPushDataCheck();
        }

        Logger.logDetail(TAG, "onActivityResult", "END");
    }

    /**
     * On API levels above 22 this returns right after super; onAttach(Context) sets the same three
     * fields on every level.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        Logger.logDetail(TAG, "onAttach", "START");

        Activity realActivity = activity;
        this.activity = (AppCompatActivity) realActivity;
        this.context = realActivity.getApplicationContext();
        this.fragmentManager = getActivity().getSupportFragmentManager();

        Logger.logDetail(TAG, "onAttach", "END");
    }

    /**
     * Sets the fields through getActivity(); the cast requires the host to be an
     * AppCompatActivity, and the application context is later cast to WmApplication.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.logDetail(TAG, "onAttach", "START");

        Activity realActivity = getActivity();
        this.activity = (AppCompatActivity) realActivity;
        this.context = realActivity.getApplicationContext();
        this.fragmentManager = getActivity().getSupportFragmentManager();

        Logger.logDetail(TAG, "onAttach", "END");
    }

    /**
     * Cancelling the update-required dialog (-1) or the service-end dialog (-4) closes the
     * activity; other request codes are ignored.
     */
    @Override
    public void onCancel(int requestCode) {
        Activity target;
        switch (requestCode) {
            case -1:
                target = activity;
                break;
            case -4:
                target = getActivity();
                break;
            default:
                return;
        }

        target.finish();
    }

    /**
     * In the -4 service-end dialog the negative button carries the detail label; it opens the
     * service-end help page and then finishes the activity whether or not a browser could be
     * launched.
     */
    @Override
    public void onClickNegativeButton(int requestCode) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        switch (requestCode) {
            case -4:
                // サービス終了ヘルプへ遷移.
                try {
                    Uri uri = Uri.parse(getString(R.string.wm_base_uri) + getString(R.string.sha1_service_end_uri));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.logErrorDetail(TAG, "onClickNegativeButton", e);
                }
                activity.finish();
                break;

            default:
                break;
        }
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    /**
     * Dispatches by request code. -4 finishes the activity. -1 opens the update URL, and when that
     * throws, for instance on a null versionUrl, it opens the store listing for this package
     * before finishing. 1 is the retry button of the offline dialog. -2 opens the silent-push
     * link. -8 confirms closing the banner.
     */
    @Override
    public void onClickPositiveButton(int requestCode) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        Logger.logDetail(TAG, "onClickPositiveButton", "id: " + requestCode);

        switch (requestCode) {
            case -4:
                getActivity().finish();
                break;
            case -1:
                // バージョンアップ用URLへ遷移
                try {
                    Uri uri = Uri.parse(versionUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                    startActivity(intent);
                }
                activity.finish();
                break;
            case 1:
                // Retry stops any pull-to-refresh spinner and progress dialog first, then starts a
                // full fetch with needUpdate true if none is running.
                View swipeReflashLayout = rootView;
                if (swipeReflashLayout != null) {
                    SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) swipeReflashLayout.findViewById(R.id.refresh_layout);
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
                ProgressDialogFragment.hide(fragmentManager);
                if (dataThread == null) {
                    dataThread = new Thread(new MeasureNewDataRunnable(activity, true));
                    dataThread.start();
                }
                break;
            case -2:
                try {
                    Uri uri = Uri.parse(silentPushUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    // If the link cannot be opened, an error dialog with request code -3 is shown,
                    // which the handlers here do not act on further.
                    SimpleDialogFragment.showWithTarget(this, fragmentManager, TAG,
                            getString(R.string.dialog_title_error), getString(R.string.txt_label_profile_browser_open_ng),
                            getString(R.string.dialog_positive_button_label_default), null,
                            -3);
                }
                Logger.logDetail(TAG, "onClickPositiveButton", "transition : " + silentPushUrl);
                break;
            case -8:
                // The id must be written before showImportantBanner runs, because that method
                // compares against the stored id to decide whether to hide the banner.
                SharedPreferencesUtil.writeImportantID(rootView.getContext(), importantId);
                showImportantBanner();
                break;

            default:
                break;
        }
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    /**
     * Inflates fragment_main. When the saved tab page is not 0, it hides main_top, sets a
     * translucent status bar with a gray window background, and returns without a refresh
     * listener. Otherwise it shows main_top, starts MainActivity's progress animation and notice
     * icon, keeps arguments that still need routing, sets the top background and installs
     * pull-to-refresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreateView", "START");

        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        if (SharedPreferencesUtil.readTabViewPage(getActivity()) != 0) {
            rootView.findViewById(R.id.main_top).setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Alpha 0x80 is 128 of 255, giving roughly half-transparent black behind the
                // status bar.
                window.setStatusBarColor(Color.argb(0x80, 0x00, 0x00, 0x00));
                window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.ItemColorBGGray)));
            }
            return rootView;
        } else {
            rootView.findViewById(R.id.main_top).setVisibility(View.VISIBLE);
        }

        if (activity instanceof MainActivity) {
            // アニメーション表示
            ((MainActivity) activity).setProgressShown(true);
        }

        try {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).changeNoticeIcon();
            }
        } catch (ClassCastException e) {
            Logger.logErrorDetail(TAG, "onCreateView", e);
        }

        // A graph data_id (up to 11) with first_flg set and MainActivity ready needs nothing
        // further. Any other data_id is kept in pendingArguments and passed to MainActivity on
        // resume.
        if (getArguments() != null && getArguments().containsKey("data_id")) {
            if (getArguments().getInt("data_id") <= 11 &&
                    getArguments().containsKey("first_flg") && getArguments().getBoolean("first_flg")
                    && ((MainActivity) activity).isReady()) {
                // 遷移ブランチ -> TOP(トップの場合何もしない)
            } else {
                pendingArguments = getArguments();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.top_bg_android, null);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.argb(0x80, 0x00, 0x00, 0x00));
            window.setBackgroundDrawable(background);
        }

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);

        // Ignored while a data thread runs; the spinner then keeps turning until that thread's
        // onPostExecute stops it. Otherwise, unless the service-end check takes over, it marks the
        // vitals and the walk, blood and weight caches stale. It then starts a full fetch and
        // reloads the banner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.logDetail(TAG, "onCreateView.swipeRefreshLayout.onRefresh", "START");

                if (dataThread == null) {
                    // サービス終了チェック
                    AppUtils.checkServiceEndGetDate(activity);
                    if (AppUtils.showServiceEndIfNeeded(activity)) {
                        return;
                    }

                    SharedPreferencesUtil.setNeedUpdateTopVital(context, true);
                    //歩数グラフ キャッシュ更新
                    ((WmApplication) context).setWalkCacheUpdated(true);
                    SharedPreferencesUtil.setKeyBloodCacheUpdate(context, true);
                    SharedPreferencesUtil.setKeyWeightCacheUpdate(context, true);

                    // A user refresh re-enables the silent-push check, in case a cache-only resume
                    // had switched it off.
                    needSilentCheck = true;
                    dataThread = new Thread(new MeasureNewDataRunnable(activity, true));
                    dataThread.start();

                    AppUtils.fetchImportantBanner(context);
                    showImportantBanner();
                }
                Logger.logDetail(TAG, "onCreateView.swipeRefreshLayout.onRefresh", "END");
            }
        });
        if(activity != null) {
            activity.invalidateOptionsMenu();
        }

        Logger.logDetail(TAG, "onCreateView", "END");
        return rootView;
    }

    @Override
    public void onDismiss(int requestCode) {

    }

    /**
     * Stops the spinner and hides the progress, SDK error and tagged dialogs so they do not linger
     * while the screen is in the background. A running data thread is not stopped, and its result
     * is still posted when it finishes.
     */
    @Override
    public void onPause() {
        Logger.logDetail(TAG, "onPause", "START");

        super.onPause();

        View swipeReflashLayout = rootView;
        if (swipeReflashLayout != null) {
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) swipeReflashLayout.findViewById(R.id.refresh_layout);
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
        ProgressDialogFragment.hide(fragmentManager);

        SdkErrorDialogs.dismissErrorDialog(fragmentManager);
        SimpleDialogFragment.hide(fragmentManager, TAG);

        paused = true;

        Logger.logDetail(TAG, "onPause", "END");
    }

    /**
     * Hides a leftover animation overlay and leaves early when a graph is already inside this
     * view. It starts pending Google Fit and OGSC transfers and clears their flags, then either
     * redraws from cache or starts a fetch. After that it reloads the banner, forwards pending
     * arguments and re-enables MainActivity's tabs.
     */
    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");

        // 先にdetachされている場合があるので, 例外系をはじくためにチェック
        if (!isAdded()) {
            return;
        }
        // ViewLockが表示されたままなら非表示にする
        LinearLayout hideButton = (LinearLayout) rootView.findViewById(R.id.hide_button);
        if (hideButton.getVisibility() == View.VISIBLE) {
            hideButton.setVisibility(View.GONE);
            Logger.logDetail(TAG, "onResume", "ViewLock setVisibility: View.GONE");
        }

        super.onResume();

        //グラフ画面が表示されている場合、なにもしない
        if (rootView.findViewById(R.id.graph_view_current_value) != null) {
            return;
        }

        // Analytics 画面遷移情報の送信
        AnalyticsEvents.sendScreenView(activity.getApplication(), "TOP画面");

        // GoogleFitデータの移行
        if (((WmApplication) context).isNeedReTransferGoogleFit()) {
            Logger.logDetail(TAG, "onResume", "GoogleFitDataTransferIntentService Start");

            // GoogleFitデータ移行 ステータス変更
            ((WmApplication) getActivity().getApplication()).setProcessingStatus(1, 0);

            // 移行サービス起動
            Intent googleFitDataTransferService = new Intent(context, GoogleFitDataTransferIntentService.class);
            googleFitDataTransferService.putExtra("TRANSFER_MODE_GOOGLE_FIT", "SETTING_ON_GOOGLE_FIT");
            GoogleFitDataTransferIntentService.startTransfer(activity, googleFitDataTransferService);
        }
        ((WmApplication) context).setNeedReTransferGoogleFit(false);

        // OGSCデータの移行
        if (((WmApplication) context).isNeedReTransferOgsc()) {
            Logger.logDetail(TAG, "onResume", "OGSCDataTransferIntentService Start");

            // OGSCデータ連携 ステータス変更
            ((WmApplication) getActivity().getApplication()).setProcessingStatus(2, 0);
            ((WmApplication) getActivity().getApplication()).setProcessingStatus(3, 0);

            // 移行サービス起動
            Intent ogscDataTransferService = new Intent(context, OGSCDataTransferIntentService.class);
            ogscDataTransferService.putExtra("TRANSFER_MODE_OGSC", "SETTING_ON_OGSC");
            OGSCDataTransferIntentService.startTransfer(context, ogscDataTransferService);
        }
        ((WmApplication) context).setNeedReTransferOgsc(false);

        paused = false;
        needSilentCheck = true;
        boolean isNeedUpdateTopVital = SharedPreferencesUtil.isNeedUpdateTopVital(context);
        boolean isNeedVersionCheck = ((WmApplication) context).isNeedVersionCheck();
        boolean isNetworkConnected = AppUtils.isNetworkConnected(context);
        // Offline: a retry dialog with request code 1 is shown and the screen is redrawn from
        // cache. Online with nothing stale: the same cache redraw happens without a dialog. Both
        // turn off the silent check. If only a version check is due, the thread runs with
        // needUpdate false; when the version is fine it returns null, and onPostExecute just stops
        // the progress without redrawing.
        if (!isNetworkConnected || (!isNeedUpdateTopVital && !isNeedVersionCheck)) {
            if (!isNetworkConnected) {
                SimpleDialogFragment.showWithTarget(this, fragmentManager, "error_dialog",
                        getString(R.string.error_title),
                        getString(R.string.error_network_nhc),
                        getString(R.string.dialog_positive_button_label_retry),
                        null,
                        1);
            }
            needSilentCheck = false;
            setupComponents(rootView);
            displayAchievementAnimation(rootView);
            setAchievementBadge(rootView);
        } else {
            // The tiles are drawn from cache right away, so the screen is filled while the thread
            // fetches; the achievement check waits until setGraphView in onPostExecute.
            setupComponents(rootView);

            if (!isNeedUpdateTopVital) {
                updateDescriptionCheck();
            }

            if (dataThread == null) {
                dataThread = new Thread(new MeasureNewDataRunnable(activity, isNeedUpdateTopVital));
                dataThread.start();
            }
        }

        ((WmApplication) context).setNeedVersionCheck(false);

        // Runs on both paths, so a banner stored by an earlier fetch appears even when offline.
        showImportantBanner();

        //表示データ(歩数等)を変更
        if (pendingArguments != null && pendingArguments.getInt("data_id") > 0) {
            ((MainActivity) activity).setPendingArguments(pendingArguments);

        }

        // サブ画面への遷移を許可
        ((MainActivity) activity).enableTabs(TAG);

        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    public void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();
        Logger.logDetail(TAG, "onStart", "END");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Mimics an AsyncTask: run() calls onPreExecute and doInBackground on this thread, then posts
     * onPostExecute to the UI thread through runOnUiThread.
     */
    private class MeasureNewDataRunnable implements Runnable {
        /**
         * The activity passed in at construction; the outer fragment's fields are still used for
         * context, fragmentManager and rootView.
         */
        private Activity    activity;
        /**
         * False skips the vitals and user-info requests, leaving only the version check.
         */
        private Boolean     needUpdate;

        MeasureNewDataRunnable(Activity activity, boolean needUpdate) {
            this.activity   = activity;
            this.needUpdate = needUpdate;
        }

        /**
         * Runs the version check first. A result other than 1 becomes statusCode 1 with the
         * response as its value, and exceptions are wrapped in an ApiResult. With needUpdate false
         * it returns null. Otherwise it fetches the top vitals, then reloads user info to
         * recompute the MoveBand registration state; a user-info failure replaces the vitals
         * result with an error result.
         */
        protected ApiResult doInBackground(Boolean... params) {
            Logger.logDetail(TAG, "GetMeasureNewDataRequestRunnable#doInBackground", "START");

            // バージョンチェック
            try {
                GetVersionCheckResponse checkResponse = (new LoginManager(context)).checkVersionForSha2();
                // Result 1 means the version passed; results 3 and others are told apart later in
                // onError.
                if (checkResponse != null && checkResponse.getResult().shortValue() != 1) {
                    ApiResult result = new ApiResult();
                    result.statusCode = 1;
                    result.value = checkResponse;
                    return result;
                }
            } catch (WatashiMoveHttpException e) {
                Logger.logErrorDetail(TAG, e.getMessage(), e);
                Logger.logDetail(TAG, "GetMeasureNewDataRequestRunnable#doInBackground", "END");
                return new ApiResult(e, context);
            } catch (WatashiMoveApiException e) {
                Logger.logErrorDetail(TAG, e.getMessage(), e);
                Logger.logDetail(TAG, "GetMeasureNewDataRequestRunnable#doInBackground", "END");
                return new ApiResult(e, context);
            } catch (SslCertificateException e) {
                Logger.logErrorDetail(TAG, "GetMeasureNewDataRequestRunnable#doInBackground", e);
                Logger.logDetail(TAG, "GetMeasureNewDataRequestRunnable#doInBackground", "END");
                return new ApiResult(e, context);
            } catch (WatashiMoveException e) {
                // A message containing "interrupted" after its first character returns null, so no
                // error dialog appears; a message starting with it, at index 0, is still reported.
                if (e.getMessage().indexOf("interrupted") > 0) {
                    return null;
                }
                Logger.logErrorDetail(TAG, e.getMessage(), e);
                Logger.logDetail(TAG, "GetMeasureNewDataRequestRunnable#doInBackground", "END");
                return new ApiResult(e, context);
            }

            // 計測データの取得
            if (!needUpdate) {
                // 計測データを取得しない場合は 計測データ、ユーザ設定共に更新されていないものとして処理
                Logger.logInfo(TAG, "GetMeasureNewDataRequestRunnable#doInBackground(): NOT NEED UPDATE TOP VIEW");
                Logger.logDetail(TAG, "GetMeasureNewDataRequestRunnable#doInBackground()", "END");
                // Returning null makes onPostExecute skip both the redraw and the error handling.
                return null;
            } else {
                // The vitals result is kept and returned at the end unless the user-info request
                // below throws.
                ApiResult result = TopVitalUpdater.fetchTopVitalData(context);

                // ユーザー情報取得
                try {
                    GetUserInfoResponse response = WatashiMoveApiHelper.fetchUserInfo(context);

                    GetUserInfoResponse.Userinfo.Equipmentinfo equipmentinfo = null;
                    if (response != null && response.getUserinfo() != null) {
                        equipmentinfo = response.getUserinfo().getEquipmentinfo();
                    }
                    if (equipmentinfo != null) {
                        GetUserInfoResponse.Userinfo.Equipmentinfo.Deviceinfo[] deviceinfo = equipmentinfo.getDeviceinfo();
                        // The state is reset to 0 before scanning, so a user whose devices no
                        // longer match reads as unregistered by the alarm tiles.
                        SharedPreferencesUtil.setMoveBandRegisterState(context, 0);
                        if (deviceinfo != null && deviceinfo.length > 0){
                            // デバイス登録情報確認
                            for (int i = 0; i < deviceinfo.length; i++){
                                String localName = deviceinfo[i].getLocalName();
                                String partNumber = deviceinfo[i].getPartNumber();
                                if (!TextUtils.isEmpty(partNumber)) {
                                    // A WMB-03 counts only if its local name equals the stored one
                                    // and a device UUID is stored; a WMB-02C counts without
                                    // further checks.
                                    if (!TextUtils.isEmpty(localName) && partNumber.equals("WMB-03")) {
                                        if (localName.equals(SharedPreferencesUtil.readLocalName(context)) && !TextUtils.isEmpty(SharedPreferencesUtil.readDeviceUuid(context))) {
                                            // MB3登録済み
                                            SharedPreferencesUtil.setMoveBandRegisterState(context, 3);
                                        }
                                    } else if (partNumber.equals("WMB-02C")) {
                                        // MB2登録済み
                                        SharedPreferencesUtil.setMoveBandRegisterState(context, 2);
                                    }
                                }
                            }
                        }
                    }
                } catch (WatashiMoveException e) {
                    Logger.logErrorDetail(TAG, e.getMessage(), e);
                    Logger.logDetail(TAG, "GetMeasureNewDataRequestRunnable#doInBackground", "END");
                    return new ApiResult(e, context);
                }
                Logger.logDetail(TAG, "GetMeasureNewDataRequestRunnable#doInBackground()", "END");
                return result;
            }
        }

        /**
         * Maps the error result to a dialog. Status 1 is the version result from doInBackground.
         * Statuses 2 to 5 use the ApiResult's apiError, httpError, configError and domainError
         * fields respectively, and other codes show nothing. It returns early if the fragment has
         * been detached, because the dialogs and getString need an attached fragment.
         */
        protected void onError(ApiResult result) {
            Logger.logDetail(TAG, "GetMeasureNewDataRequestRunnable#onError", "START");

            // 先にdetachされている場合があるので, 例外系をはじくためにチェック
            if (!isAdded()) {
                return;
            }

            switch (result.statusCode) {
                case 1:
                    // A status 1 result without a version response, such as one built from an
                    // exception, shows the generic unknown-error dialog instead.
                    if (result.value == null
                            || !(result.value instanceof GetVersionCheckResponse)) {
                        SdkErrorDialogs.showUnknownErrorForFragment(
                                MainTopFragment.this, fragmentManager, result.error,
                                0);
                        break;
                    }
                    GetVersionCheckResponse checkResponse =
                            (GetVersionCheckResponse) result.value;
                    versionUrl = checkResponse.getUrl();
                    // Result 3 shows the SHA-2 notice with request code -4, whose buttons are OK
                    // and detail; other non-OK results show the update-required notice with
                    // request code -1 and only OK.
                    if (checkResponse.getResult().shortValue() != 3) {
                        SimpleDialogFragment.showNotCancelableWithTarget(
                                MainTopFragment.this,
                                fragmentManager,
                                TAG,
                                getString(R.string.version_check_title),
                                getString(R.string.version_check_message),
                                getString(android.R.string.ok),
                                null,
                                -1);

                    } else {
                        SimpleDialogFragment.showNotCancelableWithTarget(
                                MainTopFragment.this,
                                fragmentManager,
                                TAG,
                                getString(R.string.dialog_title_confirm),
                                getString(R.string.version_check_sha2),
                                getString(android.R.string.ok),
                                getString(R.string.dialog_positive_button_label_detail2),
                                -4);
                    }
                    break;
                case 2:
                    SdkErrorDialogs.showApiErrorForFragment(
                            MainTopFragment.this, fragmentManager, result.apiError, 2);
                    break;
                case 3:
                    // A response without a status code gets the generic HTTP error dialog.
                    if (result.httpError.getStatusCode() != null){
                        Logger.logDetail(TAG, "GetMeasureNewDataRequestRunnable#onError", "statusCode: "+ result.httpError.getStatusCode() +
                            " errorMessage: " + result.httpError.getResponseMessage());
                        // 503 moves to the maintenance screen and 401 back to the login screen,
                        // each clearing the task above it and finishing this activity. Other codes
                        // only show a dialog.
                        if (result.httpError.getStatusCode().shortValue() == 503) {
                            Intent intent = new Intent(context,MaintenanceActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            activity.finish();
                        } else if (result.httpError.getStatusCode().shortValue() != 401) {
                            SdkErrorDialogs.showHttpErrorForFragment(
                                    MainTopFragment.this, fragmentManager, result.httpError, 1);
                        } else {
                            //ログアウト処理
                            Logger.logDetail(TAG, "GetMeasureNewDataRequestRunnable#onError", "401エラー：ログイン前画面へ");
                            Intent intent = new Intent(context, WmLoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            activity.finish();
                        }
                    } else {
                        SdkErrorDialogs.showHttpErrorForFragment(
                                MainTopFragment.this, fragmentManager, result.httpError, 1);
                    }
                    break;
                case 4:
                    SdkErrorDialogs.showConfigErrorForFragment(
                            MainTopFragment.this, fragmentManager, result.configError, 3);
                    break;
                case 5:
                    SdkErrorDialogs.showCertificateRevocationAlertForFragment(
                            MainTopFragment.this, fragmentManager, result.domainError, 98);
                    break;
            }
            Logger.logDetail(TAG, "GetMeasureNewDataRequestRunnable#onError", "END");
        }

        /**
         * Clears dataThread first so the next refresh can start. A non-null result redraws through
         * setGraphView even on error, which shows the cached values and may start the goal
         * animation. A 200 status clears the need-update flag, while any other status goes to
         * onError. Spinner, progress dialog, tab lock, crash report and options menu are handled
         * for every result, null included.
         */
        protected void onPostExecute(ApiResult result) {
            Logger.logDetail(TAG, "GetMeasureNewDataRequestRunnable#onPostExecute", "START");
            if (dataThread != null) {
                dataThread = null;
            }

            // レスポンス取得後の処理
            if (result != null) {
                // グラフの描画
                if (isAdded()) {
                    setGraphView(rootView);
                }

                if (result.statusCode != 200) {
                    onError(result);
                } else {
                    Logger.logInfo(TAG, "計測データ正常取得");
                    // 計測データの受信に成功した場合は、
                    // 計測データ更新要のフラグを「更新不要」に
                    // 変更しておく。
                    SharedPreferencesUtil.setNeedUpdateTopVital(context, false);
                    if (activity != null){
                        activity.invalidateOptionsMenu();
                    }
                }
            }

            // 進捗ダイアログの停止
            View swipeReflashLayout = rootView;
            if (swipeReflashLayout != null) {
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) swipeReflashLayout.findViewById(R.id.refresh_layout);
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
            ProgressDialogFragment.hide(fragmentManager);
            ((MainActivity) activity).enableTabs(TAG);

            CrashReportHandler.handleCrashReportOnStart(activity, fragmentManager);
            // エラーで戻る場合にも必要なので追加.
            if(activity != null){
                activity.invalidateOptionsMenu();
            }

            Logger.logDetail(TAG, "GetMeasureNewDataRequestRunnable#onPostExecute", "END");
        }

        /**
         * The progress dialog is skipped while paused; an exception from showing it is logged and
         * the fetch continues.
         */
        protected void onPreExecute() {
            Logger.logDetail(TAG, "GetMeasureNewDataRequestRunnable#onPreExecute", "START");
            try {
                if (!paused) {
                    ProgressDialogFragment.show(fragmentManager,
                            R.string.wm_progress_execute);
                }
            } catch (Exception e) {
                Logger.logErrorDetail(TAG, e.getMessage(), e);
            }
            Logger.logDetail(TAG, "GetMeasureNewDataRequestRunnable#onPreExecute", "END");
        }

        @Override
        public void run() {
            onPreExecute();
            // Called with no arguments, so the Boolean varargs receive an empty array, which
            // doInBackground never reads.
            final ApiResult result = doInBackground();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }

    /**
     * Fetches a session key for the account page. doInBackground sends a free-format GET to the
     * session info endpoint, and onPostExecute, on the UI thread, reads session_key from the JSON
     * reply and opens the account link, or shows an error dialog.
     */
    private class SessionKeyRunnable implements Runnable {

        /**
         * The application passed from the ACCOUNT tap; used only to build error results.
         */
        private Context context;

        SessionKeyRunnable(Context context) {
            this.context = context;
        }

        /**
         * Returns null on a configuration error, which also shows a config dialog, or on any other
         * SDK exception, which is only logged.
         */
        private WatashiMoveApi createWatashiMoveApi() {
            Logger.logDetail(TAG, "SessionKeyRunnable#createWatashiMoveApi", "START");
            try {
                Logger.logDetail(TAG, "SessionKeyRunnable#createWatashiMoveApi", "END");
                return WatashiMoveApiHelper.getApi(activity.getApplicationContext());
            } catch (ConfigurationException e) {
                Logger.logErrorDetail(TAG, e.getMessage(), e);
                SdkErrorDialogs.showConfigError(activity, fragmentManager, e, 0);
            } catch (WatashiMoveException e) {
                Logger.logErrorDetail(TAG, e.getMessage(), e);
            }
            Logger.logDetail(TAG, "SessionKeyRunnable#createWatashiMoveApi", "END");
            return null;
        }

        //　通信を実施するメソッド
        private String getFreeFormatResponse() throws WatashiMoveException {
            Logger.logDetail(TAG, "SessionKeyRunnable#getFreeFormatResponse", "START");
            WatashiMoveApi wmAPI = createWatashiMoveApi();
            if (wmAPI != null) {
                Logger.logDetail(TAG, "SessionKeyRunnable#getFreeFormatResponse", "END");
                return wmAPI.freeFormatGetRequest("api/sessioninfo.php", null);
            }
            Logger.logDetail(TAG, "SessionKeyRunnable#getFreeFormatResponse", "END");
            return null;
        }

        //セッションキーの取得
        private String getSessionKey(ApiResult result) {
            Logger.logDetail(TAG, "SessionKeyRunnable#getSessionKey", "START");
            try {
                JSONObject json = new JSONObject(String.valueOf(result.value));
                Logger.logDetail(TAG, "SessionKeyRunnable#getSessionKey", "END");
                return json.getString("session_key");
            } catch (JSONException e) {
                Logger.logErrorDetail(TAG, "getSessionKey", e);
                Logger.logDetail(TAG, "SessionKeyRunnable#getSessionKey", "END");
                return null;
            }
        }

        /**
         * Status 1 shows an HTTP dialog when the wrapped error is a WatashiMoveHttpException and
         * an unknown-error dialog otherwise; statuses 2 to 4 map to the API, HTTP and config
         * dialogs; any other status shows nothing.
         */
        private void onError(ApiResult result) {
            Logger.logDetail(TAG, "SessionKeyRunnable#onError", "START");

            switch (result.statusCode) {
                case 1:
                    if (result.error instanceof WatashiMoveHttpException) {
                        WatashiMoveHttpException e = (WatashiMoveHttpException) result.error;

                        SdkErrorDialogs.showHttpError(activity, fragmentManager, e, 1);
                    } else {
                        SdkErrorDialogs.showUnknownError(activity, fragmentManager, result.error, 0);
                    }
                    break;
                case 2:
                    SdkErrorDialogs.showApiError(activity, fragmentManager, result.apiError, 2);
                    break;
                case 3:
                    SdkErrorDialogs.showHttpError(activity, fragmentManager, result.httpError, 1);
                    break;
                case 4:
                    SdkErrorDialogs.showConfigError(activity, fragmentManager, result.configError, 3);
                    break;
            }
            Logger.logDetail(TAG, "SessionKeyRunnable#onError", "END");
        }

        /**
         * Exceptions thrown while sending are wrapped instead of propagated, so run() always has a
         * result to post to the UI thread.
         */
        protected ApiResult doInBackground() {
            Logger.logDetail(TAG, "SessionKeyRunnable#doInBackground", "START");
            try {
                Logger.logDetail(TAG, "SessionKeyRunnable#doInBackground", "END");
                return new ApiResult(getFreeFormatResponse());
            } catch (WatashiMoveException e) {
                Logger.logDetail(TAG, "SessionKeyRunnable#doInBackground", "END");
                return new ApiResult(e, context);
            }
        }

        /**
         * Clearing the thread field first lets the next account tap start a new fetch even if this
         * one ends in an error dialog.
         */
        protected void onPostExecute(ApiResult result) {
            Logger.logDetail(TAG, "SessionKeyRunnable#onPostExecute", "START");
            sessionKeyThread = null;

            if (result.statusCode != 200) {
                onError(result);
            } else {
                sessionKey = getSessionKey(result);
                // A 200 reply without a usable session_key still ends in the HTTP error dialog,
                // built from the result's httpError field.
                if (TextUtils.isEmpty(sessionKey)) {
                    SdkErrorDialogs.showHttpError(activity, fragmentManager, result.httpError, 1);
                } else {
                    openWmAccountLink(sessionKey);
                }
            }
            Logger.logDetail(TAG, "SessionKeyRunnable#onPostExecute", "END");
        }

        @Override
        public void run() {
            final ApiResult result = doInBackground();
            // onPostExecute shows dialogs and starts an activity, so it is posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }
}
