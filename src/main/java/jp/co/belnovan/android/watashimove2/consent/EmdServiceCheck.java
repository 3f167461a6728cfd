/*
 * Answers two availability questions about the EMD service by running device requests. Each method
 * builds a fresh request object and returns its boolean result.
 */
package jp.co.belnovan.android.watashimove2.consent;

import android.content.Context;

import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.api.request.DeviceDeleter;
import jp.co.belnovan.android.watashimove2.api.request.DeviceRegistrar;

public class EmdServiceCheck
{
	/**
	 * EMDサービスの利用可否
	 * @param context
	 * @return
	 */
	public static boolean isEmdServiceAvailable( Context context ) throws SslCertificateException
	{
		// Availability is whatever DeviceDeleter.deleteDevice returns.
		DeviceDeleter deviceDeleter = new DeviceDeleter( context );
		return deviceDeleter.deleteDevice();
	}

	/**
	 * EMDバイタルサービスの利用可否
	 * @param context
	 * @return
	 */
	public static boolean isEmdVitalAvailable( Context context ) throws SslCertificateException
	{
		// Vital availability is whatever DeviceRegistrar.registerDevice returns.
		DeviceRegistrar deviceRegistrar = new DeviceRegistrar( context );
		return deviceRegistrar.registerDevice();
	}
}
