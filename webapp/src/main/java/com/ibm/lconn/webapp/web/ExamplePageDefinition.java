package com.ibm.lconn.webapp.web;

import com.ibm.lconn.core.web.layout.AbstractPageDefinition;
import com.ibm.lconn.core.web.layout.Action;
import com.ibm.lconn.core.web.layout.LocationBuilder;
import com.ibm.lconn.core.web.layout.LocationNode;

import java.util.Collections;
import java.util.List;

/**
 * The deployer's example of a page definition (009 layout, shown by the page helper tag on
 * /layout/index.jsp): the path from the application to its notes, one global action, and the
 * page's own content.
 */
public class ExamplePageDefinition extends AbstractPageDefinition {

	@Override
	public String getTitle() {
		return "Example <page>";
	}

	@Override
	public List<LocationNode> getLocation() {
		List<LocationNode> location = LocationBuilder.toApplication(getServiceName());
		location.add(new LocationNode().setLabel("Notes <all>").setURL("{service:homepage}/atom/notes"));
		return location;
	}

	@Override
	public List<Action> getGlobalActions() {
		return Collections.singletonList(new Action("share", "Share it", "lconn.share.Action", "lconn.share.strings"));
	}

	@Override
	public String getLotusContentJSP() {
		return "/layout/content.jsp";
	}
}
