/*
 * Shows a CustomAlertDialog by sending a handler message instead of showing it directly.
 * sendMessage wraps a code and an argument bundle in a Message for this instance's
 * DialogMessageHandler. When the handler processes the message, it builds a new CustomAlertDialog
 * from the bundle. It shows the dialog either through the stored FragmentManager (codes 1 and 3)
 * or through the stored fragment's manager, with that fragment as target (codes 2 and 4). Codes 1
 * and 2 make the dialog cancelable and codes 3 and 4 do not. onResume and onPause forward to the
 * handler's resume and pause.
 */
package jp.co.belnovan.android.watashimove2.util;

import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.belnovan.android.watashimove2.messaging.PausableHandler;

public class AlertDialogSender extends CustomAlertDialog {
    private static final String logTag = CustomAlertDialog.class.getSimpleName();

    /**
     * Created with each instance, so every sender keeps its own queue and its own manager and
     * fragment settings.
     */
    private DialogMessageHandler mHandler = new DialogMessageHandler();

    /**
     * Static nested, so it keeps no reference to the outer sender. Its only state is the manager
     * and fragment passed in through the setters below, and both are read when each message is
     * processed.
     */
    private static class DialogMessageHandler extends PausableHandler {
        private static final String logTag = DialogMessageHandler.class.getSimpleName();

        private androidx.fragment.app.FragmentManager fragmentManager;
        private Fragment fragment;

        @Override
        protected final boolean shouldQueueMessage(Message msg) {
            return true;
        }

        @Override
        protected final void processMessage(Message msg) {
            Logger.logDetail(logTag, "processMessage", "START");
            if(msg.getData()==null){
                Logger.logDetail(logTag, "processMessage : msg.getData() is null", "END");
                return;
            }
            // The "TAG" entry becomes the fragment tag given to show; a bundle without it shows
            // the dialog under a null tag.
            String key = msg.getData().getString("TAG");
            CustomAlertDialog dialog = new CustomAlertDialog();
            // The whole bundle becomes the dialog's arguments, which CustomAlertDialog reads in
            // onCreate and onCreateDialog for its texts, buttons, id and listener type.
            dialog.setArguments(msg.getData());

            switch (msg.what) {
                case 1: {
                    // With no manager set, the request is dropped: the dialog is built but never
                    // shown, and only the START and END lines are logged.
                    if (fragmentManager != null) {
                        Logger.logDetail(logTag, "processMessage", "msg.what = " + msg.what);
                        // キャンセル可
                        dialog.setCancelable(true);
                        // アクティビティのフラグメントマネージャーでダイアログ表示
                        dialog.show(fragmentManager, key);
                    }
                    break;
                }
                case 2: {
                    if (fragment != null) {
                        Logger.logDetail(logTag, "processMessage", "msg.what = " + msg.what);
                        // リスナーはホストをfragmentに指定する
                        dialog.setCancelable(true);
                        // The target fragment is what CustomAlertDialog.attachListener picks as
                        // listener, so it must implement DialogEventListener or attaching the
                        // dialog throws ClassCastException.
                        dialog.setTargetFragment(fragment, 0);
                        // フラグメントのフラグメントマネージャーでダイアログ表示
                        dialog.show(fragment.getFragmentManager(), key);
                    }
                    break;
                }
                case 3: {
                    if (fragmentManager != null) {
                        Logger.logDetail(logTag, "processMessage", "msg.what = " + msg.what);
                        // キャンセル不可
                        dialog.setCancelable(false);
                        // アクティビティのフラグメントマネージャーでダイアログ表示
                        dialog.show(fragmentManager, key);
                    }
                    break;
                }
                case 4: {
                    if (fragment != null) {
                        Logger.logDetail(logTag, "processMessage", "msg.what = " + msg.what);
                        // - リスナーはホストをfragmentに指定する
                        // - キャンセル不可設定
                        dialog.setCancelable(false);
                        dialog.setTargetFragment(fragment, 0);
                        // フラグメントのフラグメントマネージャーでダイアログ表示
                        dialog.show(fragment.getFragmentManager(), key);
                    }
                    break;
                }
                default: {
                    // Any other code, such as 0 or 5, leaves the built dialog unshown.
                    Logger.logDetail(logTag, "processMessage", "Illegal Message");
                    break;
                }
            }
            Logger.logDetail(logTag, "processMessage", "END");
        }

        /**
         * フラグメントマネージャーのセッター
         * @param manager
         */
        final void setFragmentManager(androidx.fragment.app.FragmentManager manager) {
            Logger.logDetail(logTag, "setFragmentManager:" + manager, "START");
            fragmentManager = manager;
            Logger.logDetail(logTag, "setFragmentManager", "END");
        }

        /**
         * フラグメントのセッター
         * @param target
         */
        final void setFragment(Fragment target) {
            fragment = target;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHandler != null) {
            mHandler.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHandler != null) {
            mHandler.pause();
        }
    }

    /**
     * The code selects a branch in processMessage and the bundle becomes the dialog's arguments.
     * For example, showDialog passes 1 and the bundle it just filled.
     */
    protected void sendMessage(int what, Bundle bundle) {
        Logger.logDetail(logTag, "sendMessage","START");
        String detail = "";
        if (mHandler == null) {
            // ハンドラが未定義の場合には本メッセージは無視される
            detail = "sendMessage: mHandler is null";
        } else {
            detail = "sendMessage: mHandler=" + mHandler.toString();
            Message msg = mHandler.obtainMessage(what);
            if (bundle != null) {
                msg.setData(bundle);
            }
            // The message is queued, not handled inline, so the dialog appears after this returns,
            // once the handler processes it. The manager or fragment it needs is read at that
            // point, not now.
            mHandler.sendMessage(msg);
        }
        Logger.logDetail(logTag, detail,"END");
    }

    protected void setFragmentManager (FragmentManager manager) {
        if (mHandler != null) {
            mHandler.setFragmentManager (manager);
        }
    }

    /**
     * Must be called before sendMessage for codes 2 and 4 to show anything.
     */
    protected void setFragment (Fragment fragment) {
        if (mHandler != null) {
            mHandler.setFragment (fragment);
        }
    }
}
