/*
 * Date-range fetch contract: results go to a GenericListener, failures go to an ApiErrorListener,
 * and cancel is the matching stop call.
 */
package jp.co.belnovan.android.watashimove2.api.task;

import java.util.Date;

import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;

public interface DataTask {

    public void fetch(Date startDate, Date endDate, GenericListener listener, ApiErrorListener errorListener);
    public void cancel();
}
