/*
 * Sends log messages to java.util.logging, using INFO for priority 4 and WARNING for every other
 * priority. When wholeMessage is set, applyIndent flips a shared static depth between 0 and 1 and
 * puts the matching INDENTS prefix in front of the tag. That prefixed tag then names the Logger.
 */
package app.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IndentedLogger {
    /**
     * Shared by every JulWriter and starting at 0, so it also picks the index into INDENTS.
     */
    public static int depth = 0;
    public static final JulWriter DEFAULT_WRITER = new JulWriter();
    public static final String[] INDENTS = new String[]{". ", " ."};

    public static final class JulWriter {
        public final void log(int priority, @NotNull String tag, @Nullable String message, boolean wholeMessage) {
            Intrinsics.checkParameterIsNotNull(tag, "tag");
            String indentedTag = this.applyIndent(tag, wholeMessage);
            // Without wholeMessage the logger name is the plain tag.
            Logger julLogger = Logger.getLogger(wholeMessage ? indentedTag : tag);
            if (priority != 4) {
                julLogger.log(Level.WARNING, message);
            } else {
                julLogger.log(Level.INFO, message);
            }

        }

        // Alternates between the two prefixes on every call with wholeMessage set
        public final String applyIndent(String tag, boolean wholeMessage) {
            String result = tag;
            if (wholeMessage) {
                // XOR with 1 turns 0 into 1 and 1 into 0. Starting from 0, the first call picks "
                // ." and the next picks ". ".
                IndentedLogger.setDepth(1 ^ IndentedLogger.getDepth());
                result = IndentedLogger.getIndents()[IndentedLogger.getDepth()] + tag;
            }

            return result;
        }
    }

    public static final String[] getIndents() {
        return INDENTS;
    }

    public static final void setDepth(int newDepth) {
        depth = newDepth;
    }

    public static final int getDepth() {
        return depth;
    }

}
