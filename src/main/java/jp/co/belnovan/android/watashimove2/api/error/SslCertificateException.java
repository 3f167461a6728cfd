/*
 * Defines the exception raised when the SSL server certificate check fails, carrying a fixed
 * message.
 */
package jp.co.belnovan.android.watashimove2.api.error;

import jp.valradex.api.WatashiMoveException;

public class SslCertificateException extends WatashiMoveException {
    public SslCertificateException() {
        super("SSL Server Certificate Error");
    }
}
