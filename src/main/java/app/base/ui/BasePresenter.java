/*
 * Presenter base that holds the view it drives, set at construction.
 */
package app.base.ui;

public class BasePresenter<T extends BaseView> {
    public T view;
    public BasePresenter(T view) {this.view = view;}
}
