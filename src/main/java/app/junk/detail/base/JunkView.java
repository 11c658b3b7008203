/*
 * Empty view interface extending BaseView, used as the view type of JunkPresenter.
 */
package app.junk.detail.base;

import app.base.ui.BaseView;

public interface JunkView extends BaseView {
}
