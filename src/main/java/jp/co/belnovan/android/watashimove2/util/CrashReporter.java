/*
 * Records exceptions to a private app file and uploads them later. writeCrashReport builds a
 * CrashReport with the account id, version code, ISO timestamp, error type, message and stack
 * trace, then turns it into JSON and encrypts it with CryptoUtil's primary key. It appends the
 * result followed by the "<End>" marker. sendCrashReports reads the whole file back, splits it on
 * that marker, decrypts each piece and sends each through CrashReportSender. It then deletes the
 * file whether or not sending succeeded.
 */
package jp.co.belnovan.android.watashimove2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.api.CrashReportSender;
import jp.co.belnovan.android.watashimove2.api.EquipmentManager;
import jp.co.belnovan.android.watashimove2.model.CrashReport;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.entity.Errinfo;

public class CrashReporter {
	
	private static final String TAG = "e";

	private static final String FILE_NAME = "Wm_app_CrashReport.txt";
	
	private static final String FILE_END = "<End>";

	public static void deleteCrashReportFile(Context context) {
		context.getFileStreamPath(FILE_NAME).delete();
	}
	
	private static CrashReport buildCrashReport(Context context, int type, String model, Throwable throwable) {
		String accountId = SharedPreferencesUtil.readAccountId(context);
		int vc = getVersionCode(context);
		String vs = String.valueOf(vc);
		String date = DateTimeUtil.formatIsoDateTime(new Date());
		String st = getStackTraceString(throwable);
		String errorType = getErrorType(throwable);
		String em = buildErrorMessage(model, throwable);
		return new CrashReport(accountId, type, 3, vs, date, errorType, em, st);
	}
	
	/**
	 * Falls back to 0 when the version code cannot be read, so a report is still built.
	 */
	private static int getVersionCode(Context context) {
		int versionCode = 0;

		try {
			versionCode = AppUtils.getVersionCode(context, PackageManager.GET_META_DATA);
		} catch (Exception e) {
			// ignore
		}

		return versionCode;
	}

	/**
	 * The first matching check wins: WatashiMoveException gives "2",
	 * EquipmentManager.SequenceException gives "1", and anything else gives "9999".
	 */
	private static String getErrorType(Throwable throwable) {
		if (throwable instanceof WatashiMoveException) {
			return "2";

		} else if (throwable instanceof EquipmentManager.SequenceException) {
			return "1";

		} else {
			return "9999";
		}
	}

	/**
	 * Picks the format by exception class, checking HTTP exceptions before API exceptions, and
	 * includes the model only when it is non-empty. For example, model "X" with status 404 gives
	 * "<class>!![Model: X, StatusCode: 404, Message: ...]". API exceptions show only the first
	 * Errinfo, or an empty string when there is none.
	 */
	private static String buildErrorMessage(String model, Throwable throwable) {
		String message = "";

		if (throwable instanceof WatashiMoveHttpException) {
			WatashiMoveHttpException e = (WatashiMoveHttpException) throwable;
			if (TextUtils.isEmpty(model)) {
				message = String.format(Locale.JAPAN, "%s!![StatusCode: %d, Message: %s]", e.getClass().getSimpleName(), e.getStatusCode(), e.getMessage());
			} else {
				message = String.format(Locale.JAPAN, "%s!![Model: %s, StatusCode: %d, Message: %s]", e.getClass()
						.getSimpleName(), model, e.getStatusCode(), e.getMessage());
			}

		} else if (throwable instanceof WatashiMoveApiException) {
			WatashiMoveApiException e = (WatashiMoveApiException) throwable;
			Errinfo[] lastErrinfo = e.getErrinfo();
			if (TextUtils.isEmpty(model)) {
				message = String.format("%s!![Errinfo:%s]", e.getClass().getSimpleName(), lastErrinfo != null && lastErrinfo.length > 0 
						? lastErrinfo[0].toString() : "");
			} else {
				message = String.format("%s!![Model:%s, Errinfo:%s]", e.getClass().getSimpleName(), model, lastErrinfo != null && lastErrinfo.length > 0 
						? lastErrinfo[0].toString() : "");
			}

		} else if (throwable instanceof EquipmentManager.SequenceException) {
			EquipmentManager.SequenceException e = (EquipmentManager.SequenceException) throwable;
			message = String.format(Locale.JAPAN, "%s!![Type:%d, Param:%d, Message:%s]", e.getClass().getSimpleName(), e.getState(), e.getCode() , e.getMessage());

		} else {
			// Any other exception contributes only its simple class name; its message survives
			// only in the stack trace.
			message = throwable.getClass().getSimpleName();
		}

		return message;
	}

