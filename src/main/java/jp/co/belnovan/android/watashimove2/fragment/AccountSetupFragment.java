/*
 * Drives a profile-entry screen for birthday, height, region, gender and terms acceptance, where
 * each button's on-screen text is also the stored value. Click listeners attached in
 * onActivityCreated open pickers or dialogs that write a formatted string back onto a button, and
 * the getters parse that text back into values, so the write and parse formats must stay in step.
 * The submit listener validates the parsed values, shows a progress dialog and sends them through
 * LoginManager. On success it moves to the launcher; on failure it shows an error alert. Every
 * view lookup goes through getView(), so these methods work only after onCreateView has returned
 * the layout.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Switch;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.LauncherActivity;
import jp.co.belnovan.android.watashimove2.activity.WmAccountSetupActivity;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.RadioButtonDialog;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDatePickerDialog;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.LoginManager;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.model.WmAccountRegister;
import jp.co.belnovan.android.watashimove2.type.Gender;
import jp.co.belnovan.android.watashimove2.type.Prefecture;

public class AccountSetupFragment extends BaseWmFragment {

    /**
     * ログ出力のための基本情報
     */
    public static final String TAG = AccountSetupFragment.class.getSimpleName();

    private View.OnClickListener birthdayClickListener;
    private View.OnClickListener heightClickListener;
    private View.OnClickListener termsLinkClickListener;
    private View.OnClickListener setupAccountClickListener;
    /**
     * Zero-based position in Prefecture.getNames() of the region highlighted in the region dialog;
     * it is reset each time the dialog opens and updated on every tap in the list.
     */
    private int selectedRegionIndex;

    /**
     * Email syntax check: a local part of word characters, hyphen, plus or dot, then lowercase
     * domain labels, ending in a top-level label of 2 to 6 lowercase letters.
     */
    private final Pattern EMAIL_PATTERN
            = Pattern.compile("^[-+.\\w]+@[-a-z0-9]+(\\.[-a-z0-9]+)*\\.[a-z]{2,6}$");


    /**
     * Writes the birthday as year.month.day with no zero padding, e.g. 1985.3.7; getBirthYear,
     * getBirthMonth and getBirthDay split this text on dots, so it must keep exactly three parts.
     */
    private void setBirthdayText(String year, String month, String day) {
        getBirthButton().setText(year + "." + month + "." + day);
    }

    private void setRegionText(Prefecture region) {
        getRegionButton().setText(region.getName());
    }


    /**
     * Checks the female radio for Gender.FEMALE and the male radio for any other value, including
     * null.
     */
    private void setGenderRadio(Gender gender) {
        int genderRadioId = Gender.FEMALE.equals(gender) ? R.id.account_setup_gender_femail : R.id.account_setup_gender_male;
        getGenderGroup().check(genderRadioId);

    }

    /**
     * Opens a single-choice list of region names with the current region preselected; the choice
     * reaches the region button only when the positive button is pressed, so cancelling leaves the
     * button text unchanged.
     */
    private void showRegionDialog() {
        final String[] regionItems = Prefecture.getNames();
        // getRegion parses the button text, and a valid name maps its code to a zero-based index
        // (code minus one), which relies on Prefecture.getNames listing regions in code order
        // starting at 1.
        if (getRegion() != null) {
            selectedRegionIndex = getRegion().getCode() - 1;
        } else {
            // 未選択時のデフォルト位置
            int defaultRegionIndex = 12;
            selectedRegionIndex = defaultRegionIndex;
        }

        // Only records the tapped row; nothing is shown on the button until the choice is
        // confirmed.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                selectedRegionIndex = item;
            }
        };
        DialogInterface.OnClickListener onPositiveButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Turns the chosen row back into a Prefecture through its name and shows that name
                // on the region button.
                Prefecture selectedRegion = Prefecture.fromName(regionItems[selectedRegionIndex]);
                setRegionText(selectedRegion);
            }
        };

        RadioButtonDialog.showSingleChoiceDialogNoView(activity
                , getString(R.string.wm_dialog_title_region_choice)
                , null
                , regionItems
                , selectedRegionIndex
                , onClickListener
                , getString(R.string.dialog_positive_button_label_default)
                , onPositiveButtonClickListener
                , getString(R.string.dialog_negative_button_label_default)
                , null);
    }

    /**
     * Creates the click listeners and attaches them to the birthday, height, region, submit and
     * both terms views; the getters call findViewById, so this must run after the view exists.
     */
    private void addEventListeners() {
        Logger.logDetail(TAG, "addEventListeners", "START");

        birthdayClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a date of 1 January 1902, which is handed to the date picker helper as
                // its last argument to limit the dates it shows.
                Calendar calendar = Calendar.getInstance();
                calendar.set(1902, 0, 1); //dialogの表示範囲を限定
                Date maxDate = calendar.getTime();
                // Opens the picker on the date currently on the button, falling back to 1980,
                // January (month 0) and day 1 when the text does not split into three parts.
                SimpleDatePickerDialog.showDatePickerWithDate(
                        activity
                        , getString(R.string.wm_dialog_title_birthday)
                        , null
                        , getBirthYear(1980)
                        , getBirthMonth()
                        , getBirthDay()
                        , getString(R.string.dialog_positive_button_label_default)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing focus first makes the picker commit any value still
                                // being typed before year, month and day are read; getMonth is
                                // zero-based, hence the plus one when writing the text.
                                SimpleDatePickerDialog.datePicker.clearFocus();
                                setBirthdayText(
                                        String.valueOf(SimpleDatePickerDialog.datePicker.getYear())
                                        , String.valueOf(SimpleDatePickerDialog.datePicker.getMonth() + 1)
                                        , String.valueOf(SimpleDatePickerDialog.datePicker.getDayOfMonth()));
                            }
                        }
                        , getString(R.string.dialog_negative_button_label_default)
                        , null
                        , maxDate);
            }
        };

        heightClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ContextThemeWrapper context = new ContextThemeWrapper(activity,
                        R.layout.simple_dialog);

                LinearLayout.LayoutParams layoutParams = createHeightLayoutParams();
                double defaultHeight = 160.0;
                // Splits the current height into its whole part and first decimal digit, e.g.
                // 172.5 gives 172 and 5, and the 160.0 fallback gives 160 and 0; only the first
                // digit after the dot is kept, so 172.56 also gives 172 and 5.
                String[] valueArray = String.valueOf(getHeightValue(defaultHeight)).split("\\.");
                int integerValue = Integer.parseInt(valueArray[0]);
                int yomuValue = 0;
                if (valueArray.length >= 2) {
                    yomuValue = Integer.parseInt(valueArray[1].substring(0, 1));
                }

                // The whole-centimetre picker spans 100 to 199 and the decimal picker 0 to 9; both
                // share the same margin parameters.
                final NumberPicker integerPicker = createNumberPicker(context, integerValue, 199, 100, layoutParams);
                final NumberPicker yomuPicker = createNumberPicker(context, yomuValue, 9, 0, layoutParams);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.txt_label_account_height));
                LinearLayout layout = createHeightLayout(integerPicker, yomuPicker);

                builder.setView(layout);
                builder.setCancelable(Boolean.TRUE);

                builder.setNegativeButton(getString(R.string.dialog_negative_button_label_default), null);
                builder.setPositiveButton(getString(R.string.dialog_positive_button_label_default)
                        , new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Rebuilds the height as whole.decimal, e.g. 165 and 3 give 165.3,
                                // which getHeightValue later parses back with Double.valueOf.
                                String heightStr = String.format(Locale.JAPAN
                                        , "%d.%d"
                                        , integerPicker.getValue()
                                        , yomuPicker.getValue());
                                getHeightButton().setText(heightStr);
                            }
                        }
                );
                builder.show();
            }
        };

        setupAccountClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDetail(TAG, "onSetupAccountClickListener#onClick", "START");
                AnalyticsEvents.sendTapEvent(activity.getApplication(),
                        "dアカウント会員情報登録画面の利用開始タップ");
                // Nothing is sent when validation fails, because validateInput has already shown
                // the error dialog.
                if (validateInput()) {
                    // プログレスダイアログの表示
                    showProgressDialog();
                    LoginManager loginManager = new LoginManager(context);
                    // validateInput has just confirmed that getRegion is not null. Height is sent
                    // as a float parsed from the double's text, with 160.0 used only if the button
                    // text cannot be parsed. Birthday is sent as yyyyMMdd from formatBirthday.
                    loginManager.requestUpdateUserProfile(
                            getRegion().getCode(),
                            getSelectedGender().getValue(),
                            formatBirthday(),
                            Float.valueOf(String.valueOf(getHeightValue(160.0))),
                            new LoginManager.ProfileUpdateCallback() {
                                @Override
                                public void onSuccess() {
                                    // ランチャー画面に遷移
                                    navigateToLauncher();
                                    dismissProgressDialog();
                                }

                                @Override
                                public void onError(ApiResult result) {
                                    // Closes the progress dialog before showing an alert chosen
                                    // from the API result.
                                    dismissProgressDialog();
                                    SdkErrorDialogs.showAlertByType(activity,
                                            fragmentManager, result,
                                            1);
                                }
                            });
                }
                Logger.logDetail(TAG, "onSetupAccountClickListener#onClick", "END");
            }
        };
        termsLinkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = null;
                // Both terms links share this listener and are told apart by view id; each target
                // is the base URI string with a path resource appended.
                switch (v.getId()) {
                    case R.id.accept_app_terms_of_service_link: {
                        StringBuilder builder = new StringBuilder();

                        builder.append(getString(R.string.wm_base_uri));
                        builder.append(getString(R.string.uri_wmabout_wmapp));
                        uri = Uri.parse(builder.toString());
                        break;
                    }
                    case R.id.accept_terms_of_service_link: {
                        StringBuilder builder = new StringBuilder();

                        String uriString = builder.append(getString(R.string.wm_base_uri))
                                .append(getString(R.string.wm_login_support_terms_uri))
                                .toString();

                        uri = Uri.parse(uriString);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Any other view id leaves uri null, so no browser intent is started.
                if (uri == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };
        getBirthButton().setOnClickListener(birthdayClickListener);
        getHeightButton().setOnClickListener(heightClickListener);
        getRegionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegionDialog();
            }
        });
        getSubmitButton().setOnClickListener(setupAccountClickListener);
        getTermsLinkView().setOnClickListener(termsLinkClickListener);
        getAppTermsLinkView().setOnClickListener(termsLinkClickListener);
        Logger.logDetail(TAG, "addEventListeners", "END");
    }

    /**
     * Lays the two pickers side by side, whole part first, centred in a horizontal row.
     */
    private LinearLayout createHeightLayout(NumberPicker numberPicker1, NumberPicker numberPicker2) {
        Logger.logDetail(TAG, "createHeightLayout", "START");

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(numberPicker1);
        layout.addView(numberPicker2);
        layout.setGravity(Gravity.CENTER);

        Logger.logDetail(TAG, "createHeightLayout", "END");
        return layout;
    }

    /**
     * Margins are raw pixel values (10 horizontal, 4 vertical), not scaled for screen density.
     */
    private LinearLayout.LayoutParams createHeightLayoutParams() {
        Logger.logDetail(TAG, "createHeightLayoutParams", "START");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int marginLeft = 10;
        int marginTop = 4;
        int marginRight = 10;
        int marginBottom = 4;
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        Logger.logDetail(TAG, "createHeightLayoutParams", "END");
        return params;
    }

    /**
     * Sets the range before the value, so the value is applied against the final min and max.
     */
    private NumberPicker createNumberPicker(
            ContextThemeWrapper context
            , int value
            , int maxValue
            , int minValue
            , LinearLayout.LayoutParams layoutParams) {
        Logger.logDetail(TAG, "createNumberPicker", "START");
        NumberPicker numberPicker;
        numberPicker = new NumberPicker(context);
        numberPicker.setMaxValue(maxValue);
        numberPicker.setMinValue(minValue);
        numberPicker.setValue(value);
        numberPicker.setLayoutParams(layoutParams);
        Logger.logDetail(TAG, "createNumberPicker", "END");
        return numberPicker;
    }

    private TextView getAppTermsLinkView() {
        return findTextView(getAppTermsLinkId());
    }

    private int getAppTermsLinkId() {
        return R.id.accept_app_terms_of_service_link;
    }

    private Switch getTermsSwitch() {
        return findSwitch(getTermsSwitchId());
    }

    private int getTermsSwitchId() {
        return R.id.accept_terms_of_service;
    }

    private TextView getTermsLinkView() {
        return findTextView(getTermsLinkId());
    }

    private int getTermsLinkId() {
        return R.id.accept_terms_of_service_link;
    }

    private Button getBirthButton() {
        return findButton(getBirthButtonId());
    }

    /**
     * Returns the birthday as yyyyMMdd with month and day zero-padded, e.g. text 1985.3.7 gives
     * 19850307; getBirthMonth is zero-based, so one is added back.
     */
    private String formatBirthday() {
        return String.format(Locale.JAPAN, "%d%02d%02d",
                getBirthYear(1980),
                getBirthMonth() + 1,
                getBirthDay());
    }

    /**
     * Reads the third dot-separated part of the birthday text, returning 1 when the text lacks
     * three parts or the day is empty; a non-numeric part throws NumberFormatException.
     */
    private int getBirthDay() {
        String[] datePart = getBirthButton().getText().toString().split("\\.");
        if (datePart.length != 3) {
            return 1;
        }
        String dayString = datePart[2];
        return !TextUtils.isEmpty(dayString) ? Integer.parseInt(dayString) : 1;
    }

    private int getBirthButtonId() {
        return R.id.account_setup_birth;
    }

    /**
     * Returns the month zero-based to match the date picker, so text 3 gives 2, or 0 when the text
     * lacks three parts or the month is empty.
     */
    private int getBirthMonth() {
        String[] datePart = getBirthButton().getText().toString().split("\\.");
        if (datePart.length != 3) {
            return 0;
        }
        String monthString = datePart[1];
        return !TextUtils.isEmpty(monthString) ? Integer.parseInt(monthString) - 1 : 0;
    }

    /**
     * Returns the year from the birthday text, or defaultVal when it is absent; validateInput
     * passes 0 to detect an unset birthday, while the dialog and submission pass 1980.
     */
    private int getBirthYear(int defaultVal) {
        String[] datePart = getBirthButton().getText().toString().split("\\.");
        if (datePart.length != 3) {
            return defaultVal;
        }
        String yearString = datePart[0];
        return !TextUtils.isEmpty(yearString) ? Integer.parseInt(yearString) : defaultVal;
    }

    private int getGenderGroupId() {
        return R.id.account_setup_gender;
    }

    /**
     * Parses the height button text as a double, falling back to defaultVal for any text that is
     * not a number.
     */
    private Double getHeightValue(double defaultVal) {
        String heightString = getHeightButton().getText().toString();
        Double height;
        try {
            height = Double.valueOf(heightString);
        } catch (Exception e) {
            height = defaultVal;
        }
        return height;
    }

    private Button getHeightButton() {
        return findButton(getHeightButtonId());
    }

    private int getHeightButtonId() {
        return R.id.account_setup_user_height;
    }

    /**
     * Maps the displayed name back to a Prefecture; validateInput treats a null result as no
     * region chosen.
     */
    private Prefecture getRegion() {
        return Prefecture.fromName(getRegionButton().getText().toString());
    }


    private Button getRegionButton() {
        return findButton(getRegionButtonId());
    }

    private int getRegionButtonId() {
        return R.id.account_setup_user_region;
    }

    private Button getSubmitButton() {
        return findButton(getSubmitButtonId());
    }

    private int getSubmitButtonId() {
        return R.id.submitProfile;
    }

    /**
     * Reports MALE whenever the female radio is not the checked one, including when no radio is
     * checked.
     */
    private Gender getSelectedGender() {
        return getGenderGroup().getCheckedRadioButtonId() == R.id.account_setup_gender_femail ? Gender.FEMALE : Gender.MALE;
    }

    private RadioGroup getGenderGroup() {
        return findRadioGroup(getGenderGroupId());
    }

    /**
     * 引き継ぎデータの取得
     *
     * @return 引き継ぎデータ
     */
    private WmAccountRegister getTakeoverData() {
        Logger.logDetail(TAG, "getTakeoverData", "START");
        // Requires the host activity to be a WmAccountSetupActivity; any other host fails this
        // cast with ClassCastException.
        WmAccountSetupActivity setupActivity = (WmAccountSetupActivity) activity;
        Logger.logDetail(TAG, "getTakeoverData", "END");
        return setupActivity.getWmAccountRegister();
    }

    /**
     * TextViewの取得
     *
     * @return TextView
     */
    protected TextView findTextView(int id) {
        // Like the other find helpers, this casts the result of getView().findViewById, so it
        // needs the view to exist and the id to name a view of that type.
        return (TextView) getView().findViewById(id);
    }


    /**
     * プログレスダイアログの表示
     */
    @Override
    protected void showProgressDialog() {
        Logger.logDetail(TAG, "showProgressDialog", "START");
        ProgressDialogFragment.show(
                getActivity().getSupportFragmentManager(), R.string.wm_progress_execute);
        Logger.logDetail(TAG, "showProgressDialog", "END");
    }

    /**
     * 初期化
     */
    protected void initGenderInput() {
        Logger.logDetail(TAG, "initialization4InputItem", "START");
        // Female is preselected only when the host activity holds takeover data; otherwise the
        // group keeps the state set by the layout.
        if (getTakeoverData() != null) {
            setGenderRadio(Gender.FEMALE);
        }
        Logger.logDetail(TAG, "initialization4InputItem", "END");
    }

    /**
     * 入力エラーダイアログ表示
     *
     * @param errorMessage エラーメッセージ
     * @param requestCode  エラーのリクエストコード
     */
    protected void showInputError(String errorMessage, int requestCode) {
        SimpleDialogFragment.showDialog(
                fragmentManager
                , TAG
                , getString(R.string.wm_dialog001_err_input_title)
                , errorMessage
                , getString(R.string.dialog_positive_button_label_default)
                , null
                , requestCode);
    }


    /**
     * ランチャーアクティビティに遷移
     */
    protected void navigateToLauncher() {
        // CLEAR_TASK together with NEW_TASK replaces the whole task with the launcher, so back
        // navigation does not return to this setup screen.
        Intent launcherIntent = new Intent(context, LauncherActivity.class);
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launcherIntent);
        // Sets the inherited homeStarted flag after the launcher has been started.
        homeStarted = true;
    }

    /**
     * 入力チェックを実行する
     *
     * @return 正しい値が入力されたらtrue, そうでなければfalse
     */
    protected boolean validateInput() {
        // Collects one message for a missing birthday, height or region and one for an unaccepted
        // terms switch, joined by a newline; a height of zero or non-numeric height text counts as
        // missing.
        StringBuilder errorMessage = new StringBuilder();
        if (getBirthYear(0) == 0
                || getHeightValue(0) == 0
                || getRegion() == null) {
            if (errorMessage.length() != 0) {
                errorMessage.append("\n");
            }
            errorMessage.append(getString(R.string.wm_dialog001_err_input_message));
        }
        if (!getTermsSwitch().isChecked()) {
            if (errorMessage.length() != 0) {
                errorMessage.append("\n");
            }
            errorMessage.append(getString(R.string.wm_error_app_accept_terms_of_service));
        }
        // With no messages the input is valid; otherwise the combined text is shown with request
        // code 1 and false is returned.
        if (errorMessage.length() == 0) {
            return true;
        }
        // エラーダイアログ表示
        showInputError(errorMessage.toString(), 1);
        return false;
    }

    /**
     * Buttonの取得
     *
     * @param id ビューID
     * @return Button
     */
    protected Button findButton(int id) {
        return (Button) getView().findViewById(id);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onActivityCreated", "START");
        // Gender is initialised before the listeners are attached; both need the views inflated in
        // onCreateView, which have already been created by this callback.
        super.onActivityCreated(savedInstanceState);

        // Gender入力の初期化
        initGenderInput();

        // イベント設定
        addEventListeners();
        Logger.logDetail(TAG, "onActivityCreated", "END");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreateView", "START");
        Logger.logDetail(TAG, "onCreateView", "END");
        // Inflates without attaching to parent, because the fragment manager adds the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_docomo_id_setup_account, parent, false);
    }

    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();

        AnalyticsEvents.sendScreenView(activity.getApplication(),
                "dアカウント会員情報登録");
        Logger.logDetail(TAG, "onResume", "END");
    }

    /**
     * アクションバー設定
     */
    @Override
    public void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();
        final ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_activity_docomoid_wm_account_setup);
            // Clears the show-home display flag and turns off up and home navigation on the action
            // bar.
            actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }
        Logger.logDetail(TAG, "onStart", "END");
    }

    /**
     * RadioGroupの取得
     *
     * @param id ビューID
     * @return RadioGroup
     */
    protected RadioGroup findRadioGroup(int id) {
        return (RadioGroup) getView().findViewById(id);
    }

    /**
     * プログレスダイアログの非表示
     */
    @Override
    protected void dismissProgressDialog() {
        Logger.logDetail(TAG, "hideProgressDialog", "START");
        // Hides the progress dialog through the activity's support fragment manager, the same one
        // showProgressDialog uses.
        ProgressDialogFragment.hide(getActivity().getSupportFragmentManager());
        Logger.logDetail(TAG, "hideProgressDialog", "END");
    }

    /**
     * Switchの取得
     *
     * @param id ビューID
     * @return Switch
     */
    protected Switch findSwitch(int id) {
        return (Switch) getView().findViewById(id);
    }

}
