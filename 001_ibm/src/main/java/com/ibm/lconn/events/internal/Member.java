/*
 * A member identified by external ID with a settable role, typed as an EventObjectLeafSerializer.
 */
package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectLeafSerializer;

public interface Member extends EventObjectLeafSerializer {

    /**
     * @return the external id
     */
    public String getExtID();

    public EventConstants.Role getRole();
    public void setRole(EventConstants.Role role);
}
