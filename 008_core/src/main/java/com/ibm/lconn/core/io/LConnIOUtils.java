package com.ibm.lconn.core.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LConnIOUtils {
    private static final int BUFFER_SZ = 1024;

    /**
     * Stream the input stream to the output stream
     *
     * Doesn't provide any buffering, etc, so you should.
     *
     */
    public static final void copy(OutputStream os, InputStream is)
            throws IOException {
        if (is == null) throw new NullPointerException("Input stream is null");
        if (os == null) throw new NullPointerException("Output stream is null");
        byte[] b = new byte[BUFFER_SZ];
        // Reads until read returns -1. Neither stream is closed here.
        for (int count = -1; ((count = is.read(b)) > -1);) {
            os.write(b, 0, count);
        }
    }

    /**
     * Both streams are closed even if copy or flush throws. Close failures are ignored, so only
     * copy or flush errors reach the caller.
     */
    public static final void copyFlushClose(OutputStream os, InputStream is)
            throws IOException {
        try {
            copy(os, is);
            os.flush();
        } finally {
            closeQuietly(os);
            closeQuietly(is);
        }
    }

    /**
     * Null is ignored and an IOException from close is discarded.
     */
    public static final void closeQuietly(Closeable obj) {
        try {
            if (obj != null) {
                obj.close();
            }
        } catch (IOException ex) {
        }
    }

    /**
     * Utility method to delete a file
     *
     * @param f
     *            The file to delete
     * @return true if the file was deleted, and false if f is null, does not
     *         exist or could not be deleted.
     */
    public static boolean deleteFile(final File f) {
        boolean retval = false;
        if (f != null && f.exists()) {
            if (f.isDirectory()) {
                //delete files inside this folder
                f.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        deleteFile(pathname);
                        return false;

                    }
                });

            }
            // Only this delete decides the result; failures on children are not reported.
            retval = f.delete();
        }
        return retval;
    }
}
