/*
 * Presenter for a JunkView; beyond BasePresenter it only exposes the view it was built with.
 */
package app.junk.detail.base;

import app.base.ui.BasePresenter;

import org.jetbrains.annotations.NotNull;

public final class JunkPresenter extends BasePresenter<JunkView> {

    @NotNull
    public final JunkView view;

    public JunkPresenter(@NotNull JunkView mView) {
        super(mView);
        this.view = mView;
    }
}
