/*
 * Base fragment that inflates the layout from getLayoutId, binds its views with ButterKnife, and
 * then calls setupViews so subclass setup runs against views that are already bound.
 */
package app.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.util.Logger2;

public abstract class ButterKnifeFragment extends Fragment {

    public Unbinder unbinder;

    public abstract int getLayoutId();
    public abstract void setupViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.verbose(getClass().getSimpleName(), "onCreateView");
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        setupViews();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes onCreateView ran first and stored the Unbinder that releases the view bindings.
        unbinder.unbind();
    }
}
