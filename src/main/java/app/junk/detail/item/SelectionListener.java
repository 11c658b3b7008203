/*
 * Callback that both row providers invoke after a tap changes any checked flag.
 */
package app.junk.detail.item;

public interface SelectionListener {

    void onSelectionChanged();
}
