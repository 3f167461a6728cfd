/*
 * Runs one subclass-supplied fetch and one subclass-supplied post, each on its own worker thread,
 * and hands the outcome back on the main looper. startDataRequest and startPostRequest record the
 * listeners, cancel any earlier thread of the same kind, and start a GetDataRunnable or
 * PostDataRunnable. That runnable calls fetchData or postData, wraps the outcome in an ApiResult,
 * and posts delivery to the main thread. Delivery happens only if the finishing thread is still
 * the one held in dataThread or postThread, so cancelAll or a newer start drops an older result.
 * Fetch and post share one errorListener, so starting either replaces the error listener the other
 * will use.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.co.belnovan.android.watashimove2.listener.ActionCallback;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.util.Logger;

import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.entity.Errinfo;

abstract class AsyncRequest<T> {

    private final static String TAG = "a";

    /**
     * Thread currently allowed to deliver a fetch result. Each startDataRequest replaces it and
     * cancellation clears it, and that is what causes stale results to be discarded.
     */
    private Thread dataThread;

    /**
     * Same role as dataThread, for posts.
     */
    private Thread postThread;

    private GenericListener dataListener;

    private ActionCallback completionListener;

    /**
     * Shared by fetch and post delivery; the most recent start call wins.
     */
    private ApiErrorListener errorListener;

    /**
     * Passed into each runnable so exceptions can be turned into an ApiResult; subclasses set it
     * through setContext before starting a request.
     */
    protected Context context;

    /**
     * Interrupts the worker and forgets it. Even if the worker ignores the interrupt and finishes,
     * the identity check in its posted delivery then fails and its result is dropped.
     */
    private void cancelDataThread() {
        if (dataThread != null) {
            dataThread.interrupt();
            dataThread = null;
        }
    }

    private void cancelPostThread() {
        if (postThread != null) {
            postThread.interrupt();
            postThread = null;
        }
    }

    /**
     * Stops both kinds of request; no listener is called afterwards for results already in flight.
     */
    public void cancelAll() {
        cancelDataThread();
        cancelPostThread();
    }

    /**
     * Runs on the worker thread, not on the main thread.
     */
    protected abstract T fetchData() throws WatashiMoveException;

    /**
     * The previous fetch is cancelled first so only the newest request's result reaches the
     * listener. The handler is bound to the main looper, so listener callbacks run on the UI
     * thread.
     */
    protected void startDataRequest(GenericListener aListener, ApiErrorListener eListener) {
        cancelDataThread();
        dataListener = aListener;
        errorListener = eListener;
        Handler handler = new Handler(Looper.getMainLooper());
        dataThread = new Thread(new GetDataRunnable(context, handler));
        dataThread.start();
    }

    /**
     * Also runs on the worker thread; success is signalled simply by returning without throwing.
     */
    protected abstract void postData() throws WatashiMoveException;

    protected void startPostRequest(ActionCallback cListener, ApiErrorListener eListener) {
        cancelPostThread();
        completionListener = cListener;
        errorListener = eListener;
        Handler handler = new Handler(Looper.getMainLooper());
        postThread = new Thread(new PostDataRunnable(context, handler));
        postThread.start();
    }

    private class GetDataRunnable implements Runnable {

        private Context context;
        private Handler handler;

        public GetDataRunnable(final Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        /**
         * Turns the fetch outcome into a single ApiResult: either the returned value or the
         * WatashiMoveException converted with the context. Other exceptions are not caught here
         * and end the worker without any delivery.
         */
        protected ApiResult callGet() {
            ApiResult result = null;
            try {
                result = new ApiResult(fetchData());
            } catch (WatashiMoveException e) {
                result = new ApiResult(e, context);
            }
            return result;
        }

        /**
         * Routes on statusCode: 200 passes result.value to dataListener, and codes 1 to 5 each
         * call the error-listener method for the matching ApiResult field (error, apiError,
         * httpError, configError, domainError) and log it, only when that field is non-null. Any
         * other code delivers nothing. dataListener is cleared afterwards, so a later
         * startDataRequest must supply it again.
         */
        protected void deliverGetResult(ApiResult result) {
            switch (result.statusCode) {
                case 200: // succeeded
                    if (dataListener != null) {
                        dataListener.onNotify(result.value);
                    }
                    break;
                case 1:
                    if (errorListener != null && result.error != null) {
                        errorListener.onWatashiMoveError(result.error);
                        Logger.logErrorDetail(TAG, "WatashiMoveException", result.error);
                    }
                    break;
                case 3:
                    if (errorListener != null && result.httpError != null) {
                        errorListener.onHttpError(result.httpError);
                        Logger.logErrorDetail(TAG, "WatashiMoveHttpException", result.httpError);
                    }
                    break;
                case 2:
                    if (errorListener != null && result.apiError != null) {
                        errorListener.onApiError(result.apiError);
                        Logger.logErrorDetail(TAG, "WatashiMoveApiException", result.apiError);
                        // For API errors every Errinfo entry is also logged as a warning.
                        for (Errinfo errinfo : result.apiError.getErrinfo()) {
                            Logger.logWarning(TAG, errinfo.toString());
                        }
                    }
                    break;
                case 4:
                    if (errorListener != null && result.configError != null) {
                        errorListener.onConfigurationError(result.configError);
                        Logger.logErrorDetail(TAG, "ConfigurationException", result.configError);
                    }
                    break;
                case 5:
                    if (errorListener != null && result.domainError != null) {
                        errorListener.onResultReceived(result.domainError);
                        Logger.logErrorDetail(TAG, "WatashiMoveCertificateException", result.domainError);
                    }
                    break;
            }
            dataListener = null;
        }

        @Override
        public void run() {
            // Blocking call; everything before handler.post runs off the main thread.
            final ApiResult result = callGet();
            // Captured so the main-thread code can tell whether this request was cancelled or
            // superseded while it ran.
            final Thread worker = Thread.currentThread();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread; returns without delivering if dataThread now points
                    // to another thread or to null.
                    if (dataThread != worker) {
                        return;
                    }
                    try {
                        deliverGetResult(result);
                    } catch (Exception e) {
                        Logger.logErrorDetail(TAG, "SdkRequestGetDataRunnable", e);
                    }
                }
            });
        }

    }

    private class PostDataRunnable implements Runnable {

        private Context context;
        private Handler handler;

        public PostDataRunnable(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        /**
         * postData has no value to carry, so success is an empty ApiResult; a WatashiMoveException
         * is logged and converted the same way as on the fetch side.
         */
        protected ApiResult callPost() {
            ApiResult result = null;
            try {
                postData();
                result = new ApiResult();
            } catch (WatashiMoveException e) {
                Logger.logErrorDetail(TAG, e.getMessage(), e);
                result = new ApiResult(e, context);
            }
            return result;
        }

        /**
         * Same routing as deliverGetResult, except that success calls completionListener.onDone
         * and completionListener is not cleared afterwards.
         */
        protected void deliverPostResult(ApiResult result) {
            switch (result.statusCode) {
                case 200: // succeeded
                    if (completionListener != null) {
                        completionListener.onDone();
                    }
                    break;
                case 1:
                    if (errorListener != null && result.error != null) {
                        errorListener.onWatashiMoveError(result.error);
                        Logger.logErrorDetail(TAG, "WatashiMoveException", result.error);
                    }
                    break;
                case 3:
                    if (errorListener != null && result.httpError != null) {
                        errorListener.onHttpError(result.httpError);
                        Logger.logErrorDetail(TAG, "WatashiMoveHttpException", result.httpError);
                    }
                    break;
                case 2:
                    if (errorListener != null && result.apiError != null) {
                        errorListener.onApiError(result.apiError);
                        Logger.logErrorDetail(TAG, "WatashiMoveApiException", result.apiError);
                        // A null Errinfo array is replaced by an empty one, so nothing is logged
                        // for it.
                        for (Errinfo errinfo : result.apiError.getErrinfo() != null ? result.apiError.getErrinfo() : new Errinfo[0]) {
                            Logger.logWarning(TAG, errinfo.toString());
                        }
                    }
                    break;
                case 4:
                    if (errorListener != null && result.configError != null) {
                        errorListener.onConfigurationError(result.configError);
                        Logger.logErrorDetail(TAG, "ConfigurationException", result.configError);
                    }
                    break;
                case 5:
                    if (errorListener != null && result.domainError != null) {
                        errorListener.onResultReceived(result.domainError);
                        Logger.logErrorDetail(TAG, "WatashiMoveCertificateException", result.domainError);
                    }
                    break;
            }
        }

        @Override
        public void run() {
            final ApiResult result = callPost();
            final Thread worker = Thread.currentThread();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Same supersession check as on the fetch side, made against postThread.
                    if (postThread != worker) {
                        return;
                    }
                    deliverPostResult(result);
                }
            });
        }

    }

    /**
     * Must be called before a start method, since the runnables capture context when they are
     * constructed.
     */
    protected void setContext(Context context) {
        this.context = context;
    }
}
