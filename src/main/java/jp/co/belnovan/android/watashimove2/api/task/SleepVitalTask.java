/*
 * Adapts SleepVitalLoader to DataTask: fetch passes the date range and both listeners unchanged to
 * loadDateRange, and cancel calls cancelAll on the same loader.
 */
package jp.co.belnovan.android.watashimove2.api.task;

import android.content.Context;

import java.util.Date;

import jp.co.belnovan.android.watashimove2.api.SleepVitalLoader;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;

public class SleepVitalTask implements DataTask {

    /**
     * Built once from the constructor's context and reused by every fetch and cancel on this task.
     */
    SleepVitalLoader dataManager;

    public SleepVitalTask(Context context) {
        dataManager = new SleepVitalLoader(context);
    }

    /* (非 Javadoc)
     * @see jp.co.belnovan.android.watashimove2.api.task.DataTask#fetch(java.util.Date, java.util.Date, jp.co.belnovan.android.watashimove2.listener.GenericListener, jp.co.belnovan.android.watashimove2.listener.ApiErrorListener)
     */
    @Override
    public void fetch(Date startDate, Date endDate,
                      GenericListener listener, ApiErrorListener errorListener) {
        // The dates are passed unchanged, with no ordering or null check here.
        dataManager.loadDateRange(startDate, endDate, listener, errorListener);
    }

    /* (非 Javadoc)
     * @see jp.co.belnovan.android.watashimove2.api.task.DataTask#cancel()
     */
    @Override
    public void cancel() {
        // Acts on the same loader that fetch used.
        dataManager.cancelAll();
    }
}
