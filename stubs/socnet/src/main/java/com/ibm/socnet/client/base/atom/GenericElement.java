// Stand-in for the desktop host's social-network API: an Atom element with nothing of its own.
package com.ibm.socnet.client.base.atom;

public class GenericElement extends AtomElement {
	public GenericElement(AtomElement parent, String tag) {
		super(parent, tag);
	}
}
