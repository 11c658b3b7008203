/*
 * Fragment base that inflates its layout, creates its presenter with itself as the view, and then
 * lets the subclass set up its widgets. onCreateView stores both the root and the presenter before
 * it returns, so both fields are set by the time onViewCreated calls initView.
 */
package app.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.jetbrains.annotations.NotNull;

public abstract class BaseMvpFragment<T extends BaseView, K extends BasePresenter<T>> extends Fragment implements BaseView {
    public K presenter;
    public View rootView;
    public abstract int getLayoutId();
    public abstract K createPresenter(BaseView view);
    public abstract void initView();
    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment manager, which adds the returned view to
        // container.
        rootView = inflater.inflate(getLayoutId(), container, false);
        presenter = createPresenter(this);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }
}
