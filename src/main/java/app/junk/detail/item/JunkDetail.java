/*
 * Holds one entry of the expandable junk list: an icon, a name, a size and a checked flag, kept in
 * public fields with plain accessors. JunkDetailProvider binds these values to a row and flips the
 * checked flag when its check icon is tapped. A JunkGroup lists its details among its own
 * children.
 */
package app.junk.detail.item;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.entity.node.BaseExpandNode;

import android.graphics.drawable.Drawable;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class JunkDetail extends BaseExpandNode {

    public Drawable icon;
    public String name;
    public boolean checked;
    public long size;
    /**
     * May be null; getChildNode returns it unchanged.
     */
    public List<BaseNode> children;

    // Child nodes of this entry.
    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        return children;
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

    public Drawable getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }
}
