/*
 * Declares a package-private class with no fields, constructors or methods.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

class EmptyHolder {
}
