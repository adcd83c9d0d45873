package com.ibm.lconn.core.file;

import com.ibm.lconn.core.io.LConnIOUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Stores temp files in one sub-directory per epoch under the given root plus epochStoreDir.
 * Sub-directories whose epoch falls outside the kept range are removed.
 */
public class LCTempFileManager {

    private static final Logger logger = Logger.getLogger(LCTempFileManager.class.getName());

    public static final String epochStoreDirName = "epochStoreDir";

    private Timer daemon = null;

    private final File epochRootDirPathObj;

    private final String epochRootDirPath;

    private final int epochsToKeep;

    private final long epochLengthInMSec;

    public LCTempFileManager(final String epochRootDirPath, int epochsToKeep, int epochLengthInSec) {
        this.epochsToKeep = epochsToKeep;
        // For example, 3600 seconds becomes 3600000 ms.
        this.epochLengthInMSec = epochLengthInSec * 1000L;
        this.epochRootDirPath = epochRootDirPath + File.separator + epochStoreDirName;
        this.epochRootDirPathObj = new File(this.epochRootDirPath);
    }

    /**
     * Create a new temp file.
     *
     * @param is
     *          stream used to create temp file, cannot be null and closed in the process.
     *
     * @return wrapper around temp file.
     */
    public final LCTempFile newTempFile(InputStream is) throws IOException {
        return newTempFile(is, LCFileConstants.MAX_CONTENT_LIMIT);
    }

    public final LCTempFile newTempFile(InputStream is, long filesizeLimit) throws IOException {
        String newTempFileName = UUID.randomUUID().toString();
        String epochDir = getAndCreateEpochDir();
        // Random UUID names keep files created in the same epoch directory apart.
        File newFile = new File( epochDir + File.separator + newTempFileName+".tmp");
        return new LCTempFile(newFile, is, LCFileConstants.normalizeContentLimit(filesizeLimit));
    }

    /**
     * Synchronized so the exists check and mkdirs run as one step for this manager. Otherwise a
     * second caller could see the directory missing and then have mkdirs return false.
     */
    private final synchronized String getAndCreateEpochDir() throws IOException {
        // epoch sub directory
        String epochDirPath = epochRootDirPath + File.separator + getCurrentEpoch();
        File epochDirPathObj = new File(epochDirPath);
        if(!epochDirPathObj.exists()) {
            boolean newDirCreated = epochDirPathObj.mkdirs();
            if(!newDirCreated) {
                String errorMsg = "Unable to create to create epoch storage directory: " + epochDirPath;
                if(logger.isLoggable(Level.FINE)) {
                    logger.fine(errorMsg);
                }
                throw new IOException(errorMsg);
            }
        }
        // epoch directory is ready, populate using epoch sub directory
        return epochDirPath;
    }

    /**
     * Get the current epoch: the number of whole epoch lengths
     * that have elapsed since the start of system time.
     *
     * @return current epoch number.
     */
    public final long getCurrentEpoch() {
        // With 3600000 ms epochs, a time of 7200000 ms gives epoch 2. A zero epoch length makes
        // this division throw ArithmeticException.
        return System.currentTimeMillis() / epochLengthInMSec;
    }

    public final int getEpochsToKeep() {
        return epochsToKeep;
    }

    private final class CleanupTask extends TimerTask {

        @Override
        public void run() {
            cleanUpEpochDir();
        }

    }

    /**
     * Start up daemon when explicitly requested.
     */
    public final synchronized void startCleanupDaemon() {
        // Any running timer is cancelled and all stored temp files are removed before a new timer
        // starts.
        stopDaemonIfStarted();
        deleteEpochDir();
        // A daemon timer thread does not keep the JVM alive. The first sweep runs one epoch after
        // start, then once per epoch.
        daemon = new Timer(true);
        // start task after configured delay & repeat
        daemon.schedule(new CleanupTask(), epochLengthInMSec, epochLengthInMSec);
    }

    public final synchronized void stopCleanupDaemon() {
        stopDaemonIfStarted();
        // Stopping also removes every stored temp file, not just the timer.
        deleteEpochDir();
    }

    private final synchronized void stopDaemonIfStarted() {
        if(daemon != null) {
            daemon.cancel();
            daemon = null;
        }
    }

    /**
     * Delete all temporary file belonging to all epochs.
     */
    public final synchronized void deleteEpochDir() {
        LConnIOUtils.deleteFile(epochRootDirPathObj);
    }

    public final synchronized void cleanUpEpochDir() {
        // listFiles returns null if the root is missing or cannot be read; then there is nothing
        // to sweep.
        File[] epochDirs = epochRootDirPathObj.listFiles( new EpochFileFilter() );
        if(epochDirs != null) {
            for(File epochDir: epochDirs) {
                LConnIOUtils.deleteFile(epochDir);
            }
        }
    }

    private final class EpochFileFilter implements FilenameFilter {

        private final long currentEpoch;
        private final long epochsToKeep;

        public EpochFileFilter() {
            // Captured once so every entry in one sweep is judged against the same epoch.
            this.currentEpoch = getCurrentEpoch();
            this.epochsToKeep = getEpochsToKeep();
        }

        @Override
        public boolean accept(File dir, String filename) {
            // Names that do not parse as a number, and negative numbers, give an epoch below zero
            // and are removed.
            long epoch = NumberUtils.toLong(filename, -1L);
            // if we cannot determine epoch understand this then
            // remove any unknown file
            if(epoch < 0) {
                return true;
            }

            // determine if we are within range of number of epochs to keep
            long minEpoch = currentEpoch - epochsToKeep;
            // With current epoch 100 and 3 to keep, 97..103 are kept and everything else is
            // deleted.
            long maxEpoch = currentEpoch + epochsToKeep;

            // if epoch is within range than keep it, otherwise its candidate
            // for removal, note that we also keep epochs in the future
            // (timezone differences or system clock skew)
            return !( epoch >= minEpoch && epoch <= maxEpoch );
        }

    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Collecting the manager stops its timer and deletes all of its temp files.
            stopCleanupDaemon();
        } catch (Throwable t) {
            // ignored
        } finally {
            super.finalize();
        }
    }
}
