/*
 * Defines the tiles that can be placed on the top screen, each with a numeric code and four
 * resource ids: a title string, a button icon, a shortcut description and a shortcut icon. Each
 * constant body overrides the four protected abstract resource methods, and the public getters
 * turn those ids into a String or Drawable through the caller's Context. fromCode turns a code
 * back into a constant, falling back to UNSELECTED for any code no constant carries. UNSELECTED
 * returns 0 for its three non-title ids, and both icon getters return null for it before any
 * resource is looked up.
 */
package jp.co.belnovan.android.watashimove2.type;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import jp.co.belnovan.android.watashimove2.R;

/**
 * TOP画面に表示するボタンを選択するカラム
 *
 */
public enum TopTile {
    /** 未選択 */
    UNSELECTED(0) {
        @Override
        protected int getTitleRes() {
            // UNSELECTED still has a real title string, so getTitle works for it like any other
            // tile.
            return R.string.top_tile_unselected_title;
        }

        @Override
        protected int getButtonIconRes() {
            // 0 is not a resource id; getButtonIcon and getShortcutIcon test for UNSELECTED first
            // so this value never reaches ResourcesCompat.
            return 0;
        }

        @Override
        protected int getShortcutDescriptionRes() {
            return 0;
        }

        @Override
        protected int getShortcutIconRes() {
            return 0;
        }
    },

