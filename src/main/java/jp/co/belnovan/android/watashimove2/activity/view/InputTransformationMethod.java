/*
 * Shows each lowercase ASCII letter as the uppercase letter at the same position in UPPER, while
 * the stored text keeps its own case.
 */
package jp.co.belnovan.android.watashimove2.activity.view;

import android.text.method.ReplacementTransformationMethod;

/**
 * イニシャル入力欄の表示を大文字にする. 入力された文字そのものは変えない
 * (保存時に呼び出し側で大文字にする).
 */
public class InputTransformationMethod extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
