/*
 * Parses a community Atom feed. It creates a CommunityEntry for each entry and reads the generator
 * version, the total result count and the start index from direct children of the feed element.
 * The parsed entries are exposed as a cached array.
 */
package com.ibm.lconn.statusupdates.ui.communities;

import com.ibm.socnet.client.base.atom.AtomElement;
import com.ibm.socnet.client.base.atom.AtomEntry;
import com.ibm.socnet.client.base.atom.AtomFeed;
import com.ibm.socnet.client.base.atom.GenericElement;

public class CommunityFeed extends AtomFeed {

	private int _total = 0;
	private int _offset = 0;
	private String _version;
	private CommunityEntry[] _array = null;

	public CommunityFeed(String url) {
		super(url);
	}

	public AtomEntry createEntry(AtomElement e) {
		return new CommunityEntry(e);
	}

	public void addAttribute(AtomElement e, String name, String value) {
		// Reads only the version attribute of a generator element directly under the feed.
		if (e.getParent() == _feedElement && e.getName().equalsIgnoreCase("generator")) {
			if (name.equalsIgnoreCase("version")) {
				_version = value;
			}
		}
	}

	public AtomElement createElement(AtomElement parent, String tag) {
		return new GenericElement(parent, tag);
	}

	public void processElement(AtomElement e, String value) {
		String tagName = e.getName();

		if (_feedElement == e.getParent()) {
			if (tagName.equalsIgnoreCase("opensearch:totalResults")) {
				// Non-numeric text makes parseInt throw NumberFormatException.
				_total = Integer.parseInt(value);
			} else if (tagName.equalsIgnoreCase("opensearch:startIndex")) {
				_offset = Integer.parseInt(value);
			}
		}
	}

	/**
	 * Built once from the entry list and cached, so entries added after the first call do not
	 * appear.
	 */
	public CommunityEntry[] getArray() {
		if (_array != null) return _array;
		Object[] list = _entryList.toArray();
		_array = new CommunityEntry[list.length];
		System.arraycopy(list, 0, _array, 0, list.length);
		return _array;
	}

	public String getVersion() {
		return _version;
	}

	public int getCount() {
		// Returns zero when the entry list was never created.
		return _entryList == null ? 0 : _entryList.size();
	}

	public int getTotal() {
		return _total;
	}

	public int getOffset() {
		return _offset;
	}
}
