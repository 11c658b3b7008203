/*
 * Marker interface for views that presenters hold; it declares no methods.
 */
package app.base.ui;

public interface BaseView {}
