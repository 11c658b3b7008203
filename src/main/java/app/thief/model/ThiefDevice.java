/*
 * Holds a device's IP address, which cannot change, and a display name that can be replaced later
 * through setThiefName.
 */
package app.thief.model;

import org.jetbrains.annotations.NotNull;

/**
 * @Description: IP -> 名称 映射
 */
public final class ThiefDevice {
    @NotNull
    public final String address;
    @NotNull
    public String thiefName;

    public ThiefDevice(@NotNull String address, @NotNull String thiefName) {
        this.address = address;
        this.thiefName = thiefName;
    }

    @NotNull
    public final String getThiefName() {
        return thiefName;
    }

    public final void setThiefName(@NotNull String thiefName) {
        this.thiefName = thiefName;
    }

    @NotNull
    public final String getAddress() {
        return address;
    }

    /**
     * A device created with only an address gets the placeholder name 未知设备 until a real name is
     * set.
     */
    public ThiefDevice(@NotNull String address) {
        this(address, "未知设备");
    }
}
