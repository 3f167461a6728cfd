/*
 * A DialogFragment that builds an AlertDialog from its argument bundle and reports button clicks
 * to a DialogEventListener. The static showDialog and showDialogWithView pack the title, text,
 * button labels, id, listener type and tag into a bundle. They store the activity and the optional
 * custom view in static fields, then hand the bundle to a new AlertDialogSender, which later shows
 * a fresh CustomAlertDialog with it. On attach the dialog picks its listener; onCreate copies the
 * arguments into fields, and onCreateDialog turns them into the AlertDialog. Because customView
 * and hostActivity are static, a dialog being built uses the values from the most recent show
 * call.
 */
package jp.co.belnovan.android.watashimove2.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.co.belnovan.android.watashimove2.activity.WiFiInitialSettingActivity;

public class CustomAlertDialog extends DialogFragment {
    /**
     * アラートダイアログのコールバック用リスナ
     */
    public interface DialogEventListener {
        /**
         * Each callback receives the dialog's "id" argument. A button click calls its button
         * method and then onDismiss, while closing by the back key calls neither.
         */
        void onClickPositiveButton(int id);
        void onClickNegativeButton(int id);
        void onDismiss(int id);
    }

    /**
     * Set during attach, before any button can be clicked; both button listeners call through it.
     */
    protected DialogEventListener listener;
    /**
     * Static, so shared by all instances: showDialogWithView sets it and showDialog clears it, and
     * onCreateDialog uses whatever value it holds when the dialog is built.
     */
    private static View customView;

    protected String title;
    protected String content;
    protected String okButtonText;
    protected String cancelButtonText;
    protected int requestId;
    /**
     * Static like customView and overwritten by each show call; it is used only as the Context of
     * the Intent for listener type 1.
     */
    private static Activity hostActivity;

    /**
     * The target fragment, when set, wins over the activity even if the activity implements the
     * interface. Whichever source is chosen must implement DialogEventListener, or the attach
     * throws.
     */
    private void attachListener(Activity activity) {
        if (this.getTargetFragment() != null) {
            // ターゲットフラグメントをリスナーとして使う
            if (this.getTargetFragment() instanceof DialogEventListener) {
                listener = (DialogEventListener) this.getTargetFragment();
            } else {
                throw new ClassCastException("targetFragment が DialogEventListener を実装していません.");
            }
        } else if (activity instanceof DialogEventListener) {
            // ホストのアクティビティをリスナーとして使う
            listener = (DialogEventListener) activity;
        } else {
            throw new ClassCastException("activity が DialogEventListener を実装していません.");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT > 22 ) {
            // API 23以上ではonAttach(Context)側で設定する
            return;
        }
        this.attachListener(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs on every API level. On API 22 and below, attachListener may also run from
        // onAttach(Activity), which just assigns the same listener again.
        this.attachListener(this.getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before creation, as AlertDialogSender does; with none, args is
        // null and the reads below throw.
        Bundle args = this.getArguments();

        // Missing keys read as null or 0. showDialogWithView puts no "content_text", so content
        // stays null there, where the custom view replaces the message.
        title = args.getString("title_text");
        content = args.getString("content_text");
        okButtonText = args.getString("ok_button_text");
        cancelButtonText = args.getString("cancel_button_text");
        requestId = args.getInt("id");
    }

    /**
     * listener_type の値は下記の通り
     *
     * 0 -> 戻るキーでダイアログを閉じる
     * 1 -> 戻るキーでダイアログを閉じ, Wi-Fi初期設定画面へ遷移する
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = this.getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (title != null) {
            builder.setTitle(title);
        }
        if (customView == null) {
            // カスタムビュー指定が無い場合はメッセージを表示
            builder.setMessage(content);
        } else {
            // カスタムビューが指定された場合はそれを設定
            // A dialog recreated (the screen turned) reuses the view, which the old dialog still holds.
            if (customView.getParent() != null) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            builder.setView(customView);

            builder.setCancelable(false);
        }
        // A bundle without "listener_type" reads as 0, the plain back-key behaviour.
        final int listener = args.getInt("listener_type");

        // A button is added only when its label is non-null, so passing null for po or ne leaves
        // that button out.
        if (okButtonText != null) {
            builder.setPositiveButton(okButtonText, positiveListener);
        }
        if (cancelButtonText != null) {
            builder.setNegativeButton(cancelButtonText, negativeListener);
        }
        // Any type other than 0 or 1 installs no key listener.
        switch (listener) {
            case 0: {
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event) {
                        // Acting on ACTION_UP and returning true consumes the back press; the
                        // matching ACTION_DOWN falls through and returns false.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                    return true;
                                }
                            }
                        }
                        return false;
                    }});
                break;
            }
            case 1: {
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                    Intent _i = new Intent(hostActivity, WiFiInitialSettingActivity.class);
                                    // With these flags, an existing WiFiInitialSettingActivity in
                                    // the task is brought back with the activities above it
                                    // finished, rather than a new one stacked on top.
                                    _i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(_i);
                                    return true;
                                }
                            }
                        }
                        return false;
                    }});
                break;
            }
        }
        return builder.create();
    }

    /**
     * Field initializers, so both listeners exist before onCreateDialog hands them to the builder.
     * For example, a dialog shown with id 7 reports onClickPositiveButton(7) and then
     * onDismiss(7).
     */
    protected DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            listener.onClickPositiveButton(requestId);
            listener.onDismiss(requestId);
        }
    };

