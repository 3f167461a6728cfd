package jp.valradex.api;

import java.util.Hashtable;

import jp.valradex.api.conf.Configuration;
import jp.valradex.api.entity.AccessToken;
import jp.valradex.api.entity.AddCrashReportRequest;
import jp.valradex.api.entity.AddCrashReportResponse;
import jp.valradex.api.entity.DeleteHealthCheckDataRequest;
import jp.valradex.api.entity.DeleteHealthCheckDataResponse;
import jp.valradex.api.entity.DeleteMeasureDataRequest;
import jp.valradex.api.entity.DeleteMeasureDataResponse;
import jp.valradex.api.entity.DeleteServiceInfoRequest;
import jp.valradex.api.entity.DeleteServiceInfoResponse;
import jp.valradex.api.entity.GetCancelListRequest;
import jp.valradex.api.entity.GetCancelListResponse;
import jp.valradex.api.entity.GetFunctionEnableRequest;
import jp.valradex.api.entity.GetFunctionEnableResponse;
import jp.valradex.api.entity.GetHealthCheckDataRequest;
import jp.valradex.api.entity.GetHealthCheckDataResponse;
import jp.valradex.api.entity.GetMeasureCountRequest;
import jp.valradex.api.entity.GetMeasureCountResponse;
import jp.valradex.api.entity.GetMeasureDataRequest;
import jp.valradex.api.entity.GetMeasureDataResponse;
import jp.valradex.api.entity.GetMeasureNewDataRequest;
import jp.valradex.api.entity.GetMeasureNewDataResponse;
import jp.valradex.api.entity.GetServiceInfoRequest;
import jp.valradex.api.entity.GetServiceInfoResponse;
import jp.valradex.api.entity.GetSessionInfoResponse;
import jp.valradex.api.entity.GetUserInfoRequest;
import jp.valradex.api.entity.GetUserInfoResponse;
import jp.valradex.api.entity.GetVersionCheckRequest;
import jp.valradex.api.entity.GetVersionCheckResponse;
import jp.valradex.api.entity.HttpInfo;
import jp.valradex.api.entity.MeasureDataActivity;
import jp.valradex.api.entity.MeasureDataAllDevice;
import jp.valradex.api.entity.MeasureDataBodyComposition;
import jp.valradex.api.entity.UpdateHealthCheckDataRequest;
import jp.valradex.api.entity.UpdateHealthCheckDataResponse;
import jp.valradex.api.entity.UpdateMeasureDataRequest;
import jp.valradex.api.entity.UpdateMeasureDataResponse;
import jp.valradex.api.entity.UpdateServiceInfoRequest;
import jp.valradex.api.entity.UpdateServiceInfoResponse;
import jp.valradex.api.entity.UserAddRequest;
import jp.valradex.api.entity.UserAddResponse;
import jp.valradex.api.entity.opal.AccessKey;
import jp.valradex.api.entity.opal.DeleteDatasetResponse;
import jp.valradex.api.entity.opal.DeleteDeviceDataRequest;
import jp.valradex.api.entity.opal.GetDatasetResponse;
import jp.valradex.api.entity.opal.GetDeviceDataRequest;
import jp.valradex.api.entity.opal.GetDeviceDataResponse;
import jp.valradex.api.entity.opal.OpalBaseRequest;
import jp.valradex.api.entity.opal.UpdateDatasetResponse;
import jp.valradex.api.entity.opal.UpdateDeviceDataRequest;

/**
 * <わたしムーブ> Provides WebAPI functions
 * 
 */
public interface WatashiMoveApi {

    /**
     * 離床データ削除
     * 
     * @param reqParam リクエストパラメータ
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public DeleteDatasetResponse deleteDeviceData(DeleteDeviceDataRequest reqParam)
                throws WatashiMoveException;

    /**
     * 離床データ取得
     * 
     * @param reqParam リクエストパラメータ
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetDeviceDataResponse getDeviceData(GetDeviceDataRequest reqParam)
                throws WatashiMoveException;

    /**
     * 離床データ更新
     * 
     * @param reqParam リクエストパラメータ
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public UpdateDatasetResponse updateDeviceData(UpdateDeviceDataRequest reqParam)
                throws WatashiMoveException;

    /**
     * 体動データ削除
     * 
     * @param reqParam リクエストパラメータ
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public DeleteDatasetResponse deleteAllMeasureData(OpalBaseRequest reqParam)
                throws WatashiMoveException;

    /**
     * 体動データ取得
     * 
     * @param reqParam リクエストパラメータ
     * @return 体動データセット
     * @throws WatashiMoveException
     */
    public GetDatasetResponse getAllMeasureData(OpalBaseRequest reqParam)
                throws WatashiMoveException;

