package jp.co.ixdadex.healthcare.oc.device.ohq;

/**
 * <div lang="ja">
 * 通信プロトコル
 * 
 * </div>
 * <div lang="en">
 * Communication protocol<br>
 * 
 * </div>
 */
public class OHQProtocol {
	
	/**
	 * <div lang="ja">
	 * WLP無線通信
	 * </div>
	 * <div lang="en">
	 * WLP wireless communication<br>
	 * 
	 * </div>
	 */
	public final static int OHQLIB_PROTOCOL_WLP = 1;
	
	/**
	 * <div lang="ja">
	 * STP無線通信
	 * </div>
	 * <div lang="en">
	 * STP wireless communication<br>
	 * 
	 * </div>
	 */
	public final static int OHQLIB_PROTOCOL_STP = 2;
}
