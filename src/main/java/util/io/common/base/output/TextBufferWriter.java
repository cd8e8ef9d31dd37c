package util.io.common.base.output;

import java.io.Writer;

/**
 * A Writer that collects what is written in memory; toString() gives the text so far. Nothing
 * needs closing.
 */
public class TextBufferWriter extends Writer {

    private final StringBuilder buffer;

    public TextBufferWriter(final int initialSize) {
        buffer = new StringBuilder(initialSize);
    }

    @Override
    public void write(final char[] value, final int offset, final int length) {
        buffer.append(value, offset, length);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
