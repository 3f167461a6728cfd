/*
 * Pairs one initial string with a number, both exposed to Gson.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.Expose;

public class InitialInfos {

    @Expose
    public String initial;

    @Expose
    public Integer number;

}
