/*
 * Small I/O helpers: closeQuietly closes any stream or Closeable, ignoring null and swallowing
 * IOException, and two constants expose the file separator character and the platform line
 * separator.
 */
package util.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.commons.io.output.StringBuilderWriter;

public class IoUtils {

    public static void closeQuietly(final InputStream input) {
        // The cast selects the Closeable overload instead of calling this method again.
        closeQuietly((Closeable) input);
    }

    public static void closeQuietly(final OutputStream output) {
        closeQuietly((Closeable) output);
    }

    public static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException ioe) {
            // ignore
        }
    }

    public static final char SEPARATOR_CHAR = File.separatorChar;

    static {

        // LINE_SEPARATOR is found by printing an empty line into an in-memory buffer, which
        // captures whatever println writes on this platform, for example "\n" on Android.
        final StringBuilderWriter buf = new StringBuilderWriter(4);
        final PrintWriter out = new PrintWriter(buf);
        out.println();
        LINE_SEPARATOR = buf.toString();
        out.close();
    }

    public static final String LINE_SEPARATOR;


}
