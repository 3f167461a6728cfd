/*
 * Holds the outcome of a WatashiMove API call: either a value with status 200, or an exception
 * placed in one typed field with a matching numeric status code. The exception constructors sort
 * by runtime type. The Context variants also pass the exception to CrashReporter after sorting it.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;

import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.util.CrashReporter;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.conf.ConfigurationException;

public class ApiResult {

    /**
     * Stays 200 for value results; the exception constructor replaces it with a code from 1 to 5.
     */
    public short statusCode = 200;

    public Object value;

    public WatashiMoveException error;

    public WatashiMoveHttpException httpError;

    public WatashiMoveApiException apiError;

    public ConfigurationException configError;

    public SslCertificateException domainError;

    public ApiResult(Object value) {
        super();
        this.value = value;
    }

    public ApiResult() {
        super();
    }

    public ApiResult(WatashiMoveException e) {
        super();
        // The first matching instanceof wins and every other error field stays null. For example,
        // an HTTP exception gives statusCode 3 with only httpError set, and any unlisted subtype
        // falls through to code 1 in error.
        if (e instanceof WatashiMoveHttpException) {
            statusCode = 3;
            httpError = (WatashiMoveHttpException)e;
        } else if (e instanceof WatashiMoveApiException) {
            statusCode = 2;
            apiError = (WatashiMoveApiException)e;
        } else if (e instanceof ConfigurationException) {
            statusCode = 4;
            configError = (ConfigurationException)e;
        } else if (e instanceof SslCertificateException) {
            statusCode = 5;
            domainError = (SslCertificateException)e;
        } else {
            statusCode = 1;
            this.error = e;
        }
    }

    public ApiResult(WatashiMoveException e, Context context) {
        this(e);
        CrashReporter.reportException(context, e);
    }

    public ApiResult(WatashiMoveException e, Context context, String message) {
        this(e);
        CrashReporter.reportError(context, message, e);
    }
}
