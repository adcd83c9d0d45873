package com.ibm.connections.spi.events.object;

/**
 * Action-required operation aimed at one person, identified by external ID.
 */
public interface ActionRequiredEntryOperationPerson extends ActionRequiredEntryOperation {

    /**
     * Returns the target personid (extid) for this {@code ActionRequiredForPerson}
     * @return  de id of the target person
     */
    public abstract String getTargetExtId();

}
