/*
 * Mutable holder for one listed app or file: name, package, path, type, size, icon and a checked
 * flag. name, type and packageName have getters but no setters, so they are assigned through the
 * public fields.
 */
package app.caldetor.model;

import android.graphics.drawable.Drawable;

public class AppInfo {

    /**
     * Read by CaldeTorAdapter to choose the checked or unchecked mark.
     */
    public boolean checked;
    public String path;
    /**
     * Boxed Long, so it may be null until setSize is called.
     */
    public Long size;
    public String type;
    public String name;
    public Drawable icon;
    public String packageName;



    public void setPath(String path) {
        this.path = path;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getPackageName() {
        return packageName;
    }

    public Long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return checked;
    }
}
