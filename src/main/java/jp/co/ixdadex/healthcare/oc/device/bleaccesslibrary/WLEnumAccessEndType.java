/*
 * Result passed to setAccessEndType, selecting which fixed access-end frame getCommand returns.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

enum WLEnumAccessEndType {
	WLAPIAccessEndSuccess,
	WLAPIAccessEndFailure
}
