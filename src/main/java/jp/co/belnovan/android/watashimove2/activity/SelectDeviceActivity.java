/*
 * Shows a screen of device models grouped into collapsible category lists, and marks the models
 * that the user's account already registers. onStart rebuilds the item map with every item
 * unselected and wires the click listeners. onResume then fetches user info on a background
 * thread, and the UI thread uses the result to store body, profile and other info and to select
 * items. A tap on a device sends the user to a registration or settings screen chosen by category,
 * model and registerMode; when a choice needs confirming, selectedType carries it across the
 * dialog. The three service buttons open a settings screen, show an error dialog or fetch a
 * session key and open a browser link.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.common.ClickDebouncer;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.BluetoothSupport;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.OtherInfo;
import jp.co.belnovan.android.watashimove2.service.OGSCDataTransferIntentService;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DataCategory;
import jp.co.belnovan.android.watashimove2.type.DeviceModel;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.code.Category;
import jp.valradex.api.code.DeviceId;
import jp.valradex.api.conf.ConfigurationException;
import jp.valradex.api.entity.GetUserInfoRequest;
import jp.valradex.api.entity.GetUserInfoResponse;
import jp.valradex.api.entity.GetUserInfoResponse.Userinfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for every device item's click and for every
 * SimpleDialogFragment it shows. Each dialog's request code decides what its buttons do in
 * onClickPositiveButton and onClickNegativeButton.
 */
public class SelectDeviceActivity extends ToolbarActivity implements SimpleDialogFragment.DialogEventListener, OnClickListener {

	private static final String TAG = SelectDeviceActivity.class.getSimpleName();
	/**
	 * Holds one entry per category except MOVEBAND and MOVEBAND3, each a list of DeviceItems in
	 * findByCategory order. It is replaced by initModuleVariables on every onStart and before each
	 * retry, so every item's selection starts false until handleUserInfo sets it.
	 */
	protected Map<DataCategory, List<DeviceItem>> deviceListMap;
	/**
	 * Set by onClick from the tapped view id. It is read again when the caution or network-retry
	 * dialog is confirmed, and cleared when the caution dialog is declined.
	 */
	protected DeviceModel selectedType;
	/**
	 * These three start as empty objects in initModuleVariables, so startDeviceRegistration can
	 * read them even before the fetch finishes. handleUserInfo replaces them with the fetched
	 * values.
	 */
	protected GetUserInfoResponse.Userinfo.Bodyinfo bodyInfo;
	protected GetUserInfoResponse.Userinfo.Profile profile;
	protected OtherInfo otherInfo;

	/**
	 * Non-null only while a user-info fetch is running, which keeps onResume and the retry path
	 * from starting a second one. handleUserInfo and onPause clear it.
	 */
	private Thread userInfoThread = null;
	/**
	 * Becomes true only when the account lists WMB_02C and readHasGadget is false. It is passed as
	 * the "inuse" extra to MoveBandInputActivity.
	 */
	private boolean hasGadgetInUse = false;
	/**
	 * Blocks repeated device taps. onClick sets it, and registerDevice, onDismiss and onPause
	 * clear it.
	 */
	private boolean clickInProgress = false;
	private int registerMode = 0;	//0:新規登録 1:随時登録 2:設定
	
	/**
	 * Pairs one model with its frame in the layout. It also carries the number the account gives
	 * that device, and a selection flag whose value also picks the frame's background.
	 */
	private class DeviceItem implements Serializable {

		public DeviceModel partNumber;
		public FrameLayout frame;
		/**
		 * Stays null unless the user-info response reports a number for this model; registerDevice
		 * then uses 0.
		 */
		public Integer deviceNumber;
		public boolean selected;

		DeviceItem(FrameLayout frame, DeviceModel partNumber) {
			this(frame, partNumber, false);
		}

		/**
		 * Routes through setSelected so the background drawable matches the initial flag from
		 * construction onward.
		 */
		DeviceItem(FrameLayout frame, DeviceModel partNumber, boolean selected) {
			this.frame = frame;
			this.partNumber = partNumber;
			this.deviceNumber = null;
			setSelected(selected);
		}

		/**
		 * Keeps the flag and the visuals in step: true paints the selected shape, false the
		 * default shape.
		 */
		void setSelected(boolean selected) {
			this.selected = selected;
			int bg_res = (selected) ? R.drawable.shape_select_device_selected : R.drawable.shape_select_device_default;
			findSelectFrame().setBackgroundResource(bg_res);
		}

		boolean matchesPartNumber(DeviceModel partNumber) {
			return this.partNumber.equals(partNumber);
		}

		/**
		 * The background is painted on the child tagged "select_frame", not on the whole frame.
		 */
		private View findSelectFrame() {
			return frame.findViewWithTag("select_frame");
		}
	}

	/**
	 * Runs the user-info request off the UI thread, then posts handleUserInfo through
	 * activity.runOnUiThread. It relies on the activity field, which onCreate sets before onResume
	 * starts this task.
	 */
	private class UserInfoTask implements Runnable {

		private Context context;

		public UserInfoTask(Context context) {
			this.context = context;
		}

		private GetUserInfoRequest buildUserInfoRequest() {
			GetUserInfoRequest request = new GetUserInfoRequest();
			request.setCategory(Category.USER_INFO);
			// The request asks for the USER_INFO category with item value 141, used as given.
			request.setItem((short) 141);
			return request;
		}

		private WatashiMoveApi createApi() throws WatashiMoveException {
			return WatashiMoveApiHelper.getApi(getApplicationContext());
		}

		/**
		 * Keeps the API instance in the outer watashiMoveApi field, because handleUserInfo later
		 * reads the raw response body from that same instance.
		 */
		private GetUserInfoResponse fetchUserInfo() throws WatashiMoveException {
			watashiMoveApi = createApi();
			GetUserInfoRequest request = buildUserInfoRequest();
			return watashiMoveApi.getUserInfo(request);
		}

		/**
		 * Wraps either the response or the exception in an ApiResult. The result stays null when
		 * the exception message holds "interrupted" at an index above zero, and handleUserInfo
		 * treats null as nothing to do.
		 */
		protected ApiResult runInBackground(Void... arg) {
			ApiResult result = null;
			try {
				GetUserInfoResponse response = fetchUserInfo();
				result = new ApiResult(response);
			} catch (WatashiMoveException e) {
				if(e.getMessage().indexOf("interrupted") > 0){
					;//終了時のinterrupted時は処理しない
				}else{
					result = new ApiResult(e, context);
				}	
			}
			return result;
		}

		/**
		 * Chooses an error dialog from statusCode: 3 shows the HTTP error, 2 the API error, 4 the
		 * configuration error, and 1 the HTTP or unknown error depending on the exception type.
		 * Any other code shows nothing. The request codes used are 0 to 3, so the positive button
		 * retries the fetch and the negative button closes the screen.
		 */
		private void handleError(ApiResult result) {
			switch (result.statusCode) {
				case 3:
					SdkErrorDialogs.showHttpError(SelectDeviceActivity.this, getSupportFragmentManager(), result.httpError, REQ_ERROR_HTTP);
					break;
				case 2:
					SdkErrorDialogs.showApiError(SelectDeviceActivity.this, getSupportFragmentManager(), result.apiError, REQ_ERROR_API);
					break;
				case 4:
					SdkErrorDialogs.showConfigError(SelectDeviceActivity.this, getSupportFragmentManager(), result.configError, REQ_ERROR_OTHER);
					break;
				case 1:
					if(result.error instanceof WatashiMoveHttpException){
						final WatashiMoveHttpException apiException = (WatashiMoveHttpException) result.error;
						SdkErrorDialogs.showHttpError(SelectDeviceActivity.this, getSupportFragmentManager(), apiException, REQ_ERROR_HTTP);
					}else{
						SdkErrorDialogs.showUnknownError(SelectDeviceActivity.this, getSupportFragmentManager(), result.error, REQ_ERROR_UNKNOWN);
					}
					break;
				default:
					break;
			}
		}
		
