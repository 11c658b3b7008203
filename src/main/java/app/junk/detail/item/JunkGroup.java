/*
 * Top-level node of the junk list, holding a name, a size, a checked flag and child nodes.
 * JunkGroupProvider renders it and toggles its flag together with every child's flag.
 * JunkDetailProvider resets the flag after a single child changes.
 */
package app.junk.detail.item;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.entity.node.BaseExpandNode;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class JunkGroup extends BaseExpandNode {

    public String name;

    /**
     * JunkGroupProvider casts each entry to JunkDetail, so only JunkDetail nodes belong here; the
     * list may be null.
     */
    public List<BaseNode> children;

    public long size;

    public boolean checked;

    // Child nodes shown under this group.
    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        return children;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChildren(List<BaseNode> children) {
        this.children = children;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
