/*
 * Collects a user's birth date, height, gender and prefecture on a setup screen, sends them as a
 * profile update and opens the launcher on success. onCreateView binds the views;
 * onActivityCreated copies the host WmAccountSetupActivity's register into a local
 * WmAccountRegister, shows its values and wires the listeners. Birth date and height live only as
 * button text ("Y.M.D" and "int.decimal"), which the dialogs write and which the submit handler
 * and onSaveInstanceState parse back. Gender and region choices are written into the register
 * directly, and the submit handler turns everything into arguments for
 * LoginManager.requestUpdateUserProfile.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.LauncherActivity;
import jp.co.belnovan.android.watashimove2.activity.WmAccountSetupActivity;
import jp.co.belnovan.android.watashimove2.activity.dialog.RadioButtonDialog;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDatePickerDialog;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.LoginManager;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.WmAccountRegister;
import jp.co.belnovan.android.watashimove2.type.Gender;
import jp.co.belnovan.android.watashimove2.type.Prefecture;

/**
 * アカウントセットアップ画面情報入力フラグメント
 */
public class AccountSetupFragment2 extends BaseWmFragment {

    /** LOG TAG */
    public static final String TAG = AccountSetupFragment2.class
            .getSimpleName();

    /** 生年月日情報 */
    private Button birthButton;

    /** 身長情報 */
    private Button heightButton;

    /** 地域情報 */
    private Button regionButton;

    /** 性別情報 */
    private RadioGroup genderGroup;

    /** お進み */
    private Button submitButton;

    /** データ保持 */
    private WmAccountRegister register;

