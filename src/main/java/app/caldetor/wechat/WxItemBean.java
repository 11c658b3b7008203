/*
 * Holds one entry of a scan result: a file with its type code, size and date, plus display state
 * (title-row flag, count, checked flag) and an optional list of related files. type, file and size
 * are final, while the other five fields can be changed. equals and hashCode cover all eight
 * fields, including the mutable ones. Changing isChecked or count on an item already stored in a
 * HashSet or used as a map key therefore makes it unfindable there. Lists of these items reach the
 * UI through WxScanListener.
 */
package app.caldetor.wechat;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WxItemBean {

    public final int type;
    @NotNull
    public final File file;
    public final long size;
    public long date;
    @Nullable
    public ArrayList<File> affinity;
    public boolean isTitle;
    public int count;
    public boolean isChecked;

    /**
     * Stores every argument as given; file must not be null, because hashCode calls
     * file.hashCode() without a null check.
     */
    public WxItemBean(int type,
                      @NotNull File file,
                      long size,
                      long date,
                      @Nullable ArrayList<File> affinity,
                      boolean isTitle,
                      int count,
                      boolean isChecked) {
        this.type = type;
        this.file = file;
        this.size = size;
        this.date = date;
        this.affinity = affinity;
        this.isTitle = isTitle;
        this.count = count;
        this.isChecked = isChecked;
    }

    /** The scan's form: defaults as the mask constructor gives them (no affinity, not a title, checked). */
    public WxItemBean(int type, @NotNull File file, long size, long date) {
        this(type, file, size, date, null, false, 0, true);
    }

    public final int getType() {
        return type;
    }

    @NotNull
    public final File getFile() {
        return file;
    }

    public final long getSize() {
        return size;
    }

    public final boolean isCheckedFlag() {
        return isChecked;
    }

    public final boolean isTitleFlag() {
        return isTitle;
    }

    // Bits of mask select defaults: 0x10 affinity, 0x20 isTitle, 0x40 count, 0x80 isChecked
    public WxItemBean(int type,
                      File file,
                      long size,
                      long date,
                      ArrayList affinity,
                      boolean isTitle,
                      int count,
                      boolean isChecked,
                      int mask,
                      DefaultConstructorMarker marker) {
        // Bits 0x01 to 0x08 are not read, so type, file, size and date always come from the
        // arguments. For example, mask 0x90 forces affinity to null and isChecked to true, while
        // isTitle and count keep the passed values; marker is ignored.
        this(
                type,
                file,
                size,
                date,
                (mask & 0x10) != 0 ? null : affinity,
                (mask & 0x20) != 0 ? false : isTitle,
                (mask & 0x40) != 0 ? 0 : count,
                (mask & 0x80) != 0 ? true : isChecked
        );
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof WxItemBean)) return false;
        WxItemBean o = (WxItemBean) other;
        if (type != o.type) return false;
        // File.equals compares abstract pathnames, not file contents, so two beans for the same
        // path with equal other fields are equal.
        if (!Objects.equals(file, o.file)) return false;
        if (size != o.size) return false;
        if (date != o.date) return false;
        if (!Objects.equals(affinity, o.affinity)) return false;
        if (isTitle != o.isTitle) return false;
        if (count != o.count) return false;
        return isChecked == o.isChecked;
    }

    @Override
    public int hashCode() {
        // Combines fields in the same order as equals, using multiplier 31; a null affinity
        // contributes 0 and booleans contribute 1 or 0.
        int result = type;
        result = 31 * result + file.hashCode();
        result = 31 * result + Long.hashCode(size);
        result = 31 * result + Long.hashCode(date);
        result = 31 * result + (affinity == null ? 0 : affinity.hashCode());
        result = 31 * result + (isTitle ? 1 : 0);
        result = 31 * result + count;
        result = 31 * result + (isChecked ? 1 : 0);
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        return "WxItemBean(type=" + type +
                ", file=" + file +
                ", size=" + size +
                ", date=" + date +
                ", affinity=" + affinity +
                ", isTitle=" + isTitle +
                ", count=" + count +
                ", isChecked=" + isChecked +
                ")";
    }
}
