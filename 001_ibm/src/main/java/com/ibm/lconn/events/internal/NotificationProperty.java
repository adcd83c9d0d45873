/*
 * Declares a named leaf property: getValue returns an untyped Object and getType returns one of
 * eight Type constants, while no method here returns ValueType.
 */
package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectLeafSerializer;

public interface NotificationProperty extends EventObjectLeafSerializer {
	
	public static enum Type {
		DATE,
		TIME,
		DATETIME,
		FILESIZE,
		USER,
		HTML,
		ITEMNAME,
		TEXT
	}
	
	public static enum ValueType {
		DATE,
		LONG,
		STRING
	}
	
	public String getName();
	public Object getValue();
	public Type getType();

}
