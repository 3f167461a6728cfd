/*
 * Declares an empty public class with no fields or methods.
 */
package jp.valradex.api.internal.http;

public class HttpUtil {
}
