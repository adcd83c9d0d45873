package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectNodeSerializer;

/**
 * Container details (Rest Scope and includes an Organization Obejct.
 *
 */
public interface ContainerDetails extends EventObjectNodeSerializer {

    /**
     * A unique ID for this object.
     *
     */
    public String getUUID();

    /**
     * A name for this object, used to identify the object to a user. This SHOULD be populated.
     *
     */
    public String getName();
    /**
     * The name should be populated so users can identify the container.
     */
    public void setName(String name);

    /**
     * The HTML representation of the item according to HATEOAS.
     *
     */
    public String getHTMLPath();
    public void setHTMLPath(String path);

    /**
     * The Atom/ATOM Publishing representation of the item according to HATEOAS, if available. This is required for deletes.
     *
     */
    public void setAtomPath(String path);
    /**
     * Required for delete events.
     */
    public String getAtomPath();


    /**
     * The Organization object this object is related to.
     * This should be only used when the referenced organization is responsible to process this event. 
     * This organization has to be already defined locally in the organization UE and also had to pass the organization UE preprocessors.
     * Only one organization may be used here. When multiple organizations are available in the chain of repsonsible organizations only the one with the most specific scope should be used.
     */
    public Organization getOwningOrganization();    
    /**
     * At most one organization, the most specific responsible one, already defined locally and
     * past the organization preprocessors. The UUID has no setter.
     */
    public void setOwningOrganization( Organization organization );

}
