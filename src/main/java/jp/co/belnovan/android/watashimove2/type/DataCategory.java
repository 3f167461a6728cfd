/*
 * Lists the data categories and gives each one a success message of its own: every constant body
 * overrides the abstract buildSuccessMessage, and the public getSuccessMessage simply calls the
 * override of the constant it is invoked on. The text is read from string resources through the
 * given Context, so it follows that Context's current language and configuration, and nothing is
 * cached between calls.
 */
package jp.co.belnovan.android.watashimove2.type;

import android.content.Context;

import jp.co.belnovan.android.watashimove2.R;

/**
 * タイルカテゴリを扱うカラム
 *
 */
public enum DataCategory {
    /** ガジェット */
    GADGET {
        @Override
        protected String buildSuccessMessage(Context context) {
            return context.getString(R.string.nfc_input_success_move);
        }
    },
    /** ムーブバンド */
    MOVEBAND {
        @Override
        protected String buildSuccessMessage(Context context) {
            return context.getString(R.string.device_label_moveband);
        }
    },
    /** ムーブバンド(3) */
    MOVEBAND3 {
        @Override
        protected String buildSuccessMessage(Context context) {
            return context.getString(R.string.device_label_moveband_three);
        }
    },
    /** 歩数計 */
    ACTIVITY {
        @Override
        protected String buildSuccessMessage(Context context) {
            return context.getString(R.string.nfc_input_success_activity);
        }
    },
    /** 体重 */
    WEIGHT {
        @Override
        protected String buildSuccessMessage(Context context) {
            return context.getString(R.string.nfc_input_success_weight);
        }
    },
    /** 睡眠 */
    SLEEP {
        @Override
        protected String buildSuccessMessage(Context context) {
            return context.getString(R.string.nfc_input_success_sleep);
        }
    },
    /** 体温 */
    TEMPERATURE {
        @Override
        protected String buildSuccessMessage(Context context) {
            return context.getString(R.string.nfc_input_success_temperature);
        }
    },
    /** 血圧 */
    BLOOD {
        @Override
        protected String buildSuccessMessage(Context context) {
            return context.getString(R.string.nfc_input_success_blood);
        }
    };

    /**
     * 成功メッセージを取得する
     * @param context コンテキスト
     * @return 成功メッセージ
     */
    public String getSuccessMessage(Context context) {
        // Callers outside this package go through this method, because the per-constant builder is
        // protected; a Context is required on every call since no text is stored in the enum.
        return buildSuccessMessage(context);
    }

    /**
     * 成功メッセージを生成する
     * @param context コンテキスト
     * @return 成功メッセージ
     */
    protected abstract String buildSuccessMessage(Context context);
}
