/*
 * Withdrawal counterpart of the join screen. It hashes the typed company code with SHA-256, sends
 * it with a WITHDRAW action through ThirdPartyProvisionConsentRequest and, on success, opens
 * ThirdPartyProvisionConsentActivity with the returned URL. The apiTask field lets only one
 * request be pending at a time: it is set when a request starts and cleared by each result
 * callback and by onPause. This screen uses the same layout, button enabling and error dialogs as
 * the join screen. It reports no screen view, does not hide the keyboard on pause and passes no
 * token to the next screen.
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
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.consent.ThirdPartyProvisionConsentRequest;
import jp.co.belnovan.android.watashimove2.model.request.ThirdPartyProvisionConsentApiRequestValue;
import jp.co.belnovan.android.watashimove2.model.response.ThirdPartyProvisionConsentApiResponseValue;
import jp.co.belnovan.android.watashimove2.type.MembershipAction;

/**
 * Uses the same layout and view ids as the join screen, so both screens look the same to the user.
 */
public class InputCompanyCodeActivityForWithdrawal extends ToolbarActivity implements View.OnClickListener,
		SimpleDialogFragment.DialogEventListener, ThirdPartyProvisionConsentRequest.ConsentCallback {

	/**
	 * Used for log lines and as the tag of both error dialogs.
	 */
	private static final String TAG = InputCompanyCodeActivityForWithdrawal.class
			.getSimpleName();

	/**
	 * The pending request, or null when there is none. startApiTask checks it so that repeated
	 * clicks send only one request.
	 */
	private ThirdPartyProvisionConsentRequest apiTask = null;

	/**
	 * ネットワークエラーダイアログ表示
	 */
	private void showNetworkErrorDialog() {
		Logger.logDetail(TAG, "showNetworkErrorDialog", "START");

		// Shown by onFailed and by every onError case except the 400 not-found one.
		SimpleDialogFragment.showDialog(this.getSupportFragmentManager(), TAG,
				this.getString(R.string.error_title),
				this.getString(R.string.error_network),
				this.getString(R.string.btn_positive), null, -1);

		Logger.logDetail(TAG, "showNetworkErrorDialog", "END");
	}

	/**
	 * Shows progress, hashes the typed code and sends it. Nothing happens while an earlier request
	 * is still pending.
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

				// The text is encoded as UTF-8 and digested to 32 bytes, then turned into hex, so
				// the request carries only the digest.
				byte[] bytes1 = md.digest(fullCompanyCode.getBytes("UTF-8"));

				strHashString = new String(AppUtils.toHexString(bytes1));

				Logger.logInfo(TAG,"hash result : " +strHashString);

			} catch (Exception e) {
				// The exception is only logged, and the request still goes out with strHashString
				// at its initial value.
				Logger.logErrorDetail(TAG, e.getMessage(), e.getCause());
			}

			ThirdPartyProvisionConsentApiRequestValue requestValue = new ThirdPartyProvisionConsentApiRequestValue();
			requestValue.setCode(strHashString);
			// The action type is the only request field that differs from the join screen.
			requestValue.setType(MembershipAction.WITHDRAW);

			// This activity is the listener, so the result arrives in onSuccess, onFailed or
			// onError.
			apiTask = new ThirdPartyProvisionConsentRequest();
			apiTask.setListener(this);
			apiTask.startRequest(requestValue);
		}

		Logger.logDetail(TAG, "startApiTask", "END");
	}

	/**
	 * Any failed response body, whatever its code, ends in the generic network error dialog after
	 * apiTask is cleared and the progress dialog is hidden.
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
	 * Sends the same analytics label as the join screen, then starts the request.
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
	 * Routes the Next button to onClick and ties its enabled state to whether the input box holds
	 * text.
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
				// A length of 0 disables the button, and one or more characters enable it.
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

	/**
	 * Unlike the join screen, this screen does not hide the keyboard here. It only cancels a
	 * pending request and hides the progress dialog.
	 */
	@Override
	protected void onPause() {
		Logger.logDetail(TAG, "onPause", "START");

		super.onPause();

		if (apiTask != null) {
			apiTask.cancelRequest();
			apiTask = null;
		}

		// ダイアログ消去
		ProgressDialogFragment.hide(getSupportFragmentManager());

		Logger.logDetail(TAG, "onPause", "END");
	}

	/**
	 * No screen view is reported here, unlike the join screen.
	 */
	@Override
	protected void onResume() {
		Logger.logDetail(TAG, "onResume", "START");

		super.onResume();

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

		// The action bar may be absent, so it is configured only when getActionBar returns one.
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
	 * Clears apiTask and hides progress before choosing which error dialog to show.
	 */
	@Override
	public void onError(int statusCode, String errorMessage) {
		Logger.logDetail(TAG, "onRequestErrorOfThirdPartyProvisionConsentApi", "START");

		Logger.logInfo(TAG, "HTTP Response Code: " + statusCode);
		Logger.logInfo(TAG, "HTTP Response Message: " + errorMessage);

		apiTask = null;

		ProgressDialogFragment.hide(getSupportFragmentManager());

		// The company-code error dialog appears only for status 400 with exactly this message.
		// Every other status or message shows the network error dialog.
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

	/**
	 * Passes only the URL and a withdrawal title to the next screen; no token or access type is
	 * added.
	 */
	@Override
	public void onSuccess(int statusCode, ThirdPartyProvisionConsentApiResponseValue.SuccessResponse successResponse) {
		Logger.logDetail(TAG, "onRequestSuccessOfThirdPartyProvisionConsentApi:SuccessResponse", "START");

		Logger.logInfo(TAG, "HTTP Response Code: " + statusCode);

		apiTask = null;

		String showUrl = successResponse.getUrl();

		ProgressDialogFragment.hide(getSupportFragmentManager());

		Intent intent = new Intent(getApplicationContext(), ThirdPartyProvisionConsentActivity.class);

		// Reuses the consent screen if it is already on top of the task, instead of opening a
		// second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		intent.putExtra("SHOW URL", showUrl);

		intent.putExtra("SCREEN TITLE",
				this.getString(R.string.title_activity_third_party_provision_withdrawal));

		startActivity(intent);

		Logger.logDetail(TAG, "onRequestSuccessOfThirdPartyProvisionConsentApi", "END");
	}
}
