package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectNodeSerializer;

public interface GeneratorData extends EventObjectNodeSerializer {

    /**
     * A required unique ID of this application. For external applications the URI namespace of any unique public website CAN be used.
     * @return the application or provider URI for this generator
     */
    public String getId();
    /**
     * ID is the only required field; display name, image and URL may be null.
     */
    public void setId(String id);

    /**
     * An optional human readable name (maximum 1000B) for this service or application.
     * @return the application or provider display name for this generator. May be null.
     */
    public String getDisplayName();
    public void setDisplayName(String displayName);

    /**
     * An optional URI location for a relevant image (maximum 2000B) for this application or service.
     * @return the application or provider image location for this generator. NULL will be ignored.
     */
    public String getImageURL();
    /**
     * Image and site URLs take up to 2000 bytes, the display name up to 1000.
     */
    public void setImageURL(String imageLocation);

    /**
     * An optional URI (maximum 2000B) for the website of this application or service.
     * @return the application or provider URI for this generator. NULL will be ignored.
     */
    public String getURL();
    public void setURL(String url);

}
