/*
 * Activity base that sets up the action bar. onCreate enables the home button with the app logo
 * and the up arrow, and selecting the home item finishes the activity. setupPageTitle replaces the
 * plain title with a custom view that shows a title and an "n /12" page counter. The static
 * helpers take the action bar or activity as an argument, so other activities can call them too.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;

/**
 * ActionBarを制御する。
 */
public class ToolbarActivity extends FragmentActivity {
    public ToolbarActivity() {
        getClass().getName();
    }

    /**
     * Requires a non-null ActionBar, because it is used without a check; onCreate passes
     * getActionBar() straight through.
     */
    public static void setupHomeButton(final ActionBar actionBar) {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.wm_logo);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public static void setupPageTitle(ActionBar actionBar, String title, int currentPage) {
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
            // The template must contain actionbar_page_num and actionbar_title, because both are
            // looked up in the inflated view below.
            actionBar.setCustomView(R.layout.actionbar_mb3_template);

            // %2d pads the page to width two with a space, so page 3 shows " 3 /12" and page 12
            // shows "12 /12"; the total of 12 is fixed text.
            String pageNumberText = String.format(Locale.JAPAN, "%2d /12", currentPage);
            View customView = actionBar.getCustomView();
            TextView pageNum = (TextView) customView.findViewById(R.id.actionbar_page_num);
            TextView titleView = (TextView) customView.findViewById(R.id.actionbar_title);

            pageNum.setText(pageNumberText);
            titleView.setText(title);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getActionBar();
        setupHomeButton(actionBar);
    }

    /**
     * Finishes the activity and returns true only for the home item; any other item returns false,
     * and onOptionsItemSelected returns that without calling super.
     */
    public static boolean handleHomeOption(final FragmentActivity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return handleHomeOption(this, item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Casts without a check, so resId must refer to a TextView.
     */
    protected TextView findTextView(int resId) {
        return (TextView) findViewById(resId);
    }
}
