/*
 * Copies an InputStream to an OutputStream through a byte buffer: copy narrows the count to int,
 * the two-argument copyLarge supplies a new buffer, and the three-argument copyLarge runs the
 * read-write loop.
 */
package org.apache.commons.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.commons.io.output.StringBuilderWriter;

/**
 * Stream utilities.
 */
public class IOUtils {

    static {
        char separator = File.separatorChar;
        StringBuilderWriter buffer = new StringBuilderWriter(4);
        PrintWriter out = new PrintWriter(buffer);
        out.println();
        buffer.toString();
        out.close();
    }


    /**
     * See {@link #copyLarge(java.io.InputStream, java.io.OutputStream, byte[])}
     * @param from input stream
     * @param to   output stream
     * @return number of bytes copied, or -1 if it does not fit into an int
     * @throws java.io.IOException  - if exceptions from called methods occur
     */
    public static int copy(final InputStream from, final OutputStream to) throws IOException {
        final long bytesCopied = copyLarge(from, to);
        // Over Integer.MAX_VALUE, for example a 3 GiB stream, returns -1 although every byte has
        // been copied.
        if (bytesCopied > Integer.MAX_VALUE)
            return -1;

        // The cast is exact here because the value is at most Integer.MAX_VALUE.
        return (int) bytesCopied;
    }

    /**
     * All data is copied by a buffer of 4K.
     * @param from origin
     * @param to   result
     * @return bytes copied
     * @throws java.io.IOException
     */
    public static long copyLarge(final InputStream from, final OutputStream to) throws IOException {
        // A new 4096-byte buffer is allocated on each call.
        return copyLarge(from, to, new byte[4096]);
    }

    /**
     * Copies the contents of the stream 'from' to the stream 'to'
     * using the given buffer.
     * @param from   origin
     * @param to     result
     * @param buffer empty buffer
     * @return number of bytes copied from -&gt; to
     * @throws java.io.IOException - if exceptions from called methods occur
     */
    public static long copyLarge(final InputStream from, final OutputStream to,
                                 final byte[] buffer) throws IOException {
        // Neither stream is closed or flushed here; the caller owns both.
        long result = 0;
        // The buffer must not be empty: InputStream.read with a zero-length array returns 0, never
        // -1, so the loop would not end.
        while (true) {
            // Exceptions propagate, and any bytes already written stay written.
            final int bytesRead = from.read(buffer);
            // The -1 end marker is never added to the result.
            if (-1 == bytesRead) {
                break;
            }
            // Only bytesRead bytes are written because a read may fill just part of the buffer.
            to.write(buffer, 0, bytesRead);
            // For example, reads of 4096, 4096 and 100 bytes followed by -1 give a result of 8292.
            result += bytesRead;
        }
        return result;
    }
}
