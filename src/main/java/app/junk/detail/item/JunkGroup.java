package app.junk.detail.item;

import Qo00ooo0OO0O.Qo00ooo0OO0O.oOO0.oOO0.oOO0.QoQOoQoO.oOO0.OOo0oQ_2;
import Qo00ooo0OO0O.Qo00ooo0OO0O.oOO0.oOO0.oOO0.QoQOoQoO.oOO0.oOO0;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Group node whose children are the detail rows listed under it.
 */
public class JunkGroup extends oOO0 {

    public String name;

    /**
     * Either null or empty means the group cannot be expanded by a row click.
     */
    public List<OOo0oQ_2> children;

    public long size;

    /**
     * Toggling a group copies its new state onto every child.
     */
    public boolean checked;

    // Child nodes shown under this group.
    @Nullable
    @Override
    public List<OOo0oQ_2> oOO0() {
        return children;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChildren(List<OOo0oQ_2> children) {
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
