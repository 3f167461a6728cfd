/*
 * Device power state: unknown, powered off, or powered on.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

public enum WLEnumDeviceStateType 
{
	WLAPIDeviceStateUnknown,
	WLAPIDeviceStatePoweredOff,
	WLAPIDeviceStatePoweredOn,
}
