/*
 * Holds an unchanging pair of a slot name and its index, set once in the constructor.
 */
package app.ad.slot;

import org.jetbrains.annotations.NotNull;

public final class AdSlot {

    @NotNull
    public final String name;
    public final int slotIndex;

    public AdSlot(@NotNull String name, int slotIndex) {
        this.name = name;
        this.slotIndex = slotIndex;
    }
}
