/*
 * Guesses whether a buffer holds text by decoding a short prefix as UTF-8 and rejecting control
 * characters that are not whitespace.
 */
package app.logging;

import java.io.EOFException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import okio.Buffer;

import org.jetbrains.annotations.NotNull;

public final class Utf8Kt {

    // Checks at most the first 16 code points within the first 64 bytes for control characters
    public static final boolean isProbablyUtf8(@NotNull Buffer buffer) {
        Intrinsics.checkParameterIsNotNull(buffer, "$this$isProbablyUtf8");

        try {
            // Copying into a separate buffer leaves the caller's buffer unread.
            Buffer prefix = new Buffer();
            // A 10-byte buffer copies all 10 bytes, and a 1000-byte buffer copies 64.
            long byteCount = RangesKt.coerceAtMost(buffer.size(), 64L);
            buffer.copyTo(prefix, 0L, byteCount);
            int i = 0;

            while(i < 16 && !prefix.exhausted()) {
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
                ++i;
            }

            // An empty buffer skips the loop and counts as text.
            return true;
        } catch (EOFException e) {
            return false;
        }
    }
}
