/*
 * Checks a certificate's revocation status over OCSP and shows the revocation alert.
 * checkCertificate parses the URL and runs the OCSP check on its own single-thread executor,
 * waiting at most 10000 ms. It returns true only when the library reports status 0 and returns
 * false for a malformed URL. OCSP failures and timeouts reach the caller as OCSP exceptions.
 * showAlert is independent of the check and only opens the revocation dialog.
 */
package jp.co.belnovan.android.watashimove2.util;

import android.app.Activity;
import android.content.Context;

import com.nttdocomo.android.ocsplib.OcspUtil;
import com.nttdocomo.android.ocsplib.exception.OcspParameterException;
import com.nttdocomo.android.ocsplib.exception.OcspRequestException;
import com.nttdocomo.android.ocsplib.exception.OcspResponseException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;

public class CertificateChecker {

	private static final String TAG = "d";
	
	public static boolean checkCertificate(final String certificateUrl, final Context context) throws OcspParameterException, OcspRequestException, OcspResponseException {
		Logger.logDetail(TAG, "checkCertificate", "START");
		Logger.logDetail(TAG, "checkCertificate", "URL : " + certificateUrl);
		
	    boolean result = false;

		URL url;
		try {
			url = new URL(certificateUrl);
		} catch (MalformedURLException e) {
			Logger.logErrorDetail(TAG, "checkCertificate", e);
			Logger.logDetail(TAG, "checkCertificate", "END");
			// A malformed URL yields false without any network call and without an exception.
			return result;
		}
		final String urlString = url.toString();

		// A new executor is created on each call; the success path shuts it down and the failure
		// path calls shutdownNow.
		ExecutorService ep = Executors.newSingleThreadExecutor();
		class CertificateTask implements Callable<Boolean> {
			@Override
			public Boolean call() throws OcspParameterException, OcspRequestException, OcspResponseException {
				OcspUtil.init(context);
				// These per-connection limits run inside the overall 10000 ms wait on the future.
				OcspUtil.setConnectTimeout(5000);
				OcspUtil.setReadTimeout(5000);
				int status = OcspUtil.verifyUrl(urlString, false);
				Logger.logDetail(TAG, "checkCertificate", "status : " + status);
				return status == 0;
			}
		}
		Future<Boolean> f = ep.submit(new CertificateTask());
		try {
			result = f.get(10000, TimeUnit.MILLISECONDS);
			ep.shutdown();
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			Logger.logErrorDetail(TAG, "checkCertificate", e);
			// shutdownNow interrupts the worker thread rather than waiting for a timed-out check
			// to finish.
			ep.shutdownNow();
			// For ExecutionException the cause is what the task threw, so an OCSP failure inside
			// verifyUrl is rethrown as the same OCSP type. A wait that reaches 10000 ms becomes
			// OcspRequestException. Interruption or any other cause falls through, and false is
			// returned.
			Throwable causeThrowable = e.getCause();
			if (causeThrowable instanceof OcspRequestException) {
				throw new OcspRequestException(e);
			} else if (causeThrowable instanceof OcspResponseException) {
				throw new OcspResponseException(e);
			} else if (causeThrowable instanceof OcspParameterException) {
				throw new OcspParameterException(e);
			} else if (e instanceof TimeoutException || causeThrowable instanceof TimeoutException) {
				throw new OcspRequestException();
			}
		}
		
		Logger.logDetail(TAG, "checkCertificate", "check is " + result);
		Logger.logDetail(TAG, "checkCertificate", "END");
		return result;
	}

    public static void showAlert(Activity activity, androidx.fragment.app.FragmentManager fragmentManager) {
        Logger.logDetail(TAG, "showAlert", "START");
        //●失効の場合アラートを出力=================================================================
        SdkErrorDialogs.showCertificateRevocationAlert(activity, fragmentManager, new SslCertificateException(), 98);
        Logger.logDetail(TAG, "showAlert", "END");
    }
}
