/*
 * View callbacks that deliver loaded or updated RiskItem lists, plus a list of name strings, to
 * the screen.
 */
package app.risk.list;

import app.base.ui.BaseView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RiskListCallback extends BaseView {
    void onRisksLoaded(@NotNull ArrayList<RiskItem> risks);
    void onRisksUpdated(@NotNull ArrayList<RiskItem> risks);
    void onNamesLoaded(@NotNull List<String> names);
}
