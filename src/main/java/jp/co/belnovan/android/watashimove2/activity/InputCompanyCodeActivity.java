/*
 * Lets the user type a company code, hashes it with SHA-256 and sends it with a JOIN action
 * through ThirdPartyProvisionConsentRequest, then opens ThirdPartyProvisionConsentActivity with
 * the URL the server returns. The Next button is enabled only while the input box holds text, and
 * a click starts the request. The apiTask field lets only one request be pending at a time.
 * onSuccess, onFailed and onError each clear apiTask and hide the progress dialog, and onPause
 * cancels a pending request, so after any of these the next click can send again.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.security.MessageDigest;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.EmdTokenManager;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.consent.ThirdPartyProvisionConsentRequest;
import jp.co.belnovan.android.watashimove2.model.request.ThirdPartyProvisionConsentApiRequestValue;
import jp.co.belnovan.android.watashimove2.model.response.ThirdPartyProvisionConsentApiResponseValue;
import jp.co.belnovan.android.watashimove2.type.MembershipAction;

/**
 * 事業者コード入力画面
 */
public class InputCompanyCodeActivity extends ToolbarActivity implements View.OnClickListener,
		SimpleDialogFragment.DialogEventListener, ThirdPartyProvisionConsentRequest.ConsentCallback {
	/**
	 * Tag used for this screen's log lines and as the dialog tag for SimpleDialogFragment.
	 */
	private static final String TAG = InputCompanyCodeActivity.class.getSimpleName();

	/**
	 * The pending request, or null when there is none. startApiTask sends only while this is null,
	 * and each result callback and onPause set it back to null.
	 */
	private ThirdPartyProvisionConsentRequest apiTask = null;

	/**
	 * ネットワークエラーダイアログ表示
	 */
	private void showNetworkErrorDialog() {
		Logger.logDetail(TAG, "showNetworkErrorDialog", "START");

		// Used by onFailed and by every onError case except the 400 not-found one. It passes -1 as
		// the last argument, where the not-found dialog passes -2; every dialog callback in this
		// class only logs, so neither value changes behaviour here.
		SimpleDialogFragment.showDialog(this.getSupportFragmentManager(), TAG,
				this.getString(R.string.error_title),
				this.getString(R.string.error_network),
				this.getString(R.string.btn_positive), null, -1);

		Logger.logDetail(TAG, "showNetworkErrorDialog", "END");
	}

	/**
	 * Shows the progress dialog, hashes the typed code and sends it as a JOIN request. A second
	 * click while a request is pending does nothing, because apiTask is still set.
	 */
	private void startApiTask() {
		Logger.logDetail(TAG, "startApiTask", "START");

		if (apiTask == null) {
			ProgressDialogFragment.show(getSupportFragmentManager(),
					R.string.wm_progress_execute);

			EditText editText = (EditText) findViewById(R.id.input_cpcode_input_box);
			String fullCompanyCode = editText.getText().toString();

			//ハッシュ変換
			//ハッシュを回し事業者コードを秘匿化
			String strHashString = "";
			try {
				MessageDigest md = MessageDigest.getInstance("SHA-256");

				// The text is encoded as UTF-8 and digested to 32 bytes, and AppUtils.toHexString
				// turns those bytes into hex; only this digest is put into the request, not the
				// typed text.
				byte[] bytes1 = md.digest(fullCompanyCode.getBytes("UTF-8"));

				strHashString = new String(AppUtils.toHexString(bytes1));

				Logger.logInfo(TAG,"hash result : " +strHashString);

			} catch (Exception e) {
				// On any exception the error is only logged, and the request below still goes out
				// with strHashString at its initial value.
				Logger.logErrorDetail(TAG, e.getMessage(), e.getCause());
			}


			ThirdPartyProvisionConsentApiRequestValue requestValue = new ThirdPartyProvisionConsentApiRequestValue();
			requestValue.setCode(strHashString);
			requestValue.setType(MembershipAction.JOIN);

			// This activity is registered as the listener, so the result comes back through
			// onSuccess, onFailed or onError.
			apiTask = new ThirdPartyProvisionConsentRequest();
			apiTask.setListener(this);
			apiTask.startRequest(requestValue);
		}

		Logger.logDetail(TAG, "startApiTask", "END");
	}

	/**
	 * Runs when the server returns a failed response body. Whatever code it carries, the user sees
	 * the generic network error dialog; clearing apiTask lets the next click send again.
	 */
	@Override
	public void onFailed(int statusCode, ThirdPartyProvisionConsentApiResponseValue.FailedResponse failedResponse) {
		Logger.logDetail(TAG, "onRequestSuccessOfThirdPartyProvisionConsentApi:FailedResponse", "START");

		Logger.logInfo(TAG, "HTTP Response Code: " + statusCode);
		Logger.logInfo(TAG, "Json Response Code: " + failedResponse.getCode());
		Logger.logInfo(TAG, "Json Response Message: " + failedResponse.getMessage());

		apiTask = null;

		ProgressDialogFragment.hide(getSupportFragmentManager());

		showNetworkErrorDialog();

		Logger.logDetail(TAG, "onRequestSuccessOfThirdPartyProvisionConsentApi", "END");
	}

	@Override
	public void onCancel(int requestCode) {
		Logger.logDetail(TAG, "onCancel", "START");

		// Do Nothing

		Logger.logDetail(TAG, "onCancel", "END");

	}

	/**
	 * Only the Next button is handled. It sends an analytics event with a fixed label and then
	 * starts the request.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.input_cpcode_button:
				AnalyticsEvents.sendSwitchOnEvent(getApplication(),
						"\u4e8b\u696d\u8005\u30b3\u30fc\u30c9\u5165\u529b\u753b\u9762\u306e\u6b21\u3078\u30bf\u30c3\u30d7");
				startApiTask();
				break;
		}
		return;
	}

	@Override
	public void onClickNegativeButton(int requestCode) {
		Logger.logDetail(TAG, "onClickNegativeButton", "START");

		// Do Nothing

		Logger.logDetail(TAG, "onClickNegativeButton", "END");
	}

	@Override
	public void onClickPositiveButton(int requestCode) {
		Logger.logDetail(TAG, "onClickPositiveButton", "START");

		// Do Nothing

		Logger.logDetail(TAG, "onClickPositiveButton", "END");
	}

	/**
	 * Inflates the layout, routes the Next button to onClick and keeps the button's enabled state
	 * in step with the input box.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(TAG, "onCreate", "START");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_input_company_code);

		final Button nextButton = (Button) findViewById(R.id.input_cpcode_button);
		nextButton.setOnClickListener(this);

		EditText inputBox = (EditText) findViewById(R.id.input_cpcode_input_box);
		inputBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//Do Nothing
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//Do Nothing
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty box disables the button and any text enables it. For example, deleting
				// the last character makes the length 0 and turns the button off.
				if (s.length() < 1) {
					nextButton.setEnabled(false);
				} else {
					nextButton.setEnabled(true);
				}
			}
		});

		Logger.logDetail(TAG, "onCreate", "END");
	}

	@Override
	protected void onDestroy() {
		Logger.logDetail(TAG, "onDestroy", "START");

		super.onDestroy();

		Logger.logDetail(TAG, "onDestroy", "END");
	}

	@Override
	public void onDismiss(int requestCode) {
		Logger.logDetail(TAG, "onDismiss", "START");

		// Do Nothing

		Logger.logDetail(TAG, "onDismiss", "END");
	}

	@Override
	protected void onPause() {
		Logger.logDetail(TAG, "onPause", "START");

		super.onPause();

		// キーボード非表示
		AppUtils.hideKeyboard(this);

		// Leaving the screen drops the pending request, so coming back allows a new one. The
		// progress dialog is hidden right after.
		if (apiTask != null) {
			apiTask.cancelRequest();
			apiTask = null;
		}

		// ダイアログ消去
		ProgressDialogFragment.hide(getSupportFragmentManager());

		Logger.logDetail(TAG, "onPause", "END");
	}

	@Override
	protected void onResume() {
		Logger.logDetail(TAG, "onResume", "START");

		super.onResume();

		// Reports a screen view each time the screen comes to the foreground, with a fixed label.
		AnalyticsEvents.sendScreenView(getApplication(),
				"\u4e8b\u696d\u8005\u30b3\u30fc\u30c9\u5165\u529b");

		Logger.logDetail(TAG, "onResume", "END");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.logDetail(TAG, "onSaveInstanceState", "START");

		super.onSaveInstanceState(outState);

		Logger.logDetail(TAG, "onSaveInstanceState", "END");
	}

	@Override
	public void onStart() {
		Logger.logDetail(TAG, "onStart", "START");

		super.onStart();

		// getActionBar can return null, for example when the theme has no action bar, so the
		// title, logo and Up arrow are set only when one exists.
		ActionBar actionBar = getActionBar();
		if(actionBar != null){
			actionBar.setTitle(R.string.title_activity_input_company_code);
			actionBar.setLogo(R.drawable.wm_logo);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		Logger.logDetail(TAG, "onStart", "END");
	}

	@Override
	protected void onStop() {
		Logger.logDetail(TAG, "onStop", "START");

		super.onStop();

		Logger.logDetail(TAG, "onStop", "END");
	}

	/**
	 * Runs for HTTP-level errors and picks between two dialogs after hiding the progress dialog.
	 */
	@Override
	public void onError(int statusCode, String errorMessage) {
		Logger.logDetail(TAG, "onRequestErrorOfThirdPartyProvisionConsentApi", "START");

		Logger.logInfo(TAG, "HTTP Response Code: " + statusCode);
		Logger.logInfo(TAG, "HTTP Response Message: " + errorMessage);

		apiTask = null;

		ProgressDialogFragment.hide(getSupportFragmentManager());

		// Only status 400 with exactly the message "Object Not Found Error" shows the company-code
		// error dialog. Any other case, such as 400 with other text or 500, falls back to the
		// network error dialog.
		if((statusCode == 400 ) && (errorMessage.equals("Object Not Found Error"))){
			SimpleDialogFragment.showDialog(this.getSupportFragmentManager(), TAG,
					this.getString(R.string.dialog_title_error),
					this.getString(R.string.input_cpcode_error_dialog_400),
					this.getString(R.string.dialog_positive_button_label_default),
					null, -2);
		} else {
			showNetworkErrorDialog();
		}

		Logger.logDetail(TAG, "onRequestErrorOfThirdPartyProvisionConsentApi", "END");
	}

	@Override
	public void onSuccess(int statusCode, ThirdPartyProvisionConsentApiResponseValue.SuccessResponse successResponse) {
		Logger.logDetail(TAG, "onRequestSuccessOfThirdPartyProvisionConsentApi:SuccessResponse", "START");

		Logger.logInfo(TAG, "HTTP Response Code: " + statusCode);

		apiTask = null;

		String showUrl = successResponse.getUrl();

		// A stored token, when present, is parsed and its "emdtoken" entry is passed on. With no
		// stored token, an empty string is used instead.
		String emdToken = EmdTokenManager.getEmdToken(getApplicationContext());
		if(emdToken != null){
			emdToken = (String) EmdTokenManager.parseEmdToken(getApplicationContext(), emdToken).get("emdtoken");
		} else {
			emdToken = "";
		}

		ProgressDialogFragment.hide(getSupportFragmentManager());

		Intent intent = new Intent(getApplicationContext(), ThirdPartyProvisionConsentActivity.class);

		// FLAG_ACTIVITY_SINGLE_TOP reuses the consent screen if it is already on top of the task,
		// instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		intent.putExtra("SHOW URL", showUrl);
		intent.putExtra("EMD TOKEN", emdToken);

		// The join flow adds the token and an access type of 1; the withdrawal screen sends
		// neither.
		intent.putExtra("ACCESS TYPE", 1);

		intent.putExtra("SCREEN TITLE",
				this.getString(R.string.title_activity_third_party_provision_consent));

		startActivity(intent);

		Logger.logDetail(TAG, "onRequestSuccessOfThirdPartyProvisionConsentApi", "END");
	}
}
