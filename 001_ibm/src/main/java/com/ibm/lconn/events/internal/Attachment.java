package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectLeafSerializer;

public interface Attachment extends EventObjectLeafSerializer {

    /**
     * The version of the Attachment data to be returned if available
     */
    public String getVersion();
    /**
     * The web path must point at this specific version, so keep the two consistent when changing
     * either.
     */
    public void setVersion(String version);

    /**
     * Content-Disposition parameter filename media type parameter = String
     * This is the filename to be provided with the data on output after being retrieved from the Files API.
     * @return the physical file name
     */
    public String getFileName();

    /**
     * Content-Location media type parameter = URI  (Maximum = 4000B)
     * This is the Filesystem representation of the file on the local filesystem.
     * It may point to the absolute location as specified by the Files API or to a VMM-based file system location specified by Files API into which the Connections system has copied the contents.
     * @return The URI location for the attachment version on the local filesystem.
     */
    public String getFileSystemLocation();
    /**
     * A URI of at most 4000 bytes; it may name a copy made by Connections rather than the Files
     * API location.
     */
    public void setFileSystemLocation( String fsLocation );

    /**
     * The URI of the Files API RESTful APIs that a remote system would use to fetch the content.
     * This must point at the specific version of the attachment
     * @return the WebPath location of an attachment
     */
    public String getWebPath();
    /**
     * Remote systems fetch the content through this path.
     */
    public void setWebPath( String locationFileAPI );

    /**
     * A media type identifier for the content type.  (Maximum = 1000B)
     * @return the mime media type of the attachment
     */
    public String getContentType();
    /**
     * Media type of at most 1000 bytes. The file name has no setter.
     */
    public void setContentType( String contentType );
}
