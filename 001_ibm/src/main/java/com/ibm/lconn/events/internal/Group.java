package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectLeafSerializer;

/**
 * event group
 *
 */
public interface Group extends EventObjectLeafSerializer {

    /**
     * Returns the typ of group
     * @return
     */
    public EventConstants.GroupType getType();

    /**
     * The ID of the group, maximum length 2000 characters. The type of this will be based on getType(). For GroupType.LDAP this will be the external ID. For GroupType.COMMUNITY this
     * will be the community UUID.
     */
    public String getID();


}
