package com.ibm.connections.spi.events.object;

/**
 * Read-only description of the application that produced an event. Only the ID is required;
 * display name may be null, and a null image or URL is ignored.
 */
public interface GeneratorData {

    /**
     * A required unique ID of this application. For external applications the URI namespace of any unique public website CAN be used.
     * @return the application or provider URI for this generator
     */
    public String getId();

    /**
     * An optional human readable name (maximum 1000B) for this service or application.
     * @return the application or provider display name for this generator. May be null.
     */
    public String getDisplayName();

    /**
     * An optional URI location for a relevant image (maximum 2000B) for this application or service.
     * @return the application or provider image location for this generator. NULL will be ignored.
     */
    public String getImageURL();

    /**
     * An optional URI (maximum 2000B) for the website of this application or service.
     * @return the application or provider URI for this generator. NULL will be ignored.
     */
    public String getURL();

}
