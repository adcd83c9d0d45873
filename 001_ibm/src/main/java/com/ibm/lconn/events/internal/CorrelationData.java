/*
 * Describes the item an event correlates with by UUID, name and HTML path, each with a getter and
 * setter, typed as an EventObjectNodeSerializer.
 */
package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectNodeSerializer;

public interface CorrelationData extends EventObjectNodeSerializer {

    public String getCorrelationItemUUID();
    public void setCorrelationItemUUID(String uuid);

    public String getCorrelationItemName();
    public void setCorrelationItemName(String name);

    public String getCorrelationItemHTMLPath();
    public void setCorrelationItemHTMLPath(String path);

}
