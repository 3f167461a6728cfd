/*
 * Wraps the EMD web service calls that read gadget activity and sleep data, handset step data,
 * Validic sleep and step data and hourly vital data, that upload step data, and that reissue the
 * EMD token. The data methods share one order of steps: read the stored token through
 * EmdTokenManager, run a request object that returns a map holding StatusCode and HttpResponse
 * entries, require HTTP 200, then parse a JSON body. That body's result field must be 0, and Gson
 * maps its result_data.records array into model arrays. reissueEmdToken instead reports its
 * outcome in a map and rewrites the stored encrypted token.
 */
package jp.co.belnovan.android.watashimove2.consent;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.belnovan.android.watashimove2.api.request.EmdAppliReferenceRequest;
import jp.co.belnovan.android.watashimove2.api.request.EmdTerminalStepRequest;
import jp.co.belnovan.android.watashimove2.api.request.ReissueTokenRequest;
import jp.co.belnovan.android.watashimove2.api.request.StepUploadRequest;
import jp.co.belnovan.android.watashimove2.api.request.ValidicSleepRequest;
import jp.co.belnovan.android.watashimove2.api.request.ValidicStepRequest;
import jp.co.belnovan.android.watashimove2.api.request.WlVitalHourRequest;
import jp.co.belnovan.android.watashimove2.model.EmdGadgetActivityDayData;
import jp.co.belnovan.android.watashimove2.model.EmdGadgetActivityMinutesData;
import jp.co.belnovan.android.watashimove2.model.EmdGadgetSleepDayData;
import jp.co.belnovan.android.watashimove2.model.EmdGadgetSleepMinutesData;
import jp.co.belnovan.android.watashimove2.model.EmdTerminalStepDayData;
import jp.co.belnovan.android.watashimove2.model.EmdValidicSleepDayData;
import jp.co.belnovan.android.watashimove2.model.EmdValidicStepDayData;
import jp.co.belnovan.android.watashimove2.model.EmdWlVitalHourData;
import jp.co.belnovan.android.watashimove2.model.request.EmdBaseRequestParameters;
import jp.co.belnovan.android.watashimove2.model.request.EmdGadgetActivityDayRequestParameters;
import jp.co.belnovan.android.watashimove2.model.request.EmdGadgetActivityMinutesRequestParameters;
import jp.co.belnovan.android.watashimove2.model.request.EmdGadgetSleepDataDayRequestParameters;
import jp.co.belnovan.android.watashimove2.model.request.EmdGadgetSleepDataMinutesRequestParameters;
import jp.co.belnovan.android.watashimove2.model.request.EmdTerminalStepRequestParameters;
import jp.co.belnovan.android.watashimove2.model.request.EmdValidicSleepRequestParameters;
import jp.co.belnovan.android.watashimove2.model.request.EmdValidicStepRequestParameters;
import jp.co.belnovan.android.watashimove2.model.request.EmdWlVitalHourRequestParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdGadgetActivityDayResponseParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdGadgetActivityMinutesResponseParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdGadgetDatasetResponseParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdGadgetSleepDayResponseParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdGadgetSleepMinutesResponseParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdTerminalStepResponseParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdValidicSleepResponseParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdValidicStepResponseParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdWlVitalHourResponseParameters;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.EmdTokenManager;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmdMeasureApi
{
	/**
	 * Log tag passed to every Logger call in this class.
	 */
	private static final String TAG = "e";
	
	/**
	 * Emdから活動量・睡眠データを取得する
	 * @param context
	 * @throws WatashiMoveException
	 */
	public static EmdGadgetDatasetResponseParameters getGadgetMeasureData( Context context, EmdBaseRequestParameters baseRequestParameters ) throws WatashiMoveException
	{
		// Returns one EmdGadgetDatasetResponseParameters in which only the dataset matching the
		// runtime type of baseRequestParameters is set; this method calls none of the other three
		// setters. Token, HTTP and JSON failures throw, but a body whose result is not 0 returns
		// null instead, so callers must handle both a thrown exception and a null return.
		Logger.logDetail(TAG, "getGadgetMeasureData", "START");
		//1. EMDトークンの取得
		String emd_token = EmdTokenManager.getEmdToken( context );
		// Without a stored token no request is built, and the caller gets a WatashiMoveException
		// constructed without arguments.
		if( null == emd_token )
		{
			Logger.logDetail(TAG, "getGadgetMeasureData", "Emd token is null");
			throw new WatashiMoveException();
		}

		//2. Emdメドレー情報の取得
		HashMap< String, String > gadgetResult = new EmdAppliReferenceRequest( context, emd_token, baseRequestParameters ).fetch();
		// A null map from fetch is reported as an HTTP-level failure with the same code 3 that
		// every transport and parse failure in this class uses.
		if( null == gadgetResult )
		{
			Logger.logDetail(TAG, "getGadgetMeasureData", "gadgetResult is null");
			throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), "gadgetResult is null" );
		}

		//HTTP Statusチェック
		int statusCode = Integer.valueOf( gadgetResult.get("StatusCode") );
		// StatusCode is parsed with Integer.valueOf, so a missing or non-numeric value escapes as
		// NumberFormatException rather than WatashiMoveException. Any status other than 200 then
		// throws with the HttpResponse text as the message; for example, a 404 throws carrying
		// whatever that entry holds.
		if( statusCode != HttpURLConnection.HTTP_OK )
		{
			String errorMessage = gadgetResult.get("HttpResponse");
			Logger.logDetail(TAG, "getGadgetMeasureData", "status code:" + statusCode + " errorMessage: " + errorMessage );
			throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), errorMessage );
		}

		// JSONパース
		EmdGadgetDatasetResponseParameters emdGadgetDatasetResponse;
		try
		{
			JSONObject jsonObject;
			
			JSONObject jsonObjectContents;
			// Expected body shape is result plus result_data containing a records array. getInt,
			// getJSONObject and getJSONArray throw JSONException when a key is absent or has the
			// wrong type, and the catch below turns that into WatashiMoveHttpException.
			jsonObject = new JSONObject(gadgetResult.get("HttpResponse"));
			int result = jsonObject.getInt("result");
			// result_data and records are read before result is tested. An error body without them
			// therefore throws through the catch and never reaches the null-returning branch.
			jsonObjectContents = jsonObject.getJSONObject("result_data");
			if(jsonObjectContents == null){
				Logger.logDetail(TAG, "getGadgetMeasureData", "resultData is null");
				throw new WatashiMoveException();
			}

			JSONArray jsonArrayContents;
			jsonArrayContents = jsonObjectContents.getJSONArray("records");
			if(jsonArrayContents == null){
				Logger.logDetail(TAG, "getGadgetMeasureData", "records is null");
				throw new WatashiMoveException();
			}

			// result 0 is success. The request parameter subclass chooses both the model array
			// type and the Gson date pattern. The records are turned back into text with toString
			// so Gson can read them, because org.json and Gson do not share a tree type.
			if(result == 0)
			{
				emdGadgetDatasetResponse = new EmdGadgetDatasetResponseParameters();
				// Daily activity: any Date fields are read with yyyyMMdd, eight digits with no
				// separators.
				if( baseRequestParameters instanceof EmdGadgetActivityDayRequestParameters ){
		        	Gson gson = new GsonBuilder().setDateFormat("yyyyMMdd").create();
		        	EmdGadgetActivityDayResponseParameters emdResponse = new EmdGadgetActivityDayResponseParameters();
		        	EmdGadgetActivityDayData[] emdGadgetActivityDatas = gson.fromJson(jsonArrayContents.toString(), EmdGadgetActivityDayData[].class);
		    		// If Gson yields null, the setter is skipped and the wrapper is still returned
		    		// without this dataset.
		    		if(emdGadgetActivityDatas != null){
		    			emdResponse.setDataset(emdGadgetActivityDatas);
		    			emdGadgetDatasetResponse.setActivityDayDataset(emdResponse);
		    		}
				}else if( baseRequestParameters instanceof EmdGadgetActivityMinutesRequestParameters ){
		        	// Minute activity also uses the day-only pattern yyyyMMdd.
		        	Gson gson = new GsonBuilder().setDateFormat("yyyyMMdd").create();
		        	EmdGadgetActivityMinutesResponseParameters emdResponse = new EmdGadgetActivityMinutesResponseParameters();
		        	EmdGadgetActivityMinutesData[] emdGadgetActivityMinutesDatas = gson.fromJson(jsonArrayContents.toString(), EmdGadgetActivityMinutesData[].class);
		    		if(emdGadgetActivityMinutesDatas != null){
		    			emdResponse.setDataset(emdGadgetActivityMinutesDatas);
		    			emdGadgetDatasetResponse.setActivityMinutesDataset(emdResponse);
		    		}
				}else if( baseRequestParameters instanceof EmdGadgetSleepDataDayRequestParameters ){
		        	// Sleep records carry minute resolution, so the pattern is yyyyMMddHHmm,
		        	// twelve digits.
		        	Gson gson = new GsonBuilder().setDateFormat("yyyyMMddHHmm").create();
		        	EmdGadgetSleepDayResponseParameters emdResponse = new EmdGadgetSleepDayResponseParameters();
		        	EmdGadgetSleepDayData[] emdGadgetSleepDayDatas = gson.fromJson(jsonArrayContents.toString(), EmdGadgetSleepDayData[].class);
		    		if(emdGadgetSleepDayDatas != null){
		    			emdResponse.setDataset(emdGadgetSleepDayDatas);
		    			emdGadgetDatasetResponse.setSleepDayDataset(emdResponse);
		    		}
				}else if( baseRequestParameters instanceof EmdGadgetSleepDataMinutesRequestParameters ){
		        	// Minute sleep data uses the same twelve-digit pattern as daily sleep.
		        	Gson gson = new GsonBuilder().setDateFormat("yyyyMMddHHmm").create();
		        	EmdGadgetSleepMinutesResponseParameters emdResponse = new EmdGadgetSleepMinutesResponseParameters();
		        	EmdGadgetSleepMinutesData[] emdGadgetSleepMinutesDatas = gson.fromJson(jsonArrayContents.toString(), EmdGadgetSleepMinutesData[].class);
		    		if(emdGadgetSleepMinutesDatas != null){
		    			emdResponse.setDataset(emdGadgetSleepMinutesDatas);
		    			emdGadgetDatasetResponse.setSleepMinutesDataset(emdResponse);
		    		}
				}else{
					// A request parameter type other than the four handled here fails even when
					// the server reported success.
					throw new WatashiMoveException();
				}
			}
			else {
				// A non-zero result is only logged and null is returned. If errcode or msg is
				// missing, getString throws and the catch converts it into an exception instead.
				String errorCode = jsonObject.getString( "errcode" );
				String message = jsonObject.getString( "msg" );
				Logger.logWarning(TAG, "getGadgetMeasureData" + " error: " + errorCode + ", message: " + message );
				emdGadgetDatasetResponse = null;
			}
		}
		catch( JSONException jsone )
		{
			// JSON errors become WatashiMoveHttpException with code 3 and the parser's message.
			// Gson's JsonSyntaxException is a RuntimeException that this catch does not list, so
			// it propagates unchanged.
			Logger.logErrorDetail(TAG, "getGadgetMeasureData", jsone );
			String errorMessage = jsone.getMessage();
			throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), errorMessage );
		}
		Logger.logDetail(TAG, "getGadgetMeasureData", "END");
		return emdGadgetDatasetResponse;
	}

	/**
	 * Emdから端末歩数データを取得する
	 * @param context
	 * @throws WatashiMoveException
	 */
	public static EmdTerminalStepResponseParameters getTerminalStepMeasureData( Context context, EmdTerminalStepRequestParameters baseRequestParameters) throws WatashiMoveException
	{
		// Follows the same token, request, status and JSON sequence as getGadgetMeasureData, but
		// only for handset step days. A non-zero result throws with the server's msg instead of
		// returning null. Like the gadget read, it calls fetch, while the remaining requests in
		// this class call execute.
		Logger.logDetail(TAG, "getTerminalStepMeasureData", "START");
		//1. EMDトークンの取得
		String emd_token = EmdTokenManager.getEmdToken( context );
		if( null == emd_token )
		{
			Logger.logDetail(TAG, "getTerminalStepMeasureData", "Emd token is null");
			throw new WatashiMoveException();
		}

		//2. Emdメドレー情報の取得

		EmdTerminalStepRequest emdTerminalStepRequest = new EmdTerminalStepRequest( context, emd_token, baseRequestParameters );
		
		HashMap< String, String > apiResult = emdTerminalStepRequest.fetch();
		if( null == apiResult )
		{
			Logger.logDetail(TAG, "getTerminalStepMeasureData", "apiResult is null");
			throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), "apiResult is null" );
		}

		//HTTP Statusチェック
		int statusCode = Integer.valueOf( apiResult.get("StatusCode") );
		if( statusCode != HttpURLConnection.HTTP_OK )
		{
			String errorMessage = apiResult.get("HttpResponse");
			Logger.logDetail(TAG, "getTerminalStepMeasureData", "status code:" + statusCode + " errorMessage: " + errorMessage );
			throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), errorMessage );
		}

		// JSONパース
    	Gson gson;
    	EmdTerminalStepResponseParameters response;
		try
		{
			JSONObject jsonObject;
			
			JSONObject jsonObjectContents;
			jsonObject = new JSONObject(apiResult.get("HttpResponse"));
			int result = jsonObject.getInt("result");
			// The result code is checked before result_data is touched, so an error body only
			// needs errcode and msg. If either is missing, a JSONException is raised and handled
			// by the catch below.
			if( result != 0) {
				String errorCode = jsonObject.getString( "errcode" );
				String message = jsonObject.getString( "msg" );
				Logger.logWarning(TAG, "getTerminalStepMeasureData" + errorCode + ", message: " + message );
				throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), message );
			}
			
			jsonObjectContents = jsonObject.getJSONObject("result_data");
			if(jsonObjectContents == null){
				Logger.logDetail(TAG, "getTerminalStepMeasureData", "resultData is null");
				throw new WatashiMoveException();
			}

			JSONArray jsonArrayContents;
			jsonArrayContents = jsonObjectContents.getJSONArray("records");
			if(jsonArrayContents == null){
				Logger.logDetail(TAG, "getTerminalStepMeasureData", "records is null");
				throw new WatashiMoveException();
			}

        	// Step days use the dashed pattern yyyy-MM-dd for any Date fields.
        	gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
        	response = new EmdTerminalStepResponseParameters();
        	EmdTerminalStepDayData[] emdTerminalStepDayDatas = gson.fromJson(jsonArrayContents.toString(), EmdTerminalStepDayData[].class);
    		// A null Gson result leaves the response without a dataset, and it is still returned
    		// as a success.
    		if(emdTerminalStepDayDatas != null){
    			response.setDataset(emdTerminalStepDayDatas);
    		}
		}
		catch( JSONException jsone )
		{
			Logger.logErrorDetail(TAG, "getTerminalStepMeasureData", jsone );
			String errorMessage = jsone.getMessage();
			throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), errorMessage );
		}
		Logger.logDetail(TAG, "getTerminalStepMeasureData", "HTTP " + HttpURLConnection.HTTP_OK + ":" + "OK");
		return response;
	}

	/**
	 * EmdからValidic睡眠データを取得する
	 * @param context
	 * @throws WatashiMoveException
	 */
	public static EmdValidicSleepResponseParameters getValidicSleepMeasureData( Context context, EmdValidicSleepRequestParameters baseRequestParameters) throws WatashiMoveException
	{
		// Validic sleep read. Unlike the gadget and handset step reads, JSON or Gson parse
		// failures return null instead of throwing. A non-zero result raises
		// WatashiMoveHttpException, and token and HTTP failures throw as elsewhere.
		Logger.logDetail(TAG, "getValidicSleepMeasureData", "START");
		//1. EMDトークンの取得
		String emd_token = EmdTokenManager.getEmdToken( context );
		if( null == emd_token )
		{
			Logger.logDetail(TAG, "getValidicSleepMeasureData", "Emd token is null");
			throw new WatashiMoveException();
		}

		//fitbitの睡眠データのみ求める
		ArrayList<String> sourceType = new ArrayList<String>();
		// The caller's parameter object is modified: its source type list is replaced by a new
		// list holding only fitbit. Any source types set before the call are discarded, and the
		// new setting remains after the method returns.
		sourceType.add("fitbit");
		baseRequestParameters.setSourceType(sourceType);
		
		//2. Emdメドレー情報の取得

		ValidicSleepRequest validicSleepRequest = new ValidicSleepRequest( context, emd_token, baseRequestParameters );
		
		HashMap< String, String > apiResult = validicSleepRequest.execute();
		if( null == apiResult )
		{
			Logger.logDetail(TAG, "getValidicSleepMeasureData", "apiResult is null");
			throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), "apiResult is null" );
		}

		//HTTP Statusチェック
		int statusCode = Integer.valueOf( apiResult.get("StatusCode") );
		if( statusCode != HttpURLConnection.HTTP_OK )
		{
			String errorMessage = apiResult.get("HttpResponse");
			Logger.logDetail(TAG, "getValidicSleepMeasureData", "status code:" + statusCode + " errorMessage: " + errorMessage );
			throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), errorMessage );
		}

		// JSONパース
    	Gson gson;
    	EmdValidicSleepResponseParameters response;
		try
		{
			JSONObject jsonObject;
			JSONObject jsonObjectContents;
			String responseStr = apiResult.get("HttpResponse");
			jsonObject = new JSONObject(responseStr);
			int result = jsonObject.getInt("result");
			if( result != 0) {
				String errorCode = jsonObject.getString( "errcode" );
				String message = jsonObject.getString( "msg" );
				Logger.logWarning(TAG, "getValidicSleepMeasureData" + errorCode + ", message: " + message );
				throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), message );
			}
			
			jsonObjectContents = jsonObject.getJSONObject("result_data");
			if(jsonObjectContents == null){
				Logger.logDetail(TAG, "getValidicSleepMeasureData", "resultData is null");
				throw new WatashiMoveException();
			}

			JSONArray jsonArrayContents;
			jsonArrayContents = jsonObjectContents.getJSONArray("records");
			if(jsonArrayContents == null){
				Logger.logDetail(TAG, "getValidicSleepMeasureData", "records is null");
				throw new WatashiMoveException();
			}

        	// The text +09:00 contains no pattern letters, so SimpleDateFormat treats it as
        	// literal text to match rather than reading it as a time zone.
        	gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss+09:00").create();
        	response = new EmdValidicSleepResponseParameters();
        	EmdValidicSleepDayData[] emdValidicSleepDayDatas = gson.fromJson(jsonArrayContents.toString(), EmdValidicSleepDayData[].class);
    		if(emdValidicSleepDayDatas != null)
    		{
    			response.setDataset(emdValidicSleepDayDatas);
    		}
		}
		catch( JSONException | JsonSyntaxException jsone )
		{
			Logger.logErrorDetail(TAG, "getValidicSleepMeasureData", jsone );
			// Malformed JSON, or records Gson cannot map, give null here. Token, HTTP and
			// result-code failures are thrown instead.
			return null;
		}
		Logger.logDetail(TAG, "getValidicSleepMeasureData", "HTTP " + HttpURLConnection.HTTP_OK + ":" + "OK");
		return response;
	}

	/**
	 * EmdからValidic歩数データを取得する
	 * @param context
	 * @throws WatashiMoveException
	 */
	public static EmdValidicStepResponseParameters getValidicStepMeasureData( Context context, EmdValidicStepRequestParameters baseRequestParameters) throws WatashiMoveException
	{
		// Validic step read. It uses the same flow and the same null-on-parse-failure rule as the
		// Validic sleep read, but it leaves the source type list untouched and reads step dates
		// with yyyy-MM-dd.
		Logger.logDetail(TAG, "getValidicStepMeasureData", "START");
		//1. EMDトークンの取得
		String emd_token = EmdTokenManager.getEmdToken( context );
		if( null == emd_token )
		{
			Logger.logDetail(TAG, "getValidicStepMeasureData", "Emd token is null");
			throw new WatashiMoveException();
		}
		//2. Emdメドレー情報の取得

		ValidicStepRequest validicStepRequest = new ValidicStepRequest( context, emd_token, baseRequestParameters );
		
		HashMap< String, String > apiResult = validicStepRequest.execute();
		if( null == apiResult )
		{
			Logger.logDetail(TAG, "getValidicStepMeasureData", "apiResult is null");
			throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), "apiResult is null" );
		}

		//HTTP Statusチェック
		int statusCode = Integer.valueOf( apiResult.get("StatusCode") );
		if( statusCode != HttpURLConnection.HTTP_OK )
		{
			String errorMessage = apiResult.get("HttpResponse");
			Logger.logDetail(TAG, "getValidicStepMeasureData", "status code:" + statusCode + " errorMessage: " + errorMessage );
			throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), errorMessage );
		}

		// JSONパース
    	Gson gson;
    	EmdValidicStepResponseParameters response;
		try
		{
			JSONObject jsonObject;
			JSONObject jsonObjectContents;
			String responseStr = apiResult.get("HttpResponse");
			jsonObject = new JSONObject(responseStr);
			int result = jsonObject.getInt("result");
			if( result != 0) {
				String errorCode = jsonObject.getString( "errcode" );
				String message = jsonObject.getString( "msg" );
				Logger.logWarning(TAG, "getValidicStepMeasureData" + errorCode + ", message: " + message );
				throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), message );
			}
			
			jsonObjectContents = jsonObject.getJSONObject("result_data");
			if(jsonObjectContents == null){
				Logger.logDetail(TAG, "getValidicStepMeasureData", "resultData is null");
				throw new WatashiMoveException();
			}

			JSONArray jsonArrayContents;
			jsonArrayContents = jsonObjectContents.getJSONArray("records");
			if(jsonArrayContents == null){
				Logger.logDetail(TAG, "getValidicStepMeasureData", "records is null");
				throw new WatashiMoveException();
			}

        	gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
        	response = new EmdValidicStepResponseParameters();
        	EmdValidicStepDayData[] emdValidicSleepDayDatas = gson.fromJson(jsonArrayContents.toString(), EmdValidicStepDayData[].class);
    		if(emdValidicSleepDayDatas != null)
    		{
    			response.setDataset(emdValidicSleepDayDatas);
    		}
		}
		catch( JSONException | JsonSyntaxException jsone )
		{
			Logger.logErrorDetail(TAG, "getValidicStepMeasureData", jsone );
			return null;
		}
		Logger.logDetail(TAG, "getValidicStepMeasureData", "HTTP " + HttpURLConnection.HTTP_OK + ":" + "OK");
		return response;
	}

	/**
	 * EMDからバイタル時間データを取得する
	 * @param context
	 * @throws WatashiMoveException
	 */
	public static EmdWlVitalHourResponseParameters getWlVitalHourData( Context context, EmdWlVitalHourRequestParameters baseRequestParameters) throws WatashiMoveException
	{
		// Hourly vital read, following the handset step flow: token, execute, 200 check, result
		// must be 0, then records are mapped to EmdWlVitalHourData. JSONException is converted to
		// WatashiMoveHttpException, while JsonSyntaxException from Gson is not caught.
		Logger.logDetail(TAG, "getWlVitalHourData", "START");
		//1. EMDトークンの取得
		String emd_token = EmdTokenManager.getEmdToken( context );
		if( null == emd_token )
		{
			Logger.logDetail(TAG, "getWlVitalHourData", "Emd token is null");
			throw new WatashiMoveException();
		}

		//2. Emdメドレー情報の取得

		WlVitalHourRequest wlVitalHourRequest = new WlVitalHourRequest( context, emd_token, baseRequestParameters );
		
		HashMap< String, String > apiResult = wlVitalHourRequest.execute();
		if( null == apiResult )
		{
			Logger.logDetail(TAG, "getWlVitalHourData", "apiResult is null");
			throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), "apiResult is null" );
		}

		//HTTP Statusチェック
		int statusCode = Integer.valueOf( apiResult.get("StatusCode") );
		if( statusCode != HttpURLConnection.HTTP_OK )
		{
			String errorMessage = apiResult.get("HttpResponse");
			Logger.logDetail(TAG, "getWlVitalHourData", "status code:" + statusCode + " errorMessage: " + errorMessage );
			throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), errorMessage );
		}

		// JSONパース
    	Gson gson;
    	EmdWlVitalHourResponseParameters response;
		try
		{
			JSONObject jsonObject;
			
			JSONObject jsonObjectContents;
			jsonObject = new JSONObject(apiResult.get("HttpResponse"));
			int result = jsonObject.getInt("result");
			if( result != 0) {
				String errorCode = jsonObject.getString( "errcode" );
				String message = jsonObject.getString( "msg" );
				Logger.logWarning(TAG, "getWlVitalHourData" + errorCode + ", message: " + message );
				throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), message );
			}
			
			jsonObjectContents = jsonObject.getJSONObject("result_data");
			if(jsonObjectContents == null){
				Logger.logDetail(TAG, "getWlVitalHourData", "resultData is null");
				throw new WatashiMoveException();
			}

			JSONArray jsonArrayContents;
			jsonArrayContents = jsonObjectContents.getJSONArray("records");
			if(jsonArrayContents == null){
				Logger.logDetail(TAG, "getWlVitalHourData", "records is null");
				throw new WatashiMoveException();
			}

        	// Date fields use the day-only pattern yyyy-MM-dd, the same as the step reads.
        	gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
        	response = new EmdWlVitalHourResponseParameters();
        	EmdWlVitalHourData[] emdWlVitalHourDatas = gson.fromJson(jsonArrayContents.toString(), EmdWlVitalHourData[].class);
    		if(emdWlVitalHourDatas != null){
    			response.setDataset(emdWlVitalHourDatas);
    		}
		}
		catch( JSONException jsone )
		{
			Logger.logErrorDetail(TAG, "getWlVitalHourData", jsone );
			String errorMessage = jsone.getMessage();
			throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), errorMessage );
		}
		Logger.logDetail(TAG, "getWlVitalHourData", "HTTP " + HttpURLConnection.HTTP_OK + ":" + "OK");
		return response;
	}

    /**
	 * EMDトークン　再発行
	 * @param context
	 * @param Uid
	 * @return 
	 */
	public static HashMap< String, String > reissueEmdToken( Context context, String Uid )
	{
		// Declares no checked exception. Returns null when offline or when the request yields no
		// map. Otherwise it returns a map whose reissue_retry_flag entry is the text true or
		// false, and whose reissue_emd_token entry is the newly encrypted token, or null when none
		// was issued.
		Logger.logDetail(TAG, "reissueEmdToken", "START");
		HashMap< String, String > result = new HashMap<String, String>();;
		
    	// Set to true in each branch that clears the stored token.
    	boolean retryFlag = false;
        // Stays null unless the server answers 200 with result 0.
        String encryptedEmdToken = null;
        
		//ネットワーク接続有無チェック
		boolean netFlag = AppUtils.isNetworkConnected( context );
		// The connectivity check runs first, so no request is built while offline.
		if( !netFlag )
		{
			Logger.logDetail(TAG, "reissueEmdToken", "EmdTokenReissueApi out of service.");
			Logger.logDetail(TAG, "reissueEmdToken", "END");
			return null;
		}

		HashMap< String, String > emdTokenResult = new ReissueTokenRequest( context, Uid ).execute();
		if( null == emdTokenResult )
		{
			Logger.logDetail(TAG, "reissueEmdToken", "reissueEmdToken response is null");
			Logger.logDetail(TAG, "reissueEmdToken", "END");
			return null;
		}

		// HTTP Statusチェック
    	int httpStatusCode = Integer.valueOf( emdTokenResult.get("StatusCode") );
    	String responseMessage;

    	JSONObject jsonObj;
    	// Three outcomes. 200 is parsed further; 401 clears the stored token and sets the retry
    	// flag. Any other status only logs, which leaves the flag false, the token null and
    	// storage unchanged; for example, a 503 yields false and null.
    	switch( httpStatusCode )
    	{
    	case HttpURLConnection.HTTP_OK :

            // JSONパース
			try
			{
			    jsonObj = new JSONObject(emdTokenResult.get("HttpResponse"));
	            int resultCode = jsonObj.getInt("result");
	            if(resultCode == 0)
		        {
	            	//正常終了
	                Logger.logDetail(TAG, "reissueEmdToken", "EMDトークン再発行成功");
	                // On result 0, the parsed body is passed to EmdTokenManager.encryptEmdToken.
	                // The encrypted token both replaces the stored token and is returned in the
	                // map.
	                encryptedEmdToken = EmdTokenManager.encryptEmdToken(context, jsonObj);
	                //再発行されたものをストレージに保存
	        		SharedPreferencesUtil.writeEncryptedEmdToken( context, encryptedEmdToken );
		        }
	            else
	            {
	            	// Error codes other than EMR1001 and EMR1002 leave storage and the flag
	            	// unchanged, so the caller gets false and null. A body without errcode or msg
	            	// throws in getString and lands in the catch below.
	            	String errorCode = jsonObj.getString( "errcode" );
	            	String message = jsonObj.getString( "msg" );
	                Logger.logWarning(TAG, "reissueEmdToken EMDトークン再発行失敗: error: " + errorCode + ", message: " + message );

	                // EMR1001またはEMR1002の場合は、保存しているEMDトークンをクリアして再発行フラグをON
	                if( errorCode.equals("EMR1001") || errorCode.equals("EMR1002") )
	                {
	            		SharedPreferencesUtil.writeEncryptedEmdToken( context, "" );
	                	retryFlag = true;
	                }
	                
	            }
				
			}
			catch (JSONException e)
			{
                // Any malformed 200 body, including one missing result, errcode or msg, is handled
                // the same way as the EMR1001 and EMR1002 codes.
                Logger.logErrorDetail(TAG, "reissueEmdToken", e );

                //保存しているEMDトークンをクリアして再発行フラグをON
        		SharedPreferencesUtil.writeEncryptedEmdToken( context, "" );
            	retryFlag = true;
			}

    		break;
    	case HttpURLConnection.HTTP_UNAUTHORIZED:
			responseMessage = emdTokenResult.get("HttpResponse");
        	Logger.logDetail(TAG, "reissueEmdToken", "status code:" + httpStatusCode + " errorMessage: " + responseMessage );

        	//保存しているEMDトークンをクリアして再発行フラグをON
    		SharedPreferencesUtil.writeEncryptedEmdToken( context, "" );
        	retryFlag = true;
    		
    		break;
    	default:
    		// リクエストに失敗
			responseMessage = emdTokenResult.get("HttpResponse");
        	Logger.logDetail(TAG, "reissueEmdToken", "status code:" + httpStatusCode + " errorMessage: " + responseMessage );
    		
    		break;
    	}

    	
		// String.valueOf stores the flag as the text true or false. The token entry may be null,
		// which HashMap accepts.
		result.put("reissue_retry_flag", String.valueOf( retryFlag) );
		result.put("reissue_emd_token", encryptedEmdToken );

		Logger.logDetail(TAG, "reissueEmdToken", "END");
    	return result;
	}

	/**
	 * Emdに端末歩数データをアップロードする
	 * @param context
	 * @throws WatashiMoveException
	 */
	public static boolean uploadTerminalStepMeasureData( Context context, EmdBaseRequestParameters baseRequestParameters) throws WatashiMoveException
	{
		// Sends handset step data and succeeds only on HTTP 200 with result 0; result_data is not
		// read. Every failure is thrown, so the only value this method returns is true.
		Logger.logDetail(TAG, "uploadTerminalStepMeasureData", "START");
		//1. EMDトークンの取得
		String emd_token = EmdTokenManager.getEmdToken( context );
		if( null == emd_token )
		{
			Logger.logDetail(TAG, "uploadTerminalStepMeasureData", "Emd token is null");
			throw new WatashiMoveException();
		}

		//2. Emdへ端末歩数データを送信

		StepUploadRequest stepUploadRequest = new StepUploadRequest( context, emd_token, baseRequestParameters );
		
		HashMap< String, String > apiResult = stepUploadRequest.execute();
		if( null == apiResult )
		{
			Logger.logDetail(TAG, "uploadTerminalStepMeasureData", "apiResult is null");
			throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), "apiResult is null" );
		}

		//HTTP Statusチェック
		int statusCode = Integer.valueOf( apiResult.get("StatusCode") );
		if( statusCode != HttpURLConnection.HTTP_OK )
		{
			String errorMessage = apiResult.get("HttpResponse");
			Logger.logDetail(TAG, "uploadTerminalStepMeasureData", "status code:" + statusCode + " errorMessage: " + errorMessage );
			throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), errorMessage );
		}

		// JSONパース
		try
		{
			JSONObject jsonObject;
			
			jsonObject = new JSONObject(apiResult.get("HttpResponse"));
			int result = jsonObject.getInt("result");
			// A non-zero result throws with the server's msg. A body missing result, errcode or
			// msg throws JSONException, which is converted below.
			if( result != 0) {
				String errorCode = jsonObject.getString( "errcode" );
				String message = jsonObject.getString( "msg" );
				Logger.logWarning(TAG, "uploadTerminalStepMeasureData" + errorCode + ", message: " + message );
				throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), message );
			}
		}
		catch( JSONException jsone )
		{
			Logger.logErrorDetail(TAG, "uploadTerminalStepMeasureData", jsone );
			String errorMessage = jsone.getMessage();
			throw new WatashiMoveHttpException( Short.valueOf( (short) 3 ), errorMessage );
		}
		Logger.logDetail(TAG, "uploadTerminalStepMeasureData", "HTTP " + HttpURLConnection.HTTP_OK + ":" + "OK");
		return true;
	}
}
