package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectNodeSerializer;

import java.util.Locale;
import java.util.Set;

/**
 * Holds the activity stream data of an event, including its action required entries
 *
 */
public interface ActivityStreamData extends EventObjectNodeSerializer {

    /**
     * Returns a Set of all {@code ActionRequiredForGroup} of this event
     * @return
     */
    public Set<ActionRequiredEntryOperationGroup> getActionRequiredForGroups();
    
    
    /**
     * Returns a Set of all {@code ActionRequiredForPerson} of this event
     * @return
     */
    public Set<ActionRequiredEntryOperationPerson> getActionRequiredForPeople();

    /**
     * Topics are a set, so a repeated topic name is kept once.
     */
    public Set<String> getTopics();
    public void setTopics(Set<String> topics);
    
    public RollupDetails getRollupDetails();
    public void setRollupDetails(RollupDetails collided);
    
    /**
     * Locale is set explicitly and is not derived by this interface.
     */
    public void setDetectedLocale(Locale locale);
    public Locale getDetectedLocale();
    
    public void setPlainTextBriefDescription(String description);
    public String getPlainTextBriefDescription();
    
    /**
     * Marks the event as minor; read back through isMinorEvent.
     */
    public void setIsMinorEvent(boolean isMinorEvent);
    public boolean isMinorEvent();
    
}
