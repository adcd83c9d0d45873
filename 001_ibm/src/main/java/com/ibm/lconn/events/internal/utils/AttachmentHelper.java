/*
 * Opens a buffered stream on an attachment file whose path is the base location and the attachment
 * ID joined as plain strings. The caller owns the returned stream and must close it. A null
 * argument raises an IOException rather than yielding a null stream.
 */
package com.ibm.lconn.events.internal.utils;

import com.ibm.lconn.events.internal.resources.ResourceBundleHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AttachmentHelper {
    private static final String CLASS_NAME = AttachmentHelper.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    private static final ResourceBundleHelper bundle = new ResourceBundleHelper(
            AttachmentHelper.class);

    /**
     * helper method to get the input stream of the attachment file in the file
     * store.
     * 
     * @param baseLocation
     * @param attachID
     * @throws IOException
     */
    public static InputStream getInputStream(String baseLocation,
            String attachID) throws IOException {
        if (LOGGER.isLoggable(Level.FINER))
            LOGGER.entering(CLASS_NAME, "getInputStream", new Object[] {
                    baseLocation, attachID });

        InputStream inputStream = null;

        if (baseLocation != null && attachID != null) {
            // No separator is inserted, so baseLocation must already end with one: "/store/" +
            // "a1" gives "/store/a1", while "/store" + "a1" gives "/storea1".
            File file = new File(baseLocation + attachID);

            // FileInputStream throws FileNotFoundException, which is an IOException, when the file
            // is absent or unreadable, so the exit trace is logged only on success.
            inputStream = new BufferedInputStream(new FileInputStream(file));
            if (LOGGER.isLoggable(Level.FINER))
                LOGGER.exiting(CLASS_NAME, "getInputStream", inputStream);
        } else {
            String error = bundle.getString("error.no.path.to.file");

            throw new IOException(error);
        }
        return inputStream;
    }
}
