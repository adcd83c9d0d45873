/*
 * Supplies the set of event names that an internal consumer accepts.
 */
package com.ibm.lconn.events.internal.consumer;

import java.util.Set;

public interface EventNameReader {
    
    public Set<String> readEventNames();

}
