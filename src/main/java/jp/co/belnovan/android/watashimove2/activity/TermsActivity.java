/*
 * Shows a list of five terms and policy buttons; each button logs a tap event and opens a web page
 * in a browser. One listener, built from an anonymous ClickDebouncer subclass, serves all five
 * buttons and chooses the page by view id.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.os.Bundle;
import android.view.View;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.common.ClickDebouncer;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * 規約一覧画面　Activity
 * 
 *
 */
public class TermsActivity extends ToolbarActivity {

	private static final String logTag = TermsActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(logTag, "onCreate", "START");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		
		// createClickListener turns this subclass into the View.OnClickListener attached to all
		// five buttons; only onDebouncedClick is written here.
		View.OnClickListener myOnClickListener = new ClickDebouncer() {
			@Override
			public void onDebouncedClick(View v) {
				Logger.logDetail(logTag, "onClick", "START");
				// The first three buttons pass a URI string to startBrowserWithBaseUri, while both
				// privacy buttons pass a resource id to startBrowser. An unknown id falls through
				// to default and does nothing.
				switch (v.getId()) {
				case R.id.wmabout_wmapp_terms_btn:
					AnalyticsEvents.sendTapEvent(getApplication(), "規約一覧画面のアプリ利用規約タップ");
					AppUtils.startBrowserWithBaseUri(TermsActivity.this, getString(R.string.uri_wmabout_wmapp));
					break;
				case R.id.wmabout_wm_terms_btn:
					AnalyticsEvents.sendTapEvent(getApplication(), "規約一覧画面のWM利用規約タップ");
					AppUtils.startBrowserWithBaseUri(TermsActivity.this, getString(R.string.uri_wmabout_terms));
					break;
				case R.id.wmabout_mailmagazine_btn:
					AnalyticsEvents.sendTapEvent(getApplication(), "規約一覧画面のメールマガジン利用規約タップ");
					AppUtils.startBrowserWithBaseUri(TermsActivity.this, getString(R.string.uri_magazine_policy));
					break;
				case R.id.wmabout_app_privacy_policy_btn:
					AnalyticsEvents.sendTapEvent(getApplication(), "規約一覧画面のアプリケーションプライバシーポリシータップ");
					AppUtils.startBrowser(TermsActivity.this, R.string.uri_wmabout_app_privacy);
					break;
				case R.id.wmabout_privacy_policy_btn:
					AnalyticsEvents.sendTapEvent(getApplication(), "規約一覧画面のプライバシーポリシータップ");
					AppUtils.startBrowser(TermsActivity.this, R.string.uri_wmabout_privacy);
					break;
				default:
					break;
				}
				Logger.logDetail(logTag, "onClick", "END");
			}
		}.createClickListener();
		
		// The same listener instance is reused, so adding a button means adding a case to the
		// switch and one more registration here.
		View button = findViewById(R.id.wmabout_wmapp_terms_btn);
		button.setOnClickListener(myOnClickListener);
		button = findViewById(R.id.wmabout_wm_terms_btn);
		button.setOnClickListener(myOnClickListener);
		button = findViewById(R.id.wmabout_mailmagazine_btn);
		button.setOnClickListener(myOnClickListener);
		button = findViewById(R.id.wmabout_app_privacy_policy_btn);
		button.setOnClickListener(myOnClickListener);
		button = findViewById(R.id.wmabout_privacy_policy_btn);
		button.setOnClickListener(myOnClickListener);
		Logger.logDetail(logTag, "onCreate", "END");
	}

	@Override
	public void onResume() {
		Logger.logDetail(logTag, "onResume", "START");
		super.onResume();
		// The screen view is reported on every resume, including returns from the browser.
		AnalyticsEvents.sendScreenView(getApplication(), "規約一覧");

		Logger.logDetail(logTag, "onResume", "END");
	}
}
