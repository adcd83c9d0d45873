/*
 * Subtype of ItemDetails35 that adds no members of its own.
 */
package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.next.ItemDetails35;

public interface RollupDetails extends ItemDetails35 {
	
}
