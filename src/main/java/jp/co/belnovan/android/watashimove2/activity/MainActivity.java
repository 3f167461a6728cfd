/*
 * Hosts the app's tabbed home screen. onCreate first routes launches whose action_id/data_id
 * extras name another screen straight to that activity and finishes; otherwise it builds a
 * ViewPager2 whose pages change only through TabLayout selections. Three transfer services report
 * through static listeners set in onCreate and cleared in onDestroy. Their callbacks read per-slot
 * processing statuses from the application object and, through checkProcessingStatus, rebuild the
 * TopFragment once every slot has settled. onResume starts those transfers when the intent carries
 * boot markers, which HomeButtonReceiver writes back into the intent; currentTabTag,
 * pendingTabTag, pendingArguments and tabSwitching are shared by the tab listener and the page
 * callback to skip redundant page rebuilds.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.view.MainActionBarRelativeLayout;
import jp.co.belnovan.android.watashimove2.adapter.DepthPageTransformer;
import jp.co.belnovan.android.watashimove2.adapter.TabPagerAdapter;
import jp.co.belnovan.android.watashimove2.common.CrashReportHandler;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DeviceUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.fragment.TopFragment;
import jp.co.belnovan.android.watashimove2.receiver.MessageRelayReceiver;
import jp.co.belnovan.android.watashimove2.service.BleAutoIntentService;
import jp.co.belnovan.android.watashimove2.service.GoogleFitDataTransferIntentService;
import jp.co.belnovan.android.watashimove2.service.OGSCDataTransferIntentService;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DeviceModel;
import jp.co.belnovan.android.watashimove2.type.DeviceType;
import jp.co.belnovan.android.watashimove2.type.RecordCategory;

/**
 * Dialog results arrive by request code: 0 is the exit confirmation, 1 the crash-report prompt,
 * and 3 the sign-in error dialog, which has no handler, so OK just closes it.
 */
public class MainActivity extends AppCompatActivity implements SimpleDialogFragment.DialogEventListener {

  private static final String TAG = MainActivity.class.getSimpleName();
  /**
   * Parsed from string extras in onCreate and 0 for a normal launch; actionId is cleared after a
   * tab selection, a back press or the notification deep link, after which back shows the exit
   * dialog instead of closing.
   */
  private int actionId = 0;
  private int dataId = 0;
  /**
   * Tag of the page last handled by onPageSelected; empty until then unless a deep link preselects
   * a tab in setupTabs.
   */
  private String currentTabTag = "";
  /**
   * Set true once a page selection completes with no pending arguments; exposed through isReady.
   */
  private boolean pagerReady = false;
  /**
   * Together with bleTransferActive, decides whether the menu shows the animated transfer
   * indicator or a battery icon.
   */
  private boolean progressShown = false;
  private boolean bleTransferActive = false;
  private BroadcastReceiver homeButtonReceiver = null;
  private Handler mainHandler = null;
  /**
   * Read by onPrepareOptionsMenu: 1 selects the 40% icon, 2 the 10% icon, and 0 either the
   * animation (while transferring) or a hidden item.
   */
  private Integer transferIconState = 0;
  /**
   * Registered in onResume only on a BOOT launch, forwarding "UPDATE_ACTION" broadcasts to
   * refreshHandler; onPause unregisters it and nulls the field.
   */
  private MessageRelayReceiver updateReceiver = null;
  /**
   * Tag of the tab the user last selected; onPageSelected skips pages that do not match it unless
   * it is "Main".
   */
  private String pendingTabTag = "";
  /**
   * Set by setPendingArguments; while non-null, a page selection replaces the TopFragment with
   * these arguments instead of marking the pager ready.
   */
  private Bundle pendingArguments = null;
  /**
   * Blocks onTabSelected from running again while a call is still in progress.
   */
  private boolean tabSwitching = false;
  public TabPagerAdapter pagerAdapter = null;
  public ViewPager2 pagerView = null;
  /**
   * These hold the instances passed to the services' static setters; onDestroy unregisters them
   * and drops these references.
   */
  private BleAutoIntentService.AutoTransferCallback bleListener = null;
  private GoogleFitDataTransferIntentService.GoogleFitTransferListener googleFitListener = null;
  private OGSCDataTransferIntentService.OGSCTransferListener ogscListener = null;
  private View noticeTabView;
  /**
   * Any message at all just rebuilds the options menu; it is bound to the looper of the thread
   * that creates the activity.
   */
  private Handler refreshHandler = new Handler(Looper.myLooper()) {
    @Override
    public void handleMessage(Message mes) {
      invalidateOptionsMenu();
    }
  };
  /**
   * One static slot, so the last setListener caller replaces any earlier one and it outlives a
   * single activity instance; it is notified only from the BLE onStop callback.
   */
  private static TransferStatusListener listener = null;

  public interface TransferStatusListener {
    void onTransferFinished();
  }

  public static void setListener(TransferStatusListener listener) { MainActivity.listener = listener; }

