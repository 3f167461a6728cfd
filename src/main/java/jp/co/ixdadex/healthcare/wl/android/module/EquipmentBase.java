/*
 * Declares the operations an equipment driver implements: setting parameters, connecting, reading
 * status, data, ranges and blocks, writing blocks and values, syncing and disconnecting. Only
 * onEvent has a body. connect may throw EquipmentException, while sync, disconnect and readBlock
 * may throw DeviceException.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import java.util.Hashtable;

abstract class EquipmentBase {
	public abstract void setParameters(Hashtable params, CommandConfig commander);
	public abstract void connect() throws EquipmentException;
	public abstract byte[] readStatus();
	public abstract byte[] readData(int classCode);
	public abstract byte[] readRange(int classCode, int dataID);
	public abstract void sync() throws DeviceException;
	public abstract void disconnect() throws DeviceException;
	public abstract int getCount();
	/**
	 * The default ignores every event key, so subclasses override it only when they react to
	 * events.
	 */
	public void onEvent(int eventKey) {}
	public abstract void setEnabled(boolean connected);
	public abstract void selectMode(int param);
	public abstract void writeBlock(int dataFormat, byte[] data);
	public abstract byte[] readBlock(int dataFormat) throws DeviceException;
	public abstract void setValue(int dataFormat, int value);
	public abstract void setStatus(int status, int status_);
	public abstract void setName(String uniqueName);
}
