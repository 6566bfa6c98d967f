/*
 * Thin wrappers that open a resource through the framework loader and fill a buffer, printing or
 * dropping IOExceptions instead of throwing them.
 */
package app.asset;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader {
    public static InputStream openResource(String path) {
        InputStream inputStream = null;
        try {
            inputStream = com.yc.framework.core.ResourceLoader.instance.openStream(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When openStream throws, null is returned to the caller.
        return inputStream;
    }

    public static void readFully(DataInputStream stream, byte[] buffer) {
        try {
            // A read that fails partway leaves the buffer partly filled, with no signal to the
            // caller.
            stream.readFully(buffer);
        } catch (IOException e) {
        }
    }
}
