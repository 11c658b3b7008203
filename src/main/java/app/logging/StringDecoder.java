/*
 * Turns a possibly null transport payload into a nullable string, and may throw IOException.
 */
package app.logging;

import transport.Payload;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public interface StringDecoder {

    @Nullable
    String decode(@Nullable Payload payload) throws IOException;
}
