/*
 * Links each screen id string, "1" for MAIN and "2" for DEVICE_SETTIND, to an Activity class.
 * findByScreenId turns an id back into a constant wrapped in a Guava Optional, absent when no id
 * matches, and getActivityClass then gives the Activity for it. getExtraKey supplies the fixed key
 * name "screen".
 */
package jp.co.belnovan.android.watashimove2.type;

import android.app.Activity;

import com.google.common.base.Optional;

import jp.co.belnovan.android.watashimove2.activity.MainActivity;
import jp.co.belnovan.android.watashimove2.activity.SelectDeviceActivity;

public enum ScreenType {

  MAIN {
    @Override
    protected String resolveScreenId() {
      return "1";
    }

    @Override
    protected Class<? extends Activity> resolveActivityClass() {
      return MainActivity.class;
    }
  },

  DEVICE_SETTIND {
    @Override
    protected String resolveScreenId() {
      return "2";
    }

    @Override
    protected Class<? extends Activity> resolveActivityClass() {
      return SelectDeviceActivity.class;
    }
  };

  protected abstract String resolveScreenId();

  protected abstract Class<? extends Activity> resolveActivityClass();

  public String getScreenId() {
    return resolveScreenId();
  }

  public Class<? extends Activity> getActivityClass() {
    return resolveActivityClass();
  }

  /**
   * 画面IDから画面を取得する。
   *
   * @param screenId 画面ID
   * @return 画面
   */
  public static Optional<ScreenType> findByScreenId(final String screenId) {

    // Ids are strings compared with equals, so "01", " 1" or null give absent rather than MAIN.
    for (final ScreenType screenType : ScreenType.values()) {
      if (screenType.getScreenId().equals(screenId)) {
        return Optional.of(screenType);
      }
    }

    return Optional.absent();
  }

  /**
   * 画面指定用のキーを取得する。
   *
   * @return 画面指定用のキー
   */
  public static String getExtraKey() {
    return "screen";
  }
}
