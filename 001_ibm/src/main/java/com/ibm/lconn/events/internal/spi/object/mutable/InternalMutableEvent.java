/*
 * Joins the public MutableEvent contract with InternalEvent's accessors, so one object is both a
 * mutable event and exposes activity stream data.
 */
package com.ibm.lconn.events.internal.spi.object.mutable;

import com.ibm.connections.spi.events.object.ActivityStreamData;
import com.ibm.connections.spi.events.object.mutable.MutableEvent;
import com.ibm.lconn.events.internal.spi.object.InternalEvent;

public interface InternalMutableEvent extends MutableEvent, InternalEvent {

	@Override
	public ActivityStreamData getActivityStreamData();
}
