/*
 * Shows a web page in a WebView, with pull-to-refresh, a progress bar and back-key navigation
 * through the page history. The URL, token, title and access type come from the launching Intent
 * on first creation, and from the saved Bundle after recreation, under the same four keys that
 * onSaveInstanceState writes. ConsentWebViewClient drives the shared progress bar and refresh
 * spinner, and hands links that contain a fixed host substring to an external app. When a loaded
 * URL ends in register or execute, it returns to MainActivity three seconds later.
 * ProgressChromeClient feeds the load percentage into the same progress bar.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.util.Logger;

public class ThirdPartyProvisionConsentActivity extends ToolbarActivity implements SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = ThirdPartyProvisionConsentActivity.class.getSimpleName();

	/* 表示させるURL */
	private String showUrl;
	/* トークン */
	private String emdToken;
	/* 画面title */
	private String screenTitle;
	/* アクセスタイプ */
	private int accessType;
	/* スワイプリフレッシュ */
	private SwipeRefreshLayout refreshLayout;

	/**
	 * 画面の表示をリロードする.リロードしたいタイミングで呼び出す
	 */
	@Override
	public void onRefresh() {
		Logger.logDetail(TAG, "onRefresh", "START");
		
		WebView webView = (WebView)findViewById(R.id.third_party_webview);
		webView.reload();
		
		// The spinner is switched on here and switched off only by
		// ConsentWebViewClient.onPageFinished, so it keeps spinning until the reloaded page has
		// finished.
		refreshLayout.setRefreshing(true);
		Logger.logDetail(TAG, "onRefresh", "END");
	}

	/**
	 * Suppresses the unchecked warning from the raw Map used for the request headers further down.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(TAG, "onCreate", "START");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third_party_provision_consent_activity);
		
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.third_party_refresh);
		refreshLayout.setColorSchemeResources(
				R.color.third_party_refresh_color1,
				R.color.third_party_refresh_color2,
				R.color.third_party_refresh_color3,
				R.color.third_party_refresh_color4
				);
		
		refreshLayout.setOnRefreshListener(this);
		
		// A non-null Bundle means the activity is being recreated, so the values come from
		// onSaveInstanceState; otherwise they come from the Intent extras under the same keys. A
		// missing access type reads as 0 on either path, and a missing string reads as null.
		if (savedInstanceState != null) {
			showUrl = savedInstanceState.getString("SHOW URL");

			emdToken = savedInstanceState.getString("EMD TOKEN");
			
			screenTitle = savedInstanceState.getString("SCREEN TITLE");
			
			accessType = savedInstanceState.getInt("ACCESS TYPE");
			
		} else {
			showUrl = getIntent().getStringExtra("SHOW URL");

			emdToken = getIntent().getStringExtra("EMD TOKEN");
			
			screenTitle = getIntent().getStringExtra("SCREEN TITLE");
			
			accessType = getIntent().getIntExtra("ACCESS TYPE", 0);
		}
		
		// getActionBar can return null when the theme has no action bar, so the title, logo and up
		// arrow are set only when one exists.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(screenTitle);
			actionBar.setLogo(R.drawable.wm_logo);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		WebView webView = (WebView)findViewById(R.id.third_party_webview);
		// Both clients are installed before loadUrl, so the events for the first page already
		// reach them.
		webView.setWebViewClient(new ConsentWebViewClient());
		webView.setWebChromeClient(new ThirdPartyProvisionConsentActivity.ProgressChromeClient());
		// JavaScript is enabled for every page this WebView shows, including pages reached through
		// links.
		webView.getSettings().setJavaScriptEnabled(true);
		// Unless the access type is 2, the token is sent as an x-emd-token request header; the
		// header map is passed only to this initial loadUrl call.
		if(accessType != 2) {
			Map data = new HashMap<String, String>();
			data.put("x-emd-token", emdToken);
			webView.loadUrl(showUrl, data);
		} else {
			webView.loadUrl(showUrl);
		}
		Logger.logDetail(TAG, "onCreate", "END");
	}

	@Override
	protected void onDestroy() {
		Logger.logDetail(TAG, "onDestroy", "START");
		super.onDestroy();
		Logger.logDetail(TAG, "onDestroy", "END");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.logDetail(TAG, "onKeyDown", "START");

		WebView webView = (WebView)findViewById(R.id.third_party_webview);
		// ヒストリが無いときは,superのメソッドを呼び出す
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
		} else {
			Logger.logDetail(TAG, "onKeyDown", "END");
			return super.onKeyDown(keyCode, event);
		}

		Logger.logDetail(TAG, "onKeyDown", "END");
		// Returning true marks the back key as consumed, so the activity stays open while the
		// WebView still has history to go back through.
		return true;
	}

	@Override
	protected void onPause() {
		Logger.logDetail(TAG, "onPause", "START");
		super.onPause();
		Logger.logDetail(TAG, "onPause", "END");
	}

	@SuppressLint("SetJavaScriptEnabled")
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

		// These keys must match the ones read in onCreate's recreation branch, or the restored
		// values come back as null or 0.
		outState.putString("SHOW URL", showUrl);

		outState.putString("EMD TOKEN", emdToken);
		
		outState.putString("SCREEN TITLE", screenTitle);
		
		outState.putInt("ACCESS TYPE", accessType);

		Logger.logDetail(TAG, "onSaveInstanceState", "END");
	}

	@Override
	public void onStart() {
		Logger.logDetail(TAG, "onStart", "START");
		super.onStart();
		
		Logger.logDetail(TAG, "onStart", "END");
	}

	@Override
	protected void onStop() {
		Logger.logDetail(TAG, "onStop", "START");
		super.onStop();

		Logger.logDetail(TAG, "onStop", "END");
	}


	/**
	 * Routes WebView page events back into the activity: it shows, resets and hides the shared
	 * progress bar, stops the refresh spinner, and decides which links leave the WebView.
	 */
	private class ConsentWebViewClient extends WebViewClient {

		private final String tag = ConsentWebViewClient.class.getSimpleName();
		
		/*
		 * WebView読み込み処理の終了
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.logDetail(tag, "onPageFinished", "START");
			super.onPageFinished(view, url);
			
			
			// Hiding and zeroing the bar undoes what onPageStarted set, so the next load starts
			// again from 0.
			ProgressBar progress = (ProgressBar)findViewById(R.id.third_party_progress);
			progress.setVisibility(View.INVISIBLE);
			progress.setProgress(0);
			
			refreshLayout.setRefreshing(false);
			Logger.logDetail(tag, "onPageFinished", "END");
		}

		/*
		 * WebViewの読み込み処理開始時
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.logDetail(tag, "onPageStarted", "START");
			super.onPageStarted(view, url, favicon);
		
			ProgressBar progress = (ProgressBar)findViewById(R.id.third_party_progress);
			progress.setProgress(0);
			progress.setVisibility(View.VISIBLE);
			
			Logger.logInfo(tag, "URL is " + url);
			// The pattern matches only when register or execute is at the very end of the URL. A
			// URL ending in /register matches; one followed by a query, such as /register?x=1,
			// does not.
			Pattern regexp = Pattern.compile("(register|execute)$");
			Matcher matcher = regexp.matcher(url);
			if (matcher.find()) {
				// The Handler uses the looper of the thread delivering this callback. Nothing here
				// removes the posted task, so it runs 3000 ms later whatever the WebView does in
				// the meantime.
				Handler handler = new Handler(Looper.myLooper());
				 
				handler.postDelayed(new Runnable() {

					public void run() {
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		                intent.putExtra("action_id", "5");
		                intent.putExtra("data_id", "0");
		              
		                
		                // If a MainActivity already exists in the task, CLEAR_TOP removes the
		                // activities above it, this screen included, before the extras reach it.
		                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                startActivity(intent);

					}
				}, 3000L);
			}

			Logger.logDetail(tag, "onPageStarted", "END");
		}

		/*
		 * WebView内で、URLのリクエストが有る場合に呼び出される
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// This overload is used from API 24 on, where WebView passes a WebResourceRequest; the
			// String overload below serves older versions.
			Logger.logDetail(tag, "shouldOverrideUrlLoading", "START");

			Logger.logDetail(tag, "WebView#shouldOverrideUrlLoading", "url: " + request.getUrl());

			// リクエストURLが特定のURLである場合のみ、ExternalBrowserを起動
			boolean result = false;
			// The substring may appear anywhere in the URL, including the path or query. A match
			// is opened by whichever app handles ACTION_VIEW, and true stops the WebView from
			// loading it; any other URL returns false and loads in place.
			if (request.getUrl().toString().contains("partner.service.example")) {
				result = true;
				Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
				startActivity(intent);
				Logger.logDetail(tag, "WebView#shouldOverrideUrlLoading", "Third party domain");
				Logger.logDetail(tag, "WebView#shouldOverrideUrlLoading", "END");
				return result;
			}


			Logger.logDetail(tag, "WebView#shouldOverrideUrlLoading", "END");
			return result;
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.logDetail(tag, "shouldOverrideUrlLoading", "START");

			Logger.logDetail(tag, "WebView#shouldOverrideUrlLoading", "url: " + url);

			// リクエストURLが特定のURLである場合のみ、ExternalBrowserを起動
			boolean result = false;
			// Uses the same substring test as the newer overload, so links are routed the same way
			// on every API level.
			if (url.contains("partner.service.example")) {
				result = true;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				Logger.logDetail(tag, "WebView#shouldOverrideUrlLoading", "Third party domain");
				Logger.logDetail(tag, "WebView#shouldOverrideUrlLoading", "END");
				return result;
			}
			Logger.logDetail(tag, "WebView#shouldOverrideUrlLoading", "END");
			return result;
		}
	}

	/*
	 * WebViewの読み込み中の進捗をプログレスバーに表示するためのWebChromeClient
	 */
	private class ProgressChromeClient extends WebChromeClient {

		/*
		 * 表示中のコンテンツ(WebView)の進捗状況
		 * (non-Javadoc)
		 * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView, int)
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			
			// newProgress is a percentage from 0 to 100; showing and hiding the bar is left to
			// ConsentWebViewClient.
			ProgressBar progress = (ProgressBar)findViewById(R.id.third_party_progress);
			progress.setProgress(newProgress);
		}
	}

}
