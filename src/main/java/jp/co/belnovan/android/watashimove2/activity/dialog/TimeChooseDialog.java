/*
 * Shows a dialog fragment holding a 24-hour TimePicker set to a given hour and minute, and passes
 * the picked time to a TimeChooseEventListener when the positive button is pressed. newInstance
 * packs title, button texts, time and id into the arguments, and onAttach finds the listener on
 * the target fragment or the host activity. onCreate reads the starting time back, and
 * onCreateDialog builds the AlertDialog around the picker. The picker's change listener keeps
 * selectedHour and selectedMinute; the positive button replaces them with the starting time while
 * they are still -1.
 */
package jp.co.belnovan.android.watashimove2.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.util.AppUtils;

/**
 * 時間選択ダイアログ
 * 
 */
public class TimeChooseDialog extends SimpleDialogFragment {

    /**
     * TimeChooseEventListener
     */
    public static interface TimeChooseEventListener extends DialogEventListener {
        /**
         * Ok押下
         * 
         * @param id ID
         * @param which ボタン種別
         * @param hour 時間
         * @param minute 分
         */
        public void onTimeChoose(final int id, final int which, final int hour, final int minute);
    }

    /** リスナ */
    protected TimeChooseEventListener attachListener;

    /** 時間 */
    protected int hour = 24;

    /** 分 */
    protected int minute = 0;

    /** 時間(選択値) */
    protected int selectedHour = -1;

    /** 分(選択値) */
    protected int selectedMinute = -1;

    /**
     * 正のボタン用のリスナ
     */
    protected DialogInterface.OnClickListener positiveClickListener3 = new DialogInterface.OnClickListener() {

        // A value of -1 means the picker never reported a change, so the starting time is sent
        // instead. Started at 7:30 and never moved, the listener gets hour 7 and minute 30.
        // attachListener must already have been set by onAttach.
        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (selectedHour == -1) {
                selectedHour = hour;
            }

            if (selectedMinute == -1) {
                selectedMinute = minute;
            }
            attachListener.onTimeChoose(id, which, selectedHour, selectedMinute);
        }
    };

    /** 時間変更 */
    protected TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            // Both values are stored on each change, so they never mix a picked hour with a
            // starting minute.
            selectedHour = hourOfDay;
            selectedMinute = minute;
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // From API level 23 this returns early and onAttach(Context) resolves the listener; below
        // that level, the passed activity is used here.
        if (Build.VERSION.SDK_INT > 22) {
            return;
        }
        resolveListener(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        resolveListener(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        // Arguments must exist, as newInstance sets them; a missing key reads as 0. Only hour and
        // min are read here.
        hour = extras.getInt("hour");
        minute = extras.getInt("min");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // レイアウトを取ってきて
        LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.simple_dialog, null, false);

        // ダイアログコンテントテキストビューに content をセットする。
        TextView contentView = (TextView) view.findViewById(R.id.dialog_content);
        contentView.setText(content);

        // ダイアログのビルダを準備して
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // ----------------------------------------
        // Time Picker 生成
        // ----------------------------------------
        TimePicker pickerTime = new TimePicker(getActivity());
        pickerTime.setIs24HourView(true);
        // バージョンにより TimePicker のメソッドが変わるのでここで吸収
        AppUtils.setTimePickerTime(pickerTime, hour, minute);
        // Added after the starting time is applied, so applying it cannot fill selectedHour and
        // selectedMinute.
        pickerTime.setOnTimeChangedListener(timeChangedListener);
        builder.setView(pickerTime);

        // タイトル・ボタンを設定
        if (title != null) {
            builder.setTitle(title);
        }

        // Each button appears only when its text is non-null, and only the positive one reports
        // the time.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveClickListener3);
        }

        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeClickListener);
        }

        Dialog dialog = builder.create();
        // A touch outside closes the dialog without calling onTimeChoose.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * インスタンス生成
     * 
     * @param activity 呼び出し元画面
     * @param title</br>
     *            ダイアログタイトル
     * @param okButtonText</br>
     *            OKボタンの文字列
     * @param cancelButtonText</br>
     *            キャンセルボタン文字列
     * @param hour 時間
     * @param minute 分
     * @param id</br>
     *            ダイアログの識別ID
     * 
     * @return インスタンス
     */
    public static TimeChooseDialog newInstance(Activity activity, String title, String okButtonText, String cancelButtonText,
            int hour, int minute, int id) {

        TimeChooseDialog dialog = new TimeChooseDialog();

        Bundle args = new Bundle();
        args.putString("title_text", title);
        args.putString("ok_button_text", okButtonText);
        args.putString("cancel_button_text", cancelButtonText);
        args.putInt("hour", hour);
        args.putInt("min", minute);
        args.putInt("id", id);
        dialog.setCancelable(true);

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * 引数の Activity からリスナを解決する
     * 
     * @param activity
     */
    private void resolveListener(Activity activity) {

        Object objListener = activity;

        // A target fragment takes priority and must implement TimeChooseEventListener even if the
        // activity does, or ClassCastException is thrown. With no target, the activity must
        // implement it.
        if (getTargetFragment() != null) {
            // TargetFragment があればそちらを優先的に採用
            if (getTargetFragment() instanceof TimeChooseEventListener) {
                objListener = getTargetFragment();

            } else {
                throw new ClassCastException("targetFragment が TimeChooseEventListener を実装していません.");
            }

        } else if (activity instanceof TimeChooseEventListener) {
            objListener = activity;

        } else {
            throw new ClassCastException("activity が TimeChooseEventListener を実装していません.");

        }

        // リスナ設定
        attachListener = (TimeChooseEventListener) objListener;
    }
}
