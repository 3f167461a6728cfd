/*
 * Sequence kinds: any, activate, register equipment, vital upload, cancel register.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

public enum WLEnumSequenceType 
{
    WLAPISequenceTypeAny,
    WLAPISequenceTypeActivate,
    WLAPISequenceTypeRegisterEquipment,
    WLAPISequenceTypeVitalUpload,
    WLAPISequenceTypeCancelRegister,
}
