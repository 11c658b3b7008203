package app.junk.detail.item;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JunkItemAdapter extends BaseNodeAdapter {

    public JunkItemAdapter(SelectionListener listener) {
        // Registration pairs each provider with its view type, 1 for groups and 2 for details.
        addNodeProvider(new JunkGroupProvider(listener));
        addNodeProvider(new JunkDetailProvider(listener));
    }

    // Maps a node to the view type of its provider.
    @Override
    public int getItemType(@NotNull List<? extends BaseNode> data, int position) {
        final BaseNode item = data.get(position);
        if (item instanceof JunkGroup) {
            return 1;
        } else if (item instanceof JunkDetail) {
            return 2;
        }
        // Nodes of any other class get -1, for which no provider is registered.
        return -1;
    }

    // Replaces the list with the given group nodes; their children show under expanded groups.
    @SuppressWarnings("unchecked")
    public void updateItems(@NotNull List<?> items) {
        setList((List<BaseNode>) items);
    }
}
