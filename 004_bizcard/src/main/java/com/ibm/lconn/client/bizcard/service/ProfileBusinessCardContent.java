/*
 * Holds one business card's profile data and its link array, plus a flag telling the caller
 * whether this result should update its cache.
 */
package com.ibm.lconn.client.bizcard.service;

import java.util.Arrays;

import com.ibm.rcp.bizcard.api.IBusinessCardContent;
import com.ibm.rcp.bizcard.api.IBusinessCardLink;
import com.ibm.rcp.bizcard.data.IBCData;
import com.ibm.rcp.bizcard.data.IBCPersonId;

class ProfileBusinessCardContent implements IBusinessCardContent {

	private IBCData _content;
	private IBusinessCardLink[] _links;
	private boolean _updateCache;

	/**
	 * The person id is accepted but not stored; only the data and the links are kept.
	 */
	protected ProfileBusinessCardContent(IBCPersonId personId, IBCData data, IBusinessCardLink[] links) {
		// The flag starts false. The provider sets it true for full profiles and false for
		// live-status results.
		this._updateCache = false;
		this._content = data;
		this._links = links;		
	}

	public IBCData getContent() {
		return _content;
	}
	
	public IBusinessCardLink[] getLinks() {
		return _links;
	}

	public boolean updateCache() {
		return _updateCache;
	}

	public void setUpdateCache(boolean updateCache) {
		_updateCache = updateCache;
	}

	public String toString() {
		
		// Content text is followed by the link array's text, and any null part is skipped, so two
		// nulls give an empty string.
		StringBuffer buf = new StringBuffer(40);
		
		if (_content != null)
			buf.append(_content.toString());
		if (_links != null)
			buf.append(Arrays.toString(_links));
		
		return buf.toString();
	}

}
