/*
 * Provides the screen where the user enters a login ID and password, or switches to the other
 * account login, and opens help and terms pages in the browser. onCreateView inflates the layout,
 * then onActivityCreated wires the listeners and sizes the account-login button. A tap goes
 * through onClick, which checks the input with validate and the network state before handing the
 * ID and password to doHomeAppLogin. The shared loginInProgress flag blocks repeated taps: onClick
 * sets it, each branch that starts nothing resets it, and onResume clears it when the screen
 * returns.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.DocomoIdLoginActivity;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;

public class WmLoginInputFragment extends BaseWmFragment implements View.OnClickListener {

    private static final String LOG_TAG = WmLoginInputFragment.class.getSimpleName();

    /**
     * Shared by the three help links: the tapped view's id picks a path string, which is appended
     * to the base URI and opened with ACTION_VIEW.
     */
    private View.OnClickListener helpLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.logDetail(LOG_TAG, "mOnHelpLinkClickListener#onClick", "START");

            Context context = activity;
            Uri uri = null;

            switch (view.getId()) {
                case R.id.wmlogin_input_forgetID:// IDを忘れた場合
                    uri = Uri.parse(activity.getString(R.string.wm_base_uri) + activity.getString(R.string.wm_login_forget_id_uri));
                    break;
                case R.id.wmlogin_input_forgetPass:
                    uri = Uri.parse(activity.getString(R.string.wm_base_uri) + activity.getString(R.string.wm_login_forget_pass_uri));
                    break;
                case R.id.wmid_docomo_connect_link:
                    uri = Uri.parse(context.getString(R.string.wm_base_uri) + getString(R.string.wm_login_docomo_connect_uri));
                    break;
                default:
                    break;
            }

            // An id not listed in the switch leaves uri null, so the tap is only logged and no
            // activity is started.
            if (uri == null) {
                Logger.logDetail(LOG_TAG, "mOnHelpLinkClickListener#onClick", "uri is null");
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            Logger.logDetail(LOG_TAG, "mOnHelpLinkClickListener#onClick", "END");
        }
    };

    /**
     * イベントリスナー追加
     */
    private void addEventListeners() {
        Logger.logDetail(LOG_TAG, "addEventListener", "START");
        // getView() is non-null only after onCreateView has returned a view, which is why
        // onActivityCreated calls this method.
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.wmlogin_input_next).setOnClickListener(this);
            view.findViewById(R.id.docomo_id_login_btn).setOnClickListener(this);

            view.findViewById(R.id.wmlogin_input_forgetID).setOnClickListener(helpLinkClickListener);
            view.findViewById(R.id.wmlogin_input_forgetPass).setOnClickListener(helpLinkClickListener);
            view.findViewById(R.id.wmid_docomo_connect_link).setOnClickListener(helpLinkClickListener);

            Button button = (Button)view.findViewById(R.id.wmlogin_view_button);
            button.setOnClickListener(this);
            // The accordion section starts hidden and setButtonIcon(false) shows the matching
            // closed icon, so the two stay in step until onClick toggles them.
            view.findViewById(R.id.wm_login_accord_view_id).setVisibility(View.GONE);
            setButtonIcon(false);

            // Each key is a display string that also appears inside the terms message, and its
            // value is the URI that this phrase opens.
            Map<String, String> termsOfUserData = new HashMap<String, String>();
            termsOfUserData.put(getString(R.string.wm_wm_accept_terms_of_service)
                    , getString(R.string.wm_base_uri) + getString(R.string.wm_login_support_terms_uri));
            termsOfUserData.put(getString(R.string.wm_app_accept_terms_of_service)
                    ,getString(R.string.wm_base_uri) + getString(R.string.uri_wmabout_wmapp));
            SpannableString ss = createLinkedText(getString(R.string.wm_accept_terms_message), termsOfUserData);
            TextView linkMessage = (TextView) view.findViewById(R.id.wm_accept_terms_id);
            linkMessage.setText(ss);
            // LinkMovementMethod is needed for the ClickableSpans to receive taps inside the
            // TextView.
            linkMessage.setMovementMethod(LinkMovementMethod.getInstance());
        }
        Logger.logDetail(LOG_TAG, "addEventListener", "END");
    }

    /**
     * 文字列中のキーに一致する部分に、対応するURIへのリンクを設定する
     */
    private SpannableString createLinkedText(String base, final Map<String, String> linkDatas) {
        SpannableString linkDatasText = new SpannableString(base);
        for (final Map.Entry<String, String> entry : linkDatas.entrySet()) {
            Pattern pattern = Pattern.compile(entry.getKey());
            Matcher matcher = pattern.matcher(base);
            int start = 0;
            int end = 0;

            if (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
            }
            final ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Uri uri = Uri.parse(entry.getValue());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                // Removes the default underline and tints the link text, so both links look like
                // the other link-colored text on this screen.
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(ContextCompat.getColor(getContext(), R.color.AccountLoginLinkColor));
                }
            };
            linkDatasText.setSpan(clickableSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return linkDatasText;
    }


    /**
     * 通常のログイン処理
     */
    private void loginByInputData(View view) {
        Logger.logDetail(LOG_TAG, "loginByInputData" , "START");
        Logger.logDetail(LOG_TAG, "loginByInputData" , "******* 通常ログイン ********" );

        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);

        String loginId = "";
        String password = "";

        View v = getView();
        if (v!= null) {
            Editable idEditable = ((EditText)v.findViewById(R.id.wmlogin_input_edit_login_id)).getText();
            Editable passwordEditable = ((EditText)v.findViewById(R.id.wmlogin_input_edit_login_password)).getText();
            // A null Editable is treated as an empty string, so validation sees "" instead of
            // null.
            loginId = idEditable == null ? "" : idEditable.toString();
            password = passwordEditable == null ? "" : passwordEditable.toString();
        }

        String errorMessage = validate(loginId, password);
        // An empty or null message means the input passed. Only then is the network checked and
        // the login started, with null as the third argument.
        if (TextUtils.isEmpty(errorMessage)) {
            if (isNetworkConnected()) {
                doHomeAppLogin(loginId, password, null);
            } else {
                SimpleDialogFragment.showDialog(fragmentManager, LOG_TAG, getString(R.string.error_title),
                        getString(R.string.error_network_nhc),
                        getString(R.string.dialog_positive_button_label_default), null, 1);
                // After each error dialog the flag is reset so the user can tap again. On the
                // success path it stays true until something clears it, such as onResume.
                loginInProgress = false;
            }
        } else {
            SimpleDialogFragment.showDialog(fragmentManager, LOG_TAG, getString(R.string.wm_login_error_dialog1_title), errorMessage,
                    getString(R.string.dialog_positive_button_label_default), null, 1);
            loginInProgress = false;
        }
        Logger.logDetail(LOG_TAG, "loginByInputData" , "END");
    }


    /**
     * ボタンの文字色変更・アイコン変更<br>
     */
    private void setButtonIcon(boolean bIsOpen) {
        Logger.logDetail(LOG_TAG, "setButtonIcon",  "START");
        // The button is looked up through the activity, not the fragment view, so the fragment's
        // view must already be attached to the activity.
        Button button = (Button)activity.findViewById(R.id.wmlogin_view_button);
        Drawable[] dr = button.getCompoundDrawables();
        int drawableIcon = R.drawable.btn_open_over;
        if(bIsOpen){
            drawableIcon = R.drawable.btn_close_over;
       }
        button.setTextColor(ContextCompat.getColor(getContext(), bIsOpen ? R.color.AccountLoginAccordionGray : R.color.AccountLoginLinkColor));
        // Keeps the existing left drawable (dr[0]) and puts the open or close icon on the right.
        // The top and bottom drawables are cleared.
        button.setCompoundDrawablesWithIntrinsicBounds(dr[0], null, ResourcesCompat.getDrawable(getResources(), drawableIcon, null), null);
        Logger.logDetail(LOG_TAG, "setButtonIcon",  "END");
    }

    /**
     * 入力チェック <br>
     * @param loginId ログインID
     * @param password パスワード
     */
    private String validate(String loginId, String password) {
        Logger.logDetail(LOG_TAG, "validate",  "START");
        String errorMessage = validateLoginIdAndPassword(loginId, password);
        if (!TextUtils.isEmpty(errorMessage)) {
            Logger.logDetail(LOG_TAG, "validate", "input empty");
        }
        Logger.logDetail(LOG_TAG, "validate",  "END");
        return errorMessage;
    }

    /**
     * Empty fields are rejected here with a fixed message before the superclass is asked to run
     * its own checks on non-empty input.
     */
    @Override
    protected String validateLoginIdAndPassword(String loginId, String password) {
        Logger.logDetail(LOG_TAG, "validateLoginIdAndPassword",  "START");
        if (TextUtils.isEmpty(loginId) || TextUtils.isEmpty(password)) {
            Logger.logDetail(LOG_TAG, "validateLoginIdAndPassword","empty field available");
            Logger.logDetail(LOG_TAG, "validateLoginIdAndPassword",  "END");
            return getString(R.string.wm_login_error_dialog1_text1);
        }
        Logger.logDetail(LOG_TAG, "validateLoginIdAndPassword",  "END");
        return super.validateLoginIdAndPassword(loginId, password);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logDetail(LOG_TAG, "onActivityCreated", "START");
        super.onActivityCreated(savedInstanceState);
        addEventListeners();
        View view = getView();
        if (view != null) {
            Button docomoIdLoginBtn = (Button)view.findViewById(R.id.docomo_id_login_btn);
            // Gives the button a 300:50 shape at 80% of the screen width. For example, a width of
            // 1080 gives 1080 × 0.8 / 300 × 50 = 144, and the int cast drops any fraction.
            double buttonHeight = AppUtils.getScreenWidth(activity) * 0.8 / 300.0 * 50.0;
            docomoIdLoginBtn.setMinHeight((int)buttonHeight);
        }
        Logger.logDetail(LOG_TAG, "onActivityCreated", "END");
    }

    /**
     * Handles both login buttons and the accordion toggle.
     */
    @Override
    public void onClick(View view) {
        // A tap that arrives while a login or activity launch is still pending is ignored. The
        // flag is set before dispatching so a second quick tap is blocked too.
        if (loginInProgress) {
            return;
        }

        loginInProgress = true;
        Logger.logDetail(LOG_TAG, "onClick", "START");

        switch (view.getId()) {
            case R.id.wmlogin_input_next:
                AnalyticsEvents.sendTapEvent(activity.getApplication(), "WMログイン画面のWMログインタップ");
                loginByInputData(view);
                break;
            // The toggle starts no background work, so both branches release the flag right away.
            case R.id.wmlogin_view_button:
                View vv = activity.findViewById(R.id.wm_login_accord_view_id);
                if(vv.getVisibility() == View.GONE){
                    vv.setVisibility(View.VISIBLE);
                    setButtonIcon(true);
                    loginInProgress = false;
                }else{
                    vv.setVisibility(View.GONE);
                    setButtonIcon(false);
                    loginInProgress = false;
                }
                break;
            // The login activity is started with the application context. The flag stays set until
            // onResume runs again on return.
            case R.id.docomo_id_login_btn:
                AnalyticsEvents.sendTapEvent(activity.getApplication(), "WMログイン画面のdアカウントログインタップ");
                if (isNetworkConnected()) {
                    Intent intent = new Intent(activity.getApplicationContext(), DocomoIdLoginActivity.class);
                    startActivity(intent);
                } else {
                    // This offline dialog uses the retry label and id 101, while the other dialogs
                    // here use id 1.
                    SimpleDialogFragment.showDialog(fragmentManager, LOG_TAG, getString(R.string.error_title),
                            getString(R.string.error_network_nhc),
                            getString(R.string.dialog_positive_button_label_retry), null, 101);
                    loginInProgress = false;
                }
                break;
            default:
                // Unknown view ids must release the flag, or every later tap would be ignored.
                loginInProgress = false;
                break;
        }
        Logger.logDetail(LOG_TAG, "onClick", "END");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDetail(LOG_TAG, "onCreateView", "START");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_wmlogin_input, container, false);
        Logger.logDetail(LOG_TAG, "onCreateView", "END");
        return view;
    }

    @Override
    public void onResume() {
        Logger.logDetail(LOG_TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(activity.getApplication(), "WMログイン");
        // Clearing the flag here re-enables the buttons after returning from the started activity
        // or browser, or after a login that left the flag set.
        loginInProgress = false;
        Logger.logDetail(LOG_TAG, "onResume", "END");
    }
}