    /** 体温 */
    TEMPERATURE(1) {
        @Override
        protected int getTitleRes() {
            return R.string.top_tile_temperature_title;
        }

        @Override
        protected int getButtonIconRes() {
            return R.drawable.button_ico_temperature;
        }

        @Override
        protected int getShortcutDescriptionRes() {
            return R.string.shortcut_description_temperature;
        }

        @Override
        protected int getShortcutIconRes() {
            return R.drawable.shortcut_ico_temperature;
        }
    },
    /** 血圧 */
    BLOOD(2) {
        @Override
        protected int getTitleRes() {
            return R.string.top_tile_blood_title;
        }

        @Override
        protected int getButtonIconRes() {
            return R.drawable.button_ico_blood;
        }

        @Override
        protected int getShortcutDescriptionRes() {
            return R.string.shortcut_description_blood;
        }

        @Override
        protected int getShortcutIconRes() {
            return R.drawable.shortcut_ico_blood;
        }
    },
    /** 食事 */
    FOOD(3) {
        @Override
        protected int getTitleRes() {
            return R.string.top_tile_food_title;
        }

        @Override
        protected int getButtonIconRes() {
            return R.drawable.button_ico_meal;
        }

        @Override
        protected int getShortcutDescriptionRes() {
            return R.string.shortcut_description_food;
        }

        @Override
        protected int getShortcutIconRes() {
            return R.drawable.shortcut_ico_meal;
        }
    },
    /** メモ */
    MEMO(4) {
        @Override
        protected int getTitleRes() {
            return R.string.top_tile_memo_title;
        }

        @Override
        protected int getButtonIconRes() {
            return R.drawable.button_ico_memo;
        }

        @Override
        protected int getShortcutDescriptionRes() {
            return R.string.shortcut_description_memo;
        }

        @Override
        protected int getShortcutIconRes() {
            return R.drawable.shortcut_ico_memo;
        }
    },
    /** 目標設定・アラーム(MB3) */
    MB3_SETTING_ALARM(5) {
        @Override
        protected int getTitleRes() {
            return R.string.top_tile_alarm3_title;
        }

        @Override
        protected int getButtonIconRes() {
            return R.drawable.button_ico_alarm3;
        }

        @Override
        protected int getShortcutDescriptionRes() {
            return R.string.shortcut_description_alarm3;
        }

        @Override
        protected int getShortcutIconRes() {
            return R.drawable.shortcut_ico_alarm3;
        }
    },
    /** 目標設定・アラーム(MB2) */
    MB2_SETTING_ALARM(6) {
        @Override
        protected int getTitleRes() {
            return R.string.top_tile_alarm2_title;
        }

        @Override
        protected int getButtonIconRes() {
            return R.drawable.button_ico_alarm2;
        }

        @Override
        protected int getShortcutDescriptionRes() {
            return R.string.shortcut_description_alarm2;
        }

        @Override
        protected int getShortcutIconRes() {
            return R.drawable.shortcut_ico_alarm2;
        }
    },
    /** 血圧DL */
    BLOOD_DATA_OUTPUT(10) {
        // Codes skip from 6 to 10, so fromCode(7), fromCode(8) and fromCode(9) all return
        // UNSELECTED.
        @Override
        protected int getTitleRes() {
            return R.string.top_tile_blood_dl_title;
        }

        @Override
        protected int getButtonIconRes() {
            return R.drawable.button_ico_blood_dl;
        }

        @Override
        protected int getShortcutDescriptionRes() {
            return R.string.shortcut_description_blood_dl;
        }

        @Override
        protected int getShortcutIconRes() {
            return R.drawable.shortcut_ico_blood_dl;
        }
    },
    /** 目標体重・参考値 */
    GOAL_BODY_WEIGHT(11) {
        @Override
        protected int getTitleRes() {
            return R.string.top_tile_goal_weight_title;
        }

        @Override
        protected int getButtonIconRes() {
            // GOAL_BODY_WEIGHT draws the weight icons, while its title and description resources
            // are its own.
            return R.drawable.button_ico_weight;
        }

        @Override
        protected int getShortcutDescriptionRes() {
            return R.string.shortcut_description_goal_weight;
        }

        @Override
        protected int getShortcutIconRes() {
            return R.drawable.shortcut_ico_weight;
        }
    },
    /** 体重入力 */
    INPUT_WEIGHT(12) {
        @Override
        protected int getTitleRes() {
            return R.string.top_tile_input_weight_title;
        }

        @Override
        protected int getButtonIconRes() {
            // The four INPUT_ tiles share button_ico_add and shortcut_ico_add, so on screen they
            // differ only by title and shortcut description.
            return R.drawable.button_ico_add;
        }

        @Override
        protected int getShortcutDescriptionRes() {
            return R.string.shortcut_description_input_weight;
        }

        @Override
        protected int getShortcutIconRes() {
            return R.drawable.shortcut_ico_add;
        }
    },
    /** 血圧入力 */
    INPUT_BLOOD(13) {
        @Override
        protected int getTitleRes() {
            return R.string.top_tile_input_blood_title;
        }

        @Override
        protected int getButtonIconRes() {
            return R.drawable.button_ico_add;
        }

        @Override
        protected int getShortcutDescriptionRes() {
            return R.string.shortcut_description_input_blood;
        }

        @Override
        protected int getShortcutIconRes() {
            return R.drawable.shortcut_ico_add;
        }
    },
    /** 体温入力 */
    INPUT_TEMPERATURE(14) {
        @Override
        protected int getTitleRes() {
            return R.string.top_tile_input_temperature_title;
        }

        @Override
        protected int getButtonIconRes() {
            return R.drawable.button_ico_add;
        }

        @Override
        protected int getShortcutDescriptionRes() {
            return R.string.shortcut_description_input_temperature;
        }

        @Override
        protected int getShortcutIconRes() {
            return R.drawable.shortcut_ico_add;
        }
    },
    /** メモ入力 */
    INPUT_MEMO(15) {
        @Override
        protected int getTitleRes() {
            return R.string.top_tile_input_memo_title;
        }

        @Override
        protected int getButtonIconRes() {
            return R.drawable.button_ico_add;
        }

        @Override
        protected int getShortcutDescriptionRes() {
            return R.string.shortcut_description_input_memo;
        }

        @Override
        protected int getShortcutIconRes() {
            return R.drawable.shortcut_ico_add;
        }
    },
    /** 各種情報 */
    INFORMATION(16) {
        @Override
        protected int getTitleRes() {
            return R.string.top_tile_information_title;
        }

        @Override
        protected int getButtonIconRes() {
            return R.drawable.button_ico_information;
        }

        @Override
        protected int getShortcutDescriptionRes() {
            return R.string.shortcut_description_information;
        }

        @Override
        protected int getShortcutIconRes() {
            return R.drawable.shortcut_ico_information;
        }

    },
    /** ヘルプ */
    HELP(17) {
        @Override
        protected int getTitleRes() {
            return R.string.top_tile_help_title;
        }

        @Override
        protected int getButtonIconRes() {
            return R.drawable.button_ico_help;
        }

        @Override
        protected int getShortcutDescriptionRes() {
            return R.string.shortcut_description_help;
        }

        @Override
        protected int getShortcutIconRes() {
            return R.drawable.shortcut_ico_help;
        }
    },
    /** アカウント */
    ACCOUNT(18) {
        @Override
        protected int getTitleRes() {
            return R.string.top_tile_account_title;
        }

        @Override
        protected int getButtonIconRes() {
            return R.drawable.button_ico_account;
        }

        @Override
        protected int getShortcutDescriptionRes() {
            return R.string.shortcut_description_account;
        }

        @Override
        protected int getShortcutIconRes() {
            return R.drawable.shortcut_ico_account;
        }
    };

