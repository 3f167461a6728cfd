/*
 * Cross-fades ViewPager2 pages in place instead of sliding them.
 */
package jp.co.belnovan.android.watashimove2.adapter;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class DepthPageTransformer implements ViewPager2.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        // Cancels the pager's horizontal offset. With width 1080 and position 0.25, the page moves
        // by -270 and gets alpha 0.75.
        view.setTranslationX(-position * pageWidth);

        if (position <= -1f || position >= 1f) {
            view.setAlpha(0f);
        } else if (position != 0f) {
            view.setAlpha(1f - Math.abs(position));
        } else {
            // fully visible
            view.setAlpha(1f);
        }
    }
}
