package com.ibm.lconn.events.internal;

/**
 * A person (can be anyone from LDAP) that should receive an stream entry, or remove an already added entry
 *
 */
public interface ActionRequiredEntryOperationPerson extends ActionRequiredEntryOperation {

    /**
     * Returns the target personid (extid) for this {@code ActionRequiredForPerson}
     * @return  de id of the target person
     */
    public abstract String getTargetExtId();
    /**
     * Sets the external ID of the person that this ADD or REMOVE applies to.
     */
    public abstract void setTargetExtId(String id);

}
