/*
 * Fixes the service to communities and the tag id to hgroup.
 */
package com.ibm.lconn.core.web.util.semtag;

public final class CommunitiesSemSvcTag extends AbstractSemSvcTag {
	
	public CommunitiesSemSvcTag() {
		super("communities");
		super.setId("hgroup");
	}
}