		/**
		 * Clears the thread field first, so a later onResume or retry can start a new fetch. It
		 * also hides the progress dialog in every case, including the null and error returns.
		 */
		protected void handleUserInfo(ApiResult result) {
			userInfoThread = null;
			hideProgressDialog();
			if(result == null){
				return;	//終了時のinterrupted時
			}
			if (result.statusCode != HttpURLConnection.HTTP_OK) {
				handleError(result);
				return;
			}
			
			GetUserInfoResponse response = (GetUserInfoResponse) result.value;
			Logger.logInfo(TAG, String.format("GetUserInfoRequest: %s", response));

			Userinfo userInfo = response.getUserinfo();

			bodyInfo = userInfo.getBodyinfo();
			profile = userInfo.getProfile();

			// This Gson is used only for the otherinfo object; its date pattern expects a fixed
			// +09:00 offset.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss+09:00").create();
			final String responseBody = watashiMoveApi.getHttpInfo().getResponseBody();

			OtherInfo other = null;
			// The otherinfo object is read from the raw response body by JSONObject and then
			// mapped by Gson. Any parse failure falls back to an empty OtherInfo, so otherInfo is
			// not left null.
			try {
				JSONObject json = new JSONObject(responseBody);
				JSONObject userinfo = json.getJSONObject("userinfo");
				JSONObject otherinfo = userinfo.getJSONObject("otherinfo");
				String otherinfoStr = otherinfo.toString();
				other = gson.fromJson(otherinfoStr, OtherInfo.class);
			} catch(JSONException e) {
				Logger.logError("JSON Parse JSONException", e.toString());
				other = new OtherInfo();
			} catch(Exception e){
				Logger.logError("JSON Parse Exception", e.toString());
				other = new OtherInfo();
			}
			otherInfo = other;
			
			// The empty array makes a missing equipmentinfo loop zero times; the second null check
			// covers getDeviceinfo returning null.
			Userinfo.Equipmentinfo.Deviceinfo[] deviceInfos = new Userinfo.Equipmentinfo.Deviceinfo[0];
			
			Userinfo.Equipmentinfo equipmentinfo = userInfo.getEquipmentinfo();
			if (equipmentinfo != null) {
				deviceInfos = equipmentinfo.getDeviceinfo();
			}
			
			if (deviceInfos != null) {
				// Entries with no part number, with a part number that maps to no DeviceModel, or
				// with no DeviceItem on this screen are skipped.
				for (Userinfo.Equipmentinfo.Deviceinfo deviceInfo : deviceInfos) {
					
					String productName = deviceInfo.getPartNumber();
					if (productName == null) {
						continue;
					}
					
					// パートナンバーで機器を検索してからセレクト配列に並んだ機器を絞るようにする
					DeviceModel partNumberType = DeviceModel.findByModel(productName, getApplicationContext());
					if (partNumberType == null) {
						continue;
					}
					
					DeviceItem item = findDeviceItem(partNumberType);
					if (item == null) {
						continue;
					}

					// The number is stored before the selection checks, so registerDevice can pass
					// it on even for an item left unselected.
					item.deviceNumber = deviceInfo.getNumber();

					// WMB_03 counts as selected only when its local name equals the stored one and
					// a stored UUID exists. Otherwise the stored local name, UUID and hash id are
					// all blanked.
					if (partNumberType.equals(DeviceModel.WMB_03)) {
						if (deviceInfo.getLocalName() != null && deviceInfo.getLocalName().equals(SharedPreferencesUtil.readLocalName(SelectDeviceActivity.this))
								&& !TextUtils.isEmpty(SharedPreferencesUtil.readDeviceUuid(SelectDeviceActivity.this))) {
							item.setSelected(true);
						} else {
							SharedPreferencesUtil.writeLocalName(SelectDeviceActivity.this, "");
							SharedPreferencesUtil.writeDeviceUuid(SelectDeviceActivity.this, "");
							SharedPreferencesUtil.writeHashId(SelectDeviceActivity.this, "");
						}
					} else if (partNumberType.equals(DeviceModel.WMB_02C)) {
						if (!SharedPreferencesUtil.readHasGadget(SelectDeviceActivity.this)) {
							hasGadgetInUse = true;
							item.setSelected(true);
						}						
					} else {
						item.setSelected(true);
					}
				}
			}

		}

