/*
 * Declares one callback that takes a priority, a nullable tag and a nullable message.
 */
package app.logging;

import org.jetbrains.annotations.Nullable;

public interface LogSink {
    void log(int priority, @Nullable String tag, @Nullable String message);
}
