/*
 * Sound selection: error or success.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

public enum WLEnumSoundType 
{
    WLAPISoundErrorType,
    WLAPISoundSuccessType,
}
