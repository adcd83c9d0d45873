package com.ibm.lconn.core.file;

import com.ibm.lconn.core.io.LConnIOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * File wrapper used by the temp file manager
 * to remove files -- regardless of open statuses.
 */
public final class LCTempFile {

    protected static final Logger logger = Logger.getLogger(LCTempFile.class.getName());

    private final File file;

    private final long fileSize;

    private boolean deleted = false;

    private Set<InputStream> openStreams = null;

    /**
     * Wrapper around {@link File} object that allows
     * for persisted InputStreams and temporary files.
     *
     * @param is
     *          data to be saved, cannot be null.
     *
     * @param file
     *          temp file location.
     * @throws IOException
     */
    public LCTempFile(File file, InputStream is) throws IOException {
        this(file, is, LCFileConstants.MAX_CONTENT_LIMIT);
    }

    /**
     * Wrapper around {@link File} object that allows
     * for persisted InputStreams and temporary files.
     *
     * @param is
     *          data to be saved, cannot be null.
     *
     * @param file
     *          temp file location.
     * @throws IOException
     */
    public LCTempFile(File file, InputStream is, long filesizeLimit) throws IOException {
        this.file = file;
        this.fileSize = createSaveDataToFile(is, filesizeLimit);
    }

    /**
     * Create data from stream and hold onto it.
     * Note: this method only returns after the data
     * has been copied to the file.
     *
     * @return length of the data saved.
     */
    private final long createSaveDataToFile(InputStream is, long filesizeLimit) throws IOException {
        // Removes any leftover file first so createNewFile can succeed. A false return means the
        // path could not be claimed.
        file.delete();
        boolean newFileCreated = file.createNewFile();
        if(!newFileCreated) {
            String errorMsg = "Unable to create to create temporary file: " + file.getCanonicalPath();
            if(logger.isLoggable(Level.FINE)) {
                logger.fine(errorMsg);
            }
            throw new IOException(errorMsg);
        }
        LCContentLimitedOutputStream ctxOS = new LCContentLimitedOutputStream(new FileOutputStream(file),
                                                                              LCFileConstants.normalizeContentLimit(filesizeLimit));
        try {

            // copy out of the upload stream to the file
            LConnIOUtils.copyFlushClose(ctxOS, is);

        } catch (IOException ioe) {
            // A failed copy deletes the partial file and marks this wrapper deleted before
            // rethrowing.
            delete();
            throw ioe;
        }
        // Bytes actually passed to the file; this becomes fileSize.
        return ctxOS.getCount();
    }

    public final long getFileSize() {
        return fileSize;
    }

    /**
     * Mark for deleted and delete local file representation.
     *
     * This action can only be performed once.
     *
     * <li/> Any open InputStream will be closed.
     */
    public final synchronized boolean delete() {
        // Returns true only on the first call, and only if the file was removed. Later calls
        // return false without touching the file.
        if(deleted) {
            return false;
        }
        // Set before the streams are closed. Closing an AutoDeleteInputStream calls delete again,
        // which then returns at once instead of recursing.
        deleted = true;
        closeOpenStreams();
        return file.delete();
    }

    /**
     * Checks both the flag and the file's presence, so a file removed from outside also cannot be
     * opened.
     */
    public final synchronized boolean canOpen() {
        return !deleted && file.exists();
    }

    /**
     * Close all open streams to file.
     */
    private final synchronized void closeOpenStreams() {
        if(this.openStreams != null) {
            // drop pointer to open streams
            Set<InputStream> openStreams = this.openStreams;
            // With the field cleared first, the deregister call made by each close does nothing.
            // That keeps the set from changing during iteration.
            this.openStreams = null;

            // iterate over open streams to close them.
            for(InputStream is : openStreams) {
                try {
                    // Failures are ignored so one stream cannot stop the rest from closing.
                    is.close();
                } catch (Exception e) {
                    // ignored exceptions
                }
            }
            openStreams.clear();
        }
    }

    /**
     * Get file input stream of wrapped file.
     *
     * @return
     * @throws IOException if already deleted or an I/O error occures.
     */
    public final synchronized InputStream open() throws IOException {
        if(!canOpen()) {
            throw new IOException("Temp file already deleted");
        }
        // The stream registers itself, so a later delete closes it.
        return new RegisteredInputStream(file);
    }

    /**
     * Returns a file input stream that will delete when closed.
     *
     * <li/> Expects that file is removed immediately after closing.
     */
    public final synchronized InputStream openDeleteOnClose() throws IOException {
        if(!canOpen()) {
            throw new IOException("Temp file already deleted");
        }
        return new AutoDeleteInputStream(file);
    }

    protected final synchronized void register(InputStream is) {
        if(openStreams == null) {
            openStreams = new HashSet<InputStream>();
        }
        openStreams.add(is);
    }

    protected final synchronized void deregister(InputStream is) {
        if(openStreams != null) {
            openStreams.remove(is);
        }
    }

    /**
     * Closing one of these deletes the whole temp file and closes every other stream still open on
     * it.
     */
    private final class AutoDeleteInputStream extends RegisteredInputStream {

        public AutoDeleteInputStream(File file) throws FileNotFoundException {
            super(file);
        }

        @Override
        public void close() throws IOException {
            try {
                super.close();
            } finally {
                delete();
            }
        }

    }

    /**
     * Is able to remove itself from any deleted file.
     */
    private class RegisteredInputStream extends FileInputStream {

        public RegisteredInputStream(File file) throws FileNotFoundException {
            super(file);
            // Registered only after the file opened; a failed open leaves nothing registered.
            register(this);
        }

        @Override
        public void close() throws IOException {
            try {
                super.close();
            } finally {
                // Deregistered even when the close itself throws.
                deregister(this);
            }
        }

    }

    @Override
    protected synchronized void finalize() throws Throwable {
        try {
            // Last-resort removal when the wrapper is collected; failures are only logged at FINE.
            delete();
        } catch (Exception exc) {
            if(logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Exception caught while deleting in finalize method.", exc);
            }
        } finally {
            super.finalize();
        }
    }

}
