/*
 * Lays out as a RelativeLayout and, after every layout pass, sets the start margin of the
 * action_bar_top_icon view so the icon sits in the horizontal middle of the screen; the two
 * getters look up the left button and that icon.
 */
package jp.co.belnovan.android.watashimove2.activity.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.belnovan.android.watashimove2.R;

/**
 * MainActionBarのRelativeLayoutをOverrideすることで、
 * 中央アイコンの幅を算出し、中央に表示させるようにする。
 *
 */
public class MainActionBarRelativeLayout extends RelativeLayout {

    public MainActionBarRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void centerTopIcon() {
        View view = findViewById(R.id.action_bar_top_icon);
        if (view == null) {
            return;
        }
        int width = view.getWidth();
        // The width is 0 before the view is measured, so centering waits for a later pass.
        if (width <= 0) {
            return;
        }
        ViewGroup.MarginLayoutParams param = (MarginLayoutParams)view.getLayoutParams();
        // Measured against the display width, not this layout's width. A 1080 px screen and a 200
        // px icon give a margin of 440.
        int margin = (getResources().getDisplayMetrics().widthPixels - width) / 2;
        // setLayoutParams requests another layout, so the params are only replaced when the margin
        // differs.
        if (margin != param.leftMargin) {
            if (Build.VERSION.SDK_INT <= 16) {
                param.leftMargin = margin;
            } else {
                param.setMarginStart(margin);
            }
            view.setLayoutParams(param);
        }
    }

    public ImageButton getLeftButton() {
        return (ImageButton)(findViewById(R.id.actionbar_left_button));
    }

    public ImageView getLogoView() {
        return (ImageView)(findViewById(R.id.action_bar_top_icon));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        centerTopIcon();
    }
}
