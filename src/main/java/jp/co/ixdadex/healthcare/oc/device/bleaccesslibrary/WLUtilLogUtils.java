package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import android.util.Log;

/**
 * This class is to output the log information of BLE sequence library.
 *
 */
class WLUtilLogUtils
{
    private static final String TAG = "BLEWLAPI";
    /**
     * While this is false, every outputLog call returns immediately and nothing is logged.
     */
    private static final boolean LOG_MODE = false;

    /**
     * WLUtilLogUtils constructor
     */
    private WLUtilLogUtils()
    {
    }

    /**
     * WLUtilLogUtils::outputLog
     * Called when writes log text in the logcat
     *
     * @param _message : Log text
     */
    public static void outputLog(final String _message)
    {
        outputLog(Log.DEBUG, _message, null);
    }

    /**
     * WLUtilLogUtils::outputLog
     * Called when writes log text in the logcat
     *
     * @param _priority : Log priority (Log.ERROR, Log.DEBUG)
     * @param _message : Log text
     * @param _e : Error exception
     */
    public static void outputLog(final int _priority, final String _message, final Exception _e)
    {
        if(!LOG_MODE) return;

        if(_message != null)
        {
            // Long messages are split into 1024-character chunks, all logged at debug level
            // whatever _priority is. The exception message is logged only when _message is
            // non-null.
            for(int i = 0; i < _message.length(); i += 1024)
            {
                if(i + 1024 < _message.length())
                {
                    Log.d(null, TAG + "=> "+_message.substring(i, i + 1024));
                }
                else
                {
                    Log.d(null, TAG + "=> "+_message.substring(i, _message.length()));
                }
            }
            if(_e != null)
            {
                Log.d(null, TAG + "=> " +_e.getMessage());
            }
        }
    }
}
