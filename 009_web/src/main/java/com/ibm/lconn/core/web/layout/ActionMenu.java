/*
 * An Action whose hasChildren reports true, marking it as a menu opener. Its constructors pass
 * their arguments unchanged to Action.
 */
package com.ibm.lconn.core.web.layout;

/**
 * Action that opens a menu 
 */
public class ActionMenu extends Action {
	public ActionMenu(String name, String actionClass) {
		super(name, actionClass);
	}

	public ActionMenu(String name, String tooltip, String actionClass, String actionBundle) {
		super(name, tooltip, actionClass, actionBundle);
	}
	
	public boolean hasChildren() {
		return true;
	}
}
