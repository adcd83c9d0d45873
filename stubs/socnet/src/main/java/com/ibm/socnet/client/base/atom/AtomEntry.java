// Stand-in for the desktop host's social-network API: one entry of an Atom feed being read. The
// feed's reader hands the entry each element inside it: created (createElement), its attributes
// (addAttribute), then its text once it ends (processElement); finish() when the entry ends.
package com.ibm.socnet.client.base.atom;

public abstract class AtomEntry {
	protected AtomElement _myEntry;

	public AtomEntry(AtomElement entry) {
		_myEntry = entry;
	}

	public AtomElement createElement(AtomElement parent, String tag) {
		return new GenericElement(parent, tag);
	}

	public void addAttribute(AtomElement e, String name, String value) {
	}

	public void processElement(AtomElement e, String value) throws Exception {
	}

	public void finish() {
	}
}
