package jp.co.belnovan.android.watashimove2.activity;

/**
 * A fragment shown by MainActivity under the tag "TopFragment" implements this to handle the back
 * button itself.
 */
public interface OnBackPressedListener {

    void onBackPressed();
}