    /**
     * 体動データ更新
     * 
     * @param reqParam リクエストパラメータ
     * @return 体動更新データセット
     * @throws WatashiMoveException
     */
    public UpdateDatasetResponse updateAllMeasureData(OpalBaseRequest reqParam)
                throws WatashiMoveException;

    /**
     * 活動量計データ件数取得
     * 
     * @param reqParam 体動受信日情報(開始日と終了日)
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetMeasureCountResponse getActivityMeasureCount(GetMeasureCountRequest reqParam)
                throws WatashiMoveException;

    /**
     * 活動量計データ削除
     * 
     * @param reqParam 体動計測日(開始日と終了日)
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public DeleteMeasureDataResponse deleteActivityMeasureData(DeleteMeasureDataRequest reqParam)
                throws WatashiMoveException;

    /**
     * 活動量計データ取得
     * 
     * @param reqParam 体動受信日情報
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetMeasureDataResponse<MeasureDataActivity> getActivityMeasureData(
            GetMeasureDataRequest reqParam)
        throws WatashiMoveException;

    /**
     * 活動量計データインポート
     * 
     * @param act インポートデータセット
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public UpdateMeasureDataResponse updateActivityMeasureData(
                UpdateMeasureDataRequest<MeasureDataActivity> act)
            throws WatashiMoveException;

    /**
     * 活動量計データ種別件数取得(メモのみ)
     * 
     * @param reqParam 体動受信日情報(開始日と終了日)
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetMeasureCountResponse getMemoCount(GetMeasureCountRequest reqParam)
                throws WatashiMoveException;

    /**
     * 活動量計データ新規取得
     * 
     * @param reqParam 体動受信日情報
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetMeasureNewDataResponse<MeasureDataActivity> getActivityMeasureNewData(
                GetMeasureNewDataRequest reqParam)
            throws WatashiMoveException;

    /**
     * 基礎体温計データ件数取得
     * 
     * @param reqParam 体動受信日情報(開始日と終了日)
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetMeasureCountResponse getBasalThermometerCount(GetMeasureCountRequest reqParam)
                throws WatashiMoveException;

    /**
     * 基礎体温計アイコン件数取得
     * 
     * @param reqParam 体動受信日情報(開始日と終了日)
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetMeasureCountResponse getBasalThermometerIconCount(GetMeasureCountRequest reqParam)
                throws WatashiMoveException;

    /**
     * 血圧計データ件数取得
     * 
     * @param reqParam 体動受信日情報(開始日と終了日)
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetMeasureCountResponse getBloodPressureMeasureCount(GetMeasureCountRequest reqParam)
                throws WatashiMoveException;

    /**
     * 血圧計データ種別件数取得(メモのみ)
     * 
     * @param reqParam 体動受信日情報(開始日と終了日)
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetMeasureCountResponse getBloodPressureMemoCount(GetMeasureCountRequest reqParam)
                throws WatashiMoveException;

    /**
     * 体重計データ件数取得
     * 
     * @param reqParam 体動受信日情報(開始日と終了日)
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetMeasureCountResponse getBodyCompositionMeasureCount(GetMeasureCountRequest reqParam)
                throws WatashiMoveException;

    /**
     * 体重計データ削除
     * 
     * @param reqParam 体重計測日
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public DeleteMeasureDataResponse deleteBodyCompositionMeasureData(DeleteMeasureDataRequest reqParam)
            throws WatashiMoveException;

    /**
     * 体重計データ取得
     * 
     * @param reqParam 体動受信日情報
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetMeasureDataResponse<MeasureDataBodyComposition> getBodyCompositionMeasureData(
                GetMeasureDataRequest reqParam)
            throws WatashiMoveException;

    /**
     * 体重計データインポート
     * 
     * @param act インポートデータセット
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public UpdateMeasureDataResponse updateBodyCompositionMeasureData(
                UpdateMeasureDataRequest<MeasureDataBodyComposition> act)
            throws WatashiMoveException;

    /**
     * 体重計データ新規取得
     * 
     * @param reqParam 体動受信日情報
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetMeasureNewDataResponse<MeasureDataBodyComposition> getBodyCompositionMeasureNewData(
                GetMeasureNewDataRequest reqParam)
            throws WatashiMoveException;

    /**
     * 歩数計データ件数取得
     * 
     * @param reqParam 体動受信日情報(開始日と終了日)
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetMeasureCountResponse getPedometerCount(GetMeasureCountRequest reqParam)
                throws WatashiMoveException;

    /**
     * 睡眠デザインライトデータ件数取得
     * 
     * @param reqParam 体動受信日情報(開始日と終了日)
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetMeasureCountResponse getSleepDesignLightCount(GetMeasureCountRequest reqParam)
                throws WatashiMoveException;

    /**
     * 睡眠デザインデータ件数取得
     * 
     * @param reqParam 体動受信日情報(開始日と終了日)
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetMeasureCountResponse getSleepDesignMeasureCount(GetMeasureCountRequest reqParam)
                throws WatashiMoveException;

    /**
     * 睡眠データ種別件数取得(メモのみ)
     * 
     * @param reqParam 体動受信日情報(開始日と終了日)
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetMeasureCountResponse getSleepMemoCount(GetMeasureCountRequest reqParam)
                throws WatashiMoveException;

    /**
     * 体動データ削除
     * 
     * @param reqParam 動態計測日
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public DeleteMeasureDataResponse deleteAllMeasureData(DeleteMeasureDataRequest reqParam)
            throws WatashiMoveException;

    /**
     * 体動統合データ取得
     * 
     * @param reqParam 体動受信日情報
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetMeasureDataResponse<MeasureDataAllDevice> getAllMeasureData(
                        GetMeasureDataRequest reqParam)
            throws WatashiMoveException;

    /**
     * 健康診断データ更新
     * 
     * @param reqParam 健康診断測定日情報
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public UpdateHealthCheckDataResponse updateHealthCheckData(UpdateHealthCheckDataRequest reqParam)
                throws WatashiMoveException;

    /**
     * 体動統合データインポート
     * 
     * @param measureData 取り込みデータ
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public UpdateMeasureDataResponse updateAllMeasureData(
                        UpdateMeasureDataRequest<MeasureDataAllDevice> measureData)
            throws WatashiMoveException;

    /**
     * 健康診断データ削除
     * 
     * @param reqParam 健康診断測定日情報
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public DeleteHealthCheckDataResponse deleteHealthCheckData(DeleteHealthCheckDataRequest reqParam)
                throws WatashiMoveException;

    /**
     * 健康診断データ取得
     * 
     * @param reqParam 健康診断測定日情報
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetHealthCheckDataResponse getHealthCheckData(GetHealthCheckDataRequest reqParam)
                throws WatashiMoveException;

    /**
     * サービス情報許可/不許可更新情報更新
     * 
     * @param param リクエストパラメータ
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public UpdateServiceInfoResponse updateServiceInfo(UpdateServiceInfoRequest param)
                throws WatashiMoveException;

    /**
     * サービス情報取得
     * 
     * @param param リクエストパラメータ
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetServiceInfoResponse getServiceInfo(GetServiceInfoRequest param)
                throws WatashiMoveException;

    /**
     * サービス情報データ削除
     * 
     * @param param リクエストパラメータ
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public DeleteServiceInfoResponse deleteServiceInfo(DeleteServiceInfoRequest param)
                throws WatashiMoveException;

    /**
     * バージョンチェック
     * 
     * @param param リクエストパラメータ
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public GetVersionCheckResponse getVersionCheck(GetVersionCheckRequest param)
                throws WatashiMoveException;

    /**
     * クラッシュレポート登録
     * 
     * @param param
     *            リクエストパラメータ
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public AddCrashReportResponse addCrashReport(AddCrashReportRequest param)
            throws WatashiMoveException;

    /**
     * クラッシュレポート登録
     * 
     * @param param
     *            リクエストパラメータ
     * @return レスポンス
     */
    public AddCrashReportResponse addCrashReport(AddCrashReportRequest param,
                final String wmid, final String wmkey);

