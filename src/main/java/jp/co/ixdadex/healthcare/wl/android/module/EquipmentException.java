/*
 * Abstract checked exception base that carries subCode and errorCode, both 0 unless a subclass
 * assigns them.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

abstract class EquipmentException extends Exception {
	protected int subCode = 0;

	protected int errorCode = 0;

	public EquipmentException() {
	}

	public EquipmentException(String s) {
		super(s);
	}	
}