    /**
     * The code, not the ordinal, is what fromCode matches and getCode returns, so constants can be
     * reordered or inserted without changing any code; codes must stay unique or fromCode returns
     * the first declared.
     */
    private final int code;

    private TopTile(int code) {
        // Set once per constant when the enum is initialised and never changed afterwards.
        this.code = code;
    }

    /**
     * 項目のコードから項目を特定する
     * @param code コード
     * @return 項目
     */
    public static TopTile fromCode(int code) {
        // Linear scan in declaration order; for example fromCode(12) returns INPUT_WEIGHT and
        // fromCode(18) returns ACCOUNT.
        for (TopTile topTile : values()) {
            if (topTile.code == code) {
                return topTile;
            }
        }
        // Unknown codes, such as 99 or a negative number, map to UNSELECTED rather than null, so
        // callers always get a constant; fromCode(0) gives UNSELECTED by its own code.
        return UNSELECTED;
    }

    /**
     * Resource hooks each constant overrides; they are protected so code outside the package
     * reaches them only through the getters below.
     */
    protected abstract int getTitleRes();

    protected abstract int getButtonIconRes();

    protected abstract int getShortcutDescriptionRes();

    protected abstract int getShortcutIconRes();

    /**
     * アイコンを取得する
     * @param context コンテキスト
     * @return アイコン
     */
    public Drawable getButtonIcon(Context context) {
        // UNSELECTED has no button icon, so null is returned instead of passing 0 to
        // ResourcesCompat.
        if (this == UNSELECTED) {
            return null;
        }
        // A null theme loads the drawable without applying any theme attributes.
        return ResourcesCompat.getDrawable(context.getResources(), getButtonIconRes(), null);
    }

    /**
     * ショートカットの説明文を取得する
     * @param context コンテキスト
     * @return 説明文
     */
    public String getShortcutDescription(Context context) {
        // Resolves the description id through the Context on each call, so the text follows its
        // current locale.
        return context.getString(getShortcutDescriptionRes());
    }

    /**
     * コードを取得する
     * @return コード
     */
    public int getCode() {
        // Returns the same number fromCode accepts, so fromCode(tile.getCode()) gives back tile
        // for every constant.
        return code;
    }

    /**
     * アイコンを取得する
     * @param context コンテキスト
     * @return アイコン
     */
    public Drawable getShortcutIcon(Context context) {
        // Same guard as getButtonIcon: UNSELECTED yields null rather than a lookup with resource
        // id 0.
        if (this == UNSELECTED) {
            return null;
        }
        // Uses the shortcut icon id, separate from the button icon, so a tile can look different
        // in the two places.
        return ResourcesCompat.getDrawable(context.getResources(), getShortcutIconRes(), null);
    }

    /**
     * タイトルを取得する
     * @param context コンテキスト
     * @return タイトル
     */
    public String getTitle(Context context) {
        // Works for every constant, including UNSELECTED, since each supplies a title string
        // resource.
        return context.getString(getTitleRes());
    }
}
