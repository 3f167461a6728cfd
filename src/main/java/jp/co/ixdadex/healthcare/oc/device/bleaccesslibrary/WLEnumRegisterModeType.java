/*
 * Registration mode: normal or continue.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

public enum WLEnumRegisterModeType 
{
    WLAPIRegisterModeNormalType,
    WLAPIRegisterModeContinueType,    
}
