/*
 * Activity base that builds its presenter in onCreate and passes itself as the view; presenter
 * stays null until then, and no content view is set here.
 */
package app.base.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseMvpActivity<T extends BaseView, K extends BasePresenter<T>> extends AppCompatActivity implements BaseView {
    public K presenter;
    public abstract K createPresenter(BaseView view);
    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter(this);
    }
}