    protected DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            listener.onClickNegativeButton(requestId);
            listener.onDismiss(requestId);
        }
    };

    /*
     * Alertダイアログ表示メソッド(テキストのみ)
     * ------------------------------------------------ *
     * activity -> 呼び出すクラスのアクティビティを指定(画面遷移用)
     * manager -> Returns the currently active FragmentManager
     * key -> アラートダイアログを識別するためのキー
     * title -> アラートダイアログのタイトル
     * content -> アラートダイアログのコンテンツ
     * po -> アラートダイアログのポジティブボタン表示用
     * ne -> アラートダイアログのネガティブボタン表示用
     * id -> ダイアログを識別するID
     * listenerType -> アラートダイアログのリスナ指定
     */
    public static void showDialog(Activity activity, FragmentManager manager, String key, String title, String content,
                                  String po, String ne, int id, int listenerType) {
        hostActivity = activity;

        // These keys are the ones read back in onCreate and onCreateDialog, plus "TAG", which
        // AlertDialogSender uses as the fragment tag.
        Bundle bundle = new Bundle();
        bundle.putString("title_text", title);
        bundle.putString("content_text", content);
        bundle.putString("ok_button_text", po);
        bundle.putString("cancel_button_text", ne);
        bundle.putInt("id", id);
        bundle.putInt("listener_type", listenerType);
        bundle.putString("TAG", key);
        // カスタムビューの初期化
        customView = null;

        try {
            // A new sender per call. Code 1 shows the dialog as cancelable through the given
            // manager, once the handler processes the message.
            AlertDialogSender sender = new AlertDialogSender();
            sender.setFragmentManager(manager);
            sender.sendMessage(1, bundle);
        } catch (IllegalStateException e) {
            Logger.logErrorDetail("CustomAlertDialog", "show", e);
        }
    }

    /*
     * Alertダイアログ表示メソッド(View指定用)
     * ------------------------------------------------
     *   * activity -> 呼び出すクラスのアクティビティを指定(画面遷移用)
     *   * manager -> Returns the currently active FragmentManager
     *   * key -> アラートダイアログを識別するためのキー
     *   * title -> アラートダイアログのタイトル
     *   * view -> アラートダイアログのカスタムビュー
     *   * po -> アラートダイアログのポジティブボタン
     *   * ne -> アラートダイアログのネガティブボタン
     *   * id -> ダイアログを識別するID
     *   * listenerType -> アラートダイアログのリスナ指定
     */
    public static void showDialogWithView(Activity activity, FragmentManager manager, String key, String title,
                                          View view, String po, String ne, int id, int listenerType) {

        hostActivity = activity;

        Bundle bundle = new Bundle();
        // No "content_text" is stored, because the view takes the message's place.
        bundle.putString("title_text", title);
        // カスタムビューの表示指定
        customView = view;
        bundle.putString("ok_button_text", po);
        bundle.putString("cancel_button_text", ne);
        bundle.putInt("id", id);
        bundle.putInt("listener_type", listenerType);
        bundle.putString("TAG", key);
        try {
            AlertDialogSender sender = new AlertDialogSender();
            sender.setFragmentManager(manager);
            sender.sendMessage(1, bundle);
        } catch (IllegalStateException e) {
            Logger.logErrorDetail("CustomAlertDialog", "show", e);
        }
    }
}
