package com.ibm.lconn.files.spi.remote;

import java.util.UUID;

/**
 * Every method declares RemoteServiceException, so callers can catch its subclasses
 * ResourceUnavailableException and UnauthorizedAccessException first. Documents and revisions are
 * logged through separate methods keyed by different ids, so a revision id belongs in
 * logRevisionDownload only.
 */
public interface DocumentService {
    /**
     * Returns the document with the given id.
     * 
     * @param documentId
     *            the id of the document.
     * @return the document.
     * @throws RemoteServiceException
     *             if an error occurs.
     */
    Document getDocument(UUID documentId) throws RemoteServiceException;

    /**
     * Logs that a particular document has been downloaded.
     * 
     * @param documentId
     *            the id of the downloaded document.
     * @param downloadType
     *            the type of download, either VIEW or EDIT, depending on how the
     *            document was downloaded.
     * @throws RemoteServiceException
     *             if an error occurs.
     */
    void logDocumentDownload(UUID documentId, DownloadType downloadType)
            throws RemoteServiceException;

    /**
     * Logs that a particular revision has been downloaded.
     * 
     * @param revisionId
     *            the id of the downloaded revision.
     * @param downloadType
     *            the type of download, either VIEW or EDIT, depending on how the
     *            document was downloaded.
     * @throws RemoteServiceException
     *             if an error occurs.
     */
    void logRevisionDownload(UUID revisionId, DownloadType downloadType) throws RemoteServiceException;
}
