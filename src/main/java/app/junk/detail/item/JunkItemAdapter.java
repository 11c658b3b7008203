package app.junk.detail.item;

import Qo00ooo0OO0O.Qo00ooo0OO0O.oOO0.oOO0.oOO0.O0oO0OoQOOoOO_2;
import Qo00ooo0OO0O.Qo00ooo0OO0O.oOO0.oOO0.oOO0.QoQOoQoO.oOO0.OOo0oQ_2;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JunkItemAdapter extends O0oO0OoQOOoOO_2 {

    public JunkItemAdapter(SelectionListener listener) {
        // Registration pairs each provider with its view type, 1 for groups and 2 for details.
        O0OoQOO00OQQ(new JunkGroupProvider(listener));
        O0OoQOO00OQQ(new JunkDetailProvider(listener));
    }

    // Maps a node to the view type of its provider.
    @Override
    public int oO0Q0OOo(@NotNull List<? extends OOo0oQ_2> data, int position) {
        final OOo0oQ_2 item = data.get(position);
        if (item instanceof JunkGroup) {
            return 1;
        } else if (item instanceof JunkDetail) {
            return 2;
        }
        // Nodes of any other class get -1, for which no provider is registered.
        return -1;
    }
}
