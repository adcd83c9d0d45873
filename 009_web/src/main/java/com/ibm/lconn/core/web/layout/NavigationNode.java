/*
 * A node in a navigation tree, with an optional id, a label, a tooltip and a URL. addChild returns
 * this, so children can be chained in.
 */
package com.ibm.lconn.core.web.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Represents the navigation config
 */
public class NavigationNode extends AbstractNode<NavigationNode> {
	
	String id;

	private List<NavigationNode> children = Collections.emptyList();
	
	public NavigationNode() {}

	public NavigationNode(String id) {
		this.id = id;
	}
	
	@Override
	protected NavigationNode me() {
		return this; 
	}
	
	public String getID(){
		return id;
	}
	
	/**
	 * The shared empty list cannot be modified, so the first child replaces it with an ArrayList.
	 */
	public NavigationNode addChild(NavigationNode child) {
		if (children.isEmpty()) {
			children = new ArrayList<NavigationNode>();
		}
		children.add(child);
		return this; 
	}

	@JsonSerialize(include=JsonSerialize.Inclusion.NON_DEFAULT)
	public List<NavigationNode> getChildren() {
		return children; 
	}
	
}
