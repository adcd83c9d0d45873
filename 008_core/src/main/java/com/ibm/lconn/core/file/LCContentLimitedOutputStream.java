/*
 * Passes bytes through to a wrapped stream while keeping a running total, and throws an
 * IOException once that total would pass a limit clamped to between zero and Integer.MAX_VALUE.
 */
package com.ibm.lconn.core.file;

import java.io.IOException;
import java.io.OutputStream;

public class LCContentLimitedOutputStream extends OutputStream {

    private final long sizeLimit;

    private final OutputStream os;

    private long count = 0L;


    public LCContentLimitedOutputStream(OutputStream os, long sizeLimit) {
        this.sizeLimit = LCFileConstants.normalizeContentLimit(sizeLimit);
        this.os = os;
    }

    public LCContentLimitedOutputStream(OutputStream os) {
        this(os, LCFileConstants.DEFAULT_MAX_CONTENT_LIMIT);
    }

    public void write(int b) throws IOException {
        ++count;
        checkCount();
        os.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Counting before writing means an over-limit call writes none of its bytes: with a limit
        // of 10, writes of 6 then 5 reach a count of 11, so the second throws.
        count += len;
        checkCount();
        os.write(b, off, len);
    }

    private final void checkCount() throws IOException {
        if(count > sizeLimit || count < 0) {
            throw new IOException("Output writing maximum of " + sizeLimit + " exceeded.");
        }
    }

    @Override
    public final void flush() throws IOException {
        os.flush();
    }

    @Override
    public final void close() throws IOException {
        os.close();
    }

    public final long getCount() {
        return count;
    }

}
