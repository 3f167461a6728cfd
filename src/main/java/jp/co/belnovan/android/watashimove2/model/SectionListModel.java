/*
 * Holds one row of a sectioned list: a title, a value of any type, a layout id and an enabled
 * flag, and a row built disabled is marked as a section header. The shared ViewHolder lets an
 * adapter cache the views it binds for this row, and onClick passes clicks on to the listener
 * given to setOnClickListener.
 */
package jp.co.belnovan.android.watashimove2.model;

import android.view.View;
import android.widget.TextView;

public class SectionListModel {
    public static class ViewHolder {
        public int layout;
        public View value;
        public TextView title;
    }
    private View.OnClickListener mListener;

    private String mTitle;
    private Object mValue;
    private int mLayout;
    private boolean mEnabled;

    private boolean mIsSectionHeader = false;

    private final ViewHolder mViewHolder = new ViewHolder();

    public SectionListModel(String title, Object value, int layout, boolean enabled) {
        mTitle = title;
        mValue = value;
        mLayout = layout;
        mEnabled = enabled;
        // Header status is derived only here: enabled=false gives a header and enabled=true does
        // not. Later setEnabled calls leave it unchanged, so setSectionHeader must be called on
        // its own.
        mIsSectionHeader = mEnabled ? false : true;
    }

    public int getLayout() {
        return mLayout;
    }

    public String getTitle() {
        return mTitle;
    }

    public Object getValue() {
        return mValue;
    }

    public ViewHolder getViewHolder() {
        return mViewHolder;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isSectionHeader() {
        return mIsSectionHeader;
    }

    /**
     * Does nothing until a listener has been set.
     */
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onClick(v);
        }
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setLayout(int layout) {
        mLayout = layout;
    }

    public void setOnClickListener(View.OnClickListener l) {
        mListener = l;
    }

    public void setSectionHeader(boolean isSectionHeader) {
        mIsSectionHeader = isSectionHeader;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Returns the value just stored, so a caller can assign and use it in one expression.
     */
    public Object setValue(Object o) {
        mValue = o;
        return mValue;
    }
}
