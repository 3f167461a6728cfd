/*
 * Groups five callbacks, one for each exception type, so a single listener can receive every kind
 * of API failure. The SSL certificate error arrives through onResultReceived, and the
 * configuration error through onConfigurationError.
 */
package jp.co.belnovan.android.watashimove2.listener;

import java.util.EventListener;

import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.conf.ConfigurationException;

import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;

public interface ApiErrorListener extends EventListener {
	void onHttpError(WatashiMoveHttpException ex);

	void onApiError(WatashiMoveApiException ex);

	void onResultReceived(SslCertificateException ex);

	void onConfigurationError(ConfigurationException ex);

	void onWatashiMoveError(WatashiMoveException ex);
}
