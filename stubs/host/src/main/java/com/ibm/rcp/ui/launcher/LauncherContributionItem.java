// Stand-in for the desktop host's launcher item: one entry of the launch menu, made by LauncherManager
// from an element of the point com.ibm.rcp.ui.launcherSet (attributes id, label, iconUrl, path). A
// launchItem is an instance of the class of its launchItemType (attribute type = the type's name);
// launching it runs the handler that the point registers for that type (handler launcherItemTypeName).
package com.ibm.rcp.ui.launcher;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ExecutionException;
import org.eclipse.ui.commands.IHandler;

public class LauncherContributionItem extends ContributionItem implements IMenuListener {
	IConfigurationElement element;

	void init(IConfigurationElement element) {
		this.element = element;
		setId(element.getAttribute("id"));
	}

	/** Runs the handler of the item's type with the item's attributes. */
	public void launch(int accelerator) {
		IHandler handler = LauncherManager.getInstance().handler(element.getAttribute("type"));
		if (handler == null)
			return;
		Map<String, String> attributes = new HashMap<>();
		for (String name : element.getAttributeNames())
			attributes.put(name, element.getAttribute(name));
		try {
			handler.execute(attributes);
		} catch (ExecutionException e) {
			LauncherManager.log("launching " + getId() + " failed", e);
		}
	}

	/** The host has one window: launching into it is the plain launch. */
	public void launch(IWorkbenchWindow window) {
		launch(0);
	}

	/** Called when the launch menu that shows the item is about to show. */
	public void menuAboutToShow(IMenuManager menu) {
	}
}
