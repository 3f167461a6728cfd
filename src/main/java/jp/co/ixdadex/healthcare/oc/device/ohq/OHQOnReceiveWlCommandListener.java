package jp.co.ixdadex.healthcare.oc.device.ohq;

import java.util.EventListener;

import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

/**
 * <div lang="ja">
 * 受信コマンド通知インターフェース
 * 
 * </div>
 * <div lang="en">
 * Receive command notification interface<br>
 * 
 * </div>
 */
public interface OHQOnReceiveWlCommandListener extends EventListener {
	
    /**
     * <div lang="ja">
     * WLコマンド受信コールバック<br>
     *
     * </div>
     * <div lang="en">
     *
     * WL command reception callback<br>
     *
     * @param command 応答コマンド<br>
     *            Get the response command with the getCommand method<br>
     *            For details of response command, refer OHQWlCommand<br>
     * @param error WlCommand取得に失敗した場合のエラー情報(nullの場合は成功とする)<br>
     *
     * </div>
     */
    public void onReceiveResponseCommandListener(final OHQWlCommand command, final OCLErrorInfo errorInfo);
}
