/*
 * Fixed catalogue of supported measuring devices, each constant carrying five facts: a device code
 * string, the DataCategory it belongs to, a display name from string resources, a literal model
 * string and a layout view id. Every constant body overrides the five protected abstract load
 * methods, and the public getters only call them, so the enum holds no fields or mutable state.
 * The three static lookups scan values() in declaration order: findByModel and findByViewId return
 * the first match or null, while findByCategory gathers every match into a new list. Declaration
 * order therefore decides the order of category lists.
 */
package jp.co.belnovan.android.watashimove2.type;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnovan.android.watashimove2.R;

/**
 * 各デバイスの情報を扱う
 *
 */
public enum DeviceModel {

    /** WMB-02C */
    WMB_02C {
        // Device codes are kept as String so leading zeros, as in 000800940000, survive;
        // getDeviceCode returns them unchanged and no lookup in this enum searches by them.
        @Override
        protected String loadDeviceCode() {
            return "000800940000";
        }

        // Both WMB constants report GADGET, so findByCategory(DataCategory.GADGET) returns WMB_02C
        // then WMB_03.
        @Override
        protected DataCategory loadCategory() {
            return DataCategory.GADGET;
        }

        // Display names come from string resources through the Context, so they follow its locale,
        // unlike the model string below.
        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_label_moveband);
        }

        // Model strings are literals that ignore the Context, so findByModel can compare them
        // exactly whatever the language; they must stay distinct across constants or the earlier
        // constant shadows the later one.
        @Override
        protected String loadModel(Context context) {
            return "WMB-02C";
        }

        // findByViewId maps this id back to the constant, so a layout element with this id selects
        // WMB_02C; ids must not repeat between constants or the earlier declared one wins.
        @Override
        protected int loadViewId() {
            return R.id.device_moveband_ixdadex;
        }
    },

    /** WMB-03 */
    WMB_03 {
        @Override
        protected String loadDeviceCode() {
            return "";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.GADGET;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_label_moveband_three);
        }

        @Override
        protected String loadModel(Context context) {
            return "WMB-03";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_moveband_three;
        }
    },

    /** HBF-252F */
    HBF_252F {
        // getDeviceCode() on HBF_252F returns "000100940002" exactly as written, with no parsing
        // or padding.
        @Override
        protected String loadDeviceCode() {
            return "000100940002";
        }

        // The five HBF constants all report WEIGHT, so findByCategory(DataCategory.WEIGHT) yields
        // HBF_252F, HBF_208IT, HBF_215, HBF_254C, HBF_253W in that order.
        @Override
        protected DataCategory loadCategory() {
            return DataCategory.WEIGHT;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_weight_name_hbf_252f);
        }

        @Override
        protected String loadModel(Context context) {
            return "HBF-252F";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_weight_hbf_252f;
        }
    },

    /** HBF-208IT */
    HBF_208IT {
        @Override
        protected String loadDeviceCode() {
            return "000100910000";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.WEIGHT;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_weight_name_hbf_208it);
        }

        @Override
        protected String loadModel(Context context) {
            return "HBF-208IT";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_weight_hbf_208it;
        }
    },

    /** HBF-215F */
    HBF_215 {
        @Override
        protected String loadDeviceCode() {
            return "000100940001";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.WEIGHT;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_weight_name_hbf_215f);
        }

        // The constant is named HBF_215 but its model string is HBF-215F, so findByModel needs
        // "HBF-215F"; the enum name only works with valueOf("HBF_215").
        @Override
        protected String loadModel(Context context) {
            return "HBF-215F";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_weight_hbf_215f;
        }
    },

    /** HBF-254C */
    HBF_254C {
        @Override
        protected String loadDeviceCode() {
            return "000100940004";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.WEIGHT;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_weight_name_hbf_254c);
        }

        @Override
        protected String loadModel(Context context) {
            return "HBF-254C";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_weight_hbf_254c;
        }
    },

    /** HBF-253W */
    HBF_253W {
        @Override
        protected String loadDeviceCode() {
            return "000100940003";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.WEIGHT;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_weight_name_hbf_253w);
        }

        @Override
        protected String loadModel(Context context) {
            return "HBF-253W";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_weight_hbf_253w;
        }

    },

    /** HJA-401F */
    HJA_401F {
        @Override
        protected String loadDeviceCode() {
            return "000300940003";
        }

        // ACTIVITY has five constants, which findByCategory lists in the order HJA_401F, HJA_312,
        // HJA_311, HJ_326F, HJA_403C.
        @Override
        protected DataCategory loadCategory() {
            return DataCategory.ACTIVITY;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_step_name_hja_401f);
        }

        @Override
        protected String loadModel(Context context) {
            return "HJA-401F";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_step_hja_401f;
        }
    },

    /** HJA-312 */
    HJA_312 {
        @Override
        protected String loadDeviceCode() {
            return "000300940002";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.ACTIVITY;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_step_name_hja_312);
        }

        @Override
        protected String loadModel(Context context) {
            return "HJA-312";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_step_hja_312;
        }

    },

    /** HJA-311 */
    HJA_311 {
        @Override
        protected String loadDeviceCode() {
            return "000300940001";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.ACTIVITY;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_step_name_hja_311);
        }

        @Override
        protected String loadModel(Context context) {
            return "HJA-311";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_step_hja_311;
        }

    },

    /** HJ-326F */
    HJ_326F {
        @Override
        protected String loadDeviceCode() {
            return "000200940004";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.ACTIVITY;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_step_name_hj_326f);
        }

        @Override
        protected String loadModel(Context context) {
            // findByModel("HJ-326F", context) returns HJ_326F; the lookup ignores the device
            // category.
            return "HJ-326F";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_step_hj_326f;
        }

    },

    /** HJA-403C */
    HJA_403C {
        @Override
        protected String loadDeviceCode() {
            return "000300940007";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.ACTIVITY;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_step_name_hja_403c);
        }

        @Override
        protected String loadModel(Context context) {
            return "HJA-403C";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_step_hja_403c;
        }

    },

    /** HSL-101 */
    HSL_101 {
        @Override
        protected String loadDeviceCode() {
            return "000400930001";
        }

        // SLEEP gives HSL_101, HSL_001, HSL_002C from findByCategory, in that order.
        @Override
        protected DataCategory loadCategory() {
            return DataCategory.SLEEP;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_sleep_name_hsl_101);
        }

        @Override
        protected String loadModel(Context context) {
            // Model strings such as HSL-101 double as the lookup key for findByModel, so changing
            // one changes which input finds this constant.
            return "HSL-101";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_sleep_hsl_101;
        }

    },

    /** HSL-001 */
    HSL_001 {
        @Override
        protected String loadDeviceCode() {
            return "000400940001";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.SLEEP;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_sleep_name_hsl_001);
        }

        @Override
        protected String loadModel(Context context) {
            return "HSL-001";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_sleep_hsl_001;
        }

    },

    /** HSL-002C */
    HSL_002C {
        @Override
        protected String loadDeviceCode() {
            return "000400940002";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.SLEEP;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_sleep_name_hsl_001);
        }

        @Override
        protected String loadModel(Context context) {
            return "HSL-002C";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_sleep_hsl_002c;
        }

    },

    /** MC-642L */
    MC_642L {
        @Override
        protected String loadDeviceCode() {
            return "000500940001";
        }

        // TEMPERATURE has two constants, listed by findByCategory as MC_642L then MC_652L.
        @Override
        protected DataCategory loadCategory() {
            return DataCategory.TEMPERATURE;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_temperature_name_mc_642l);
        }

        @Override
        protected String loadModel(Context context) {
            return "MC-642L";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_temperature_mc_642l;
        }

    },

    /** MC-652LC */
    MC_652L {
        @Override
        protected String loadDeviceCode() {
            return "000500940002";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.TEMPERATURE;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_temperature_name_mc_652lc);
        }

        // Constant MC_652L carries model string MC-652LC, so findByModel("MC-652L", context) finds
        // nothing and returns null.
        @Override
        protected String loadModel(Context context) {
            return "MC-652LC";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_temperature_mc_652lc;
        }
    },

    /** HEM-7500F */
    HEM_7500F {
        @Override
        protected String loadDeviceCode() {
            return "000000940005";
        }

        // Nine constants, HEM_7500F through HEM_7270C, report BLOOD; findByCategory returns them
        // in declaration order, not sorted by model or code.
        @Override
        protected DataCategory loadCategory() {
            return DataCategory.BLOOD;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_blood_name_hem_7500f);
        }

        @Override
        protected String loadModel(Context context) {
            return "HEM-7500F";
        }

        @Override
        protected int loadViewId() {
            // Each BLOOD constant has its own view id, so findByViewId can tell apart devices of
            // the same category.
            return R.id.device_blood_hem_7500f;
        }
    },
    /** HEM-7320F */
    HEM_7320F {
        @Override
        protected String loadDeviceCode() {
            return "000000940006";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.BLOOD;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_blood_name_hem_7320f);
        }

        @Override
        protected String loadModel(Context context) {
            return "HEM-7320F";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_blood_hem_7320f;
        }
    },

    /** HEM-6310F */
    HEM_6310F {
        @Override
        protected String loadDeviceCode() {
            return "000000940003";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.BLOOD;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_blood_name_hem_6310f);
        }

        @Override
        protected String loadModel(Context context) {
            return "HEM-6310F";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_blood_hem_6310f;
        }
    },

    /** HEM-6300F */
    HEM_6300F {
        @Override
        protected String loadDeviceCode() {
            return "000000940002";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.BLOOD;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_blood_name_hem_6300f);
        }

        @Override
        protected String loadModel(Context context) {
            return "HEM-6300F";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_blood_hem_6300f;
        }
    },

    /** HEM-7250-IT */
    HEM_7250IT {
        @Override
        protected String loadDeviceCode() {
            return "000000900000";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.BLOOD;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_blood_name_hem_7250_it);
        }

        // The model string has a hyphen before IT while the constant name has none, so only
        // "HEM-7250-IT" matches in findByModel.
        @Override
        protected String loadModel(Context context) {
            return "HEM-7250-IT";
        }

        @Override
        protected int loadViewId() {
            // findByViewId(R.id.device_blood_hem_7250_it) returns HEM_7250IT.
            return R.id.device_blood_hem_7250_it;
        }

    },

    /** HEM-7510C */
    HEM_7510C {
        @Override
        protected String loadDeviceCode() {
            return "000000940014";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.BLOOD;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_blood_name_hem_7510c);
        }

        @Override
        protected String loadModel(Context context) {
            return "HEM-7510C";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_blood_hem_7510c;
        }
    },

    /** HEM-7324C */
    HEM_7324C {
        @Override
        protected String loadDeviceCode() {
            return "000000940015";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.BLOOD;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_blood_name_hem_7324c);
        }

        @Override
        protected String loadModel(Context context) {
            return "HEM-7324C";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_blood_hem_7324c;
        }
    },

    /** HEM-7280C */
    HEM_7280C {
        @Override
        protected String loadDeviceCode() {
            return "000000940016";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.BLOOD;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_blood_name_hem_7280c);
        }

        @Override
        protected String loadModel(Context context) {
            return "HEM-7280C";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_blood_hem_7280c;
        }
    },

    /** HEM-7270C */
    HEM_7270C {
        // A new constant must override all five load methods, since they are abstract, and its
        // position among the others sets where it appears in findByCategory results.
        @Override
        protected String loadDeviceCode() {
            return "000000940017";
        }

        @Override
        protected DataCategory loadCategory() {
            return DataCategory.BLOOD;
        }

        @Override
        protected String loadDeviceName(Context context) {
            return context.getString(R.string.device_blood_name_hem_7270c);
        }

        @Override
        protected String loadModel(Context context) {
            return "HEM-7270C";
        }

        @Override
        protected int loadViewId() {
            return R.id.device_blood_hem_7270c;
        }
    };

    /**
     * 機種検索
     *
     * @param model 機種名
     * @param context コンテキスト
     * @return 機種
     */
    public static DeviceModel findByModel(String model, Context context) {
        // Linear scan over all constants on every call; each candidate's loadModel result is the
        // receiver of equals, so a null model never throws and just falls through to null.
        for (DeviceModel deviceModel : values()) {
            // Matching is exact and case-sensitive: "HBF-252F" returns HBF_252F, but "hbf-252f" or
            // "HBF-252F " with a trailing space returns null.
            if (deviceModel.loadModel(context).equals(model)) {
                return deviceModel;
            }
        }
        // No constant matched; callers must handle null, since no exception signals the miss.
        return null;
    }

    /**
     * 機種検索
     *
     * @param viewId レイアウトID
     * @return 機種
     */
    public static DeviceModel findByViewId(int viewId) {
        // Compares the int ids with ==; for example findByViewId(R.id.device_step_hja_312) returns
        // HJA_312.
        for (DeviceModel deviceModel : values()) {
            if (deviceModel.loadViewId() == viewId) {
                return deviceModel;
            }
        }
        // An id that belongs to no constant, such as an unrelated view's id, yields null.
        return null;
    }

    /***
     * カテゴリで検索
     *
     * @param category カテゴリ
     * @return 機種
     */
    public static List<DeviceModel> findByCategory(DataCategory category) {
        // A fresh list each call, so callers may add to or remove from it without affecting other
        // results.
        List<DeviceModel> deviceModels = new ArrayList<DeviceModel>();
        for (DeviceModel deviceModel : values()) {
            // Enum identity comparison; a null category matches nothing.
            if (deviceModel.loadCategory() == category) {
                deviceModels.add(deviceModel);
            }
        }
        // Never null: a category that no constant reports gives an empty list.
        return deviceModels;
    }

    /**
     * デバイスコードを取得
     *
     * @return デバイスコード
     */
    public String getDeviceCode() {
        // The public getters wrap the protected load methods, which only this package and the
        // constant bodies can call.
        return loadDeviceCode();
    }

    /**
     * カテゴリ取得
     *
     * @return カテゴリ
     */
    public DataCategory getCategory() {
        // Returns the fixed category without touching resources, so no Context is needed.
        return loadCategory();
    }

    /**
     * デバイス名取得
     *
     * @param context コンテキスト
     * @return デバイス名
     */
    public String getDeviceName(Context context) {
        // Needs a Context because the name is read from string resources on each call.
        return loadDeviceName(context);
    }

    /**
     * 機種名取得
     *
     * @param context コンテキスト
     * @return 機種名
     */
    public String getModel(Context context) {
        // The Context is passed on but every constant returns a literal, so the result is the same
        // for any Context.
        return loadModel(context);
    }

    /**
     * レイアウトID取得
     *
     * @return レイアウトID
     */
    public int getViewId() {
        // A resource id from R.id; passing it to findByViewId gives this constant back.
        return loadViewId();
    }

    /**
     * デバイスコードを取得する
     *
     * @return デバイスコード
     */
    protected abstract String loadDeviceCode();

    /**
     * カテゴリを取得する
     *
     * @return カテゴリ
     */
    protected abstract DataCategory loadCategory();

    /**
     * デバイス名を取得する
     *
     * @param context コンテキスト
     * @return デバイス名
     */
    protected abstract String loadDeviceName(Context context);

    /**
     * 機種名を取得する
     *
     * @param context コンテキスト
     * @return 機種名
     */
    protected abstract String loadModel(Context context);

    /**
     * レイアウトIDを取得する
     *
     * @return レイアウトID
     */
    protected abstract int loadViewId();
}
