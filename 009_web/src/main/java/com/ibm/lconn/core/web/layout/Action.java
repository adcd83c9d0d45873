package com.ibm.lconn.core.web.layout;

/**
 * A page action backed by a JavaScript class; name, tooltip and bundle may be null depending on
 * the constructor.
 */
public class Action {
	protected String name;
	protected String tooltip;
	protected String actionClass, actionBundle;
	
	/**
	 * Creates an untitled action, with a javascript class
	 * @param actionClass
	 */
	public Action(String actionClass) {
		// Untitled: name, tooltip and bundle stay null.
		this.actionClass = actionClass;
	}

	/**
	 * Action name and action class
	 * @param name
	 * @param actionClass
	 */
	public Action(String name, String actionClass) {
		this.name = name;
		this.actionClass = actionClass;
	}
	
	/**
	 * Action name, tooltip, action class and bundle to load.
	 * @param name
	 * @param tooltip
	 * @param actionClass
	 * @param actionBundle
	 */
	public Action(String name, String tooltip, String actionClass, String actionBundle) {
		this.name = name;
		this.tooltip = tooltip;
		this.actionClass = actionClass;
		this.actionBundle = actionBundle;
	}

	/**
	 * Gets the name
	 * @return
	 */
	public String getName() {
		return name;
	}

	public String getTooltip() {
		return tooltip;
	}
	
	/**
	 * Has children
	 * @return
	 */
	public boolean hasChildren() {
		// Plain actions never open a menu; ActionMenu overrides this.
		return false;
	}

	/**
	 * Gets the action class
	 * @return
	 */
	public String getActionClass() {
		return actionClass;
	}

	/**
	 * Gets the action bundle
	 * @return
	 */
	public String getActionBundle() {
		return actionBundle;
	}

}
