/*
 * Parses one community entry of an Atom feed into plain fields as the parser reports attributes
 * and element text. Attributes of a direct child element are parked in temporary fields by
 * addAttribute and consumed by processElement for the same element, which then clears them. Only
 * children whose parent is this entry's element are read. Category terms other than community are
 * collected as tags, the alternate link becomes the URL, and the owners and members role groups
 * give the two uids.
 */
package com.ibm.lconn.statusupdates.ui.communities;

import com.ibm.socnet.client.base.atom.AtomElement;
import com.ibm.socnet.client.base.atom.AtomEntry;
import com.ibm.socnet.client.base.atom.FeedException;
import com.ibm.socnet.client.base.atom.GenericElement;

import java.util.ArrayList;

public class CommunityEntry extends AtomEntry {

	private String _name;
	private String _uuid;
	private ArrayList _tags = null;
	private String[] _tagList = null;
    private String _type;
	private String _url = null;
	private int _memberCount = 0;
	
	/**
	 * These hold the rel, href and rolegroup attribute values of the element being parsed until
	 * processElement reads them, and are reset after every element.
	 */
	private String _tempType = null;
	private String _tempRef = null;
	private String _tempUid = null;
	private String _ownerUid = null;
	private String _memberUid = null;

	public CommunityEntry(AtomElement entry) {
		super(entry);
		_tags = new ArrayList();
	}
	
	public void finish() {
		_myEntry = null;
	}
	
	public void addAttribute(AtomElement e, String name, String value) {
		String tagName = e.getName();
		if (e.getParent() == _myEntry) {
			if (tagName.equalsIgnoreCase("category") && name.equalsIgnoreCase("term") && !value.equalsIgnoreCase("community")) {
				_tags.add(value);
			} else if (tagName.equalsIgnoreCase("link")) {
				if (name.equalsIgnoreCase("href")) {
					_tempRef = value;
				} else if (name.equalsIgnoreCase("rel")) {
					_tempType = value;
				}
			} else if (tagName.equalsIgnoreCase("snx:rolegroup")) {
				_tempUid = value;
			}
		}
	}

	public AtomElement createElement(AtomElement parent, String tag) {
		return new GenericElement(parent, tag);
	}

	public void processElement(AtomElement e, String value) throws Exception {
		String tagName = e.getName();
		if (e.getParent() == _myEntry) {
			if (tagName.equalsIgnoreCase("title")) {
				_name = value;
			} else if (tagName.equalsIgnoreCase("id")) {
				_uuid = parseUuid(value);
			} else if (tagName.equalsIgnoreCase("snx:communityType")) {
				_type = value;
			} else if (tagName.equalsIgnoreCase("snx:membercount")) {
				// Non-numeric text makes parseInt throw NumberFormatException out of
				// processElement.
				_memberCount = Integer.parseInt(value);
			} else if (tagName.equalsIgnoreCase("link")) {
				// Uses the rel and href stored by addAttribute for this link; a link with any
				// other rel leaves the URL unchanged.
				if (_tempType != null && _tempType.equalsIgnoreCase("alternate")) {
					_url = _tempRef;
				}
			} else if (tagName.equalsIgnoreCase("snx:rolegroup")) {
				if ("owners".equalsIgnoreCase(_tempUid)) {
					_ownerUid = value.trim();
				} else if ("members".equalsIgnoreCase(_tempUid)) {
					_memberUid = value.trim();
				}
			}			
		} 
		// Cleared for every element, nested ones included, so a parked attribute never carries
		// over to the next element.
		_tempUid = null;
		_tempRef = null;
		_tempType = null;
	}
	
	/**
	 * Returns the text after the communityUuid= marker, which is 14 characters long; for example
	 * "x?communityUuid=abc" gives "abc". A missing marker, or one at index 0, throws
	 * FeedException.
	 */
	private String parseUuid(String entryId) throws FeedException {
		int loc = entryId.indexOf("communityUuid=");
		if (loc > 0) {
			return entryId.substring(loc+14);
		}
		throw new FeedException("Parse UUID: " + entryId);
	}
	
	public String getName() {
		return _name;
	}
	
	public String getUuid() {
		return _uuid;
	}
	
	/**
	 * Copies the tags into an array on the first call and drops the list, so call this only after
	 * parsing has finished; later calls return the same array.
	 */
	public String[] getTags() {
		if (_tagList == null) {
			_tagList = new String[_tags.size()];
			for (int i=0; i<_tagList.length; i++) {
				_tagList[i] = (String)_tags.get(i);
			}
			_tags = null;
		}
		return _tagList;
	}
	
	public String getType() {
		return _type;
	}
	
	public int getMemberCount() {
		return _memberCount;
	}
	
	public String getUrl() {
		return _url;
	}
	
	public String getOwnerUid() {
		return _ownerUid;
	}

	public String getMemberUid() {
		return _memberUid;
	}
}
