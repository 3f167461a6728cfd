package jp.co.ixdadex.healthcare.wl.android.module;

/**
 * Exception class thrown by related classes when exception occures.
 *
 */
class DeviceException extends EquipmentException {

	/**
	 * Constructor.
	 */
	public DeviceException() {

		super();
		errorCode = 1;
		subCode = 0;
	}

	public DeviceException( int subCode, String message ) {

		this( message );

		errorCode = 1;
		this.subCode = subCode;
	}

	/**
	 * Constructor.
	 */
	public DeviceException( String message ) {

		super(message);

		errorCode = 1;
		subCode = 0;
	}

	/**
	 * Returns the sub-code given to the constructor, not errorCode, which is always 1.
	 */
	public int getErrorCode() {

		return this.subCode;
	}
}
