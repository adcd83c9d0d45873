/*
 * Fixes the service to profiles and the tag id to hcard.
 */
package com.ibm.lconn.core.web.util.semtag;

public final class ProfilesSemSvcTag extends AbstractSemSvcTag {

	public ProfilesSemSvcTag() {
		super("profiles");
		super.setId("hcard");
	}
}
