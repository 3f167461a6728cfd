package jp.co.belnovan.android.watashimove2.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SingleChoiceDialog;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.util.CustomAlertDialog;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;

/**
 * Wi-Fi体重体組成計の設定画面の基底クラス.
 * APIの失敗結果やイニシャル重複を共通のエラーダイアログで表示し、利用者の解除選択ダイアログと
 * 入力欄用のキーボードを閉じるリスナを持つ.
 */
public class ErrorDialogActivity extends FragmentActivity {

    private static final String TAG = ErrorDialogActivity.class.getSimpleName();

    /**
     * Request code of the error dialogs. The subclasses act on -2 and -3 only, so an error
     * dialog's buttons trigger nothing there.
     */
    private static final int REQUEST_CODE_SDK_ERROR = 0;

    /**
     * The user choice dialog shown last by showReleaseUserDialog; its listener reads the choice here.
     */
    protected SingleChoiceDialog currentDialog;

    /**
     * Enter hides the soft keyboard. The key is not consumed, so the field still sees it.
     */
    protected final View.OnKeyListener hideKeyboardListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return false;
        }
    };

    /**
     * SDKの失敗結果をエラーダイアログで表示する. 成功(200)の結果では何も表示しない.
     *
     * @param result APIの結果
     */
    protected void handleSdkResult(final ApiResult result) {
        Logger.logDetail(TAG, "handleSdkResult", "statusCode: " + result.statusCode);
        SdkErrorDialogs.showAlertByType(this, getSupportFragmentManager(), result, REQUEST_CODE_SDK_ERROR);
    }

    /**
     * 登録済み利用者が一杯のとき、登録を解除する利用者をイニシャルから選ばせる.
     * 最初の利用者を選択した状態で開き、決定で listener を呼ぶ.
     *
     * @param listener 決定ボタンのリスナ
     * @param initials 登録済み利用者のイニシャル
     */
    protected void showReleaseUserDialog(final DialogInterface.OnClickListener listener, final String[] initials) {
        Logger.logDetail(TAG, "showReleaseUserDialog", "START");
        currentDialog = new SingleChoiceDialog(this, getString(R.string.wifi_release_user_title), initials);
        currentDialog.setSelectedIndex(0);
        currentDialog.setPositiveButton(listener);
        currentDialog.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        currentDialog.show();
        Logger.logDetail(TAG, "showReleaseUserDialog", "END");
    }

    /**
     * イニシャルが他の利用者と重複していることを知らせる.
     */
    protected void showInitialDuplicationError() {
        CustomAlertDialog.showDialog(this, getSupportFragmentManager(), TAG,
                getString(R.string.dialog_title_error),
                getString(R.string.initial_duplication_error_message),
                getString(R.string.dialog_positive_button_label_default), null, -1, 0);
    }
}
