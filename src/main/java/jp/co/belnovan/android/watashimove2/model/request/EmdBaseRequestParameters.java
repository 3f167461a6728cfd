/*
 * Empty common supertype with no fields or methods; the Emd request-parameter classes here extend
 * it.
 */
package jp.co.belnovan.android.watashimove2.model.request;

public class EmdBaseRequestParameters {

}
