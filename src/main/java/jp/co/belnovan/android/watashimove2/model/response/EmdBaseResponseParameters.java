/*
 * Declares no members; the dataset response classes extend it as a common type.
 */
package jp.co.belnovan.android.watashimove2.model.response;

public class EmdBaseResponseParameters {

}
