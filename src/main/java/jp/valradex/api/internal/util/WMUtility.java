/*
 * Static string helpers: concatPath joins a base and a path with one slash added or stripped at
 * the seam, isEmpty treats null like an empty string, and the makeMessage overloads fill each %s
 * placeholder in turn.
 */
package jp.valradex.api.internal.util;

import java.util.regex.Matcher;

public class WMUtility {
    public static String concatPath(String baseUrl, String path) {
        if (baseUrl == null) {
            baseUrl = "";
        }
        if (path == null) {
            path = "";
        }

        StringBuilder url = new StringBuilder();
        url.append(baseUrl);
        // Nulls became empty above, so two nulls give "/", and "base" with "/v1" gives "base/v1";
        // only one leading slash is stripped from path.
        if (!baseUrl.endsWith("/")) {
            url.append("/");
        }

        if (path.startsWith("/")) {
            url.append(path.substring(1));
        } else {
            url.append(path);
        }

        return url.toString();
    }

    public static boolean isEmpty(String str) {
        return (str == null || str.isEmpty());
    }

    public static String makeMessage(String baseStr, String param) {
        String[] params = null;
        if (param != null) {
            params = new String[1];
            params[0] = param;
        }
        return makeMessage(baseStr, params);
    }

    public static String makeMessage(String baseStr, String... params) {
        if (baseStr == null) {
            baseStr = "";
        }
        if (params == null) {
            params = new String[0];
        }
        // Each argument fills the leftmost remaining %s, so "a=%s b=%s" with "x" gives "a=x b=%s";
        // extra arguments change nothing.
        for (String param : params) {
            // パラメータ内の$や\を置換パターンとして解釈させない
            baseStr = baseStr.replaceFirst("%s", Matcher.quoteReplacement(param));
        }
        return baseStr;
    }
}
