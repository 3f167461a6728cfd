/*
 * Fetches blood pressure readings from the WatashiMove API for a date range and turns them into
 * parallel arrays in a VitalBlood, and also posts blood pressure readings taken from VitalData
 * items. The two configure methods set the range, data unit and listeners, then call
 * startDataRequest; fetchData reads those fields, and when configureWithLatch was used it also
 * averages morning pulses into the caller's maps, gets evening pulses from BloodPulseManager, and
 * counts the latch down. sendAutomaticListData groups VitalData items into
 * systolic/diastolic/pulse triples, stores the built request in updateRequest, and then calls
 * postData, which sends that field.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.common.BloodPulseManager;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.BloodPressure;
import jp.co.belnovan.android.watashimove2.model.BloodPressureVital;
import jp.co.belnovan.android.watashimove2.model.BloodPressureVitalData;
import jp.co.belnovan.android.watashimove2.model.VitalBlood;
import jp.co.ixdadex.healthcare.omoron_connect.wrapper.VitalData;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.code.DataType;
import jp.valradex.api.code.DataUnit;
import jp.valradex.api.code.DeviceId;
import jp.valradex.api.entity.GetMeasureDataRequest;
import jp.valradex.api.entity.MeasureDataAllDevice;
import jp.valradex.api.entity.MeasureDataBloodPressureMeasure;
import jp.valradex.api.entity.UpdateMeasureDataRequest;
import jp.valradex.api.entity.Vital;

public class BloodPressureSync extends AsyncRequest<VitalBlood> {
    private static final String LOG_TAG = "i";

    /**
     * Number of days before endDate used as the start when no startDate is given; 0 there means
     * 31.
     */
    public int dayCount;
    private Date startDate;
    private Date endDate;
    /**
     * Stays null unless configureWithLatch supplies one; fetchData counts it down in its finally
     * block.
     */
    private CountDownLatch latch = null;

    /**
     * The +09:00 offset is literal pattern text, not taken from the date's time zone, so every
     * formatted date carries that suffix.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+09:00");

    /**
     * Only a value equal to DataUnit.PER_HOUR's short value selects hourly data; any other value,
     * including the default 0, selects daily.
     */
    private int dataUnit = 0;
    /**
     * Set to true only by configureWithLatch; it turns on the morning and evening pulse work in
     * fetchData.
     */
    private boolean calcPulse = false;

    /**
     * configureWithLatch replaces this map with the caller's, so morning averages are written
     * straight into it, keyed by the day's midnight.
     */
    private HashMap<Date, Float> morningPulses = new HashMap<Date, Float>(); // キー Date, value float

    /**
     * Also replaced by the caller's map in configureWithLatch; filled from BloodPulseManager with
     * putAll, so an existing key is overwritten.
     */
    private HashMap<Date, Float> eveningPulses = new HashMap<Date, Float>(); // キー Date, value float

    public BloodPressureSync(Context context) {
        this.setContext(context);
    }

    /**
     * Returns the value unchanged for exponent 0. Otherwise it multiplies by 10^exponent, so 1234
     * with exponent -1 gives 123.4.
     */
    private static float applyExponent(int value, int exponent) {
        Logger.logDetail(LOG_TAG, "calculation", "START");
        float result = value;
        // Math.pow is skipped for exponent 0; for example 12 with exponent 2 gives 1200.
        if (exponent != 0) {
            result = (float) value * (float) Math.pow(10, exponent);
        }
        Logger.logDetail(LOG_TAG, "calculation", "END");
        return result;
    }

    /**
     * Built by sendAutomaticListData just before postData runs; postData sends whatever this field
     * holds.
     */
    UpdateMeasureDataRequest<MeasureDataAllDevice> updateRequest;

    @Override
    protected void postData() throws WatashiMoveException {
        // The server response is only logged; no result is returned to the caller.
        Logger.logError("BloodPressure", WatashiMoveApiHelper.getApi(context).updateAllMeasureData(updateRequest).toString());
    }

    @Override
    protected VitalBlood fetchData() throws WatashiMoveException {
        Logger.logDetail(LOG_TAG, "requestGetData", "START");
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
        GetMeasureDataRequest request = new GetMeasureDataRequest();

        // Locale.US keeps the yyyyMMdd digits in ASCII whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);

        // endDate must be set in this path. With dayCount 0, the start becomes endDate minus 31
        // days; with dayCount 7, it becomes endDate minus 7 days.
        if (startDate == null) {
            if (dayCount == 0) {
                dayCount = 31;
            }
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(endDate);
            calendar.add(Calendar.DATE, -dayCount);
            startDate = calendar.getTime();
        }
        request.setDataUnit(dataUnit == DataUnit.PER_HOUR.shortValue() ? DataUnit.PER_HOUR : DataUnit.PER_DAY);
        request.setStartDate(format.format(startDate));
        request.setDevice(DeviceId.BloodPressure);

        VitalBlood vital = new VitalBlood();

        try {
            request.setEndDate(format.format(endDate));
            request.setDataType((short) 3);

            // Only the first element of the returned list is read below.
            List<BloodPressureVitalData> vitalDataList = WatashiMoveApiHelper.getAllBloodPressureVitalData(api, request);

            if (vitalDataList == null) {
                Logger.logDetail(LOG_TAG, "requestGetData", "vital data is null");
                Logger.logDetail(LOG_TAG, "requestGetData", "END");
                return null;
            }

            BloodPressureVitalData vitalData = vitalDataList.get(0);
            List<BloodPressureVital> vitals = vitalData.getVitals();

            // A null or empty vitals list returns null without setting the application error flag,
            // unlike the HTTP error path.
            if (vitals == null || vitals.size() == 0) {
                Logger.logDetail(LOG_TAG, "requestGetData", "vital data is null");
                Logger.logDetail(LOG_TAG, "requestGetData", "END");
                return null;
            }
            int vitalsSize = vitals.size();

            // All eight arrays share the same index, so entry i in each one describes
            // vitals.get(i).
            vital.dates = new String[vitalsSize];
            vital.systolic = new float[vitalsSize];
            vital.diastolic = new float[vitalsSize];
            vital.pulse = new float[vitalsSize];
            vital.morningSystolic = new float[vitalsSize];
            vital.morningDiastolic = new float[vitalsSize];
            vital.eveningSystolic = new float[vitalsSize];
            vital.eveningDiastolic = new float[vitalsSize];

            // These locals hide the startDate and endDate fields. From here on they are the bounds
            // of one day's morning window, not the request range.
            Date baseDate = null;
            Date startDate = null;
            Date endDate = null;

            // Ten minutes after the first reading counted in the current morning window; readings
            // are only added to the sum before this time.
            Date limitDate = null;
            int pulseCnt = 0;
            float pulseVal = 0;

            for (int index = 0; index < vitalsSize; index++) {
                vital.dates[index] = dateFormat.format(vitals.get(index).getMeasureDate());

                BloodPressure vitalValue = vitals.get(index).getMeasureDatas();

                // Each missing value is stored as 0. A pulse of 0 is then left out of the morning
                // average by the check further down.
                if (vitalValue.getSystolic() != null) {
                    vital.systolic[index] = vitalValue.getSystolic();
                } else {
                    vital.systolic[index] = 0;
                }

                if (vitalValue.getDiastolic() != null) {
                    vital.diastolic[index] = vitalValue.getDiastolic();
                } else {
                    vital.diastolic[index] = 0;
                }

                if (vitalValue.getPulse() != null) {
                    vital.pulse[index] = vitalValue.getPulse();
                } else {
                    vital.pulse[index] = 0;
                }

                if (vitalValue.getM_Systolic() != null) {
                    vital.morningSystolic[index] = vitalValue.getM_Systolic();
                } else {
                    vital.morningSystolic[index] = 0;
                }
                if (vitalValue.getM_Diastolic() != null) {
                    vital.morningDiastolic[index] = vitalValue.getM_Diastolic();
                } else {
                    vital.morningDiastolic[index] = 0;
                }
                if (vitalValue.getE_Systolic() != null) {
                    vital.eveningSystolic[index] = vitalValue.getE_Systolic();
                } else {
                    vital.eveningSystolic[index] = 0;
                }
                if (vitalValue.getE_Diastolic() != null) {
                    vital.eveningDiastolic[index] = vitalValue.getE_Diastolic();
                } else {
                    vital.eveningDiastolic[index] = 0;
                }
                // 朝夕の脈拍数の計算をする場合
                if (calcPulse) {
                    Date date = vitals.get(index).getMeasureDate();

                    // Only readings with a positive pulse and a measure date take part in the
                    // morning average.
                    if (vital.pulse[index] > 0 && date != null) {
                        Logger.logInfo(LOG_TAG, date + " , " + vital.pulse[index]);
                        Logger.logInfo(LOG_TAG, String.valueOf(date));
                        // 朝の脈拍数が算出されていない、日が変わった場合の対応
                        if (baseDate != null && morningPulses.get(baseDate) == null && pulseCnt != 0 && pulseVal != 0
                                && (pulseCnt >= 3 || date.compareTo(limitDate) == 1 || date.compareTo(endDate) != -1)) {
                            float pulse = Math.round(pulseVal / pulseCnt);
                            morningPulses.put(baseDate, Float.valueOf(pulse));
                            Logger.logInfo(LOG_TAG, "pulse " + pulse + " , value " + String.valueOf(pulseVal) + " , counter " + pulseCnt);
                            Logger.logInfo(LOG_TAG, "morningPulse " + baseDate + " pulse " + pulse);

                            // Clearing the counters lets the check below start a new window from
                            // the current reading.
                            pulseVal = 0;
                            pulseCnt = 0;
                        }

                        // 基準日の取得
                        if (pulseCnt == 0) {
                            // The day key and window bounds are set only when nothing is pending,
                            // so a window that has started stays tied to its first reading's day.
                            baseDate = DateTimeUtil.setTimeOfDay(date, 0, 0, 0, 0);
                            startDate = DateTimeUtil.setTimeOfDay(date, 3, 59, 59, 999);
                            endDate = DateTimeUtil.setTimeOfDay(date, 12, 0, 0, 0);
                            Logger.logInfo(LOG_TAG, "baseDate " + baseDate + " , startDate " + startDate + " , endDate " + endDate);
                        }

                        // 朝の脈拍数の計算
                        if (baseDate != null && morningPulses.get(baseDate) == null && date.compareTo(startDate) == 1 && date.compareTo(endDate) == -1) {
                            // パルス値の加算用時刻の算出
                            if (pulseCnt == 0) {
                                // 10分後
                                final Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                calendar.add(Calendar.MINUTE, 10);

                                limitDate = calendar.getTime();
                                pulseVal = vital.pulse[index];
                                pulseCnt = 1;
                                Logger.logInfo(LOG_TAG, "limitDate " + limitDate + " , counter " + pulseCnt + " , value " + pulseVal);
                            } else if (date.compareTo(limitDate) == -1 && pulseCnt < 3) {
                                // 脈拍値の加算
                                pulseCnt++;
                                pulseVal += vital.pulse[index];
                                Logger.logInfo(LOG_TAG, "date " + date + " , counter " + pulseCnt + " , value " + pulseVal);
                            }
                        }
                    }
                }
            }
            // 朝夕の脈拍数を計算する場合
            if (calcPulse) {
                // 最後の朝の脈拍数が算出されていない場合、余った脈拍データから脈拍数を算出
                if (baseDate != null && morningPulses.get(baseDate) == null && pulseCnt != 0 && pulseVal != 0) {
                    float pulse = Math.round(pulseVal / pulseCnt);
                    morningPulses.put(baseDate, Float.valueOf(pulse));
                    Logger.logInfo(LOG_TAG, "pulse " + pulse + " , value " + String.valueOf(pulseVal) + " , counter " + pulseCnt);
                    Logger.logInfo(LOG_TAG, "morningPulse " + baseDate + " pulse " + pulse);
                }

                BloodPulseManager pm = new BloodPulseManager();
                // Evening pulses are computed from the arrays filled above, so this must run after
                // the loop.
                eveningPulses.putAll(pm.computeEveningPulses(vital));

            }

        } catch (WatashiMoveHttpException e) {
            Logger.logDetail(LOG_TAG, "requestGetData", "END");
            ((WmApplication) context.getApplicationContext()).setBloodVitalErrorFlg(true);
            return null;
        } finally {
            // Runs on every exit. The pulse maps are filled before countDown, so a thread
            // returning from await on the latch sees them filled.
            if (latch != null) {
                latch.countDown();
            }
        }
        Logger.logDetail(LOG_TAG, "requestGetData", "END");
        return vital;
    }

    /**
     * Requests the blood pressure data, computes the morning and evening pulses
     * into the given maps and counts down the latch when the request finishes.
     */
    public void configureWithLatch(Date startDate, Date endDate, int dayCount, final GenericListener s, final ApiErrorListener f,
            HashMap<Date, Float> morningPulses, HashMap<Date, Float> eveningPulses, short dataUnit, CountDownLatch countDownLatch) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.dayCount = dayCount;
        this.dataUnit = dataUnit;
        // Both maps are the caller's own objects, not copies, so the results end up in the
        // caller's maps.
        this.morningPulses = morningPulses;
        this.eveningPulses = eveningPulses;
        calcPulse = true;
        latch = countDownLatch;
        startDataRequest(s, f);
    }

    /**
     * Requests the blood pressure data for the given period.
     */
    public void configure(Date startDate, Date endDate, int dayCount, final GenericListener s, final ApiErrorListener f, short dataUnit) {
        // calcPulse and latch are left as they are, so a plain configure call does no pulse work
        // unless configureWithLatch ran on this object earlier.
        this.startDate = startDate;
        this.endDate = endDate;
        this.dayCount = dayCount;
        this.dataUnit = dataUnit;
        startDataRequest(s, f);
    }

    /**
     * Combines VitalData items into one Vital per complete systolic, diastolic and pulse triple
     * and posts them. Returns true only if at least one Vital was built and postData did not
     * throw.
     */
    public boolean sendAutomaticListData(final ArrayList<VitalData> onVitalData) {
        Vital[] vitals;
        boolean retVal = false;

        int dataSize = onVitalData.size();
        // Each Vital needs three items, and at most 900 items are read. For example, 1000 items
        // give 300 slots and 8 items give 8/3 = 2 slots.
        vitals = new Vital[dataSize > 900 ? 300 : dataSize / 3];

        int index = 0;
        int jndex = 0;
        // -1 means that part of the current triple has not arrived yet. If a part arrives twice
        // before the triple is complete, the later value replaces the earlier one.
        int systolic = -1;
        int diastolic = -1;
        int pulse = -1;
        int exponent;
        float exponent2;
        int measurement;

        for (index = 0; index < dataSize && index < 900; index++) { // apply the exponent and collect systolic / diastolic / pulse
            Logger.logDetail(LOG_TAG, "requestSendAutomaticListData", "\nIndexId = " + onVitalData.get(index).getIndexId() + "\nDevice Type = "
                    + onVitalData.get(index).getDeviceType() + "\nStart Date = " + onVitalData.get(index).getStartDate() + "\nEnd Date = "
                    + onVitalData.get(index).getEndDate() + "\nTime Zone = " + onVitalData.get(index).getTimeZone() + "\nMeasurement = "
                    + onVitalData.get(index).getMeasurement() + "\nExponent = " + onVitalData.get(index).getExponent() + "\nUnit = "
                    + onVitalData.get(index).getUnit() + "\nUserId = " + onVitalData.get(index).getUserId() + "\nSerialId = "
                    + onVitalData.get(index).getSerialId() + "\nStart Date Local = " + onVitalData.get(index).getStartDateLocal() + "\nEnd Date Local = "
                    + onVitalData.get(index).getEndDateLocal() + "\nDevice Type = " + onVitalData.get(index).getDeviceType());

            measurement = onVitalData.get(index).getMeasurement();
            exponent = onVitalData.get(index).getExponent();

            // Index ids other than 1, 2 and 3 leave all three values unchanged.
            switch (onVitalData.get(index).getIndexId()) {
            case 1:
                exponent2 = applyExponent(measurement, exponent);
                // The cast truncates, so 1234 with exponent -1 becomes 123.4 and then 123.
                systolic = (int) exponent2;
                break;

            case 2:
                exponent2 = applyExponent(measurement, exponent);
                diastolic = (int) exponent2;
                break;

            case 3:
                exponent2 = applyExponent(measurement, exponent);
                pulse = (int) exponent2;
                break;
            }

            // A Vital is built only once all three parts are non-negative.
            if ((systolic >= 0) && (diastolic >= 0) && (pulse >= 0)) {
                // send all measurements associated with date at once
                MeasureDataAllDevice measure = new MeasureDataAllDevice();
                MeasureDataBloodPressureMeasure bloodPressureMesure = new MeasureDataBloodPressureMeasure();
                bloodPressureMesure.setDiastolic(diastolic);
                bloodPressureMesure.setSystolic(systolic);
                bloodPressureMesure.setPulse(pulse);
                measure.setBloodPressureMeasure(bloodPressureMesure);

                // The measurement time comes from the item that completed the triple. Its local
                // start date is turned into text, parsed by DateTimeUtil and written again in its
                // ISO form.
                String dateString = DateTimeUtil.formatIsoDateTime(DateTimeUtil.parseCompactDateTime(String.valueOf(onVitalData.get(index).getStartDateLocal())));

                Vital<MeasureDataAllDevice> singleVital = new Vital<MeasureDataAllDevice>();
                singleVital.setMeasuredatas(measure);
                singleVital.setMeasuredate(dateString);
                singleVital.setDataType(DataType.AUTOMATIC);

                vitals[jndex] = singleVital;

                // reset values we will use to track whether we have all components of a given measurement
                systolic = -1;
                diastolic = -1;
                pulse = -1;
                jndex++;
            }
        }

        Vital[] cleanVitals;
        // The array is cut down to the jndex filled slots so no null entries are sent.
        cleanVitals = new Vital[jndex];
        System.arraycopy(vitals, 0, cleanVitals, 0, jndex);

        UpdateMeasureDataRequest.Data[] data = new UpdateMeasureDataRequest.Data[1];
        UpdateMeasureDataRequest<MeasureDataAllDevice> request = new UpdateMeasureDataRequest<MeasureDataAllDevice>();
        // Data is an inner class, so an enclosing UpdateMeasureDataRequest instance is needed to
        // create it.
        data[0] = request.new Data();
        // build the data to post to the server
        data[0].setVitals(cleanVitals);
        data[0].setDevice(DeviceId.BloodPressure);

        // Stored in the field because postData reads updateRequest rather than taking a parameter.
        updateRequest = new UpdateMeasureDataRequest<MeasureDataAllDevice>();
        updateRequest.setDatas(data);
        int len = 0;
        try {
            len = cleanVitals.length;

            // With no complete triple, nothing is posted and retVal stays false.
            if (len != 0) {
                postData();
                retVal = true;
            }
        } catch (WatashiMoveException e) {
            Logger.logErrorDetail(LOG_TAG, "requestSendAutomaticListData", e);
            retVal = false;
        }
        Logger.logInfo("requestSendAutomaticListData", updateRequest.toString());
        return retVal;
    }

}
