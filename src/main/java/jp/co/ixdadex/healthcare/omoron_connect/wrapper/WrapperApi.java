/*
 * Reads vital data, a device list and a user profile from another app's content provider at
 * BASE_URI, turning its text cursor columns into VitalData, EquipmentInfo and UserProfileInfo
 * objects. Every public method first runs activate, directly or through checkParam, and stops on a
 * negative result before its own query. activate checks the provider's version and then sends this
 * app's package name and AppId for authentication. Each method then queries one path under
 * BASE_URI, parses each column from text, and closes the cursor. The only shared state is the
 * Context, AppId and package name fixed by the constructor.
 */
package jp.co.ixdadex.healthcare.omoron_connect.wrapper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class WrapperApi {
    
    /**
     * Result codes returned by activate and checkParam. Only SUCCESS is non-negative, so callers
     * treat any value below SUCCESS as failure.
     */
    public static final int SUCCESS = 0;
    public static final int VERSION_ERROR = -1;
    public static final int PARAMETER_ERROR = -2;
    public static final int NOT_INSTALL_ERROR = -3;
    public static final int AUTHENTICATION_FAILED = -5;
    public static final int UNDEFINED_ERROR = -1000;
    
    /**
     * Keys searched for inside the MetaDataList text that getDividedVitalData splits by hand.
     */
    public static final String DIVIDED_DATA_PERIOD     = "dataPeriod";
    public static final String DIVIDED_MEASUREMENT     = "measurement";
    public static final String DIVIDED_MEASUREMENT_DETAILS     = "measurementDetails";
    public static final String DIVIDED_ACTUAL_START_DATE_UTC     = "actualStartDate";
    
    /**
     * Raw codes the provider may return from the activate query. activate collapses the whole
     * range 500 to 504 into AUTHENTICATION_FAILED.
     */
    public static final int AUTHENTICATION_FAILED_BY_APP_IDENTIFIERS = 500;
    public static final int AUTHENTICATION_FAILED_BY_APP_ID = 501;
    public static final int AUTHENTICATION_FAILED_BY_URL_SCHEME = 502;
    public static final int AUTHENTICATION_FAILED_BY_CERTIFICATE_HASH_VALUE = 503;
    public static final int UNAUTHORIZED_USER = 504;
    
    /**
     * Sent to the provider as the third activate argument, and compared with each version_result
     * row in checkVersion.
     */
    private static final int OMRONCONNECT_LIB_VERSION = 1;
    
    private static final String PATH_VERSION = "version";
    private static final String PATH_ACTIVATE = "activate";
    private static final String PATH_GETVITALDATA = "data";
    private static final String PATH_GETUSERPROF = "user";
    private static final String PATH_GETDEVICELIST = "device";
    private static final String PATH_GETVITALCOUNT = "count";

    public static final String BASE_URI = "content://jp.co.ixdadex.healthcare.ixdadex_connect.vitaldatacontentprovider/";
    private static final String AUTHORITY = "jp.co.ixdadex.healthcare.ixdadex_connect.vitaldatacontentprovider";

    /**
     * Column names read from the device list cursor.
     */
    private static final String RET_DEVICELIST_ID = "Id";
    private static final String RET_DEVICELIST_EQUIPMENTID = "EquipmentId";
    private static final String RET_DEVICELIST_SERIALID = "SerialId";
    private static final String RET_DEVICELIST_USERID = "UserId";
    private static final String RET_DEVICELIST_DATAID = "DataId";
    private static final String RET_DEVICELIST_DATAVALUE = "DataValue";
    private static final String RET_DEVICELIST_DEVICEMODEL = "DeviceModel";
    private static final String RET_DEVICELIST_DEVICECATEGORYID = "DeviceCategoryId";
    private static final String RET_DEVICELIST_DELETEFLAG = "DeleteFlag";
    private static final String RET_DEVICELIST_UPDATETIME = "UpdateTime";

    /**
     * Column names read from the first row of the user profile cursor.
     */
    private static final String RET_USERPROF_MAILADORESS        = "MailAddress";
    private static final String RET_USERPROF_PHONENO            = "PhoneNo";
    private static final String RET_USERPROF_GENDER             = "Gender";
    private static final String RET_USERPROF_BIRTHDAY           = "Birthday";
    private static final String RET_USERPROF_HEIGHT             = "Height";
    private static final String RET_USERPROF_HEIGHTSAVEUNIT     = "HeightSavedUnit";
    private static final String RET_USERPROF_WEIGHT             = "Weight";
    private static final String RET_USERPROF_WEIGHTSAVEUNIT     = "WeightSavedUnit";

    /**
     * Column names read from each vital data row.
     */
    private static final String RET_VITAL_INDEXID = "IndexId";
    private static final String RET_VITAL_DEVICETYPE = "DeviceType";
    private static final String RET_VITAL_SERIALID = "SerialId";
    private static final String RET_VITAL_USERID = "UserId";
    private static final String RET_VITAL_STARTDATE = "StartDate";
    private static final String RET_VITAL_ENDDATE = "EndDate";
    private static final String RET_VITAL_STARTDATELOCAL = "StartDateLocal";
    private static final String RET_VITAL_ENDDATELOCAL = "EndDateLocal";
    private static final String RET_VITAL_MEASUREMENT = "Measurement";
    private static final String RET_VITAL_EXPONENT = "Exponent";
    private static final String RET_VITAL_UNIT = "Unit";
    private static final String RET_VITAL_TIMEZONE = "TimeZone";
    private static final String RET_VITAL_EQUIPMENTID = "EquipmentId";
    private static final String RET_VITAL_SEQNUM = "SeqNum";
    private static final String RET_VITAL_ACTUALSTART = "ActualStart";
    
    private static final String RET_ACTIVATE_RESULT = "result";
    private static final String RET_VITAL_TIMEDIVLIST = "MetaDataList";
    private static final String RET_VERSION_RESULT = "version_result";

    private static final int EQUIP_INFO_CODE_REGISTERED_FLAG = 0;
    private static final int EQUIP_INFO_CODE_DEVICE_MODEL = 4;
    private static final int EQUIP_INFO_CODE_LAST_TRANSFERRED_DATE = 11;
    
    /**
     * Set once by the constructor and read by every provider query and package lookup.
     */
    Context mContext = null;
    String mAppId = null;
    String mPackageName = null;

    
    private static final boolean DEBUG = true;
    
    public WrapperApi(Context aContext, String aAppId, String aPackageName) {
        
        mContext = aContext;
        mAppId = aAppId;
        mPackageName = aPackageName;

    }

    /**
     * IxdadexConnectの起動とAppID認証確認
     * 
     * @return 
         0 (SUCCESS) :   AppIDが認証出来た場合
         AUTHENTICATION_FAILED : AppIDが認証出来ない場合
     */
    private int activate(){
        
        // Stays UNDEFINED_ERROR only until one of the branches below assigns it, so every path
        // returns a code from the constants above.
        int lRet = UNDEFINED_ERROR;

        // Vital Connectがインストールされているかチェック
        if ( !checkVersion() ) {
            // Reached when no version row matched. The installed package list separates an
            // out-of-date provider from a missing one.
            PackageManager pm = mContext.getPackageManager();
            // インストールされたアプリケーションの一覧を取得
            List<ApplicationInfo> applications = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            
            // Vital Connectがインストールされている場合はVERSION_ERRORを返し
            // それ以外は NOT_INSTALL_ERRORを返す
            boolean isFind = false;
            for(ApplicationInfo application : applications) {
                // Scans the installed packages for the provider app's package name. A match means
                // the app exists but reports no matching version.
                if(application.packageName.equals("jp.co.ixdadex.healthcare.ixdadex_connect")) {
                    lRet = VERSION_ERROR;
                    isFind = true;
                    break;
                }
            }
            
            if ( !isFind ) { lRet = NOT_INSTALL_ERROR; }
            
        } else {
            
            ContentResolver lResolver = mContext.getContentResolver();
            Uri lUri = Uri.parse(BASE_URI + PATH_ACTIVATE);
            // The provider reads the arguments by position: package name, AppId, library version,
            // and three unused slots.
            String[] selectArgs = new String[6];
            selectArgs[0] = mPackageName;
            selectArgs[1] = mAppId;
            selectArgs[2] = String.valueOf(OMRONCONNECT_LIB_VERSION);
            selectArgs[3] = null;
            selectArgs[4] = null;
            selectArgs[5] = null;

            Cursor lCur = lResolver.query(lUri, null, null, selectArgs, null);
            
            // Only the first row's result column is read.
            lCur.moveToFirst();

            // The result arrives as text, so it is parsed to an int before being mapped. For
            // example, "0" stays SUCCESS, "503" becomes AUTHENTICATION_FAILED, and "7" becomes
            // UNDEFINED_ERROR.
            lRet = Integer.parseInt(lCur.getString(lCur.getColumnIndex(RET_ACTIVATE_RESULT)));
            lCur.close();
            
            //何らかの認証情報がエラーの場合、AUTHENTICATION_FAILEDを返す
            if( ( lRet >= AUTHENTICATION_FAILED_BY_APP_IDENTIFIERS ) && (lRet <= UNAUTHORIZED_USER) ) {
                lRet = AUTHENTICATION_FAILED;
            } else if( lRet != SUCCESS ) {
                //その他のエラーの場合、UNDEFINED_ERROR
                lRet = UNDEFINED_ERROR;
            }
        }
        
        return lRet;
    }
    
    private int checkParam(String aModel, String aIndex) {
        // Activation runs before the argument checks, so a version or authentication failure is
        // reported even when the arguments are also invalid.
        int ret = activate();
        if( ret < SUCCESS ) {
            return ret;
        }
        
        // At least one of model and index must be given. For example, model "BP" with a null index
        // passes.
        if( (aModel == null) && (aIndex == null) ) {
            ret = PARAMETER_ERROR;
            return ret;
        }
        // && binds tighter than ||, so each pair reads as "given and empty". A non-null "" in
        // either argument fails, while null is accepted.
        if( (aModel != null) && aModel.equals("") || (aIndex != null) && aIndex.equals("") ) {
            ret = PARAMETER_ERROR;
            return ret;
        }
        return ret;
    }
    
    /**
     * Same rules as the two-argument form with the serial added. At least one of the three must be
     * non-null, and none may be empty.
     */
    private int checkParam(String aModel, String aIndex, String aSerialId) {
        int ret = activate();
        if( ret < SUCCESS ) {
            return ret;
        }
        
        if( (aModel == null) && (aIndex == null) && (aSerialId == null)) {
            ret = PARAMETER_ERROR;
            return ret;
        }
        if( (aModel != null) && aModel.equals("") || (aIndex != null) && aIndex.equals("") || (aSerialId != null ) && aSerialId.equals("") ) {
            ret = PARAMETER_ERROR;
            return ret;
        }
        
        return ret;
    }
    
    /**
     * IxdadexConnectインストールされた最新バージョンのチェック
     * 
     * @return 
         true (SUCCESS)   : 最新バージョンとバージョン情報が一致した場合
         false : 最新バージョンとバージョン情報が一致してない、またはOBDがインストールされていない場合
     */
    private boolean checkVersion() {
        boolean lRet = false;
        ContentResolver lResolver = mContext.getContentResolver();
        Uri lUri = Uri.parse(BASE_URI + PATH_VERSION);
        // The version path is queried with no arguments. A null cursor leaves the result false.
        Cursor lCur = lResolver.query(lUri, null, null, null, null);

        if (lCur != null) {
            // Looks through every returned row and succeeds as soon as any version_result equals
            // OMRONCONNECT_LIB_VERSION.
            while (lCur.moveToNext()) {

                int lVer = Integer.parseInt(lCur.getString(lCur
                        .getColumnIndex(RET_VERSION_RESULT)));
                if (OMRONCONNECT_LIB_VERSION == lVer) {
                    lRet = true;
                    break;
                }
            }
            lCur.close();
        }
        
        return lRet;
    }

    /**
     * Splits a MetaDataList string shaped like [{...},{...}] into one DividedVitalData per brace
     * group. Each group must contain measurementDetails, "[[" and "]]", or the substring calls
     * throw StringIndexOutOfBoundsException.
     */
    private ArrayList<DividedVitalData> getDividedVitalData(String dividedVitalData) {
        ArrayList<DividedVitalData> resultDivividedVitalData = new ArrayList<DividedVitalData>();
        // 先頭と末尾の括弧をはずし、要素（},{）ごとに分割する
        String[] dividedVitalDatas = dividedVitalData.replaceFirst("\\[\\{", "").replaceFirst("\\}\\]", "")
                .split("\\},\\{");
        int dividedVitalDatasLen = dividedVitalDatas.length;
        for (int i = 0; i < dividedVitalDatasLen; i++) {
            DividedVitalData divided = new DividedVitalData();
            // 各パラメータの分割
            String tmpData = dividedVitalDatas[i];
            // The part before measurementDetails is cut off first. Without this, the nested
            // [[...]] pairs would be split on commas, and "measurementDetails" would also match
            // the measurement check below.
            String baseData = tmpData.substring(0, tmpData.indexOf(DIVIDED_MEASUREMENT_DETAILS));

            // Each key:value field is matched by key text, and its value is everything after the
            // first colon. For example, "dataPeriod:60,measurement:3,actualStartDate:1000," gives
            // period "60", measurement 3 and start date 1000.
            String[] datas = baseData.split(",");
            for (String data : datas) {
                if (data.contains(DIVIDED_ACTUAL_START_DATE_UTC)) {
                    divided.setStartDate(Long.parseLong(data.substring(data.indexOf(":") + 1)));
                } else if (data.contains(DIVIDED_DATA_PERIOD)) {
                    divided.setPeriod(data.substring(data.indexOf(":") + 1));
                } else if (data.contains(DIVIDED_MEASUREMENT)) {
                    divided.setMeasurement(Integer.parseInt(data.substring(data.indexOf(":") + 1)));
                }
            }
            //積算値の配列データはそのまま格納
            /* [[0,0],[1,1],[2,3],... ]   */
            divided.setDividedDataDetails(tmpData.substring(tmpData.indexOf("[["), tmpData.indexOf("]]") + 2));
            resultDivividedVitalData.add(divided);
        }

        return resultDivividedVitalData;
    }
    
    /*********************************************************************
     * バイタルデータ取得
     * 
     * @param aModel
     * @param aIndex
     * @param aFrom
     * @param aTo
     * @param aSort 2以外は1として扱う
     * @param aOffset
     * @param aLimit
     * @return
     */
    public ArrayList<VitalData> GetVitalData(String aModel, String aIndex, long aFrom, long aTo, int aSort,
            int aOffset, int aLimit) {
        // Uses defaults for the extra arguments: no divided data, user -1 (no user given), and a
        // null serial. Model or index must therefore be non-null to pass checkParam.
        return GetVitalData(aModel, aIndex, aFrom, aTo, aSort, aOffset, aLimit, false, -1, null);
    }
    
    public ArrayList<VitalData> GetVitalData(String aModel, String aIndex, long aFrom, long aTo, int aSort,
            int aOffset, int aLimit, boolean aInputData, int aUserId, String aSerialId) {
        
        ArrayList<VitalData> lVitalList;
        
        // バージョンチェック
        if ( !checkVersion() ) { lVitalList = null; return lVitalList; }
        
        // パラメータのチェック
        int ret = checkParam(aModel, aIndex, aSerialId);
        if( ret < SUCCESS ) {
            lVitalList = null;
            return lVitalList;
        }
        
        // Normalises the inputs before sending them. A sort other than 2 becomes 1, negative
        // offset, limit, from or to become 0, and any negative user id becomes -1.
        int sort =  aSort;
        if( sort != 2 ) {
            sort = 1;
        }
        int offset = aOffset;
        if( offset < 0 ) {
            offset = 0;
        }
        int limit = aLimit;
        if( limit < 0 ) {
            limit = 0;
        }
        int userId = aUserId;
        if( userId < 0 ) {
            userId = -1;
        }
        
        long from = aFrom;
        if( from < 0 ) {
            from = 0;
        }
        long to = aTo;
        if( to < 0 ) {
            to = 0;
        }
        
        ContentResolver lResolver = mContext.getContentResolver();
        Uri lUri = Uri.parse(BASE_URI + PATH_GETVITALDATA);
        // The provider reads these nine arguments by position, so their order must match: model,
        // index, from, to, sort, offset, limit, user id, serial.
        String[] selectArgs = new String[9];
        selectArgs[0] = aModel;
        selectArgs[1] = aIndex;
        selectArgs[2] = String.valueOf(from);
        selectArgs[3] = String.valueOf(to);
        selectArgs[4] = String.valueOf(sort);
        selectArgs[5] = String.valueOf(offset);
        selectArgs[6] = String.valueOf(limit);
        selectArgs[7] = String.valueOf(userId);
        selectArgs[8] = String.valueOf(aSerialId);
        Cursor lCur = lResolver.query(lUri, null, null, selectArgs, null);
        if ( lCur == null ) {
            return null;
        }
        
        ArrayList<VitalData> lResultList = new ArrayList<VitalData>();
        
        // The finally block closes the cursor even when a column fails to parse. A
        // NumberFormatException still propagates to the caller.
        try {
        while (lCur.moveToNext()) {
            
            VitalData vital = new VitalData();
            vital.setIndexId(Integer.parseInt(lCur.getString(lCur
                    .getColumnIndex(RET_VITAL_INDEXID))));
            vital.setDeviceType(lCur.getString(lCur
                    .getColumnIndex(RET_VITAL_DEVICETYPE)));
            vital.setSerialId(lCur.getString(lCur
                    .getColumnIndex(RET_VITAL_SERIALID)));
            vital.setUserId(Integer.parseInt(lCur.getString(lCur
                    .getColumnIndex(RET_VITAL_USERID))));
            vital.setStartDate(Long.parseLong(lCur.getString(lCur
                    .getColumnIndex(RET_VITAL_STARTDATE))));
            vital.setEndDate(Long.parseLong(lCur.getString(lCur
                    .getColumnIndex(RET_VITAL_ENDDATE))));
            vital.setStartDateLocal(Long.parseLong(lCur.getString(lCur
                    .getColumnIndex(RET_VITAL_STARTDATELOCAL))));
            vital.setEndDateLocal(Long.parseLong(lCur.getString(lCur
                    .getColumnIndex(RET_VITAL_ENDDATELOCAL))));
            vital.setMeasurement(Integer.parseInt(lCur.getString(lCur
                    .getColumnIndex(RET_VITAL_MEASUREMENT))));
            vital.setExponent(Integer.parseInt(lCur.getString(lCur
                    .getColumnIndex(RET_VITAL_EXPONENT))));
            vital.setUnit(Integer.parseInt(lCur.getString(lCur
                    .getColumnIndex(RET_VITAL_UNIT))));
            vital.setTimeZone(lCur.getString(lCur
                    .getColumnIndex(RET_VITAL_TIMEZONE)));
            // MetaDataList is read only when requested. The text "[]" means the row has no divided
            // data, and the field is then left unset.
            if (aInputData) {
                String dividedVitalData = lCur.getString(lCur.getColumnIndex(RET_VITAL_TIMEDIVLIST));
                if (!dividedVitalData.equals("[]")) {
                    // 積算データがない場合は格納しない
                    vital.setDevidedVitalData(getDividedVitalData(dividedVitalData));
                }
            }
            lResultList.add(vital);
        }
        } finally {
            lCur.close();
        }
        
        // An empty list means the query ran but matched no rows. Null is reserved for the failures
        // above.
        lVitalList = lResultList;
        
        return lVitalList;
    }

    /************************************************************************************************
     * バイタルデータ数取得
     * @param aModel
     * @param aIndex
     * @param aFrom
     * @param aTo
     * @return
     */
    public int GetVitalDataCount(String aModel, String aIndex, long aFrom, long aTo)
    {
        int vitalCount;
    
        // パラメータのチェック
        int ret = checkParam(aModel, aIndex);
        if( ret < SUCCESS ) {
            vitalCount = ret;
            {
                return vitalCount;
            }
        }
        
        long from = aFrom;
        if( from < 0 ) {
            from = 0;
        }
        long to = aTo;
        if( to < 0 ) {
            to = 0;
        }
        
        ContentResolver lResolver = mContext.getContentResolver();
        Uri lUri = Uri.parse(BASE_URI + PATH_GETVITALCOUNT);
        // Uses the same nine-slot layout as GetVitalData. Sort, offset, limit and user id are sent
        // as "0", and the serial is null.
        String[] selectArgs = new String[9];
        selectArgs[0] = aModel;
        selectArgs[1] = aIndex;
        selectArgs[2] = String.valueOf(from);
        selectArgs[3] = String.valueOf(to);
        selectArgs[4] = String.valueOf(0);
        selectArgs[5] = String.valueOf(0);
        selectArgs[6] = String.valueOf(0);
        selectArgs[7] = String.valueOf(0);
        selectArgs[8] = null;
        Cursor lCur = lResolver.query(lUri, null, null, selectArgs, null);
        if (lCur != null) {
            // The count is the number of rows the provider returns. A null cursor counts as 0.
            vitalCount = lCur.getCount();
            lCur.close();
        } else {
            vitalCount = 0;
        }
        
        return vitalCount;
        
    }

    /*********************************************************************
     * 対象ユーザのデバイスリスト取得
     * @return EquipmentInfo のリスト
     */
    public ArrayList<EquipmentInfo> getDeveiceList() {
        // Includes equipment whose registered flag is 1.
        return this.getDeveiceList(true);
    }
    
    /*********************************************************************
     * 対象ユーザのデバイスリスト取得
     * @param withOBDEquipment falseの場合、OBDで登録済みのものは取得しない
     * @return EquipmentInfo のリスト
     */
    public ArrayList<EquipmentInfo> getDeveiceList(boolean withOBDEquipment) {
        
        ArrayList<EquipmentInfo> lDeviceList = null;
        
        // アクティベート
        int ret = activate();
        if( ret < SUCCESS ) {
            return lDeviceList;
        }

        ContentResolver lResolver = mContext.getContentResolver();
        Uri lUri = Uri.parse(BASE_URI + PATH_GETDEVICELIST);
        Cursor lCur = lResolver.query(lUri, null, null, null, null);
        if ( lCur == null ) {
            return lDeviceList;
        }
        
        // DeviceCheck
        ArrayList<EquipmentInfo> lDevList = new ArrayList<EquipmentInfo>();
        
        while (lCur.moveToNext()) {

            EquipmentInfo aVitalData = new EquipmentInfo();
            // Each cursor row is one data item of one piece of equipment. Its DataId and DataValue
            // are merged by serial in the second pass below.
            aVitalData.setEquipmentId(Integer.parseInt(lCur.getString(lCur
                    .getColumnIndex(RET_DEVICELIST_EQUIPMENTID))));
            aVitalData.setSerialId(lCur.getString(lCur
                    .getColumnIndex(RET_DEVICELIST_SERIALID)));
            aVitalData.setUserId(Integer.parseInt(lCur.getString(lCur
                    .getColumnIndex(RET_DEVICELIST_USERID))));
            aVitalData.setDataId(Integer.parseInt(lCur.getString(lCur
                    .getColumnIndex(RET_DEVICELIST_DATAID))));
            aVitalData.setDataValue(lCur.getString(lCur
                    .getColumnIndex(RET_DEVICELIST_DATAVALUE)));
            aVitalData.setDeviceType(lCur.getString(lCur
                    .getColumnIndex(RET_DEVICELIST_DEVICEMODEL)));
            String deleteFlag = lCur.getString(lCur.getColumnIndex(RET_DEVICELIST_DELETEFLAG));
            
            if (withOBDEquipment) {
                // OBDで登録フラグのチェック
                aVitalData.setRegisteredFlag(aVitalData.isRegistEquipment());
                lDevList.add(aVitalData);
            } else {
                
                // OBDで登録フラグのチェック
                aVitalData.setRegisteredFlag(aVitalData.isRegistEquipment());
                // OBDで登録済みでなければ追加
                if (aVitalData.getRegisteredFlag() != 1) {
                    lDevList.add(aVitalData);
                }
            }
        }
        lCur.close();
        // Only rows with a non-zero user id are returned. Every row, including user-id-0 rows, can
        // still supply a device type below.
        ArrayList<EquipmentInfo> mDevList = new ArrayList<EquipmentInfo>();
        for (EquipmentInfo vo : lDevList) {
            if (vo.getUserId() != 0) {
                mDevList.add(vo);
            }
        }
        
        // 同じシリアルのDataIdが4の値をデバイスタイプとして設定
        for (EquipmentInfo vo : lDevList) {
            for (EquipmentInfo vo2 : mDevList) {
                if (vo.getSerialId().equals(vo2.getSerialId())) {
                    // DataId 4 matches EQUIP_INFO_CODE_DEVICE_MODEL. Its DataValue replaces the
                    // DeviceModel column as the device type for every returned entry with the same
                    // serial, and a later matching row overwrites an earlier one.
                    if (vo.getDataId() == 4) {
                        vo2.setDeviceType(vo.getDataValue());
                    }
                }
            }
        }
        
        return mDevList;
    }

    /*********************************************************************
     * 対象ユーザのプロファイル取得
     * @return UserProfileInfo
     */
    public UserProfileInfo getUserProfile() {
        
        // アクティベート
        int ret = activate();
        if( ret < SUCCESS ) {
            return null;
        }

        ContentResolver lResolver = mContext.getContentResolver();
        Uri lUri = Uri.parse(BASE_URI + PATH_GETUSERPROF);
        Cursor lCur = lResolver.query(lUri, null, null, null, null);
        if ( lCur == null ) {
            return null;
        }

        // An empty cursor is closed and treated like a failure, so null is returned.
        if (!lCur.moveToFirst()) {
            lCur.close();
            return null;
        }
        // Only the first row is read. Gender, height, weight and their units are parsed from text,
        // and a non-numeric value throws NumberFormatException.
        UserProfileInfo aResultUserProfile = new UserProfileInfo();
        aResultUserProfile.setMailAddress(lCur.getString(lCur
                .getColumnIndex(RET_USERPROF_MAILADORESS)));
        aResultUserProfile.setPhoneNo(lCur.getString(lCur
                .getColumnIndex(RET_USERPROF_PHONENO)));
        aResultUserProfile.setGender(Integer.parseInt(lCur.getString(lCur
                .getColumnIndex(RET_USERPROF_GENDER))));
        aResultUserProfile.setBirthday(lCur.getString(lCur
                .getColumnIndex(RET_USERPROF_BIRTHDAY)));
        aResultUserProfile.setHeight(Float.parseFloat(lCur.getString(lCur
                .getColumnIndex(RET_USERPROF_HEIGHT))));
        aResultUserProfile.setHeightSavedUnit(Integer.parseInt(lCur.getString(lCur
                .getColumnIndex(RET_USERPROF_HEIGHTSAVEUNIT))));
        aResultUserProfile.setWeight(Float.parseFloat(lCur.getString(lCur
                .getColumnIndex(RET_USERPROF_WEIGHT))));
        aResultUserProfile.setWeightSavedUnit(Integer.parseInt(lCur.getString(lCur
                .getColumnIndex(RET_USERPROF_WEIGHTSAVEUNIT))));
        lCur.close();
        return aResultUserProfile;
    }
    
}
