/*
 * Declares no fields or methods; ApiConfig extends it.
 */
package jp.co.belnovan.android.watashimove2.util;

public class BaseConfig {

}
