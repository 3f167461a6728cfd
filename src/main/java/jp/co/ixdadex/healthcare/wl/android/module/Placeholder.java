/*
 * Empty class with no fields or methods.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

class Placeholder {
}
