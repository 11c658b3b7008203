package app.feature.core.notify;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 带tag的value，仅在tag匹配时返回
 */
public final class TaggedValue {

    @NotNull
    public final String tag;
    @Nullable
    public final Object value;

    public TaggedValue(@NotNull String tag, @Nullable Object value) {
        this.tag = tag;
        this.value = value;
    }

    /**
     * Objects.equals makes the comparison null-safe and exact, so case and whitespace must match.
     */
    public final boolean matchesTag(@NotNull String msgTag) {
        return Objects.equals(tag, msgTag);
    }

    @Nullable
    public final Object valueForTag(@NotNull String msgTag) {
        // A null result can mean either a tag mismatch or a stored null value. Use matchesTag to
        // tell the two apart.
        return Objects.equals(tag, msgTag) ? value : null;
    }
}
