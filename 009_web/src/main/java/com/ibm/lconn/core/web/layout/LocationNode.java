package com.ibm.lconn.core.web.layout;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Represents a single node in a location
 */
public final class LocationNode extends AbstractNode<LocationNode> {
	
	/**
	 * The container type
	 */
	private String containerType;
	
	/**
	 * When parameters
	 */
	private Map<String, String> when = Collections.emptyMap();

	@Override
	protected LocationNode me() {
		return this; 
	}
	
	/**
	 * Gets the container type
	 */
	public String getContainerType() {
		return containerType; 
	}

	/**
	 * Sets the container type
	 */
	public LocationNode setContainerType(String containerType) {
		this.containerType = containerType;
		return me(); 
	}
	
	/**
	 * Helper function to check if a container type is set
	 */
	@JsonIgnore
	public boolean hasContainerType() {
		return containerType != null;
	}

	/**
	 * Gets the when expressions
	 */
	@JsonIgnore
	public Map<String, String> getWhen() {
		return when; 
	}

	/**
	 * Adds a new when expression
	 */
	public LocationNode when(String name, String expression) {
		// The initial empty map is immutable, so the first put needs a real HashMap.
		if (this.when.isEmpty()) {
			this.when = new HashMap<String, String>();
		}
		// A repeated name replaces the earlier expression.
		this.when.put(name, expression);
		return me(); 
	}
}
