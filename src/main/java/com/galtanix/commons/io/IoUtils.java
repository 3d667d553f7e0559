/*
 * Closes a stream where a failure to close cannot be acted on, such as in a finally block.
 */
package com.galtanix.commons.io;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Closes the stream, if any, and ignores a failure to close it.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }
}
