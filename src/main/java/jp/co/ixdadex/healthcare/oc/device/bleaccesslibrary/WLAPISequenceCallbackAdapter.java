package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

/**
 * <p>表題: WLAPISequenceCallbackAdapter </p>
 */
public class WLAPISequenceCallbackAdapter {

    /**
     * 中断
     *
     * @param progressStateType
     * @param cancelReasonType
     * @param message
     */
    public void onCancel(WLEnumProgressStateType progressStateType, WLEnumCancelReasonType cancelReasonType, String message) {
    }

    /**
     * エラー
     *
     * @param progressStateType
     * @param wlapiException
     */
    public void onFailure(WLEnumProgressStateType progressStateType, WLAPIException wlapiException) {
    }

    /**
     * 処理中
     *
     * @param progressStateType
     * @param message
     */
    public void onProgress(WLEnumProgressStateType progressStateType, String message) {
    }

    /**
     * 開始
     *
     * @param progressStateType
     */
    public void onStart(WLEnumProgressStateType progressStateType) {
    }

    /**
     * 成功
     *
     * @param result
     */
    public void onSuccess(String result) {
    }
}