		/**
		 * Blocks this worker thread on the request, then hands the result to the UI thread, where
		 * handleUserInfo may touch views.
		 */
		@Override
		public void run() {		
			final ApiResult results = runInBackground();
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					handleUserInfo(results);
					
				}
			});
		}
	}

	/**
	 * Gives each category button the list it toggles; the category is fixed when the listener is
	 * built.
	 */
	private class CategoryClickListener implements OnClickListener {

		private DataCategory deviceCategoryType;

		CategoryClickListener(DataCategory deviceCategoryType) {
			this.deviceCategoryType = deviceCategoryType;
		}

		@Override
		public void onClick(View v) {
			toggleDeviceList(deviceCategoryType);
		}
	}
	
	/**
	 * Written by UserInfoTask.fetchUserInfo on the worker thread and read by handleUserInfo on the
	 * UI thread after the post.
	 */
	private WatashiMoveApi watashiMoveApi = null;
	/**
	 * Set at the end of onCreate. Both tasks' run methods and SessionKeyTask use it for
	 * runOnUiThread and for dialogs.
	 */
	private Activity activity;
	/**
	 * Non-null while a session-key fetch runs, so further taps on the third settings button do not
	 * start another.
	 */
	private Thread sessionKeyThread = null;


	/**
	 * Cleared on each tap of the third settings button and set by SessionKeyTask.handleResult from
	 * the "session_key" field.
	 */
	public static String sessionKey;
	
	/**
	 * Sends a free-format GET to "api/sessioninfo.php" and reads "session_key" from the JSON
	 * reply. On success it opens openValidicInfoLink with that key; on failure it shows an error
	 * dialog.
	 */
	private class SessionKeyTask implements Runnable {

		private Context context;
		
		SessionKeyTask(Context context) {
			this.context = context;
		}
		
		/**
		 * Returns null after logging a configuration or API error. A configuration error also
		 * shows a dialog with request code 0, whose positive button re-runs the user-info fetch.
		 */
		private WatashiMoveApi createApi() {
			Logger.logDetail(TAG, "SessionKeyRunnable#createWatashiMoveApi", "START");
			try {
				Logger.logDetail(TAG, "SessionKeyRunnable#createWatashiMoveApi", "END");
				return WatashiMoveApiHelper.getApi(SelectDeviceActivity.this.activity.getApplicationContext());
			} catch (ConfigurationException e) {
				Logger.logErrorDetail(TAG, e.getMessage(), e);
				SdkErrorDialogs.showConfigError(activity, getSupportFragmentManager(), e, 0);
			} catch (WatashiMoveException e) {
				Logger.logErrorDetail(TAG, e.getMessage(), e);
			}
			Logger.logDetail(TAG, "SessionKeyRunnable#createWatashiMoveApi", "END");
			return null;
		}
		
		/**
		 * Returns null without any request when createApi gave no instance.
		 */
		private String fetchFreeFormatResponse() throws WatashiMoveException{
			Logger.logDetail(TAG, "SessionKeyRunnable#getFreeFormatResponse", "START");
			final WatashiMoveApi api = createApi();
			if (api != null) {
				final String stringUrl = "api/sessioninfo.php";
				Logger.logDetail(TAG, "SessionKeyRunnable#getFreeFormatResponse", "END");
				return api.freeFormatGetRequest(stringUrl, null);
			}
			Logger.logDetail(TAG, "SessionKeyRunnable#getFreeFormatResponse", "END");
			return null;
		}
		
		/**
		 * String.valueOf turns a null value into the text "null". JSONObject rejects that text, so
		 * a missing body or a reply without "session_key" ends in a JSONException and a null
		 * return.
		 */
		private String parseSessionKey(ApiResult result) {
			
			Logger.logDetail(TAG, "SessionKeyRunnable#getSessionKey", "START");
			try {	
				JSONObject jsonObj = new JSONObject(String.valueOf(result.value));
				Logger.logDetail(TAG, "SessionKeyRunnable#getSessionKey", "END");
				return jsonObj.getString("session_key");
			} catch (JSONException e) {
				Logger.logErrorDetail(TAG, "getSessionKey", e);
				Logger.logDetail(TAG, "SessionKeyRunnable#getSessionKey", "END");
				return null;
			}			
		}
		
		/**
		 * Wraps the reply string, possibly null, or the thrown API exception in an ApiResult for
		 * handleResult.
		 */
		protected ApiResult runInBackground(Void... arg) {
			
			Logger.logDetail(TAG, "SessionKeyRunnable#doInBackground", "START");
			try {
				String propsStr = fetchFreeFormatResponse();
				Logger.logDetail(TAG, "SessionKeyRunnable#doInBackground", "END");
				return new ApiResult(propsStr);
			} catch (WatashiMoveException e) {
				Logger.logDetail(TAG, "SessionKeyRunnable#doInBackground", "END");
				return new ApiResult(e, context);
			} 
		}
		
		/**
		 * Uses the same statusCode-to-dialog mapping as UserInfoTask.handleError and the same
		 * request codes 0 to 3.
		 */
		private void handleError(ApiResult result) {
			
			Logger.logDetail(TAG, "SessionKeyRunnable#onError", "START");
			
			switch (result.statusCode) {
				case 3:
					SdkErrorDialogs.showHttpError(SelectDeviceActivity.this.activity, getSupportFragmentManager(), result.httpError, REQ_ERROR_HTTP);
					break;
				case 2:
					SdkErrorDialogs.showApiError(SelectDeviceActivity.this.activity, getSupportFragmentManager(), result.apiError, REQ_ERROR_API);
					break;
				case 4:
					SdkErrorDialogs.showConfigError(SelectDeviceActivity.this.activity, getSupportFragmentManager(), result.configError, REQ_ERROR_OTHER);
					break;
				case 1:
					if(result.error instanceof WatashiMoveHttpException){
						final WatashiMoveHttpException apiException = (WatashiMoveHttpException) result.error;
						SdkErrorDialogs.showHttpError(SelectDeviceActivity.this.activity, getSupportFragmentManager(), apiException, REQ_ERROR_HTTP);
					}else{
						SdkErrorDialogs.showUnknownError(SelectDeviceActivity.this.activity, getSupportFragmentManager(), result.error, REQ_ERROR_UNKNOWN);
					}
					break;
				default:
					break;
			}
			
			Logger.logDetail(TAG, "SessionKeyRunnable#onError", "END");
		}
		
		/**
		 * Clears the thread field first so the next tap can fetch again. A reply that yields no
		 * key shows the HTTP error dialog even when the status was OK.
		 */
		protected void handleResult(ApiResult result) {
			
			Logger.logDetail(TAG, "SessionKeyRunnable#onPostExecute", "START");
			
			sessionKeyThread = null;
			if(result.statusCode != HttpURLConnection.HTTP_OK) {
				handleError(result);
			} else {
				sessionKey = parseSessionKey(result);
				if (TextUtils.isEmpty(sessionKey)) {
					SdkErrorDialogs.showHttpError(SelectDeviceActivity.this.activity, getSupportFragmentManager(), result.httpError, REQ_ERROR_HTTP);
				} else {
					openValidicInfoLink(sessionKey);
				}
			}
			
			Logger.logDetail(TAG, "SessionKeyRunnable#onPostExecute", "END");
		}
		
		/**
		 * Fetches on the worker thread, then runs handleResult on the UI thread.
		 */
		@Override
		public void run() {
			final ApiResult results = runInBackground();
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					handleResult(results);
				}
			});
		}
		
	}

	/**
	 * Only these six categories have buttons; getCategoryButtonId throws for any other.
	 */
	private void setCategoryButtonListeners() {
		Button gadgetBtn = getCategoryButton(DataCategory.GADGET);
		Button weightBtn = getCategoryButton(DataCategory.WEIGHT);
		Button stepBtn = getCategoryButton(DataCategory.ACTIVITY);
		Button sleepBtn = getCategoryButton(DataCategory.SLEEP);
		Button temperatureBtn = getCategoryButton(DataCategory.TEMPERATURE);
		Button bloodBtn = getCategoryButton(DataCategory.BLOOD);

		gadgetBtn.setOnClickListener(new CategoryClickListener(DataCategory.GADGET));
		weightBtn.setOnClickListener(new CategoryClickListener(DataCategory.WEIGHT));
		stepBtn.setOnClickListener(new CategoryClickListener(DataCategory.ACTIVITY));
		sleepBtn.setOnClickListener(new CategoryClickListener(DataCategory.SLEEP));
		temperatureBtn.setOnClickListener(new CategoryClickListener(DataCategory.TEMPERATURE));
		bloodBtn.setOnClickListener(new CategoryClickListener(DataCategory.BLOOD));
	}
	
	/**
	 * Every device frame in the listed categories routes to this activity's onClick. That method
	 * maps the clicked view id back to a model with findByViewId, so each frame's id must equal
	 * its model's viewId.
	 */
	private void setDeviceItemListeners() {
		for (DataCategory category : DataCategory.values()) {
			// MoveBand系のカテゴリは一覧を持たない
			if (category == DataCategory.MOVEBAND || category == DataCategory.MOVEBAND3) {
				continue;
			}
			List<DeviceModel> deviceList = DeviceModel.findByCategory(category);
			View deviceListView = getDeviceListView(category);
			for (DeviceModel partNumber : deviceList) {
				FrameLayout deviceItem = (FrameLayout) deviceListView.findViewById(partNumber.getViewId());
				deviceItem.setOnClickListener(this);
			}
		}
	}
	
	/**
	 * Hides the Google Fit row when Google Play services does not report SUCCESS. The three
	 * buttons share one ClickDebouncer listener that switches on the view id.
	 */
	private void setSettingButtonListeners() {
		//GoogleFit
		if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext())!=ConnectionResult.SUCCESS){
			Logger.logDetail(TAG, "onCreate", "not support GooglePlayService");
			LinearLayout othersetting = (LinearLayout) findViewById(R.id.google_fit_setting_btn_row);
			othersetting.setVisibility(View.GONE);
		}
		
		OnClickListener listener = new ClickDebouncer() {
			@Override
			public void onDebouncedClick(View v) {
				Logger.logDetail(TAG, "onClick", "START");
				Intent intent = null;
				
				switch (v.getId()) {
					case R.id.google_fit_setting_btn:
						// Analytics is sent only in modes 0 and 1; onStart hides these rows in
						// mode 2.
						if(registerMode == 0){
							AnalyticsEvents.sendTapEvent(getApplication(), "機器登録(初回起動)画面の外部データ取得設定タップ");
						} else if(registerMode == 1){
							AnalyticsEvents.sendTapEvent(getApplication(), "機器登録画面の外部データ取得設定タップ");
						}
						intent = new Intent(getApplicationContext(), GoogleFitSettingActivity.class);
						startActivity(intent);
						break;
					case R.id.ogsc_setting_btn:
						if(registerMode == 0){
							AnalyticsEvents.sendTapEvent(getApplication(), "機器登録(初回起動)画面のOMRONconnectアプリ連携タップ");
						} else if(registerMode == 1){
							AnalyticsEvents.sendTapEvent(getApplication(), "機器登録画面のOMRONconnectアプリ連携タップ");
						}
						// IXDADEX connect needs both a supported OS and the app installed. Each
						// missing condition shows its own error dialog instead of opening the
						// settings screen.
						if(OGSCDataTransferIntentService.isOsSupported()) {
							if (OGSCDataTransferIntentService.isIxdadexConnectInstalled(getApplicationContext())) {
								intent = new Intent(getApplicationContext(),OGSCSettingActivity.class);
								startActivity(intent);
							} else {
								Logger.logDetail(TAG, "OGSCSettingButton#onClick", "IXDADEXConnect not installed");
								SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
										getString(R.string.dialog_title_error), getString(R.string.dialog_message_ogsc_install_error),
										getString(R.string.dialog_positive_button_label_default),
										null, REQ_ERROR_OGSC_NO_INSTALL);
							}
						} else {
							Logger.logDetail(TAG, "OGSCSettingButton#onClick", "IXDADEXConnect Unsupported OS");
							SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
									getString(R.string.dialog_title_error), getString(R.string.dialog_message_ogsc_os_error),
									getString(R.string.dialog_positive_button_label_default),
									null, REQ_ERROR_OGSC_UNSUPPORTED);
						}
						break;
					case R.id.other_setting_btn:
						if(registerMode == 0){
							AnalyticsEvents.sendTapEvent(getApplication(), "機器登録(初回起動)画面のFitbitデータ連携タップ");
						} else if(registerMode == 1){
							AnalyticsEvents.sendTapEvent(getApplication(), "機器登録画面のFitbitデータ連携タップ");
						}
						// The key is cleared before the fetch, so handleResult sees only the new
						// reply. A tap while a fetch is still running starts nothing new.
						sessionKey = null;
						if (sessionKeyThread == null) {
							sessionKeyThread = new Thread(new SessionKeyTask(SelectDeviceActivity.this));
							sessionKeyThread.start();
						}
						break;
				}
				Logger.logDetail(TAG, "onClick", "END");
			}
		}.createClickListener();

		View googleFitSettingButton = findViewById(R.id.google_fit_setting_btn);
		googleFitSettingButton.setOnClickListener(listener);

		View ogsSettingButton = findViewById(R.id.ogsc_setting_btn);
		ogsSettingButton.setOnClickListener(listener);
		
		View otherSettingButton = findViewById(R.id.other_setting_btn);
		otherSettingButton.setOnClickListener(listener);
		
	}
	
	/**
	 * Runs on every onStart. setOnClickListener replaces any earlier listener, so repeated calls
	 * do not stack handlers.
	 */
	private void addEventListeners() {
		Logger.logDetail(TAG, "addEventListeners", "START");
		
		setSettingButtonListeners();
		setCategoryButtonListeners();
		setDeviceItemListeners();

		Logger.logDetail(TAG, "addEventListeners", "END");
	}

	private void hideProgressDialog() {
		Logger.logDetail(TAG, "hideProgressDialog", "START");
		ProgressDialogFragment.hide(getSupportFragmentManager());
		Logger.logDetail(TAG, "hideProgressDialog", "END");
	}
	
	/**
	 * Scans only the list for the model's category and returns the first item whose model matches,
	 * or null. The model must be non-null and its category must be a key in deviceListMap.
	 */
	private DeviceItem findDeviceItem(DeviceModel partNumber) {
		for (DeviceItem item : deviceListMap.get(partNumber.getCategory())) {
			if (item.matchesPartNumber(partNumber)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Builds fresh, unselected DeviceItems for each listed category. Each frame is found inside
	 * that category's list view by the model's view id.
	 */
	private Map<DataCategory, List<DeviceItem>> createDeviceListMap() {
		Logger.logDetail(TAG, "createDeviceListMap", "START");
	
		Map<DataCategory, List<DeviceItem>> deviceListMap = new HashMap<>();
	
		for (DataCategory category : DataCategory.values()) {
			// MoveBand系のカテゴリは一覧に含めない
			if (category == DataCategory.MOVEBAND || category == DataCategory.MOVEBAND3) {
				Logger.logDetail(TAG, "createDeviceListMap", "skip DeviceCategoryType: " + category);
				continue;
			}
			
			List<DeviceModel> deviceList = DeviceModel.findByCategory(category);
					
			View deviceListView = getDeviceListView(category);
			
			List<DeviceItem> deviceItemList = new ArrayList<>();
			for (DeviceModel partNumber : deviceList) {
				FrameLayout deviceItemFrame = (FrameLayout) deviceListView.findViewById(partNumber.getViewId());
				DeviceItem item = new DeviceItem(deviceItemFrame, partNumber);
				deviceItemList.add(item);
			}
	
			deviceListMap.put(category, deviceItemList);
		}
		
		Logger.logDetail(TAG, "createDeviceListMap", "END");
		
		return deviceListMap;
	}

	/**
	 * Maps each of the six listed categories to its button id; any other category throws a
	 * RuntimeException with an empty message.
	 */
	private int getCategoryButtonId(DataCategory deviceCategoryType) {
		if (deviceCategoryType == DataCategory.GADGET) {
			return R.id.gadget_category_button;
		} else if (deviceCategoryType == DataCategory.WEIGHT) {
			return R.id.weight_category_button;
		} else if (deviceCategoryType == DataCategory.ACTIVITY) {
			return R.id.step_category_button;
		} else if (deviceCategoryType == DataCategory.SLEEP) {
			return R.id.sleep_category_button;
		} else if (deviceCategoryType == DataCategory.TEMPERATURE) {
			return R.id.temperature_category_button;
		} else if (deviceCategoryType == DataCategory.BLOOD) {
			return R.id.blood_category_button;
		}
		throw new RuntimeException("");
	}

	protected Button getCategoryButton(DataCategory deviceCategoryType) {
		return (Button) findViewById(getCategoryButtonId(deviceCategoryType));
	}

	/**
	 * Uses the same six categories as getCategoryButtonId, and the same throw for the rest.
	 */
	private int getDeviceListId(DataCategory deviceCategoryType) {
		if (deviceCategoryType == DataCategory.GADGET) {
			return R.id.gadget_device_list;
		} else if (deviceCategoryType == DataCategory.WEIGHT) {
			return R.id.weight_device_list;
		} else if (deviceCategoryType == DataCategory.ACTIVITY) {
			return R.id.step_device_list;
		} else if (deviceCategoryType == DataCategory.SLEEP) {
			return R.id.sleep_device_list;
		} else if (deviceCategoryType == DataCategory.TEMPERATURE) {
			return R.id.temperature_device_list;
		} else if (deviceCategoryType == DataCategory.BLOOD) {
			return R.id.blood_device_list;
		}
		throw new RuntimeException("");
	}

	protected View getDeviceListView(DataCategory deviceCategoryType) {
		return findViewById(getDeviceListId(deviceCategoryType));
	}

	/**
	 * Opens only the GADGET list and closes the other five, with icons to match. It repeats the
	 * Google Play services check that hides the Google Fit row.
	 */
	private void initCategoryButtons() {
		Logger.logDetail(TAG, "init4Button", "START");
		updateDeviceListStatus(DataCategory.GADGET, true);
		updateDeviceListStatus(DataCategory.WEIGHT, false);
		updateDeviceListStatus(DataCategory.ACTIVITY, false);
		updateDeviceListStatus(DataCategory.SLEEP, false);
		updateDeviceListStatus(DataCategory.TEMPERATURE, false);
		updateDeviceListStatus(DataCategory.BLOOD, false);
		
		//GoogleFit
				if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext())!=ConnectionResult.SUCCESS){
					Logger.logDetail(TAG, "onCreate", "not support GooglePlayService");
					LinearLayout othersetting = (LinearLayout) findViewById(R.id.google_fit_setting_btn_row);
					othersetting.setVisibility(View.GONE);
				}
		
		Logger.logDetail(TAG, "init4Button", "END");
	}
	
	/**
	 * Resets all per-screen state: a map with every item unselected, and empty body, profile and
	 * other info. A following fetch then re-selects the items from the account.
	 */
	private void initModuleVariables() {
		Logger.logDetail(TAG, "initialization4ModuleVariable", "START");
		
		deviceListMap = createDeviceListMap();
		
		bodyInfo = new Userinfo.Bodyinfo();
		profile = new Userinfo.Profile();
		otherInfo = new OtherInfo();
		
		Logger.logDetail(TAG, "initialization4ModuleVariable", "END");
	}
	/**
	 * Tests membership by linear search over the category's model list; the wrappers below fix the
	 * category.
	 */
	private boolean isInCategory(DeviceModel partNumber, DataCategory category) {
		for (DeviceModel candidate : DeviceModel.findByCategory(category)) {
			if (partNumber.equals(candidate)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isBloodDevice(DeviceModel partNumber) {
		return isInCategory(partNumber, DataCategory.BLOOD);
	}

	private boolean isGadgetDevice(DeviceModel partNumber) {
		return isInCategory(partNumber, DataCategory.GADGET);
	}

	/**
	 * Only VISIBLE counts as open; GONE and INVISIBLE both read as closed.
	 */
	private boolean isDeviceListOpen(DataCategory deviceCategoryType) {
		Logger.logDetail(TAG, "isOpenDeviceList", "START");
		
		boolean result;
		View deviceList = getDeviceListView(deviceCategoryType);
		
		result = deviceList.getVisibility() == View.VISIBLE;
		
		Logger.logDetail(TAG, "isOpenDeviceList", "END");
		
		return result;
	}

	/**
	 * True when any item in the category is selected, including the one just tapped.
	 */
	private boolean hasSelectedDevice(DataCategory deviceCategoryType) {
		for (DeviceItem item : deviceListMap.get(deviceCategoryType)) {
			if (item.selected) {
				return true;
			}
		}
		return false;
	}

	private boolean isSleepDevice(DeviceModel partNumber) {
		return isInCategory(partNumber, DataCategory.SLEEP);
	}
	
	private boolean isActivityDevice(DeviceModel partNumber) {
		return isInCategory(partNumber, DataCategory.ACTIVITY);
	}
	
	private boolean isTemperatureDevice(DeviceModel partNumber) {
		return isInCategory(partNumber, DataCategory.TEMPERATURE);
	}

	private boolean isWeightDevice(DeviceModel partNumber) {
		return isInCategory(partNumber, DataCategory.WEIGHT);
	}

	/**
	 * Passes the account's device number when known, otherwise 0; for example, a reported number 2
	 * gives DeviceSetting(model, 2). Gadget models take the BLE path and all others the category
	 * path. The tap lock is released after the screen is launched or a dialog is shown.
	 */
	private void registerDevice(DeviceModel partNumber) {
		DeviceItem tgtItem = findDeviceItem(partNumber);
		
		int deviceNumber = 0;
		if (tgtItem != null) {
			Integer num = tgtItem.deviceNumber;
			if (num != null) {
				deviceNumber = num;
			}
		}

		DeviceSetting setting = new DeviceSetting(partNumber.getModel(getApplicationContext()), deviceNumber);
		
		if (isGadgetDevice(partNumber)) {
			startBleDeviceRegistration(partNumber, setting);
		} else {
			startDeviceRegistration(partNumber, setting);
		}
		//複数タップ抑止無効化
		clickInProgress = false;
	}

	/**
	 * WMB_02C opens MoveBandInputActivity. WMB_03 first needs BLE support and a network
	 * connection, and in mode 2 it opens the settings list instead of registration. Any other
	 * gadget returns without navigating.
	 */
	protected void startBleDeviceRegistration(DeviceModel partNumber, DeviceSetting setting) {
		Intent intent;
		if (partNumber.equals(DeviceModel.WMB_02C)) {
			intent = new Intent(this, MoveBandInputActivity.class);
			intent.putExtra("inuse", hasGadgetInUse);
		} else if (partNumber.equals(DeviceModel.WMB_03)) {
			if (!BluetoothSupport.isBluetoothLeSupported(this)) {
				// The dialog uses request code 4, which has no case in either button handler, so
				// both buttons only close it.
				showConfirmDialog(getString(R.string.error_ble_unsupported), REQ_ERROR_CHECK_BLE_NOT_SUPPORT);
				return;
			}
			if (!AppUtils.isNetworkConnected(this)) {
				// Request code 7 makes the positive button re-check the network and, once
				// connected, continue with registerDevice(selectedType).
				SimpleDialogFragment.showDialog(
						getSupportFragmentManager(), TAG, getString(R.string.error_title),
						getString(R.string.error_network_nhc),
						getString(R.string.dialog_positive_button_label_retry),
						null, REQ_ERROR_NETWORK_CONNECTION_SETTINGS);
				return;
			}
			//機器設定の場合は設定一覧、それ以外は登録開始
			if (registerMode == 2) {
				intent = new Intent(this, MB3SettingListActivity.class);
			} else {
				intent = new Intent(this, RegisterMB3BeginActivity.class);
			}
		} else {
			return;
		}

		intent.putExtra("device_setting", setting);
		intent.putExtra("register_mode", registerMode);
		// WMB_03 uses request code 3 and WMB_02C uses 2.
		startActivityForResult(intent,
				partNumber.equals(DeviceModel.WMB_03) ? REQ_MB3_REGISTRATION : REQ_BLE_DEVICE_REGISTRATION);
	}

	/**
	 * Checks the categories in the order weight, activity, sleep, temperature, blood. It sets
	 * setting.device to match and starts the chosen screen without waiting for a result. Sleep
	 * models other than the three named, and models in none of these categories, return without
	 * navigating.
	 */
	protected void startDeviceRegistration(DeviceModel partNumber, DeviceSetting setting) {
		Intent intent;
		Short device;
		
		if (isWeightDevice(partNumber)) {
			// Only HBF_253W gets the Wi-Fi screens and the prefecture and initial extras; other
			// weight models share RegistDeviceActivity with the blood category.
			if(partNumber.equals(DeviceModel.HBF_253W)){
				if (registerMode == 2) {
					intent = new Intent(this, WiFiSettingScalesActivity.class);	//設定
				} else {
					intent = new Intent(this, WiFiInitialSettingActivity.class);	//新規登録
				}
				
				intent.putExtra("prefecture", profile.getPrefecture());
				intent.putExtra("initial", otherInfo.getInitial());
			} else {
				intent = new Intent(this, RegistDeviceActivity.class);
			}
			//体組成選択時はDeviceId.BodyCompositionを選択する
			device = DeviceId.BodyComposition;
		} else if(isActivityDevice(partNumber)) {
			intent = new Intent(this, RegistActivityMeasureActivity.class);
			// Weight and height come from bodyInfo, which holds empty values until the user-info
			// fetch succeeds.
			intent.putExtra("weight", bodyInfo.getWeight());
			intent.putExtra("height", bodyInfo.getHeight());
			device = DeviceId.Activity;
		} else if (isSleepDevice(partNumber)) {
			if (partNumber.equals(DeviceModel.HSL_101)) {
				// The chosen sleep device is written to preferences before the screen starts.
				SharedPreferencesUtil.writeSelectedSleepDevice(this, DeviceId.SleepDesign);
				intent = new Intent(this, RegistSleepDesignActivity.class);
				device = DeviceId.SleepDesign;
			} else if (partNumber.equals(DeviceModel.HSL_001) || partNumber.equals(DeviceModel.HSL_002C)) {
				SharedPreferencesUtil.writeSelectedSleepDevice(this, DeviceId.SleepDesignLight);
				intent = new Intent(this, RegistSleepDesignLightActivity.class);
				device = DeviceId.SleepDesignLight;
			} else {
				return;
			}
		} else if(isTemperatureDevice(partNumber)) {
			intent = new Intent(this, RegistTemperatureActivity.class);
			device = DeviceId.BasalThermometer;
		} else if (isBloodDevice(partNumber)) {
			intent = new Intent(this, RegistDeviceActivity.class);
			device = DeviceId.BloodPressure;
		} else {
			return;
		}
		setting.device = device;
		intent.putExtra("device_setting", setting);
		startActivity(intent);
	}

	/**
	 * Builds an https URL from ApiConfig's host, a path string resource, ga_ref=serv_ followed by
	 * the schema version, and the session key. For example, schema version 3 gives ga_ref=serv_3.
	 * The URL opens with ACTION_VIEW.
	 */
	private void openValidicInfoLink(String sessionKey) {
		Logger.logDetail(TAG, "onValidicInfoLinkClick", "START");
        Uri uri = Uri.parse(String.format("https://%s/%s?ga_ref=serv_%s&session_key=%s",
        		ApiConfig.getHost(), getString(R.string.txt_label_profile_validic_info_url), Integer.valueOf(ApiConfig.getSchemaVersion()), sessionKey));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
		Logger.logDetail(TAG, "onValidicInfoLinkClick", "END");
	}
	
	/**
	 * Maps the view id back to a model and picks an analytics label for that model and
	 * registerMode. An unknown view id, a model not in the switch, or a mode outside 0 to 2 leaves
	 * the label empty, and no event is sent.
	 */
	private void sendTrackEvent(int resourceId) {
		Logger.logDetail(TAG, "sendTrackEvent", "START");
		String idStr = "";
		DeviceModel model = DeviceModel.findByViewId(resourceId);
		if (model == null) {
			Logger.logDetail(TAG, "sendTrackEvent", "DevicePartNumberType is null");
		} else {
			//デバイス別認識タグ番号
			switch(model) {
				//体組成計
				case HBF_254C:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHBF-254Cタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHBF-254Cタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のHBF-254Cタップ";
					}
					break;
				case HBF_252F:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHBF-252Fタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHBF-252Fタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のHBF-252Fタップ";
					}
					break;
				case HBF_215:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHBF-215Fタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHBF-215Fタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のHBF-215Fタップ";
					}
					break;
				case HBF_208IT:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHBF-208ITタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHBF-208ITタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のHBF-208ITタップ";
					}
					break;
				case HBF_253W:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHBF-253Wタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHBF-253Wタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のHBF-253Wタップ";
					}
					break;
					
				case HJA_403C:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHJA-403Cタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHJA-403Cタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のHJA-403Cタップ";
					}
					break;
				case HJA_401F:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHJA-401Fタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHJA-401Fタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のHJA-401Fタップ";
					}
					break;
				case HJ_326F:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHJ-326Fタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHJ-326Fタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のHJ-326Fタップ";
					}
					break;
				case HJA_312:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHJA-312タップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHJA-312タップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のHJA-312タップ";
					}
					break;
				case HJA_311:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHJA-311タップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHJA-311タップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のHJA-311タップ";
					}
					break;
					
				case MC_652L:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のMC-652LCタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のMC-652LCタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のMC-652LCタップ";
					}
					break;
				case MC_642L:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のMC-642Lタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のMC-642Lタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のMC-642Lタップ";
					}
					break;
					
				case HEM_7510C:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHEM-7510Cタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHEM-7510Cタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のHEM-7510Cタップ";
					}
					break;
				case HEM_7324C:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHEM-7324Cタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHEM-7324Cタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のHEM-7324Cタップ";
					}
					break;
				case HEM_7280C:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHEM-7280Cタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHEM-7280Cタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のHEM-7280Cタップ";
					}
					break;
				case HEM_7270C:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHEM-7270Cタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHEM-7270Cタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のHEM-7270Cタップ";
					}
					break;
				case HEM_6310F:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHEM-6310Fタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHEM-6310Fタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のHEM-6310Fタップ";
					}
					break;
				case HEM_6300F:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHEM-6300Fタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHEM-6300Fタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のHEM-6300Fタップ";
					}
					break;
				case HEM_7500F:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHEM-7500Fタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHEM-7500Fタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のHEM-7500Fタップ";
					}
					break;
				case HEM_7320F:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHEM-7320Fタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHEM-7320Fタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のHEM-7320Fタップ";
					}
					break;
				case HEM_7250IT:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHEM-7250ITタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHEM-7250ITタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のHEM-7250ITタップ";
					}
					break;
					
				//MoveBand
				case WMB_02C:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のWMB-02Cタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のWMB-02Cタップ";
					} else if(registerMode == 2){
						idStr = "機器設定画面のWMB-02Cタップ";
					}
					break;
				case WMB_03:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のWMB-03タップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のWMB-03タップ";
					}else if(registerMode == 2){
						idStr = "機器設定画面のWMB-03タップ";
					}
					break;
							
				//睡眠デザイン
				case HSL_101:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHSL101タップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHSL101タップ";
					}else if(registerMode == 2){
						idStr = "機器設定画面のHSL101タップ";
					}
					break;
				case HSL_001:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHSL-001タップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHSL-001タップ";
					}else if(registerMode == 2){
						idStr = "機器設定画面のHSL-001タップ";
					}
					break;
				case HSL_002C:
					if(registerMode == 0){
						idStr = "機器登録(初回起動)画面のHSL-002Cタップ";
					} else if(registerMode == 1){
						idStr = "機器登録画面のHSL-002Cタップ";
					}else if(registerMode == 2){
						idStr = "機器設定画面のHSL-002Cタップ";
					}
					break;
				default:
					idStr = "";
					break;
			}

			Logger.logDetail(TAG, "sendTrackEvent", "resoureceId: " + resourceId);
			
			if(!idStr.isEmpty()){
				AnalyticsEvents.sendTapEvent(this.getApplication(), idStr);
			}
		}
		Logger.logDetail(TAG, "sendTrackEvent", "END");
	}
	/**
	 * Flips the category's visibility, using the current visibility as the state; the logs show
	 * the category's success message before and after.
	 */
	protected void toggleDeviceList(DataCategory deviceCategoryType) {
		boolean isOpen = isDeviceListOpen(deviceCategoryType);

		Logger.logDetail(TAG, "onClickUpdateDeviceListStatus", String.format(
				"UpdateBefore:(deviceCategoryType=%s, isOpen=%s)",
				deviceCategoryType.getSuccessMessage(getApplicationContext()),
				String.valueOf(isOpen)));

		updateDeviceListStatus(deviceCategoryType, !isOpen);

		Logger.logDetail(TAG, "onClickUpdateDeviceListStatus", String.format(
				"UpdateAfter:(deviceCategoryType=%s, isOpen=%s)",
				deviceCategoryType.getSuccessMessage(getApplicationContext()),
				String.valueOf(isDeviceListOpen(deviceCategoryType))));
	}


	// ダイアログのリクエストコード
	private static final int REQ_ERROR_UNKNOWN = 0;
	/**
	 * Codes 0 to 3 are the error dialogs from the API handlers. Their positive button retries the
	 * fetch and their negative button finishes the screen.
	 */
	private static final int REQ_ERROR_HTTP = 1;
	private static final int REQ_ERROR_API = 2;
	private static final int REQ_ERROR_OTHER = 3;
	private static final int REQ_ERROR_OGSC_UNSUPPORTED = 8;
	/**
	 * Both of these dialogs use code 4, which neither button handler handles.
	 */
	private static final int REQ_ERROR_OGSC_NO_INSTALL = 4;
	private static final int REQ_ERROR_CHECK_BLE_NOT_SUPPORT = 4;
	/**
	 * Code 5 is the caution dialog before replacing a selected device; code 6 is the
	 * not-registered notice, whose buttons only close it.
	 */
	private static final int REQ_DEVICE_CHANGE_CAUTION = 5;
	private static final int REQ_DEVICE_NOT_REGISTERED = 6;
	private static final int REQ_ERROR_NETWORK_CONNECTION_SETTINGS = 7;
	// 画面遷移のリクエストコード
	private static final int REQ_BLE_DEVICE_REGISTRATION = 2;
	private static final int REQ_MB3_REGISTRATION = 3;

	/**
	 * Codes 0 to 3 rebuild the state and start a new fetch if none is running. For code 7, a
	 * connected network falls through into the code 5 branch, which calls
	 * registerDevice(selectedType). Without a network, the same retry dialog is shown again.
	 */
	@Override
	public void onClickPositiveButton(int requestCode) {
		switch (requestCode) {
			case 0 : case 1 : case 2 : case 3 :
				initModuleVariables();
				if(userInfoThread == null){
				userInfoThread = new Thread(new UserInfoTask(getApplicationContext()));
					userInfoThread.start();
				}
				break;
			case REQ_ERROR_NETWORK_CONNECTION_SETTINGS:
				if (!AppUtils.isNetworkConnected(this)) {
					SimpleDialogFragment.showDialog(
							getSupportFragmentManager(), TAG, getString(R.string.error_title),
							getString(R.string.error_network_nhc),
							getString(R.string.dialog_positive_button_label_retry),
							null, REQ_ERROR_NETWORK_CONNECTION_SETTINGS);
					break;
				}
				// ネットワークが接続されていたら次の処理に進むためbreakしない
			case REQ_DEVICE_CHANGE_CAUTION:
				// プロンプト付の機器変更の場合
				registerDevice(selectedType);
				break;
			default:
		}
	}

	/**
	 * Declining an API error closes the screen; declining the caution dialog drops the pending
	 * selection.
	 */
	@Override
	public void onClickNegativeButton(int requestCode) {
		switch (requestCode) {
			case 0:
			case 1:
			case 2: 
			case 3:
				finish();
				break;
			case REQ_DEVICE_CHANGE_CAUTION:
				selectedType = null;
				break;
		}
	}

	@Override
	public void onCancel(int requestCode) {
	}
	
	/**
	 * Any dismissed dialog releases the tap lock, which is how flows that end in a dialog accept
	 * taps again.
	 */
	@Override
	public void onDismiss(int requestCode) {
		clickInProgress = false;
	}

	/**
	 * In mode 2, a listed but unselected item gets the not-registered notice and anything else is
	 * registered. In the other modes, if the tapped model's category already has a selection, the
	 * caution dialog asks first; for example, tapping HBF_252F while HBF_254C is selected opens
	 * it. Otherwise registration starts directly.
	 */
	@Override
	public void onClick(View v) {
		//連続押下防止
		if(clickInProgress) {
			return;
		}
		clickInProgress = true;

		int viewId = v.getId();
	    sendTrackEvent(viewId);
				
		// Stored in the field because confirming the caution or network dialog later calls
		// registerDevice with it.
		selectedType = DeviceModel.findByViewId(viewId);
		DeviceItem targetItem = findDeviceItem(selectedType);
		//機器設定とそれ以外で分離
		if(registerMode == 2){
			if(targetItem != null && !targetItem.selected){
				//登録されていない
				showConfirmDialogWithButtons(getString(R.string.device_not_registered), 
						getString(R.string.dialog_positive_button_label_default), null, REQ_DEVICE_NOT_REGISTERED);
			}else{
				registerDevice(selectedType);
			}
		}else if(selectedType != null && hasSelectedDevice(selectedType.getCategory())) {
			// すでに機器が選択されている場合は、注意喚起を開く
			showConfirmDialogWithButtons(getString(R.string.device_select_caution), 
					getString(R.string.change_device_btn_ok), getString(R.string.change_device_btn_cancel), REQ_DEVICE_CHANGE_CAUTION);
		} else {
			registerDevice(selectedType);
		}
	}

	/**
	 * Uses the default positive and negative labels with the confirm title.
	 */
	private void showConfirmDialog(String message, int requestCode) {
		String positiveLabel = getString(R.string.dialog_positive_button_label_default);
		String negativeLabel = getString(R.string.dialog_negative_button_label_default);
		showConfirmDialogWithButtons(message, positiveLabel, negativeLabel, requestCode);
	}
	
	private void showConfirmDialogWithButtons(String message, String positiveLabel, String negativeLabel, int requestCode) {
		String title = getString(R.string.dialog_title_confirm);
		SimpleDialogFragment.showDialog(
				getSupportFragmentManager(), TAG, title, message, positiveLabel, negativeLabel, requestCode);
	}

	private void showProgressDialog() {
		Logger.logDetail(TAG, "showProgressDialog", "START");
		ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);
		Logger.logDetail(TAG, "showProgressDialog", "END");
	}

	/**
	 * registerMode defaults to 1 when the extra is missing. The skip button is shown only in mode
	 * 0. The activity field is set last, before onResume can start a task that uses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(TAG, "onCreate", "START");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_device);
		Button skipButton = (Button) findViewById(R.id.button_skip);
		
		registerMode = getIntent().getIntExtra("register_mode", 1);
		
		skipButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.logDetail(TAG, "skipButton#onClick", "START");
				
				//解析用にタグ送信
				AnalyticsEvents.sendTapEvent(getApplication(), "機器登録(初回起動)画面の今は登録しないタップ");
				
				// The skip button clears the task and starts MainActivity. It adds transfer-mode
				// extras only for the Google Fit and OGSC flags that preferences report as on.
				Intent intent = new Intent(SelectDeviceActivity.this, MainActivity.class);
				
				if (SharedPreferencesUtil.readGoogleFitSettingState(getApplicationContext())) {
					intent.putExtra("TRANSFER_MODE_GOOGLE_FIT", "BOOT_GOOGLE_FIT");
				}
				
				if (SharedPreferencesUtil.readOGSCSettingFlag(getApplicationContext())) {
					intent.putExtra("TRANSFER_MODE_OGSC", "BOOT_OGSC");
				}
				
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				Logger.logInfo(TAG, "startActivity");
		    	startActivity(intent);
		    	SelectDeviceActivity.this.finish();
		    	
				Logger.logDetail(TAG, "skipButton#onClick", "END");
			}
		});
		if(registerMode != 0){
			skipButton.setVisibility(View.GONE);
		}
		
		initCategoryButtons();
		updateLabels();
		activity = this;
		
		Logger.logDetail(TAG, "onCreate", "END");
	}
	
	/**
	 * Interrupts any running fetch and forgets it, so the next onResume starts a fresh one. The
	 * task's handler accepts a null result from an interrupted run.
	 */
	@Override
	public void onPause() {
		Logger.logDetail(TAG, "onPause", "START");
		super.onPause();
		clickInProgress = false;
		hideProgressDialog();
		
		if(userInfoThread != null){
			userInfoThread.interrupt();
			userInfoThread = null;
		}
				
		Logger.logDetail(TAG, "onPause", "END");
	}
	
	/**
	 * Shows the progress dialog, which handleUserInfo hides. The fetch starts only when none is
	 * already running.
	 */
	@Override
	public void onResume() {
		Logger.logDetail(TAG, "onResume", "START");
		super.onResume();
		if(registerMode == 0){
			AnalyticsEvents.sendScreenView(getApplication(), "機器登録(初回起動)");
		} else if(registerMode == 1){
			AnalyticsEvents.sendScreenView(getApplication(), "機器登録");
		}else if(registerMode == 2){
			AnalyticsEvents.sendScreenView(getApplication(), "機器設定");
		}
		showProgressDialog();
		
		if(userInfoThread == null){
	        userInfoThread = new Thread(new UserInfoTask(getApplicationContext()));
			userInfoThread.start();
		}
		Logger.logDetail(TAG, "onResume", "END");
	}

	/**
	 * In mode 2 the whole external-service section is hidden; in the other modes the action bar
	 * title is set when an action bar exists. The map and listeners are rebuilt here, before
	 * onResume starts the fetch, because handleUserInfo reads deviceListMap.
	 */
	@Override
	protected void onStart() {
		Logger.logDetail(TAG, "onStart", "START");
		super.onStart();
		// Settings mode hides the whole external-service section: both titles and the Google Fit,
		// IXDADEX connect and Fitbit rows.
		if(registerMode == 2){
			//機器設定の場合
			LinearLayout otherTitle1 = (LinearLayout) findViewById(R.id.otherconnect_settting_title1);
			LinearLayout otherTitle2 = (LinearLayout) findViewById(R.id.otherconnect_settting_title2);
			LinearLayout googleRow = (LinearLayout) findViewById(R.id.google_fit_setting_btn_row);
			LinearLayout ogsRow = (LinearLayout) findViewById(R.id.ogsc_setting_btn_row);
			LinearLayout otherRow = (LinearLayout) findViewById(R.id.other_setting_btn_row);
			otherTitle1.setVisibility(View.GONE);
			otherTitle2.setVisibility(View.GONE);
			googleRow.setVisibility(View.GONE);
			ogsRow.setVisibility(View.GONE);
			otherRow.setVisibility(View.GONE);
		} else {
			if(getActionBar() != null){
				getActionBar().setTitle(R.string.activity_register_gadjet_title);
			}
		}
		initModuleVariables();
		addEventListeners();
		Logger.logDetail(TAG, "onStart", "END");
	}

	/**
	 * Finds each model's TextView by a tag equal to its model name. Weight and temperature models
	 * show the name alone; the others show the name, a newline and the device name in parentheses.
	 */
	private void updateLabels() {
		Logger.logDetail(TAG, "updateLabel", "START");

		Context context = getApplicationContext();

		for (DataCategory category : DataCategory.values()) {
			List<DeviceModel> deviceList = DeviceModel.findByCategory(category);

			for (DeviceModel partNumber : deviceList) {
				String name;
				View deviceListView = getDeviceListView(category);
				name = partNumber.getModel(context);

				TextView partNumberText = (TextView) deviceListView.findViewWithTag(name);
				String titleText = null;
				if(category.equals(DataCategory.WEIGHT) || category.equals(DataCategory.TEMPERATURE)){
					titleText = String.format("%s", name);
				} else {
					titleText = String.format("%s\n(%s)", name, partNumber.getDeviceName(context));
				}
				partNumberText.setText(titleText);
			}
		}
		Logger.logDetail(TAG, "updateLabel", "END");
	}

	/**
	 * Sets the list to VISIBLE or GONE and swaps the button icon to match.
	 */
	protected void updateDeviceListStatus(DataCategory deviceCategoryType, boolean isOpen) {
		Logger.logDetail(TAG, "updateDeviceListStatus", "START");
		
		View deviceList = getDeviceListView(deviceCategoryType);
		deviceList.setVisibility((isOpen) ? View.VISIBLE : View.GONE);
		int deviceCategoryButton = getCategoryButtonId(deviceCategoryType);
		setCategoryButtonIcon(deviceCategoryButton, isOpen);
		
		Logger.logDetail(TAG, "updateDeviceListStatus", "END");
	}

	/**
	 * Keeps the button's existing left drawable and sets the right one to the close icon when
	 * open, or the open icon when closed; top and bottom are cleared.
	 */
	private void setCategoryButtonIcon(int parentId, boolean isOpen) {
		Logger.logDetail(TAG, "setButtonIcon", "START");
		
		int drawableId = (isOpen) ? R.drawable.btn_close_over : R.drawable.btn_open_over;

		Button button = (Button) findViewById(parentId);
		Drawable buttonBg = button.getCompoundDrawables()[0];
		Resources res = getResources();

		button.setCompoundDrawablesWithIntrinsicBounds(
				buttonBg, 
				null, 
				ResourcesCompat.getDrawable(res, drawableId, null), 
				null);
		
		Logger.logDetail(TAG, "setButtonIcon", "END");
	}
}