    /**
     * クラッシュレポート登録
     * 
     * @param param
     *            リクエストパラメータ
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public AddCrashReportResponse addCrashReport(AddCrashReportRequest param,
            final AccessToken accessToken)
            throws WatashiMoveException;

    /**
     * ユーザー登録
     * 
     * @param reqParam リクエストパラメータ
     * @param wmid wmid
     * @param wmkey wmkey
     * @return レスポンス
     */
    public UserAddResponse userAdd(UserAddRequest reqParam, String wmid, String wmkey);

    /**
     * ユーザー登録
     * 
     * @param reqParam リクエストパラメータ
     * @param token アクセストークン
     * @return レスポンス
     * @throws WatashiMoveException
     */
    public UserAddResponse userAdd(UserAddRequest reqParam, AccessToken token)
            throws WatashiMoveException;

    /**
     * 設定情報のセット
     * 
     * @param config コンフィグ
     */
    public void setConfig(Configuration config);
    
    /**
     * WebAPIのアクセスキーを取得する
     * 
     * @return WebAPIのアクセスキー
     */
    public AccessKey getAccessKey();

    /**
     * WebAPIのアクセスキーを設定する
     * 
     * @param key WebAPIのアクセスキー
     */
    public void setAccessKey(final AccessKey key) throws WatashiMoveException;