    /**
     * 性別選択OnCheckedChangeListener
     */
    private RadioGroup.OnCheckedChangeListener genderChangeListener = new RadioGroup.OnCheckedChangeListener() {

        // Keeps register.sex and register.sexIndex in step with the radio group; any checked id
        // other than the female button is recorded as male.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Logger.logDetail(TAG, "mOnGenderCheckedChangeListener#onCheckChanged", "START");
            if (checkedId == R.id.account_setup_gender_femail) {
                register.sex = Gender.FEMALE;
                register.sexIndex = Gender.FEMALE.getValue();
            }
            else {
                register.sex = Gender.MALE;
                register.sexIndex = Gender.MALE.getValue();
            }
            Logger.logDetail(TAG, "mOnGenderCheckedChangeListener#onCheckChanged", "END");
        }
    };

    /** ダイアログで選択中の地域 **/
    private int pendingRegionIndex = 12;

    /** 選択した地域 **/
    private int regionIndex = 12;

    /**
     * 生年月日ボタンクリックリスナー
     */
    private View.OnClickListener birthdayClickListener = new View.OnClickListener() {

        // Opens the date picker at the date already on the button, parsing "year.month.day" and
        // converting the month to the picker's zero-based form, so "1985.7.3" opens at 1985, index
        // 6, day 3. Text that is empty, unparsable or not in three parts leaves the values at 0,
        // and the defaults below turn them into 1980, January, day 1.
        @Override
        public void onClick(View v) {
            Logger.logDetail(TAG, "mOnBirthdayClickListener#onClick", "START");

            int year = 0;
            int monthOfYear = 0;
            int dayOfMonth = 0;
            try {
                String sDate = birthButton
                        .getText().toString();
                // split takes a regular expression, so the dot is escaped to split on a literal
                // '.'.
                String date[] = sDate.split("\\.");
                if (date.length == 3) {
                    year = Integer.parseInt(date[0]);
                    monthOfYear = Integer.parseInt(date[1]) - 1;
                    dayOfMonth = Integer.parseInt(date[2]);
                }
            } catch (Throwable e) {
                Logger.logErrorDetail(TAG, "mOnBirthdayClickListener.onClick", e);
            } finally {
                // The finally block runs after a caught parse error as well, so the defaults apply
                // both to an empty button and to text that failed to parse.
                if (year == 0)
                    year = 1980;
                if (monthOfYear <= 0)
                    monthOfYear = 0;
                if (dayOfMonth == 0)
                    dayOfMonth = 1;
            }

            // 選択できる最小の日付
            Calendar calendar = Calendar.getInstance();
            // Sets the earliest selectable date to 1 January 1902; Calendar months are zero-based,
            // so 0 means January. Only the date fields are set, so the time of day stays the
            // current one.
            calendar.set(1902, 0, 1);
            Date mindate = calendar.getTime();

            // The OK listener reads the result from SimpleDatePickerDialog's static datePicker
            // field, not from the dialog argument.
            SimpleDatePickerDialog.showDatePickerWithDate(activity,
                    getString(R.string.wm_dialog_title_birthday),
                    null,
                    year, monthOfYear, dayOfMonth,
                    getString(R.string.dialog_positive_button_label_default),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing focus commits a value still being typed into the picker's
                            // text field before the getters read it.
                            SimpleDatePickerDialog.datePicker.clearFocus();
                            // Adds 1 back to the zero-based month and writes no zero padding, e.g.
                            // "1985.7.3"; the submit handler pads it later.
                            birthButton.setText(SimpleDatePickerDialog.datePicker.getYear() + "."
                                    + (SimpleDatePickerDialog.datePicker.getMonth() + 1) + "."
                                    + SimpleDatePickerDialog.datePicker.getDayOfMonth());
                        }
                    },
                    getString(R.string.dialog_negative_button_label_default),
                    null,
                    mindate
                    );

            Logger.logDetail(TAG, "mOnBirthdayClickListener#onClick", "END");
        }

    };

    /**
     * 身長ボタンクリックリスナー
     */
    private View.OnClickListener heightClickListener = new View.OnClickListener() {

        // Opens a two-wheel picker preset from the button's "int.decimal" text, so "172.5" gives
        // 172 and 5. Text with no dot makes substring throw, which is caught, so the wheels start
        // at 160 and 0.
        @Override
        public void onClick(View v) {
            Logger.logDetail(TAG, "mOnHeightClickListener#onClick", "START");
            int intBuff = 0;
            int decimalBuff = 0;
            try {
                String sHeight = heightButton
                        .getText().toString();
                int intnum = sHeight.indexOf(".");
                intBuff = Integer.parseInt(sHeight.substring(0, intnum));
                decimalBuff = Integer.parseInt(sHeight.substring(intnum + 1, sHeight.length()));
            } catch(Throwable e) {
                Logger.logErrorDetail(TAG, "mOnHeightClickListener.onClick", e);
            } finally {
                if (intBuff == 0)
                    intBuff = 160;
            }

            // The wrapped context is shared by both pickers and the dialog builder.
            final ContextThemeWrapper mContext = new ContextThemeWrapper(activity,
                    R.layout.simple_dialog);

            final NumberPicker height = new NumberPicker(mContext);
            final NumberPicker decimal = new NumberPicker(mContext);
            final int height_defvalue = intBuff;
            final int decimal_defvalue = decimalBuff;

            // 199cm台では小数部を5までに制限する
            NumberPicker.OnValueChangeListener pickerfunc = new NumberPicker.OnValueChangeListener() {
                // One listener is attached to both wheels, so moving either re-checks the cap;
                // 199.8 becomes 199.5, making 199.5 the highest height that can be chosen.
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (height.getValue() == 199) {
                        if (decimal.getValue() > 5) {
                            decimal.setValue(5);
                        }
                    }
                }
            };

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 4, 10, 4);

            // Bounds are set before setValue because NumberPicker keeps setValue within the range
            // it has at that moment; with the default range the preset would not hold.
            height.setMaxValue(199);
            height.setMinValue(100);
            height.setValue(height_defvalue);
            height.setOnValueChangedListener(pickerfunc);
            height.setLayoutParams(layoutParams);

            decimal.setMaxValue(9);
            decimal.setMinValue(0);
            decimal.setValue(decimal_defvalue);
            decimal.setOnValueChangedListener(pickerfunc);
            decimal.setLayoutParams(layoutParams);

            // Lays the whole-number and decimal wheels side by side in one horizontal row used as
            // the dialog's view.
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(height);
            layout.addView(decimal);
            layout.setGravity(Gravity.CENTER);

            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle("身長");
            alert.setView(layout);
            alert.setCancelable(true);
            alert.setPositiveButton(getString(R.string.dialog_positive_button_label_default),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Writes "int.decimal", e.g. "172.5", the format parsed when this
                            // dialog reopens and by Double.valueOf on submit and in
                            // onSaveInstanceState.
                            heightButton.setText(height.getValue() + "." + decimal.getValue());
                        }
                    });
            alert.setNegativeButton(getString(R.string.dialog_negative_button_label_default), null);

            alert.show();

            Logger.logDetail(TAG, "mOnHeightClickListener#onClick", "END");
        }
    };

    static {
        Pattern
          .compile("^[a-zA-Z0-9ａ-ｚＡ-Ｚ０-９一-龠ぁ-んァ-ヴ_ー\\-]*$");
    }

    /**
     * 必須テキスト入力チェック
     * （入力項目を増やすときは、これも調整する）
     */
    private boolean hasText(Button view) {
        // Returns false when the button text is null or empty; the submit handler uses it for the
        // height button.
        Logger.logDetail(TAG, "checkText", "START");
        if (view.getText() == null) {
            Logger.logDetail(TAG, "checkText", "END");
            return false;
        }

        Logger.logDetail(TAG, "checkText", "END");
        return !TextUtils.isEmpty(view.getText().toString());
    }

    /**
     * 地域選択ダイアログ表示
     */
    private void showRegionDialog() {
        // Selection happens in two steps: taps in the list only set pendingRegionIndex, and only
        // OK copies it into regionIndex, the button text and register. Cancelling leaves
        // regionIndex and register unchanged.
        Logger.logDetail(TAG, "showRegionDialog", "START");

        final String[] regionNames = Prefecture.getNames();

        DialogInterface.OnClickListener mChangeListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                pendingRegionIndex = which;
            }
        };

        DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                regionIndex = pendingRegionIndex;

                // regionIndex is zero-based while prefecture codes start at 1, so index 0 is
                // stored as code 1.
                if (regionIndex >= 0) {
                    regionButton.setText(regionNames[regionIndex]);
                    register.pref = Prefecture.fromCode(regionIndex + 1);
                    register.prefIndex = regionIndex + 1;
                }
            }

        };

        // The list opens with the current regionIndex preselected.
        RadioButtonDialog.showSingleChoiceDialogNoView(activity,
                getString(R.string.wm_dialog_title_region_choice),
                null,
                regionNames,
                regionIndex,
                mChangeListener,
                getString(R.string.dialog_positive_button_label_default),
                mOkListener,
                getString(R.string.dialog_negative_button_label_default),
                null);

        Logger.logDetail(TAG, "showRegionDialog", "END");
    }

    /**
     * home画面に遷移する
     */
    @Override
    protected void startHomeApp() {
        // Starts LauncherActivity with NEW_TASK and CLEAR_TASK so the old task, this setup screen
        // included, is cleared and Back does not return here; nothing happens if the fragment has
        // no activity.
        Logger.logDetail(TAG, "startHomeApp", "START");
        if (activity != null) {
           Intent intent = new Intent(activity, LauncherActivity.class);
           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                       | Intent.FLAG_ACTIVITY_CLEAR_TOP
                       | Intent.FLAG_ACTIVITY_CLEAR_TASK);
           Logger.logInfo(TAG, "startActivity");
           startActivity(intent);
        }

        Logger.logDetail(TAG, "startHomeApp", "END");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onActivityCreated", "START");
        super.onActivityCreated(savedInstanceState);

        // Rebuilds the local register from the host activity's one, keeping prefecture and gender
        // only as codes. It dereferences pref and sex there, so the host register must have both
        // set before this runs.
        register = new WmAccountRegister();
        WmAccountSetupActivity wmAccountSetupActivity = (WmAccountSetupActivity)activity;
        register.prefIndex = wmAccountSetupActivity.getWmAccountRegister().pref.getCode();
        register.sexIndex = wmAccountSetupActivity.getWmAccountRegister().sex.getValue();
        register.height = wmAccountSetupActivity.getWmAccountRegister().height;
        register.birthDayYear = wmAccountSetupActivity.getWmAccountRegister().birthDayYear;
        register.birthDayMonth = wmAccountSetupActivity.getWmAccountRegister().birthDayMonth;
        register.birthDayDay = wmAccountSetupActivity.getWmAccountRegister().birthDayDay;

        // The listener is attached before genderGroup.check below, so the initial check also runs
        // it and writes register.sex.
        genderGroup.setOnCheckedChangeListener(genderChangeListener);

        // 読込情報を画面に表示する。
        if (register != null) {

            // ログインユーザー生年月日
            if (!TextUtils.isEmpty(register.birthDayYear)
                    && !TextUtils.isEmpty(register.birthDayMonth)
                    && !TextUtils.isEmpty(register.birthDayDay)) {
                // Shown only when all three parts are present, in the same "Y.M.D" form the
                // birthday listener and the submit handler split on.
                birthButton.setText(register.birthDayYear
                        + "." + register.birthDayMonth + "." + register.birthDayDay);
            }

            // 身長
            if (register.height != null)
                heightButton.setText(String.format(Locale.JAPAN, "%.01f", register.height));

            // 性別
            if (register.sexIndex != 0)
                register.sex = Gender.fromValue(register.sexIndex);

            // 地域
            if (register.prefIndex != 0) {
                // Turns the 1-based prefecture code into the dialog's zero-based index for both
                // the committed and pending selections, e.g. code 13 becomes index 12.
                register.pref = Prefecture.fromCode(register.prefIndex);
                regionIndex = register.prefIndex - 1;
                pendingRegionIndex = register.prefIndex - 1;
            }

            // 性別：初期値ない場合は、男性とする。
            if (register.sex == null) {
                // A missing gender falls back to male, so register.sex is never null when the
                // submit handler reads it.
                register.sex = Gender.MALE;
                register.sexIndex = register.sex.getValue();
            }
            // check() runs genderChangeListener, which writes the same gender into register again.
            if (Gender.FEMALE.equals(register.sex)) {
                genderGroup.check(R.id.account_setup_gender_femail);
            }
            else {
                genderGroup.check(R.id.account_setup_gender_male);
            }

            // 地域
            if (register.pref != null) {
                regionButton.setText(register.pref.getName());
            }
        }

        birthButton.setOnClickListener(birthdayClickListener);
        heightButton.setOnClickListener(heightClickListener);
        regionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRegionDialog();
            }
        });

        /** 次へ */
        submitButton.setOnClickListener(new View.OnClickListener() {

            // Input is accepted only when the birth text splits into three parts, the height
            // button has text and regionIndex is not negative. nextAccassing starts true, so the
            // first block always runs.
            @Override
            public void onClick(View v) {
                Logger.logDetail(TAG, "mNextButton#onClick", "START");

                // 利用開始タップを記録
                AnalyticsEvents.sendTapEvent(activity.getApplication(), "WM会員情報登録画面の利用開始タップ");

                boolean nextAccassing = true;
                String date[] = null;

                if (nextAccassing){
                    String sDate = birthButton.getText().toString();
                    date = sDate.split("\\.");
                    if (!(date.length == 3)
                            || !hasText(heightButton))
                        nextAccassing = false;
                }

                // Any failed check shows a single input-error dialog and sends no request.
                if (!nextAccassing || regionIndex < 0) {

                    SimpleDialogFragment.showDialog(fragmentManager, TAG,
                            getString(R.string.wm_dialog001_err_input_title),
                            getString(R.string.wm_dialog001_err_input_message),
                            getString(R.string.dialog_positive_button_label_default),
                            null, 0);
                } else {
                    // Copies the split birth date parts back into register as strings, unpadded,
                    // e.g. "7" for July.
                    register.birthDayYear = date[0];
                    register.birthDayMonth = date[1];
                    register.birthDayDay = date[2];
                    register.height = Double.valueOf(heightButton
                            .getText().toString());
                    // getCheckedRadioButtonId returns -1 when nothing is checked; register.sex
                    // then keeps the value set by the listener or the default.
                    int id = genderGroup.getCheckedRadioButtonId();

                    if (id != -1) {
                        if (id == R.id.account_setup_gender_femail) {
                            register.sex = Gender.FEMALE;
                            register.sexIndex = Gender.FEMALE.getValue();
                        }
                        else {
                            register.sex = Gender.MALE;
                            register.sexIndex = Gender.MALE.getValue();
                        }
                    }

                    // 利用開始(プロフィールを登録する)
                    showProgressDialog();

                    // register.pref is dereferenced here; it comes from onActivityCreated or from
                    // the region dialog's OK.
                    Integer user_sex = register.sex.getValue();
                    Integer user_region = register.pref.getCode(); /** 都道府県番号 */
                    Float user_height = register.height.floatValue();
                    int buffBirthDate = Integer.parseInt(register.birthDayYear);
                    int buffBirthMonth = Integer.parseInt(register.birthDayMonth);
                    int buffBirthDay = Integer.parseInt(register.birthDayDay);
                    // Builds the birth date as yyyyMMdd with month and day zero-padded, e.g.
                    // "1985", "7", "3" become "19850703".
                    String user_birthdate = String.format(Locale.JAPAN,"%d%02d%02d", buffBirthDate, buffBirthMonth, buffBirthDay);
                    // Both callbacks dismiss the progress dialog first; an error shows a failure
                    // dialog and leaves the user on this screen, and success opens the launcher.
                    new LoginManager(context).requestUpdateUserProfile(user_region, user_sex, user_birthdate, user_height, new LoginManager.ProfileUpdateCallback() {

                        @Override
                        public void onError(ApiResult apiResult) {
                            dismissProgressDialog();

                            SimpleDialogFragment.showDialog(fragmentManager, TAG,
                                    getString(R.string.wm_dialog001_err_input_title),
                                    "プロフィールの更新に失敗しました",
                                    getString(R.string.dialog_positive_button_label_default),
                                    null, 0);
                        }

                        @Override
                        public void onSuccess() {
                            dismissProgressDialog();
                            startHomeApp();
                        }

                    });
                }

                Logger.logDetail(TAG, "mNextButton#onClick", "END");

            }
        });

        Logger.logDetail(TAG, "onActivityCreated", "END");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The register filled here is replaced by a new one in onActivityCreated, which runs later
        // in the fragment lifecycle.
        Logger.logDetail(TAG, "onCreate", "START");

        super.onCreate(savedInstanceState);
        register = new WmAccountRegister();
        WmAccountSetupActivity wmAccountSetupActivity = (WmAccountSetupActivity)activity;
        register.prefIndex = wmAccountSetupActivity.getWmAccountRegister().pref.getCode();
        register.sexIndex = wmAccountSetupActivity.getWmAccountRegister().sex.getValue();
        register.height = wmAccountSetupActivity.getWmAccountRegister().height;
        register.birthDayYear = wmAccountSetupActivity.getWmAccountRegister().birthDayYear;
        register.birthDayMonth = wmAccountSetupActivity.getWmAccountRegister().birthDayMonth;
        register.birthDayDay = wmAccountSetupActivity.getWmAccountRegister().birthDayDay;

        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreateView", "START");

        View root = inflater.inflate(
                R.layout.fragment_setup_account,
                container, false);

        // These views must be bound here, since onActivityCreated reads and wires them right
        // after.
        birthButton = (Button) root.findViewById(R.id.account_setup_birth);
        heightButton = (Button) root.findViewById(R.id.account_setup_user_height);
        genderGroup = (RadioGroup) root.findViewById(R.id.account_setup_gender);
        regionButton = (Button) root.findViewById(R.id.account_setup_user_region);
        submitButton = (Button) root.findViewById(R.id.submitProfile);

        Logger.logDetail(TAG, "onCreateView", "END");
        return root;
    }

    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");

        // The screen view is recorded on every resume, not only on first display.
        super.onResume();

        // 画面へアクセスしたことを記録
        AnalyticsEvents.sendScreenView(activity.getApplication(), "WM会員情報登録");

        Logger.logDetail(TAG, "onResume", "END");
    }

     @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.logDetail(TAG, "onSaveInstanceState", "START");

         // While the fragment is visible, birth date and height are read back from the button text
         // into register before it is saved under the key "AccountRegister"; a hidden fragment
         // saves register as it stands.
         super.onSaveInstanceState(outState);
         if (register != null) {
             // 表示中のときのみ画面の情報を読み込む。
             if (isVisible()) {
                 String date[] = null;
                 String sDate = birthButton.getText().toString();
                 date = sDate.split("\\.");
                 // 生年月日が入力されていれば格納
                 if (date.length == 3) {
                     register.birthDayYear = date[0];
                     register.birthDayMonth = date[1];
                     register.birthDayDay = date[2];
                 }
                 if (!TextUtils.isEmpty(heightButton.getText().toString())) {
                     // The height text is written as "int.decimal" or with "%.01f", both forms
                     // Double.valueOf accepts, e.g. "172.5".
                     register.height = Double.valueOf(heightButton
                             .getText().toString());
                 }
             }
             outState.putSerializable("AccountRegister", register);
         }

         Logger.logDetail(TAG, "onSaveInstanceState", "END");
    }

    @Override
    public void onStart() {
        // Sets the setup title and icon on the action bar when one exists, and turns off up
        // navigation and the home button.
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();

        // ActionBarのタイトルを設定
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_activity_wm_account_setup);
            actionBar.setIcon(R.drawable.wm_logo);

            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }

        Logger.logDetail(TAG, "onStart", "END");
    }

}
