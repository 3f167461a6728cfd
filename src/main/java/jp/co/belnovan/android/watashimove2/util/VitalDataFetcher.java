/*
 * Reads vital records through WrapperApi on a worker thread and hands them to a listener. It also
 * passes such records to upload tasks. requestVitalData starts a new Thread running
 * GetVitalDataRunnable. That runnable builds a 93-day time window, maps the data type to a
 * type-list string and calls GetVitalData, then calls the listener on the same worker thread. The
 * listener field is read only when the fetch finishes, so whichever listener is set at that moment
 * gets the result. updateOgscData is static and returns the boolean from the upload call it picks.
 */
package jp.co.belnovan.android.watashimove2.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Date;

import jp.co.belnovan.android.watashimove2.api.BloodPressureSync;
import jp.co.belnovan.android.watashimove2.api.WeightDataTask;
import jp.co.ixdadex.healthcare.omoron_connect.wrapper.VitalData;
import jp.co.ixdadex.healthcare.omoron_connect.wrapper.WrapperApi;

/**
 * Utility class for fetching vital data and updating OGSC data with it
 */
public class VitalDataFetcher
{

    /**
     * Vital data types
     */
    public enum VitalDataType
    {
        GET_BLOOD_DATA,
        GET_WEIGHT_DATA
    }

    /**
     * Vital data fetch listener interface
     */
    public interface VitalDataListener
    {
        void onDataReceived(VitalDataType vitalDataType, ArrayList<VitalData> vitalData);

        /**
         * Called when no vital data could be fetched.
         *
         * @param errorType Vital data type
         * @param connectionResult connection result, may be null
         */
        void onDataError(VitalDataType errorType, ConnectionResult connectionResult);
    }

    private static final String logTag = VitalDataFetcher.class.getSimpleName();

    /**
     * Shared by every runnable this instance starts. When it is null, results are dropped after
     * logging.
     */
    private VitalDataListener listener;

    /**
     * Fetch vital data of the given type on a background thread and notify the listener
     */
    public void requestVitalData(Context context, VitalDataType dataType)
    {
        Logger.logDetail(logTag, "getVitalData", "START");

        Logger.logDetail(logTag, "getVitalData", "Data type : " + dataType);

        // Each call starts its own thread. Concurrent calls are not serialized, and each one
        // reports to the same listener.
        new Thread(new GetVitalDataRunnable(context, dataType)).start();
    }

    public void setListener(VitalDataListener listener)
    {
        this.listener = listener;
    }

    private class GetVitalDataRunnable implements Runnable
    {
        Context context = null;
        VitalDataType dataType = null;

        GetVitalDataRunnable(Context context, VitalDataType dataType)
        {
            this.context = context;
            this.dataType = dataType;
        }

        /**
         * Takes the data type from the field set in the constructor, not from its parameter.
         */
        protected ArrayList<VitalData> fetchData(VitalDataType... vitalDataType)
        {
            Logger.logDetail(logTag, "GetVitalDataRunnable#doInBackground", "START");

            Logger.logDetail(logTag, "GetVitalDataRunnable#doInBackground", "dataType = " + dataType);

            long[] times = getTimeRange();

            String vitalTypes = null;

            // Chooses the comma-separated type list for GetVitalData: blood data uses one list and
            // weight data another.
            switch (dataType)
            {
                case GET_BLOOD_DATA:
                    vitalTypes = "1,2,3";
                    break;
                case GET_WEIGHT_DATA:
                    vitalTypes = "257,259,260,261,262,263,264";
                    break;
            }

            WrapperApi api = new WrapperApi(context, "YOUR_APP_KEY", context.getPackageName());
            // times[0] and times[1] are passed as the from and to points. A -1 left by
            // getTimeRange is passed on unchanged.
            ArrayList<VitalData> dataList = api.GetVitalData(null, vitalTypes, times[0], times[1], 2, 0, -1);

            Logger.logDetail(logTag, "GetVitalDataRunnable#doInBackground", "END");

            return dataList;
        }

        protected void deliverResult(ArrayList<VitalData> result)
        {
            Logger.logDetail(logTag, "GetVitalDataRunnable#onPostExecute", "START");

            Logger.logDetail(logTag, "GetVitalDataRunnable#onPostExecute", "dataType = " + dataType);

            if (listener != null)
            {
                // A null list is reported as an error with a null ConnectionResult. Any non-null
                // list, even an empty one, goes to onDataReceived.
                if (result == null)
                {
                    listener.onDataError(dataType, null);
                } else {
                    listener.onDataReceived(dataType, result);
                }
            }

            Logger.logDetail(logTag, "GetVitalDataRunnable#onPostExecute", "END");
        }

        @Override
        public void run() {
            // Fetch and delivery run one after the other on the worker thread, so listener
            // callbacks arrive off the main thread.
            deliverResult(fetchData());
        }
    }

    /**
     * Update OGSC data with the given vital data
     *
     * @param vitalDataList Vital data for update
     *
     * @return Update result
     */
    public static boolean updateOgscData(Context context, VitalDataType dataType, ArrayList<VitalData> vitalDataList) {
        Logger.logDetail(logTag, "updateOGSCData", "START");

        boolean result = false;

        // Blood data goes to BloodPressureSync.sendAutomaticListData and weight data to
        // WeightDataTask.sendAutomaticList. Each task is built fresh from the context.
        switch (dataType) {
            case GET_BLOOD_DATA:
                BloodPressureSync bloodPressureSync = new BloodPressureSync(context);
                result = bloodPressureSync.sendAutomaticListData(vitalDataList);
                break;
            case GET_WEIGHT_DATA:
                WeightDataTask weightDataTask = new WeightDataTask(context);
                result = weightDataTask.sendAutomaticList(vitalDataList);
                break;
        }

        Logger.logDetail(logTag, "updateOGSCData", "END");
        return result;
    }

    /**
     * Get date/time range for vital data fetching
     * @return from and to points of time
     */
    private long[] getTimeRange() {

        Logger.logDetail(logTag, "getFromToTime", "START");

        // The window ends at the end of the current day, so records from later today fall inside
        // it.
        Date nowTime = DateTimeUtil.endOfDay(new Date());

        // Start of the day 93 days before the end of today
        Date beforeTime = DateTimeUtil.startOfDay(DateTimeUtil.addDays(nowTime, -93));

        long conversionToTime = nowTime.getTime();
        long conversionFromTime = beforeTime.getTime();

        // Each slot stays -1 when its converted time is 0, the epoch instant. Otherwise it holds
        // milliseconds since the epoch, with from in slot 0 and to in slot 1.
        long[] times = new long[]{-1, -1};

        if (conversionFromTime != 0) {
            times[0] = conversionFromTime;
        } else {
            Logger.logDetail(logTag, "getFromToTime", "[From] Time Format Failed");
        }

        if (conversionToTime != 0) {
            times[1] = conversionToTime;
        } else {
            Logger.logDetail(logTag, "getFromToTime", "[To] Time Format Failed");
        }

        Logger.logDetail(logTag, "getFromToTime", "END");
        return times;
    }
}
