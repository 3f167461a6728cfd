/*
 * Builds a request parameter table from any subclass by reflection. For each instance field
 * declared on the subclass it derives a getter name and calls that getter. It then stores the
 * result as text under the field's JsonProperty name or, when the field has none, under the field
 * name.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

import jp.valradex.api.WatashiMoveException;

/**
 * 共通エンティティです。<br>
 * APIリクエストとして送信するデータを管理します。
 */
public class BaseRequest {

    /**
     * 文字列の1文字目のみ大文字に変換します。
     *
     * @param str 変換したい文字列
     * @return 変換した文字列
     */
    private String capitalize(final String str) {
        // For example, "userId" becomes "UserId"; null and the empty string come back unchanged.
        int strLen;
        String result = str;
        if (result != null && (strLen = result.length()) != 0) {
            result = new StringBuffer(strLen)
                .append(Character.toTitleCase(result.charAt(0)))
                .append(result.substring(1))
                .toString();
        }
        return result;
    }

    /**
     * リクエストパラメータを生成します。
     *
     * @return リクエストパラメータ(KEY=パラメータ名、VALUE=入力値)
     * @throws WatashiMoveException getterの呼び出しに失敗した場合
     */
    public Hashtable<String, String> makeParameter() throws WatashiMoveException {

        // Entityクラスを取得
        Class<?> instance = this.getClass();

        // 戻り値
        Hashtable<String, String> result = new Hashtable<String, String>();

        // クラスインスタンスのフィールドを取得
        Field[] fields = instance.getDeclaredFields();
        // getDeclaredFields covers only the runtime class itself, so fields inherited from an
        // intermediate superclass are not included.
        for (Field field : fields) {

            // static系は無視する
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            // key名を取得。このとき、@JsonPropertyが付与されていればそのアノテーションの値を設定
            String key = field.getName();
            // Only the key uses the annotation; the getter is still looked up from the Java field
            // name.
            JsonProperty jsonProc = field.getAnnotation(JsonProperty.class);
            if (jsonProc != null) {
                key = jsonProc.value();
            }

            // getterからリクエストパラメータ値を取得
            Object value = null;
            try {
                // getMethod finds only public methods with no parameters, so each instance field
                // needs such a getter.
                String getMethod = "get" + capitalize(field.getName());
                // Methodを呼び出し
                value = instance.getMethod(getMethod).invoke(this);
            } catch (NoSuchMethodException e) {
                throw new WatashiMoveException(e);
            } catch (IllegalAccessException e) {
                throw new WatashiMoveException(e);
            } catch (InvocationTargetException e) {
                throw new WatashiMoveException(e);
            }

            // 値が存在すれば保持(このとき必須項目チェックは無視する)。
            if (value != null) {
                // Null values are skipped, which also keeps them out of the Hashtable, since it
                // rejects null values; the table has no defined key order.
                result.put(key, String.valueOf(value));
            }
        }

        // このリクエストインスタンスに存在しているパラメータを返却
        return result;
    }

}
