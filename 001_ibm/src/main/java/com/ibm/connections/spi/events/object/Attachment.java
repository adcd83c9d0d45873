package com.ibm.connections.spi.events.object;

import java.io.IOException;
import java.io.InputStream;

/**
 * One attachment; getInputStream opens its file in the source application's file store.
 */
public interface Attachment {

    String getVersion();

    String getFileName();

    String getFileSystemLocation();

    String getContentType();

    InputStream getInputStream() throws IOException;
}
