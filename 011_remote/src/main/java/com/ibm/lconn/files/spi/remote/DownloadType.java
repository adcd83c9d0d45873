package com.ibm.lconn.files.spi.remote;

/**
 * The type of download operation.
 */
public enum DownloadType {
    /**
     * For download for viewing
     */
    VIEW,

    /**
     * For download for editing
     */
    EDIT,

    /**
     * For download for download-only purpose
     */
    DOWNLOAD;
}
