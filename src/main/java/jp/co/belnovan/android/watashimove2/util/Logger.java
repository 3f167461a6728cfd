package jp.co.belnovan.android.watashimove2.util;

/**
 *
 *Log hooks. Output is disabled; every method does nothing.
 *
 */
public class Logger {

	/**
	 * Info level log hook; outputs nothing.
	 *
	 * @param tag
	 *            TAG of this class
	 * @param message
	 *            Message to output for log
	 */
	public static void logInfo(String tag, String message) {
	}

	/**
	 * Info level log hook; outputs nothing.
	 *
	 * @param tag
	 *            TAG of this class
	 * @param funcName
	 *            Function name
	 * @param message
	 *            Message to output for log
	 */
	public static void logDetail(String tag, String funcName, String message) {
	}

	/**
	 * Warning log hook; outputs nothing.
	 *
	 * @param tag
	 *            TAG of this class
	 * @param message
	 *            Message to output for log
	 */
	public static void logWarning(String tag, String message) {
	}

	/**
	 * Warning log hook; outputs nothing.
	 *
	 * @param tag
	 *            TAG of this class
	 * @param funcName
	 *            Function name
	 * @param e
	 *            Throwable which is target
	 */
	public static void logWarningDetail(String tag, String funcName, Throwable e) {
	}

	/**
	 * Error log hook; outputs nothing.
	 *
	 * @param tag
	 *            TAG of this class
	 * @param message
	 *            Message to output for log
	 */
	public static void logError(String tag, String message) {
	}

	/**
	 * Error log hook; outputs nothing.
	 *
	 * @param tag
	 *            TAG of this class
	 * @param funcName
	 *            Function name
	 * @param e
	 *            Throwable which is target
	 */
	public static void logErrorDetail(String tag, String funcName, Throwable e) {
	}

	/**
	 * Verbose log hook; outputs nothing.
	 *
	 * @param tag
	 *            TAG of this class
	 * @param message
	 *            Message to output for log
	 */
	public static void logVerbose(String tag, String message) {
	}

	/**
	 * Fatal log hook; outputs nothing.
	 *
	 * @param tag
	 *            TAG of this class
	 * @param funcName
	 *            Function name
	 * @param e
	 *            Throwable which is target
	 */
	public static void logFatalDetail(String tag, String funcName, Throwable e) {
	}
}
