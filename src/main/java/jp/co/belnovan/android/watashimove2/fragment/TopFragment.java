/*
 * Picks which screen to show in the main frame from the "data_id" argument, sets up the status bar
 * and the support action bar to match, and returns this fragment's own fragment_top layout. The
 * onAttach overloads store the host as an AppCompatActivity, and onCreateView then casts it to
 * MainActivity in several unchecked places, so the host must be a MainActivity. The chosen child
 * fragment gets a "mode" argument, plus "push_start_flg" for id 16. It replaces whatever
 * R.id.main_frame holds through a transaction committed with state loss allowed.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.MainActivity;
import jp.co.belnovan.android.watashimove2.activity.SettingActivity;
import jp.co.belnovan.android.watashimove2.activity.view.MainActionBarRelativeLayout;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * トップＦｒａｇｍｅｎｔ
 * メイン、血圧、歩数…と表示するFragmentをフレーム内に表示さす為のFragment。
 *
 */
public class TopFragment extends Fragment {

    private static final String TAG = TopFragment.class.getSimpleName();
    /**
     * Host activity, set during attach and read later by onCreateView and by the settings button
     * listener.
     */
    private AppCompatActivity activity;

    /** onAttach
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity2) {
        super.onAttach(activity2);
        // This overload assigns the host only on API 22 and below; on newer levels the Context
        // overload sets it.
        if(Build.VERSION.SDK_INT <= 22) {
            Logger.logDetail(TAG, "onAttach", "START");
            activity = (AppCompatActivity) activity2;
            Logger.logDetail(TAG, "onAttach", "END");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.logDetail(TAG, "onAttach", "START");
        // Takes the host from getActivity() and casts it, so a host that is not an
        // AppCompatActivity throws ClassCastException here.
        activity = (AppCompatActivity) getActivity();
        Logger.logDetail(TAG, "onAttach", "END");
    }

    /** onCreate
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        Logger.logDetail(TAG, "onCreate", "END");

    }

    /** onCreateView
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Logger.logDetail(TAG, "onCreateView", "START");
        // Progress is hidden first; only case 12 and the default branch turn it back on.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setProgressShown(false);
        }

        try {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).changeNoticeIcon();
            }
        } catch (ClassCastException e) {
            Logger.logErrorDetail(TAG, "onCreateView", e);
        }

        // With no arguments or no "data_id", id stays 0, which reaches the default branch and
        // shows MainTopFragment.
        int id = 0;
        if (getArguments() != null) {
            if (getArguments().containsKey("data_id")) {
                id = getArguments().getInt("data_id");
                // For ids of 11 or less, a true "first_flg" while MainActivity reports ready
                // resets id to 0. For example, data_id 4 with first_flg true and isReady() true
                // gives MainTopFragment with mode 0 instead of VitalGraphFragment with mode 1.
                if (id <= 11) {
                    if (getArguments().containsKey("first_flg")) {
                        if(getArguments().getBoolean("first_flg")) {
                            if(((MainActivity) activity).isReady()){
                                id = 0;
                            }
                        }
                    }
                }
            }

        }
        //ステータスバーの色設定
        ActionBar actionBar = activity.getSupportActionBar();
        // The status bar colour is applied for every id, before the action bar branch.
        AppUtils.applyStatusBarColor(activity);

        if (actionBar != null) {
            // Only ids 12 and 0 get the custom bar with the settings button. Any other id gets an
            // empty bar, including an unlisted id such as 19 that still shows MainTopFragment
            // through the default branch.
            if(id == 12 || id == 0){
                int sdkint = Build.VERSION.SDK_INT;
                int layout;
                // The bar layout depends on API level: up to 18 uses the jb variant, 19 and 20 use
                // the ics variant, and 21 or higher uses the standard one.
                if (sdkint <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    layout = R.layout.actionbar_top_custom_jb;
                } else if (sdkint < Build.VERSION_CODES.LOLLIPOP) {
                    layout = R.layout.actionbar_top_custom_ics;
                } else {
                    layout = R.layout.actionbar_top_custom;
                }
                MainActionBarRelativeLayout actionBarRelativeLayout = (MainActionBarRelativeLayout) inflater.inflate(layout, null);
                ImageButton leftButton = actionBarRelativeLayout.getLeftButton();
                if (leftButton != null) {
                    leftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rapid repeat taps return here, before the analytics event is sent
                            // and before SettingActivity is started.
                            if (!AppUtils.isClickAllowed()) {
                                Logger.logInfo(TAG, "連打検知");
                                return;
                            }
                            Logger.logInfo(TAG, "ActionBar LeftButton TAP");
                            AnalyticsEvents.sendTapEvent(activity.getApplication(), "TOP画面の設定タブタップ");
                            // Opens SettingActivity as a separate activity instead of swapping
                            // fragments in the main frame.
                            Intent intent = new Intent(activity.getApplicationContext(), SettingActivity.class);
                            startActivity(intent);
                        }
                    });
                }
                AppUtils.setupCustomActionBarView(actionBar, activity.getApplicationContext(), actionBarRelativeLayout);
            }
            else {
                AppUtils.setupEmptyActionBar(actionBar, activity.getApplicationContext());
            }
        }

        Fragment fragment;
        // Mode defaults to 2, and only cases 2 and 8 keep it. The same fragment class can get
        // different modes: WeightGraphFragment gets 0, 1 or 2 for ids 6, 7 and 8, and
        // VitalGraphFragment gets 2 or 1 for ids 2 and 4.
        int mode = 2;
        switch (id) {
            case 1:
                fragment = new WalkGraphFragment();
                mode = 0;
                break;
            case 2:
                fragment = new VitalGraphFragment();
                break;
            case 3:
                fragment = new ActiveTimeFragment();
                mode = 0;
                break;
            case 4:
                fragment = new VitalGraphFragment();
                mode = 1;
                break;
            case 5:
                fragment = new SleepViewFragment();
                mode = 0;
                break;

            case 6:
                fragment = new WeightGraphFragment();
                mode = 0;
                break;
            case 7:
                fragment = new WeightGraphFragment();
                mode = 1;
                break;
            case 8:
                fragment = new WeightGraphFragment();
                break;

            case 9:
                fragment = new TemperatureFragment();
                mode = 0;
                break;
            case 10:
                fragment = new BloodGraphFragment();
                mode = 0;
                break;
            case 11:
                fragment = new FoodGraphFragment();
                mode = 0;
                break;

            case 12:
                fragment = new MainTopFragment();
                mode = 0;
                ((MainActivity) activity).setProgressShown(true);
                break;

            case 13:
                fragment = new NotificationListFragment();
                mode = 0;
                break;
            case 14:
                fragment = new DataTransferListFragment();
                mode = 0;
                break;
            case 15:
                fragment = new SettingFragment();
                mode = 0;
                break;
            case 16:
                fragment = new AffiliatedCompanyListFragment();
                mode = 0;
                break;
            case 17:
                fragment = new MemoListFragment();
                mode = 0;
                break;
            case 18:
                fragment = new ManualInputFragment();
                mode = 0;
                break;
            default:
                fragment = new MainTopFragment();
                ((MainActivity) activity).setProgressShown(true);
                mode = 0;
                break;
        }
        // Bluetooth接続状態変更
        ((MainActivity) activity).onBleStateChanged();
        // アクティビティで表示するFragmentを設定
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        // Only id 16 forwards "push_start_flg", which is false when the argument is missing.
        if(id == 16) {
            boolean pushStartFlg = false;
            if(getArguments() != null){
                if(getArguments().containsKey("push_start_flg")){
                    pushStartFlg = getArguments().getBoolean("push_start_flg");
                }
            }
            args.putBoolean("push_start_flg", pushStartFlg);
        }

        fragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction mTransaction = fragmentManager.beginTransaction();
        // Uses the manager that holds this fragment, not a child manager, and tags the replacement
        // "TopFragment".
        mTransaction.replace(R.id.main_frame, fragment, "TopFragment");
        // Committing with state loss allowed lets the swap go ahead even after the activity has
        // saved its state, but the change can then be missing after a restore.
        mTransaction.commitAllowingStateLoss();

        // This fragment's own layout is inflated separately; the chosen content goes into
        // R.id.main_frame through the transaction above.
        View v = inflater.inflate(R.layout.fragment_top, container, false);
        Logger.logDetail(TAG, "onCreateView", "END");
        return v;
    }
}
