package app.junk.detail.item;

import Qo00ooo0OO0O.Qo00ooo0OO0O.oOO0.oOO0.oOO0.QoQOoQoO.oOO0.OOo0oQ_2;
import Qo00ooo0OO0O.Qo00ooo0OO0O.oOO0.oOO0.oOO0.QoQOoQoO.oOO0.oOO0;

import android.graphics.drawable.Drawable;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Leaf node for one junk entry, drawn with an icon, a name and a size.
 */
public class JunkDetail extends oOO0 {

    public Drawable icon;
    public String name;
    public boolean checked;
    public long size;
    /**
     * The detail provider never reads these children; only a group's children are walked when
     * toggling.
     */
    public List<OOo0oQ_2> children;

    // Child nodes of this entry.
    @Nullable
    @Override
    public List<OOo0oQ_2> oOO0() {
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