    /**
     * 現在保持しているアクセストークンを取得する
     * 
     * @return アクセストークン
     */
    public AccessToken getAccessToken();

    /**
     * アクセストークンを設定する
     * 
     * @param token アクセストークン
     * @throws WatashiMoveException
     */
    public void setAccessToken(final AccessToken token)
                throws WatashiMoveException;

    /**
     * wmidアクセストークンを取得する
     * 
     * @param wmid 申請でもらったwmid
     * @return wmid 用アクセストークン
     */
    public AccessToken getAccessToken(String wmid);

    /**
     * wmid, passwordアクセストークンを取得する
     * 
     * @param wmid 申請でもらったwmid
     * @param password 申請でもらったpassword
     * @return wmid 用アクセストークン
     * @throws WatashiMoveException
     */
    public AccessToken getAccessToken(String wmid, String password)
            throws WatashiMoveException;
    
    /**
     * 現在の情報を消去する
     * 
     * @throws WatashiMoveException
     */
    public void clearAccessInfo()
            throws WatashiMoveException;
    
    /**
     * 端末に保存されている情報を読み込み、アクセストークンをセットする
     * 
     * @throws WatashiMoveException
     * @see #setAccessToken(AccessToken)
     */
    public void loadAccessInfo()
                throws WatashiMoveException;
    
    /**
     * ログイン済みかどうか
     * @return ログイン済みの場合 true
     */
    public boolean isLoggedIn();

    /**
     * wmidを返す
     * 
     * @return wmid
     */
    public String getWmid();
    
    /**
     * HTTPに関連する情報
     * 
     * @return HTTPに関連する情報
     */
    HttpInfo getHttpInfo();
    
    /**
     * ユーザ登録用wmidを取得(WMIDなし)
     * 
     * @return ユーザ登録用wmid発行管理データ
     */
    public AccessKey registWmIdUser();
    
    /**
     * ユーザ登録用wmidを取得(WMIDあり)
     * 
     * @return ユーザ登録用wmid発行管理データ
     */
    public AccessKey updateWmIdUser();
    
    /**
     * ユーザ登録、セッション情報の削除
     * 
     * @throws WatashiMoveException
     */
    public void cancelWmIdUser() throws WatashiMoveException;
    
    /**
     * アクセストークンの更新
     * 
     * @return アクセストークン
     */
    public AccessToken updateAccessToken();
    
    /**
     * API利用可否状況の取得
     * 
     * @param param リクエストパラメータ
     * @return API利用可否状況
     * @throws WatashiMoveException
     */
    public GetFunctionEnableResponse getFunctionEnable(GetFunctionEnableRequest param)
                throws WatashiMoveException;
    
    /**
     * 自由少し指定フォーマットリクエスト、GET
     * @throws WatashiMoveException
     */
    public String freeFormatGetRequest(String relativeUrl, Hashtable<String, String> params)
                throws WatashiMoveException;
    
    
    /**
     * 自由少し指定フォーマットリクエスト、PUT
     * @throws WatashiMoveException
     */
    public String freeFormatPutRequest(String relativeUrl, String jsonString)
                throws WatashiMoveException;
    
    /**
     * 自由少し指定フォーマットリクエスト、POST
     * @throws WatashiMoveException
     */
    public String freeFormatPostRequest(String relativeUrl, String body)
                throws WatashiMoveException;
    
    /**
     * 自由少し指定フォーマットリクエスト、DELETE
     * @throws WatashiMoveException
     */
    public String freeFormatDeleteRequest(String relativeUrl, String body)
                throws WatashiMoveException;
    
    /**
     * アクセスキーを取得
     * @return アクセスキー
     * @throws WatashiMoveException
     */
    public AccessKey getAccessKeyAPI()
                throws WatashiMoveException;

    /**
     * サーバーの持つセッション情報を取得する
     * 
     * @throws WatashiMoveException
     */
    public GetSessionInfoResponse getSessionInfo()
            throws WatashiMoveException;

    /**
     * キャンセル申請リスト取得
     * @throws WatashiMoveException
     */
    public GetCancelListResponse getCancelList(GetCancelListRequest reqParam)
            throws WatashiMoveException;

    /**
     * ユーザー情報取得
     * 
     * @throws WatashiMoveException
     */
    public GetUserInfoResponse getUserInfo(GetUserInfoRequest request)
            throws WatashiMoveException;

}
