/*
 * Shows one fixed layout and nothing else: onCreateView inflates it without attaching it to the
 * container, casts the root to ViewGroup and returns it, with no state or listeners.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.belnovan.android.watashimove2.R;

public class EmptyLayoutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.fragment_empty_layout, container, false);
        return view;
    }
}