	private static String getStackTraceString(Throwable throwable) {
		String ss = null;

		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);

			throwable.printStackTrace(pw);

			pw.flush();

			ss = sw.toString();

		} catch (Exception e) {
			// ignore
		}

		// Null if writing the trace failed.
		return ss;
	}

	public static boolean hasCrashReport(Context context) {
		boolean result = false;

		try {
			File file = context.getFileStreamPath(FILE_NAME);
			result = file != null && file.exists();

		} catch (Exception e) {
			// ignore
		}

		return result;
	}

	private static List<String> readCrashReports(Context context, File file) {
		List<String> lines = new ArrayList<>();
		
		try {
			StringBuilder readText = new StringBuilder();

			BufferedReader reader = new BufferedReader(new FileReader(file));
			
			String readLine = null;
			// Lines are joined without separators. The Base64 text is wrapped across several
			// lines, and the println newline belongs to no record, so joining restores each
			// encrypted record in one piece.
			while ((readLine = reader.readLine()) != null) {
				readText.append(readLine);
			}
			
			// split drops the empty string after the final "<End>", so two written records give
			// two pieces. A piece that CryptoUtil cannot decrypt is added as null.
			String[] stringArray = readText.toString().split(FILE_END);
			
			for(String string: stringArray) {
				lines.add(CryptoUtil.decryptWithPrimaryKey(string));
			} 

			reader.close();

		} catch (Exception e) {
			// A read or decode failure is logged, and the records decrypted before it are still
			// returned.
			Logger.logErrorDetail(TAG, "CrashReport Read Error!!", e);
		}
		return lines;
	}

	public static void sendCrashReports(Context context) {
		if (!hasCrashReport(context)) {
			return;
		}

		File file = context.getFileStreamPath(FILE_NAME);
		
		List<String> lines = readCrashReports(context, file);
		
		try {
			CrashReportSender crashReportSender = new CrashReportSender(context);
			
			for(String line: lines) {
				crashReportSender.sendCrashReport(line);
			}

		} catch (Exception ex) {
			Logger.logErrorDetail(TAG, "Report Send Error!!", ex);
			
		} finally {
			// The file is deleted even when a send throws, so each stored report is attempted once
			// and any reports after the failing one are discarded.
			file.delete();
		}
	}

	private static void writeCrashReport(Context context, int type, String model, Throwable throwable) {
		PrintWriter pw = null;
		
		try {
			CrashReport crashReport = buildCrashReport(context, type, model, throwable);
			// MODE_APPEND keeps earlier unsent reports; each call adds one record.
			FileOutputStream fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE | Context.MODE_APPEND);
			pw = new PrintWriter(fos);
			String json = crashReport.toJson();
			String crypt = CryptoUtil.encryptWithPrimaryKey(json);
			// readCrashReports splits on this marker, which is the only boundary between records.
			crypt = crypt.concat(FILE_END);
			pw.println(crypt);

		} catch (FileNotFoundException e) {
			Logger.logErrorDetail(TAG, "CrashReport Write Fail!!", e);
			
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}

	public static void reportError(Context context, String model, Throwable throwable) {
		// Both public entry points pass type 9999; reportException passes an empty model, so its
		// message leaves the model out.
		writeCrashReport(context, 9999, model, throwable);
	}

	public static void reportException(Context context, Throwable throwable) {
        writeCrashReport(context, 9999, "", throwable);
	}
}
