package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectNodeSerializer;

/**
 * Item details (Rest Scope)
 *
 */
public interface ItemDetails extends EventObjectNodeSerializer {

    /**
     * A unique ID for this object.
     */
    public String getUUID();

    /**
     * A name for this object, used to identify the object to a user. This SHOULD be populated.
     */
    public String getName();
    public void setName(String name);

    /**
     * The HTML representation of the item according to HATEOAS.
     */
    public String getHTMLPath();
    public void setHTMLPath(String path);

    /**
     * The Atom/ATOM Publishing representation of the item according to HATEOAS, if available. This is required for deletes.
     */
    public String getAtomPath();
    public void setAtomPath(String path);

    /**
     * if the ItemDetails contains details of an external item
     * @return contains data of an external item
     */
    public boolean isExternalItem();
    
    
    /**
     * The external URL for the event Object
     * @return
     */
    public String getExternalItemURL();
    /**
     * The external URL goes with isExternalItem. The UUID has no setter, so the implementation
     * fixes it.
     */
    public void setExternalItemURL(String url);

    public void setObjectType(String objectType);
    
    public String getObjectType();

}
