package com.ibm.lconn.statusupdates.extensions.filters;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * A version 4 feed of the "I'm Following" or "Discover" menu (class data "following" or
 * "discover"), filtered by the application its name key gives (plugin.xml attribute name, a key
 * of the base plug-in). Discover labels end in one space, the following menu's "All" in two, so
 * that each label names one filter (see ProfileStatusStub.getJsonStatusUpdate).
 */
public class FilterFeedr extends StatusUpdatrFeedr implements IExecutableExtension {

	private String name = "";
	private boolean discover = false;

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		discover = "discover".equals(data);
		String key = config.getAttribute("name");
		name = Activator.getResourceString(key) + (discover ? " " : key.equals("str.all") ? "  " : "");
	}

	@Override
	public String getFeedName() {
		return name;
	}

	@Override
	public String getFeedUrl() {
		return "";
	}

	@Override
	public int getServerVersion() {
		return 4;
	}

	@Override
	public String getParentMenu() {
		return StatusUpdatesActivator.getResourceString(discover ? "str.su.client.dropdownmenu.discover" : "str.su.client.dropdownmenu.ImFollowing");
	}
}
