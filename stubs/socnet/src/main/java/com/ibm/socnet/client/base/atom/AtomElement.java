// Stand-in for the desktop host's social-network API: an element of an Atom document being read,
// named as written (with its prefix), with its parent.
package com.ibm.socnet.client.base.atom;

public class AtomElement {
	private final AtomElement parent;
	private final String name;

	public AtomElement(AtomElement parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public AtomElement getParent() {
		return parent;
	}
}
