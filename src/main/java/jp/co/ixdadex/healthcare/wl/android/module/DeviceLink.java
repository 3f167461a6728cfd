package jp.co.ixdadex.healthcare.wl.android.module;

abstract class DeviceLink {

	/** Caomei システムコード */
	public static final int SYSTEM_CODE_CAOMEI = 0x88B4;

	/** FeliCa - Plug システムコード */
	public static final int SYSTEM_CODE_FELICA_PLUG = 0xfee1;
	
    /**
     * 状態を設定する
     * @param active
     */
    abstract void setActive(boolean active);

    /**
     * 応答フレーム受信
     * @param nbytes
     * @param timeout
     * @return 応答フレーム
     */
    abstract byte[] receive(int nbytes, int timeout) throws DeviceException;

    /**
     * 要求フレーム送信
     * @param f 要求フレーム
     */
    abstract void send(byte[] f) throws DeviceException;

    /**
     * 閉じる
     * @throws DeviceException
     */
    abstract void close() throws DeviceException;

    abstract void open(int param) throws DeviceException;

}
