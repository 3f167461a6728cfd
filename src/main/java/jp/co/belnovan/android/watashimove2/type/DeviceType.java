/*
 * Describes activity and sleep data sources. Each constant gives a graph label, a settings label
 * and an integer code through overridden resolve methods that the public getters forward to.
 * fromLabel matches graph labels only, and the lists from getSleepLabels and getActivityLabels
 * hold graph labels, so a picked entry converts back through it. fromName matches the constant
 * name. Lookups return null when nothing matches.
 */
package jp.co.belnovan.android.watashimove2.type;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnovan.android.watashimove2.R;

public enum DeviceType {
  /**
   * HA uses one setting resource for both its graph and settings label and is left out of both
   * label lists built below.
   */
  HA {
    @Override
    protected String resolveGraphLabel(final Context context) {
      return context.getString(R.string.activity_setting_activity_ha);
    }

    @Override
    protected String resolveSettingLabel(final Context context) {
      return context.getString(R.string.activity_setting_activity_ha);
    }

    @Override
    protected int resolveCode() {
      return 0;
    }
  },

  GADGET {
    @Override
    protected String resolveGraphLabel(final Context context) {
      return context.getString(R.string.activity_graph_setting_gadget);
    }

    @Override
    protected String resolveSettingLabel(final Context context) {
      return context.getString(R.string.activity_setting_activity_gadget);
    }

    @Override
    protected int resolveCode() {
      return 1;
    }
  },

  OHQ {
    @Override
    protected String resolveGraphLabel(final Context context) {
      return context.getString(R.string.activity_setting_activity_ohq);
    }

    @Override
    protected String resolveSettingLabel(final Context context) {
      return context.getString(R.string.activity_setting_activity_ohq);
    }

    @Override
    protected int resolveCode() {
      return 2;
    }
  },

  MOVEBAND {
    @Override
    protected String resolveGraphLabel(final Context context) {
      return context.getString(R.string.activity_graph_setting_moveband);
    }

    @Override
    protected String resolveSettingLabel(final Context context) {
      return context.getString(R.string.activity_setting_activity_moveband);
    }

    @Override
    protected int resolveCode() {
      return 3;
    }
  },

  MOVEBAND3 {
    @Override
    protected String resolveGraphLabel(final Context context) {
      return context.getString(R.string.activity_graph_setting_moveband3);
    }

    @Override
    protected String resolveSettingLabel(final Context context) {
      return context.getString(R.string.activity_setting_activity_moveband3);
    }

    // Same code as MOVEBAND, so the code alone cannot tell these two apart; the name or graph
    // label keeps them distinct.
    @Override
    protected int resolveCode() {
      return 3;
    }
  },

  GOOGLEFIT {
    @Override
    protected String resolveGraphLabel(final Context context) {
      return context.getString(R.string.activity_graph_setting_googlefit);
    }

    @Override
    protected String resolveSettingLabel(final Context context) {
      return context.getString(R.string.activity_graph_setting_googlefit);
    }

    @Override
    protected int resolveCode() {
      return 4;
    }
  },

  VALIDIC {
    @Override
    protected String resolveGraphLabel(final Context context) {
      return context.getString(R.string.activity_graph_setting_validic);
    }

    @Override
    protected String resolveSettingLabel(final Context context) {
      return context.getString(R.string.activity_graph_setting_validic);
    }

    @Override
    protected int resolveCode() {
      return 5;
    }
  };

  protected abstract String resolveGraphLabel(final Context context);

  protected abstract String resolveSettingLabel(final Context context);

  protected abstract int resolveCode();

  public String getGraphLabel(final Context context) {
    return resolveGraphLabel(context);
  }

  public String getSettingLabel(final Context context) {
    return resolveSettingLabel(context);
  }

  /**
   * Codes run 0 to 5 in declaration order, except that MOVEBAND and MOVEBAND3 both give 3.
   */
  public int getCode() {
    return resolveCode();
  }

  /**
   * ラベルからDeviceTypeを取得する。
   *
   * @param label ラベル
   * @return DeviceType
   */
  public static DeviceType fromLabel(final String label, final Context context) {

    // Compares graph labels only, so for GADGET, MOVEBAND and MOVEBAND3, whose settings label
    // comes from a different resource, a value from getSettingLabel is not the key this method
    // expects; a null label gives null.
    for (final DeviceType deviceModel : DeviceType.values()) {
      if (deviceModel.getGraphLabel(context).equals(label)) {
        return deviceModel;
      }
    }

    return null;
  }

  /**
   * nameからDeviceTypeを取得する。
   *
   * @param name name
   * @return DeviceType
   */
  public static DeviceType fromName(final String name, final Context context) {
    // Exact, case-sensitive match on name(), e.g. "MOVEBAND3"; the context parameter is not used.
    for (final DeviceType deviceType : DeviceType.values()) {
      if (deviceType.name().equals(name)) {
        return deviceType;
      }
    }

    return null;
  }

  public static String[] getSleepLabels(final Context context, RecordCategory recordCategory) {

    // Base list of four in a fixed order, GADGET, MOVEBAND, MOVEBAND3, OHQ, which differs from
    // declaration order, so an index into the result must go through fromLabel, not values().
    final List<String> labels = new ArrayList<String>();

    labels.add(GADGET.getGraphLabel(context));
    labels.add(MOVEBAND.getGraphLabel(context));
    labels.add(MOVEBAND3.getGraphLabel(context));
    labels.add(OHQ.getGraphLabel(context));

    // VALIDIC is appended only for SLEEP; any other category, or null, leaves the four base
    // labels, since SLEEP.equals(null) is false.
    if (RecordCategory.SLEEP.equals(recordCategory)) {
      labels.add(VALIDIC.getGraphLabel(context));
    }

    return labels.toArray(new String[labels.size()]);
  }

  public static String[] getActivityLabels(final Context context, RecordCategory recordCategory) {

    final List<String> labels = new ArrayList<String>();

    labels.add(GADGET.getGraphLabel(context));
    labels.add(MOVEBAND.getGraphLabel(context));
    labels.add(MOVEBAND3.getGraphLabel(context));
    labels.add(OHQ.getGraphLabel(context));

    // For ACTIVITY the list grows to six, GOOGLEFIT then VALIDIC; other categories, including
    // SLEEP, keep four.
    if (RecordCategory.ACTIVITY.equals(recordCategory)) {
      labels.add(GOOGLEFIT.getGraphLabel(context));
      labels.add(VALIDIC.getGraphLabel(context));
    }

    return labels.toArray(new String[labels.size()]);
  }
}
