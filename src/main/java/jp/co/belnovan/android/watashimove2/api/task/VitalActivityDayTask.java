/*
 * Adapts VitalActivityDayRequest to DataTask: fetch passes the date range and both listeners
 * unchanged to loadActivity, and cancel calls cancelAll on the same request object.
 */
package jp.co.belnovan.android.watashimove2.api.task;

import android.content.Context;

import java.util.Date;

import jp.co.belnovan.android.watashimove2.api.VitalActivityDayRequest;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;

public class VitalActivityDayTask implements DataTask {

    /**
     * Built once in the constructor and reused by every fetch and cancel on this task.
     */
    VitalActivityDayRequest dataManager;

    /**
     * @param context context
     */
    public VitalActivityDayTask(Context context) {
        // The context is handed only to the request object, and the task keeps no other reference
        // to it.
        dataManager = new VitalActivityDayRequest(context);
    }

    /* (非 Javadoc)
     * @see jp.co.belnovan.android.watashimove2.api.task.DataTask#fetch(java.util.Date, java.util.Date, jp.co.belnovan.android.watashimove2.listener.GenericListener, jp.co.belnovan.android.watashimove2.listener.ApiErrorListener)
     */
    @Override
    public void fetch(Date startDate, Date endDate,
                      GenericListener listener, ApiErrorListener errorListener) {
        // The dates are passed unchanged, with no ordering or null check here.
        dataManager.loadActivity(startDate, endDate, listener, errorListener);
    }

    /* (非 Javadoc)
     * @see jp.co.belnovan.android.watashimove2.api.task.DataTask#cancel()
     */
    @Override
    public void cancel() {
        // Acts on the same request object that fetch used.
        dataManager.cancelAll();
    }
}
