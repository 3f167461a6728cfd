/*
 * Progress stages that can be reported, covering activation, equipment registration and its
 * cancellation, vital upload, reading and writing settings, and the access start, access end and
 * end-notification steps.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

public enum WLEnumProgressStateType 
{
	WLAPIProgressStartActivateType,
	WLAPIProgressRecvAuthKeyType,
	WLAPIProgressRecvEQDataType,
	WLAPIProgressStartRegisterEquipmentType,
	WLAPIProgressStartCancelRegisterEquipmentType,
	WLAPIProgressAccessStartType,
	WLAPIProgressSendEQDataType,
	WLAPIProgressReadEQDataType,
	WLAPIProgressPreProcessType,
	WLAPIProgressReadSettingType,
	WLAPIProgressSaveSettingType,
	WLAPIProgressStartVitalUploadType,
	WLAPIProgressReadVitalType,
	WLAPIProgressSendVitalType,
	WLAPIProgressSuccessVitalType,
	WLAPIProgressRecvSettingType,
	WLAPIProgressWriteSettingType,
	WLAPIProgressAccessEndType,
	WLAPIProgressNotifyEndType,

}