  /**
   * 画面生成時の処理
   * @param savedInstanceState インスタンスの状態保持
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Logger.logDetail(TAG, "onCreate", "START");


    super.onCreate(savedInstanceState);
    // Must come before setContentView, because requesting a window feature after content is added
    // throws.
    requestWindowFeature(Window.FEATURE_ACTION_BAR);
    setContentView(R.layout.activity_main);

    // Exception の ハンドラ を設置
    Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(getApplicationContext()));

    // Service callbacks post TopFragment redraws through this handler; onDestroy nulls it, and the
    // null checks then drop redraws requested later.
    mainHandler = new Handler(Looper.myLooper());

    // The start and stop callbacks flip bleTransferActive and rebuild the menu, so the indicator
    // follows the transfer.
    bleListener = new BleAutoIntentService.AutoTransferCallback() {
      @Override
      public void onTransferStart() {
        Logger.logDetail(TAG, "BleServiceListener", "Start");
        setBleTransferActive(true);
        onBleStateChanged();
      }

      @Override
      public void onStop() {
        Logger.logDetail(TAG, "BleServiceListener", "End");
        setBleTransferActive(false);
        onBleStateChanged();
        if(null != listener){
          listener.onTransferFinished();
        }
        // Slot 0 holds the BLE status; only when it reads 2 does stopping re-evaluate all slots.
        if (((WmApplication) getApplication()).getProcessingStatus(0) == 2) {
          checkProcessingStatus();
        }
      }

      @Override
      public void onSuccess() {
        Logger.logDetail(TAG, "BleServiceListener", "Success");

        // If slot 0 already reads 3 the combined check decides the redraw; otherwise the top page
        // is reloaded directly, provided mainHandler still exists.
        if (((WmApplication) getApplication()).getProcessingStatus(0) == 3) {
          checkProcessingStatus();
        } else {
          if (mainHandler != null) {
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                // トップ画面にリロードかける
                redrawMainFragment(true);
              }
            });
          }
        }
      }

      @Override
      public void onTransferCancel() {
        checkProcessingStatus();
      }
    };
    BleAutoIntentService.setTransferListener(bleListener);

    // Success and failure both just re-evaluate all slots; only a connect failure has extra
    // handling.
    googleFitListener = new GoogleFitDataTransferIntentService.GoogleFitTransferListener() {

      @Override
      public void onUploadSuccess() {
        Logger.logDetail(TAG, "GoogleFitServiceListener", "onSuccessUploadGoogleFitData");
        checkProcessingStatus();
      }

      @Override
      public void onUploadFailure() {
        Logger.logDetail(TAG, "GoogleFitServiceListener", "onCancelGetGoogleFitData");
        checkProcessingStatus();
      }

      @Override
      public void onConnectFailed() {
        Logger.logDetail(TAG, "onFailedGetGoogleFitData", "onFailedUploadGoogleFitData");
        ActionBar actionBar = getSupportActionBar();
        // The sign-in dialog appears only while the Main tab shows the action-bar left button;
        // request code 3 triggers no action on OK.
        if (currentTabTag.equals("Main") && actionBar != null && hasActionBarLeftButton()) {
          SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG, getString(R.string.dialog_title_confirm),
              getString(R.string.dialog_message_google_fit_signin_required_error),
              getString(android.R.string.ok), null, 3);
        }
        checkProcessingStatus();
        // Turning the setting off means HomeButtonReceiver stops adding the boot marker, and the
        // scheduled transfer is removed, so the transfer does not recur until it is enabled again.
        SharedPreferencesUtil.writeGoogleFitSettingState(getApplicationContext(), false);
        GoogleFitDataTransferIntentService.removeAutoTransfer(getApplicationContext());
      }
    };
    GoogleFitDataTransferIntentService.setTransferListener(googleFitListener);
    // Every outcome, including cancellation, re-evaluates all slots the same way.
    ogscListener = new OGSCDataTransferIntentService.OGSCTransferListener() {
      @Override
      public void onUploadSuccess() {
        Logger.logDetail(TAG, "OGSCServiceListener", "onSuccessUploadOGSCData");
        checkProcessingStatus();
      }

      @Override
      public void onUploadFailure() {
        Logger.logDetail(TAG, "OGSCServiceListener", "onFailedUploadGoogleFitData");
        checkProcessingStatus();
      }

      @Override
      public void onCancelled() {
        Logger.logDetail(TAG, "OGSCServiceListener", "onCancelUploadOGSCData");
        checkProcessingStatus();
      }
    };
    OGSCDataTransferIntentService.setTransferListener(ogscListener);

    // A missing extra gives null and parseInt throws, as does non-numeric text; both ids then fall
    // back to 0, even when action_id alone parsed.
    try {
      actionId = Integer.parseInt(getIntent().getStringExtra("action_id"));
      dataId = Integer.parseInt(getIntent().getStringExtra("data_id"));
    } catch (Exception e) {
      actionId = 0;
      dataId = 0;
    }
    Logger.logDetail(TAG, "intent", "action_id: " + actionId);
    Logger.logDetail(TAG, "intent", "data_id: " + dataId);

    // actionId 1 routes to registration and settings screens; each branch clears the task so this
    // activity does not stay beneath them, and returns before any tab setup.
    if (actionId == 1 && dataId == 1) {
      // モバイルデバイス選択画面へ
      Intent intent = new Intent(MainActivity.this, SelectDeviceActivity.class);
      intent.putExtra("register_mode", 2);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
      finish();
      return;
    } else if (actionId == 1 && dataId == 2) {
      Intent intent = new Intent(MainActivity.this, RegisterMB3BeginActivity.class);
      intent.putExtra("register_mode", 1);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
      finish();
      return;
    } else if (actionId == 1 && dataId == 3) {
      // 設定画面へ
      Intent intent = new Intent(MainActivity.this, MB3SettingListActivity.class);
      intent.putExtra("register_mode", 2);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
      finish();
      return;
    }

    else if (actionId == 2) {
      // With actionId 2, dataId 2 or 3 opens the manual transfer screen and 4 to 15 open the NFC
      // screen, with 4 and 5 passing a device view id; any other dataId falls through to tab
      // setup, where 1 selects the Transport tab. Example: data_id 7 starts NfcInputActivity with
      // selectTransferDevice 0.
      int selectTransferDevice = 0;
      boolean isNfcTransfer = false;

      switch (dataId) {
        case 2:
          // 転送画面へ
          Intent nfcPageIntent = new Intent(MainActivity.this, MB3ManualTransferActivity.class);
          nfcPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          startActivity(nfcPageIntent);
          finish();
          return;

        case 3:
          // 転送画面へ
          nfcPageIntent = new Intent(MainActivity.this, MB3ManualTransferActivity.class);
          nfcPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          startActivity(nfcPageIntent);
          finish();
          return;

        case 4:
          selectTransferDevice = DeviceModel.WMB_02C.getViewId();
          isNfcTransfer = true;
          break;
        case 5:
          selectTransferDevice = DeviceModel.WMB_02C.getViewId();
          isNfcTransfer = true;
          break;
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
          isNfcTransfer = true;
          break;
        default:
          break;
      }
      if (isNfcTransfer) {
        // NFCかざし画面へ
        Intent intent = new Intent(MainActivity.this, NfcInputActivity.class);
        intent.putExtra("selectTransferDevice", selectTransferDevice);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        SharedPreferencesUtil.writeNfcInputActivity(getApplicationContext(), -1);
        startActivity(intent);
        finish();
        return;
      }
    }

    // カスタムアクションバーへ
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setIcon(R.drawable.wm_logo);
    }

    // タブ情報の設定
    setupTabs((TabLayout) findViewById(R.id.id_tablayout));

    // While progressShown stays true, onBleStateChanged leaves the progress dialog up and the menu
    // shows the indicator whenever BLE is active.
    setProgressShown(true);

    // Created once and reused; onResume registers it and onPause unregisters it.
    if(homeButtonReceiver == null){
      homeButtonReceiver = new HomeButtonReceiver();
    }


    Logger.logDetail(TAG, "onCreate", "END");
  }

  /**
   * オプションメニュー生成時の処理
   * @param menu オプションメニュー
   * @return 常にtrue
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    Logger.logDetail(TAG, "onCreateOptionsMenu", "START");

    // The inflated items are pruned per tab in onPrepareOptionsMenu.
    getMenuInflater().inflate(R.menu.menu_top, menu);

    Logger.logDetail(TAG, "onCreateOptionsMenu", "END");
    return true;
  }

  /**
   * 戻るボタン押下時の処理
   */
  @Override
  public void onBackPressed() {
    Logger.logDetail(TAG, "onBackPressed", "START");
    FragmentManager fragmentManager = getSupportFragmentManager();
    // A TopFragment that implements OnBackPressedListener consumes the back press entirely, before
    // any other rule applies.
    Fragment fragment = fragmentManager.findFragmentByTag("TopFragment");
    if (fragment instanceof OnBackPressedListener) {
      ((OnBackPressedListener) fragment).onBackPressed();
      return;
    }

    // 外部から起動された場合は画面を閉じる
    if (actionId != 0) {
      actionId = 0;
      finish();
      return;
    }

    // On Main while the left button is absent, back installs a fresh TopFragment with data_id 0
    // instead of asking to exit; commitAllowingStateLoss lets the commit proceed even after state
    // is saved.
    if (currentTabTag.equals("Main") && !hasActionBarLeftButton()) {
      FragmentTransaction trans = fragmentManager.beginTransaction();
      Fragment myFragment = new TopFragment();
      Bundle args = new Bundle();
      args.putInt("data_id", 0);
      myFragment.setArguments(args);
      trans.replace(R.id.main_top, myFragment, "TopFragment");
      trans.commitAllowingStateLoss();
    } else {
      // 終了確認ダイアログ
      SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
          getString(R.string.dialog_title_confirm), getString(R.string.wm_dialog_finish),
          getString(android.R.string.ok), getString(android.R.string.cancel), 0);
    }
    Logger.logDetail(TAG, "onBackPressed", "END");
  }

  /**
   * 画面破棄時に呼ばれる
   */
  @Override
  public void onDestroy() {
    Logger.logDetail(TAG, "onDestroy", "START");
    super.onDestroy();

    // Service 転送結果 のリスナを削除
    BleAutoIntentService.setTransferListener(null);
    GoogleFitDataTransferIntentService.setTransferListener(null);
    OGSCDataTransferIntentService.setTransferListener(null);
    bleListener = null;
    googleFitListener = null;
    ogscListener = null;
    mainHandler = null;
    Logger.logDetail(TAG, "onDestroy", "END");
  }

  /**
   * ポーズ時に呼ばれる
   */
  @Override
  protected void onPause() {
    Logger.logDetail(TAG, "onPause", "START");
    try {
      // super.onPause sits inside the try, so the catch covers it as well as the two unregister
      // calls.
      super.onPause();

      // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
      // the catch below swallows it.
      unregisterReceiver(homeButtonReceiver);

      if (updateReceiver != null) {
        unregisterReceiver(updateReceiver);
        updateReceiver = null;
      }

    } catch (Exception e) {
      // unregisterReceiver()の例外を抑える。
    }
    Logger.logDetail(TAG, "onPause", "END");
  }

  /**
   * メニュー準備時の処理
   * @param menu オプションメニュー
   * @return 存在すればtrue
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    Logger.logDetail(TAG, "onPrepareOptionsMenu", "START");
    super.onPrepareOptionsMenu(menu);

    // removeFlag ends true only on Kensapo, or on Main while the left button is absent; in every
    // other case the first item is dropped when a visible second one exists. Example: on
    // Transport, share is removed and the flag set, then cleared because the tag is neither
    // Kensapo nor Main.
    boolean removeFlag = false;

    if (currentTabTag.equals("Main")) {
      if (hasActionBarLeftButton()) {
        if (menu.findItem(R.id.action_share) != null) {
          menu.removeItem(R.id.action_share);
        }
      } else {
        removeFlag = true;
      }
    } else {
      if (menu.findItem(R.id.action_share) != null) {
        menu.removeItem(R.id.action_share);
      }
      removeFlag = true;
    }

    if (!currentTabTag.equals("Kensapo") && !currentTabTag.equals("Main")) {
      removeFlag = false;
    }

    if (!removeFlag && menu.size() > 1 && menu.getItem(1).isVisible() && menu.getItem(1) != null) {
      menu.removeItem(menu.getItem(0).getItemId());
    }

    // Only Main with the left button keeps a menu; every other case returns false, so no menu is
    // displayed.
    if (currentTabTag.equals("Main") && hasActionBarLeftButton()) {

      // Recomputes transferIconState from the stored registration and battery state before it is
      // read below.
      updateTransferIcon();

      MenuItem notificationItem = menu.findItem(R.id.progress_toggle_visible);
      // The item or its action view can be absent while the menu is still being built; returning
      // false skips this pass.
      if (notificationItem == null) {
        // menu was not ready yet
        return false;
      }
      View view = notificationItem.getActionView();
      if (view == null) {
        // view was not ready yet
        return false;
      }
      final ImageView imageIcon = (ImageView) view.findViewById(R.id.status_img);

      // An active transfer forces state 0 and shows the item with the animation; without one,
      // state 0 hides it, while 1 or 2 go on to set a battery icon.
      if (progressShown && bleTransferActive) {
        transferIconState = 0;
        notificationItem.setVisible(true);
      } else if (transferIconState == 0) {
        notificationItem.setVisible(false);
        return true;
      }

      // icon change
      switch (transferIconState) {
        case 1:
          imageIcon.setImageResource(R.drawable.ico_mb3_40);
          break;

        case 2:
          // 10%:  低
          imageIcon.setImageResource(R.drawable.ico_mb3_10);
          break;

        // The animation is set as the background and restarted on every menu preparation.
        default:
          // default
          imageIcon.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.transfer_animation));
          AnimationDrawable drawable = (AnimationDrawable) imageIcon.getBackground();
          drawable.start();
          break;
      }

      Logger.logDetail(TAG, "onPrepareOptionsMenu", "END");
      return true;
    }
    return false;
  }

  /**
   * パミッションリクエストの結果
   * @param requestCode リクエストコード
   * @param permissions 要求したパミッション名
   * @param grantResults パミッションの結果
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only request code 2 is handled, and denied permissions are just logged; nothing is retried.
    switch (requestCode) {
      case 2: // パミッションリクエストコードを受け取る。
        for (int i = 0; i < grantResults.length; ++i) {
          if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
            Logger.logDetail(TAG, "onRequestPermissionsResult", permissions[i] + "が許可されていません。");
          }
        }
        break;
      default:
        break; // 何もしない
    }
  }

  /**
   * 画面復帰時の処理
   */
  @Override
  protected void onResume() {
    Logger.logDetail(TAG, "onResume", "START");
    super.onResume();

    ((WmApplication) getApplication()).resetProcessingStatus();

    // ブートでの転送の場合の処理
    String mode = getIntent().getStringExtra("mode"); // インテント情報
    // The BOOT marker starts one BLE transfer and is removed, so later resumes do not transfer
    // again until HomeButtonReceiver adds it back.
    if (!TextUtils.isEmpty(mode)) {
      if (mode.equals("BOOT")) {
        Logger.logDetail(TAG, "onResume", "Auto BleService Start");

        // Transport the device data
        ((WmApplication) getApplication()).setProcessingStatus(0, 0);
        Intent transferIntent = new Intent(this, BleAutoIntentService.class);
        transferIntent.putExtra("mode", "BOOT");
        (new BleAutoIntentService()).enqueue(this, transferIntent);

        getIntent().removeExtra("mode");

        // Listens for "UPDATE_ACTION" so broadcasts refresh the menu through refreshHandler;
        // registered only on this boot path.
        if (updateReceiver == null) {
          if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
            updateReceiver = null;
          }

          updateReceiver = new MessageRelayReceiver();
          IntentFilter intent = new IntentFilter();
          intent.addAction("UPDATE_ACTION");
          registerReceiver(updateReceiver, intent);
          updateReceiver.setHandler(refreshHandler);
        }

        // Each started transfer clears the top-vital flag, though the VALIDIC check below runs
        // last and can set it again.
        SharedPreferencesUtil.setNeedUpdateTopVital(getApplicationContext(), false);
      }
    } else {
      // A resume without a boot transfer only refreshes the menu.
      invalidateOptionsMenu();
    }

    // ブートでの[GoogleFit]転送の場合の処理
    String lastTimeActivityTransfer = getIntent().getStringExtra("TRANSFER_MODE_GOOGLE_FIT"); // インテント情報

    // Runs only when the marker is present and isNeedReTransferGoogleFit is false; slot 1 is
    // primed to 0 before the service starts.
    if (!((WmApplication) getApplicationContext()).isNeedReTransferGoogleFit() && !TextUtils.isEmpty(lastTimeActivityTransfer)) {
      if (lastTimeActivityTransfer.equals("BOOT_GOOGLE_FIT")) {
        Logger.logDetail(TAG, "onResume", "GoogleFitDataTransferIntentService Start");

        // Transport the Google fit data
        ((WmApplication) getApplication()).setProcessingStatus(1, 0);
        Intent transferIntent = new Intent(this, GoogleFitDataTransferIntentService.class);
        transferIntent.putExtra("TRANSFER_MODE_GOOGLE_FIT", "BOOT_GOOGLE_FIT");
        GoogleFitDataTransferIntentService.startTransfer(this, transferIntent);
        getIntent().removeExtra("TRANSFER_MODE_GOOGLE_FIT");
        SharedPreferencesUtil.setNeedUpdateTopVital(getApplicationContext(), false);
      }
    }

    // ブートでの[OGSC]転送の場合の処理
    String lastTimeHealthTransfer = getIntent().getStringExtra("TRANSFER_MODE_OGSC"); // インテント情報

    if (!TextUtils.isEmpty(lastTimeHealthTransfer)) {
      if (lastTimeHealthTransfer.equals("BOOT_OGSC")) {

        Logger.logDetail(TAG, "onResume", "OGSCDataTransferIntentService Start");

        // Transport the OGSC data
        ((WmApplication) getApplication()).setProcessingStatus(2, 0);
        ((WmApplication) getApplication()).setProcessingStatus(3, 0);
        Intent transferIntent = new Intent(this, OGSCDataTransferIntentService.class);
        transferIntent.putExtra("TRANSFER_MODE_OGSC", "BOOT_OGSC");
        OGSCDataTransferIntentService.startTransfer(this, transferIntent);
        getIntent().removeExtra("TRANSFER_MODE_OGSC");
        SharedPreferencesUtil.setNeedUpdateTopVital(getApplicationContext(), false);
      }
    }

    // If activity or sleep records use the VALIDIC device type, the top-vital update flag ends
    // true regardless of the writes above.
    if (getApplicationContext() != null) {
      if ((SharedPreferencesUtil.readDeviceType(getApplicationContext(), RecordCategory.ACTIVITY) == DeviceType.VALIDIC ||
          SharedPreferencesUtil.readDeviceType(getApplicationContext(), RecordCategory.SLEEP) == DeviceType.VALIDIC)) {
        SharedPreferencesUtil.setNeedUpdateTopVital(getApplicationContext(), true);
      }
    }

    IntentFilter homeFilter = new IntentFilter();
    homeFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    // The system broadcasts CLOSE_SYSTEM_DIALOGS on actions such as pressing Home; registration is
    // repeated each resume and undone in onPause.
    registerReceiver(homeButtonReceiver, homeFilter);

    changeNoticeIcon();

    Logger.logDetail(TAG, "onResume", "END");
  }

  /**
   * 内部stateの退避時の処理
   * @param outState 状態保持
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    Logger.logDetail(TAG, "onSaveInstanceState", "START");

    // An IllegalStateException from the superclass is logged rather than rethrown.
    if (outState != null) {
      try {
        super.onSaveInstanceState(outState);
      } catch (IllegalStateException e) {
        Logger.logWarningDetail(TAG, "onSavedInstanceState", e);
      }
    }

    Logger.logDetail(TAG, "onSaveInstanceState", "END");
  }

  /**
   * このアクティビティがバックグランドになる時の処理。
   */
  @Override
  protected void onStop() {
    Logger.logDetail(TAG, "onStop", "START");
    // Any exception from the superclass is swallowed, so stopping never propagates an error.
    try {
      super.onStop();
    } catch (Exception e) {
      // 例外を抑える。
    }

    Logger.logDetail(TAG, "onStop", "END");
  }

  /**
   * Reads four slots (0 BLE, 1 googleFit, 2 and 3 OGSC) and does nothing until each reads -1, 2 or
   * 3. Then a 3 in BLE or either OGSC slot triggers a redraw, while a 3 in slot 1 alone does so
   * only when the activity device type is GOOGLEFIT. Example: BLE 3, fit -1, OGSC 2 and 2 →
   * redraw; BLE 0 → incomplete, no redraw.
   */
  public void checkProcessingStatus() {
    Logger.logDetail(TAG, "checkProcessingStatus", "START");
    int bleStatus = ((WmApplication) getApplication()).getProcessingStatus(0);
    int googleFitStatus = ((WmApplication) getApplication()).getProcessingStatus(1);
    int ogscStatusBP = ((WmApplication) getApplication()).getProcessingStatus(2);
    int ogscStatusWeight = ((WmApplication) getApplication()).getProcessingStatus(3);

    Logger.logDetail(TAG, "checkProcessingStatus", "bleStatus: " + bleStatus + ", googleFitStatus: " + googleFitStatus +
        ", ogscBloodStatus: " + ogscStatusBP + ", ogscWeightStatus: " + ogscStatusWeight);

    boolean isTopUpdateFlag = false;
    // 対象の転送サービスがすべて実行済み OR 実行されていないことを確認

    if (!((bleStatus == -1 || bleStatus == 3 ||
      bleStatus == 2) && (
            googleFitStatus == -1 || googleFitStatus == 3 ||
                googleFitStatus == 2) && (ogscStatusBP == -1 ||
            ogscStatusBP == 3 || ogscStatusBP == 2) &&
        (ogscStatusWeight == -1 || ogscStatusWeight == 3 ||
            ogscStatusWeight == 2))) {
      Logger.logDetail(TAG, "checkProcessingStatus", "Transfer processing incomplete");
    } else {
      if(bleStatus == 3 ||
          ogscStatusBP == 3 || ogscStatusWeight == 3) {
        isTopUpdateFlag = true;
      } else {
        if (googleFitStatus == 3) {
          DeviceType googleFitDeviceType = SharedPreferencesUtil.readDeviceType(getApplicationContext(),
              RecordCategory.ACTIVITY);
          // Google Fit のデバイスが選ばれている場合のみ有効にする
          if(!DeviceType.GOOGLEFIT.equals(googleFitDeviceType)){
            Logger.logDetail(TAG, "checkProcessingStatus", "Not google_fit device");
          }else{
            isTopUpdateFlag = true;
          }
        } else {
          Logger.logDetail(TAG, "checkProcessingStatus", "Not transferred");
        }
      }
    }

    Logger.logDetail(TAG, "checkProcessingStatus", "isTopUpdateFlag: " + ((isTopUpdateFlag) ? "YES" : "NO"));
    if(isTopUpdateFlag) {
      // 処理フラグを初期化
      ((WmApplication) getApplication()).resetProcessingStatus();
      // redrawMainFragment(true) acts only while Main shows the left button, so a redraw on other
      // tabs does nothing.
      if (mainHandler != null) {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            // トップ画面にリロードかける
            redrawMainFragment(true);
          }
        });
      }
    }
    Logger.logDetail(TAG, "checkProcessingStatus", "END");
  }

  /**
   * Maps a tab position to its tag, mirroring the mediator configuration and the custom views in
   * setupTabs, which must stay in step. Position 3 is "Notification" unless push is disabled for
   * the model, in which case it is "Kensapo"; unknown positions map to "Main".
   */
  private String getTabTag(int tab_id) {

    String result = "";
    switch (tab_id) {
      case 0:
        result = "Main";
        break;
      case 1:
        result = "ManualInput";
        break;
      case 2:
        result = "Transport";
        break;
      case 3:
      {
        if (!DeviceUtil.disablePushForModel(getApplicationContext())) {
          result = "Notification";
        } else {
          result = "Kensapo";
        }
      }
      break;
      case 4:
        result = "Kensapo";
        break;
      default :
        result = "Main";
        break;
    }
    return result;
  }

  /**
   * トランスファー アイコンを描画更新する。
   */
  private void updateTransferIcon() {
    // デバイスステータスチェック
    final int status = SharedPreferencesUtil.getMoveBandRegisterState(getApplicationContext());
    // With a registration state other than 3 or a transfer in progress, the state becomes 0 and
    // the menu is rebuilt.
    if (status != 3 || (progressShown && bleTransferActive)) {
      transferIconState = 0;
      invalidateOptionsMenu();
      return;
    }
    transferIconState = 0;

    // Battery buckets: 10 gives state 2, 20 to 50 give 1, and anything else (60, for example)
    // gives 0; null or -1 leaves 0.
    Integer batteryStatus = SharedPreferencesUtil.getLastBatteryStatus(getApplicationContext());
    if (batteryStatus != null && batteryStatus.intValue() != -1) {
      switch (batteryStatus.intValue()) {
        case 10:
          // 10%:  低
          transferIconState = 2;
          break;

        case 20:
        case 30:
        case 40:
        case 50:
          transferIconState = 1;
          break;

        default:
          transferIconState = 0;
          break;
      }
    }
  }

  public void changeNoticeIcon() {
    Logger.logDetail(TAG, "changeNoticeIcon", "START");
    // noticeTabView is null until setupTabs inflates it, so earlier calls do nothing; it is
    // refreshed on resume and when the notification tab clears the new-notice flag.
    if (noticeTabView != null) {
      ImageView tabIconImg = (ImageView) noticeTabView.findViewById(R.id.top_tab);
      if (SharedPreferencesUtil.isNewNotice(getApplicationContext())) {
        tabIconImg.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.tab_ico_info_notice, null));
      } else {
        tabIconImg.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_tab_notice, null));
      }
    }
    Logger.logDetail(TAG, "changeNoticeIcon", "END");
  }

  /**
   * Undoes the disabling done at the start of onTabSelected; `from` is used only as the log tag.
   * Every same-tab early return calls it, but the normal page-change path in this class does not,
   * so the strip stays disabled until it is called.
   */
  public void enableTabs(String from) {
    Logger.logInfo(from, "enabled tag");
    TabLayout tabs = (TabLayout) findViewById(R.id.id_tablayout);
    // Relies on the TabLayout's first child being the LinearLayout that holds the tab views.
    LinearLayout tabsList = (LinearLayout) tabs.getChildAt(0);
    tabsList.setEnabled(true);

    for (int i = 0; i < tabsList.getChildCount(); i++) {
      tabsList.getChildAt(i).setClickable(true);

    }
  }

  private void setupTabs(TabLayout tabs) {
    Logger.logDetail(TAG, "setFragment", "START");
    // Records page 0 as the default; the deep-link branches below overwrite it with the tab they
    // select.
    SharedPreferencesUtil.writeTabViewPage(getApplicationContext(), 0);

    boolean removeNotificationTab = DeviceUtil.disablePushForModel(getApplicationContext());

    pagerAdapter = new TabPagerAdapter(this, actionId, dataId, removeNotificationTab);

    pagerView = (ViewPager2) findViewById(R.id.pagers);
    pagerView.setAdapter(pagerAdapter);
    // One neighbouring page is kept alive, and swiping is off, so pages change only through tab
    // selection.
    pagerView.setOffscreenPageLimit(1);
    pagerView.setUserInputEnabled(false);
    pagerView.setPageTransformer(new DepthPageTransformer());
    pagerView.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback(){
      @Override
      public void onPageSelected(int position) {
        super.onPageSelected(position);

        Logger.logDetail(TAG, "onPageSelected", "START");
         Logger.logDetail(TAG, "onPageSelected", "tabId: " + position);

         // While a selection is pending, pages other than the selected one are skipped unless the
         // selected tab is Main. Example: pending "Transport" and the pager reports position 0 →
         // "Main" matches neither → skipped.
         if(!pendingTabTag.equals("")&&
             !pendingTabTag.equals(getTabTag(position))&&
             !pendingTabTag.equals(getTabTag(0))){
           Logger.logDetail(TAG, "onPageSelected", "not select tab skip: " + position);
           Logger.logDetail(TAG, "onPageSelected", "END");
           return;
         }

         // 同一の選択タブの処理
         if(currentTabTag.equals(getTabTag(position))){
          if (!currentTabTag.equals("Main")) {
            Logger.logDetail(TAG, "onPageSelected", "select same tab : " + position);
            Logger.logDetail(TAG, "onPageSelected", "END");

            enableTabs(TAG);

            return;
          }else{
            if (hasActionBarLeftButton()){
              Logger.logDetail(TAG, "onPageSelected", "select same tab : " + position);
              Logger.logDetail(TAG, "onPageSelected", "END");

              enableTabs(TAG);

              return;
            }else{
              if(pendingArguments!=null) {
                pendingArguments = null;
                pagerReady = true;

                enableTabs(TAG);

                Logger.logDetail(TAG, "onPageSelected", "select same tab : " + position);
                Logger.logDetail(TAG, "onPageSelected", "END");

                return;
              }
            }
          }
        }

        if (position == 0){
          LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
          int sdkVersion = android.os.Build.VERSION.SDK_INT;
          MainActionBarRelativeLayout view;
          // Picks the action-bar layout by API level: up to 18, 19 to 20, and 21 or later.
          if (sdkVersion <= 18) {
            view = (MainActionBarRelativeLayout) inflater.inflate(R.layout.actionbar_top_custom_jb, null);
          } else if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            view =
                (MainActionBarRelativeLayout) inflater.inflate(R.layout.actionbar_top_custom_ics, null);
          } else {
            view = (MainActionBarRelativeLayout) inflater.inflate(R.layout.actionbar_top_custom, null);
          }

          // Without the left button but with a pending selection, the top fragment is replaced
          // with data_id 0 in place of installing the new action-bar view.
          if ((!hasActionBarLeftButton()) && (!pendingTabTag.equals(""))) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            Fragment myFragment = new TopFragment();
            Bundle args = new Bundle();
            args.putInt("data_id", 0);
            myFragment.setArguments(args);
            trans.replace(R.id.main_top, myFragment, "TopFragment");
            trans.commitAllowingStateLoss();
          } else {
            ImageButton settingsButton = view.getLeftButton();
            if (settingsButton != null) {
              settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Taps arriving too soon after the previous one are dropped, so the settings
                  // screen cannot be opened twice.
                  if (!AppUtils.isClickAllowed()) {
                    // 連打検知
                    Logger.logInfo(TAG, "連打検知");
                    return;
                  }

                  Logger.logInfo(TAG, "ActionBar LeftButton TAP");
                  AnalyticsEvents.sendTapEvent(getApplication(), "TOP画面の設定タブタップ");

                  // 設定画面へ
                  Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                  startActivity(intent);
                }
              });
            }
            AppUtils.setupCustomActionBarView(getSupportActionBar(), getApplicationContext(), view);
          }

          // update the status bar color
          if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.argb(128, 0, 0, 0));
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
              window.setNavigationBarColor(Color.rgb(0, 0, 0));
          }
        }

        MainActivity.this.invalidateOptionsMenu();

        currentTabTag = getTabTag(position);

        // The arguments are applied but not cleared here; pagerReady is set only when none are
        // pending, and a later same-page Main selection clears them.
        if(pendingArguments!=null){
          FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
          Fragment myFragment = new TopFragment();
          myFragment.setArguments(pendingArguments);
          trans.replace(R.id.main_top, myFragment, "TopFragment");
          trans.commitAllowingStateLoss();
        }else{
          pagerReady = true;
          pendingArguments = null;
        }

        Logger.logDetail(TAG, "onPageSelected", "END");
      }
    });


    // Tags mirror getTabTag; attach creates one tab per adapter item and links tab selection to
    // the pager.
    new TabLayoutMediator(tabs, pagerView, new  TabLayoutMediator.TabConfigurationStrategy() {
      @Override
      public void onConfigureTab(TabLayout.Tab tab, int position) {
        switch(position){
          case 0:
            tab.setTag("Main");
            break;
          case 1:
            tab.setTag("ManualInput");
            break;
          case 2:
            tab.setTag("Transport");
            break;
          case 3:
            if (!DeviceUtil.disablePushForModel(getApplicationContext())) {
              tab.setTag("Notification");
            } else {
              tab.setTag("Kensapo");
            }
            break;
          case 4:
            tab.setTag("Kensapo");
            break;
          default:
            break;
        }

      }
    }).attach();

    // Cleared so the first onPageSelected counts as a change, unless a deep link below sets it.
    currentTabTag = "";
    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View mainTabView = inflater.inflate(R.layout.view_tab_top, null);
    noticeTabView = inflater.inflate(R.layout.view_tab_notice, null);
    View transportTabView = inflater.inflate(R.layout.view_tab_transfer, null);
    View settingTabView = inflater.inflate(R.layout.view_tab_setting, null);
    View kensapoTabView = inflater.inflate(R.layout.view_tab_kensapo, null);

    mainTabView.setTag("Main");
    noticeTabView.setTag("Notification");
    transportTabView.setTag("Transport");
    settingTabView.setTag("ManualInput");
    kensapoTabView.setTag("Kensapo");

    TabLayout.Tab tabTop = tabs.getTabAt(0);
    tabTop.setCustomView(mainTabView);
    tabTop.setTag("Main");

    TabLayout.Tab tabManual = tabs.getTabAt(1);
    tabManual.setCustomView(settingTabView);
    tabManual.setTag("ManualInput");

    TabLayout.Tab tabTransport = tabs.getTabAt(2);
    tabTransport.setCustomView(transportTabView);
    tabTransport.setTag("Transport");


    // action_id 2 with data_id 1 opens on Transport; the tag and stored page are set to match
    // before the tab listener exists.
    if (actionId == 2 && dataId == 1) {
      tabs.getTabAt(2).select();
      currentTabTag ="Transport";
      SharedPreferencesUtil.writeTabViewPage(getApplicationContext(), 2);
    }

    // Kensapo's position depends on the notification tab: 3 without it, 4 with it.
    int tabKensapoIndex = 3;

    if (!removeNotificationTab) {
      tabKensapoIndex = 4;

      // update the notice status icon
      changeNoticeIcon();

      TabLayout.Tab tabNotice = tabs.getTabAt(3);
      tabNotice.setCustomView(noticeTabView);
      tabNotice.setTag("Notification");

      // Honoured only when the notification tab exists. actionId is cleared so the back press no
      // longer closes the activity as an external launch. The tab is selected before the listener
      // below exists, so the pending tag is set as a tap sets it; else a page the list selects (a
      // company notice's health-support tab) counts as already shown and stays blank.
      if (actionId == 4) {
        // edit notification
        tabs.getTabAt(3).select();
        currentTabTag ="Notification";
        pendingTabTag = currentTabTag;
        actionId = 0;
        SharedPreferencesUtil.writeTabViewPage(getApplicationContext(), 3);
      }
    }

    TabLayout.Tab tabKensapo = tabs.getTabAt(tabKensapoIndex);
    tabKensapo.setCustomView(kensapoTabView);
    tabKensapo.setTag("Kensapo");

    // actionId 5 opens on Kensapo; both branches set the same tag, and the stored page equals
    // tabKensapoIndex. actionId stays 5, so back closes the activity until a tab is tapped.
    if (actionId == 5) {
      tabs.getTabAt(tabKensapoIndex).select();

      if(!removeNotificationTab) {
        currentTabTag = "Kensapo";
        SharedPreferencesUtil.writeTabViewPage(getApplicationContext(), 4);
      }else{
        currentTabTag = "Kensapo";
        SharedPreferencesUtil.writeTabViewPage(getApplicationContext(), 3);
      }
    }


    tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {

        // Tabs are disabled before the re-entry check so further taps have no effect while the
        // page changes; each same-tab return re-enables them.
        LinearLayout tabsList = (LinearLayout) tabs.getChildAt(0);
        tabsList.setEnabled(false);

        for (int i = 0; i < tabsList.getChildCount(); i++) {
          tabsList.getChildAt(i).setClickable(false);
        }




        if(tabSwitching) return;

        Logger.logDetail(TAG, "onTabSelected", "START");

        tabSwitching = true;

        int tabId = tab.getPosition();
        // Consumed by the filter in onPageSelected, which ignores pages other than this one.
        pendingTabTag = getTabTag(tabId);

        int tabNum = -1;
        String status = (String) tab.getTag();

        SharedPreferencesUtil.writeTabViewPage(getApplicationContext(), tabId);

        if (tabId != 0) {
          // The tab's tag, not its position, picks the analytics event, so removing the
          // notification tab does not shift events; position 0 sends the TOP event.
          switch (status) {
            case "ManualInput":
              tabNum = 2;
              break;
            case "Transport":
              tabNum = 1;
              break;
            case "Notification":
              tabNum = 0;
              break;
            case "Kensapo":
              tabNum = 3;
              break;
            default:
              break;
          }

          if (tabNum == 0) {
            AnalyticsEvents.sendTapEvent(getApplication(), "通知タブタップ");

            // Opening the notification tab clears the new-notice flag and swaps the tab icon back.
            if (SharedPreferencesUtil.isNewNotice(getApplicationContext())) {
              SharedPreferencesUtil.setNewNotice(getApplicationContext(), false);
              changeNoticeIcon();
            }
          } else if (tabNum == 1) {
            AnalyticsEvents.sendTapEvent(getApplication(), "転送タブタップ");
          } else if (tabNum == 2) {
            AnalyticsEvents.sendTapEvent(getApplication(), "記録タブタップ");
          } else if (tabNum == 3) {
            AnalyticsEvents.sendTapEvent(getApplication(), "健康サポートタブタップ");
          }
        } else {
          AnalyticsEvents.sendTapEvent(getApplication(), "TOPタブタップ");
        }

          // 同一の選択タブの処理
          if(currentTabTag.equals(getTabTag(tabId))){
            if (!currentTabTag.equals("Main")) {

              tabSwitching = false;

              enableTabs(TAG);

              return;
            }else{
              if (hasActionBarLeftButton()){

                tabSwitching = false;

                enableTabs(TAG);

                return;
              }else{
                if(pendingArguments !=null) {
                  pendingArguments = null;

                  tabSwitching = false;

                  enableTabs(TAG);

                  return;
                }
              }
            }
          }

          // Reassigning the same adapter rebuilds the pager's pages, so the selected page is
          // created fresh.
          pagerView.setAdapter(pagerAdapter);

        tabSwitching = false;

        // From here on, back shows the exit dialog instead of closing the activity.
        actionId = 0;

        Logger.logDetail(TAG, "onTabSelected", "END");
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        int tabId = tab.getPosition();
        // Leaving Main while the left button is absent asks for a rebuild with requestMenu false.
        if (tabId == 0) {
          if (tabId == 0 && !hasActionBarLeftButton()) {
            redrawMainFragment(false);
          }
        }
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        // A reselection goes through the same path; the same-tab checks usually return early.
        onTabSelected(tab);
      }
    });

    Logger.logDetail(TAG, "setFragment", "END");
  }

  public boolean isReady(){
    // True after a page selection that had no pending arguments.
    return pagerReady;
  }

  /**
   * The next non-skipped page selection installs a new TopFragment carrying these arguments.
   */
  public void setPendingArguments(Bundle args){
    pendingArguments = args;
  }


  /**
   * Bleトランスファー中かどうかの設定を行う
   * @param isBleTransferActive trueならBLEトランスファー中
   */
  public void setBleTransferActive(boolean isBleTransferActive) {
    // Read with progressShown in the menu and in updateTransferIcon; the BLE callbacks call this
    // before onBleStateChanged.
    this.bleTransferActive = isBleTransferActive;
  }


  /**
   * BLEの転送状態の変化時の処理
   */
  public void onBleStateChanged() {
    // The menu is always rebuilt; the progress dialog is hidden only when progressShown is false.
    invalidateOptionsMenu();
    final boolean progress = progressShown;
    if (!progress) {
      dismissProgressDialog();
    }
  }

  /**
   * プログレスダイアログの表示の必要性をセットする
   * @param isProgressShown 表示の必要性
   */
  public void setProgressShown(boolean isProgressShown) {
    this.progressShown = isProgressShown;
  }

  /**
   * プログレスダイアログを非表示にする
   */
  private void dismissProgressDialog() {
    Logger.logDetail(TAG, "dismissProgressDialog", "START");
    ProgressDialogFragment.hide(getSupportFragmentManager());
    Logger.logDetail(TAG, "dismissProgressDialog", "END");
  }

  /**
   * TOP画面の再描画
   * @param requestMenu 設定ボタンの有無がこの値と一致する場合のみ再描画する
   */
  private void redrawMainFragment(boolean requestMenu) {
    Logger.logDetail(TAG, "redrawMainFragment", "START");
    // Acts only when Main is current and the left button's presence equals requestMenu. Example:
    // service callbacks pass true, so they rebuild only while the button exists; leaving the tab
    // passes false.
    if (getSupportActionBar() != null && currentTabTag.equals("Main") && hasActionBarLeftButton() == requestMenu) {
      Logger.logInfo(TAG, "currentTabId:" + currentTabTag + ",title:" + getSupportActionBar().getTitle());
      FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
      Fragment myFragment = new TopFragment();
      Bundle args = new Bundle();
      args.putInt("data_id", 0);
      myFragment.setArguments(args);
      tran.replace(R.id.main_top, myFragment, "TopFragment");
      tran.commitAllowingStateLoss();
    }
    Logger.logDetail(TAG, "redrawMainFragment", "END");
  }

  /**
   * 設定ボタンの有無を返す
   * @return 設定ボタンあり
   */
  private boolean hasActionBarLeftButton() {
    // True only while a view with this id is in the window's hierarchy; the Main-tab logic
    // throughout uses it to switch between its two modes.
    return findViewById(R.id.actionbar_left_button) != null;
  }

  @Override
  public void onClickPositiveButton(int requestCode) {
    // Code 0 (exit dialog) finishes; code 1 records crash-report consent only on the first prompt
    // and then handles reporting; other codes, 3 included, do nothing.
    switch (requestCode) {
      case 0:
        finish();
        break;

      case 1:
        if (SharedPreferencesUtil.readFirstCrashReport(this) == false) {
          return;
        }
        SharedPreferencesUtil.writeFirstCrashReport(this, false);
        SharedPreferencesUtil.writeSendCrashReport(this, true);
        CrashReportHandler.handleCrashReportOnStart(this, getSupportFragmentManager());
        break;

      default:
        break; // 何もしない。
    }
  }

  @Override
  public void onClickNegativeButton(int requestCode) {
    // Declining the first crash-report prompt records that reports are not sent, then runs the
    // same start-up handling.
    switch (requestCode) {
      case 1:
        if (SharedPreferencesUtil.readFirstCrashReport(this) == false) {
          return;
        }
        SharedPreferencesUtil.writeFirstCrashReport(this, false);
        SharedPreferencesUtil.writeSendCrashReport(this, false);
        CrashReportHandler.handleCrashReportOnStart(this, getSupportFragmentManager());
        break;

      default:
        break; // 何もしない。
    }
  }

  /**
   * Dismissal and cancellation need no handling for any request code.
   */
  @Override
  public void onDismiss(int requestCode) {
  }

  @Override
  public void onCancel(int requestCode) {
  }

  // ホームボタン押下時の処理
  private class HomeButtonReceiver extends BroadcastReceiver {

    /**
     * On each broadcast it flags a version check, resets the processing slots and adds the boot
     * markers back to this activity's intent for every enabled transfer, so the next onResume
     * restarts them. Example: a registered device with auto transfer on adds mode "BOOT".
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      Logger.logDetail(TAG, "HomeButtonReceiver#onReceive", "START");

      ((WmApplication) getApplication()).setNeedVersionCheck(true);
      ((WmApplication) getApplication()).resetProcessingStatus();

      // データ転送のOPの場合、インテント情報を付加
      if (DeviceUtil.isDeviceRegistered(getApplicationContext()) == true &&
          SharedPreferencesUtil.readAutoDataTransferChecked(getApplicationContext()) == true) {
        getIntent().putExtra("mode", "BOOT");
      }
      if (SharedPreferencesUtil.readGoogleFitSettingState(getApplicationContext())) {
        getIntent().putExtra("TRANSFER_MODE_GOOGLE_FIT", "BOOT_GOOGLE_FIT");
      }
      if (SharedPreferencesUtil.readOGSCSettingFlag(getApplicationContext())) {
        getIntent().putExtra("TRANSFER_MODE_OGSC", "BOOT_OGSC");
      }
      Logger.logDetail(TAG, "HomeButtonReceiver#onReceive", "END");
    }
  }

}
