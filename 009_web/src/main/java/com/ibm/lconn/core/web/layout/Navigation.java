/*
 * getChildren always returns null; the class holds no state.
 */
package com.ibm.lconn.core.web.layout;

public class Navigation 
{
	public AbstractNode[] getChildren() { return null; }
}
