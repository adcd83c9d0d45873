/*
 * Holds the two download kinds that DocumentService's download-logging methods take.
 */
package com.ibm.lconn.files.spi.remote;

public enum DownloadType {
    VIEW, EDIT
}
