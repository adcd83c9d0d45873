package com.ibm.lconn.files.spi.remote;

/**
 * A document held by the remote Files service, as DocumentService.getDocument returns it. The
 * contract names no member of it; a Files host supplies the implementation.
 */
public interface Document {
}
