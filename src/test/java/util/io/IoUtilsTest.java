/*
 * Checks that IoUtils.LINE_SEPARATOR matches the platform separator and that closeQuietly accepts
 * null and swallows a failing close.
 */
package util.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class IoUtilsTest {

    @Test
    public void lineSeparatorIsPlatformsAndCloseQuietlySwallows() {
        assertEquals(System.lineSeparator(), IoUtils.LINE_SEPARATOR);

        // The casts choose between the Closeable and InputStream overloads, which a bare null
        // would make ambiguous.
        IoUtils.closeQuietly((Closeable) null);
        IoUtils.closeQuietly((InputStream) null);
        AtomicBoolean closed = new AtomicBoolean();
        IoUtils.closeQuietly(() -> {
            closed.set(true);
            throw new IOException("broken");
        });
        // The close was still called, and its IOException did not reach the test.
        assertTrue(closed.get());
    }
}
