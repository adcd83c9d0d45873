// Stand-in for the desktop host's launcher: the items contributed to the extension point
// com.ibm.rcp.ui.launcherSet (also at run time, through IExtensionRegistry.addContribution), shown as
// the "Launch" menu of the host's window. Elements, at any depth under the extension:
//   FolderItem (id, label, iconUrl; children separator name=...): a submenu;
//   urlLaunchItem (id, label, url, iconUrl, path) and launchItem (id, label, type, iconUrl, path): items,
//     placed by path "<folder id>[/<separator name>]";
//   launchItemType (name, class: a LauncherContributionItem) and handler (launcherItemTypeName, class:
//     an org.eclipse.ui.commands.IHandler) for the launchItems of that type.
// iconUrl is a URL or a path in the contributing bundle. Launching an item tells the launcher listeners
// before and after; a listener may take the launch over (LauncherEvent.doIt). An id names one item: the
// one contributed last shows, and removing the item removes its id.
package com.ibm.rcp.ui.launcher;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.IHandler;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class LauncherManager {
	public static final String POINT = "com.ibm.rcp.ui.launcherSet";

	private static final LauncherManager instance = new LauncherManager();

	/** The items made so far, by their element; elements of removed contributions drop out. */
	private final Map<IConfigurationElement, LauncherContributionItem> made = new HashMap<>();
	/** Elements whose item was removed from the launcher (remove), while their contribution stays. */
	private final Set<IConfigurationElement> removed = new HashSet<>();
	private final ListenerList<ILauncherListener> listeners = new ListenerList<>();
	private final Map<IWorkbenchWindow, MenuManager> menus = new LinkedHashMap<>();

	public static LauncherManager getInstance() {
		return instance;
	}

	public void addLauncherListener(ILauncherListener listener) {
		listeners.add(listener);
	}

	/**
	 * The launcher's items: every item element now contributed and not removed, in registry order; of
	 * items with the same id, the one contributed last.
	 */
	public synchronized List<LauncherContributionItem> getItems() {
		made.keySet().removeIf(e -> !e.isValid());
		removed.removeIf(e -> !e.isValid());
		Map<Object, LauncherContributionItem> items = new LinkedHashMap<>();
		for (IConfigurationElement e : elements(null)) {
			if (!e.getName().equals("urlLaunchItem") && !e.getName().equals("launchItem") || removed.contains(e))
				continue;
			LauncherContributionItem item = made.get(e);
			if (item == null && (item = make(e)) != null)
				made.put(e, item);
			if (item != null) {
				Object key = item.getId() != null ? item.getId() : e;
				items.remove(key);
				items.put(key, item);
			}
		}
		return new ArrayList<>(items.values());
	}

	public LauncherContributionItem find(String id) {
		for (LauncherContributionItem item : getItems())
			if (id.equals(item.getId()))
				return item;
		return null;
	}

	/** Takes the item, and any other contributed under its id, out of the launcher. */
	public synchronized void remove(LauncherContributionItem item) {
		if (item == null)
			return;
		for (Map.Entry<IConfigurationElement, LauncherContributionItem> m : made.entrySet())
			if (m.getValue() == item || item.getId() != null && item.getId().equals(m.getValue().getId()))
				removed.add(m.getKey());
	}

	/** Rebuilds the launch menus (UI thread). */
	public void update(boolean force) {
		for (MenuManager menu : menus.values()) {
			menu.markDirty();
			menu.update(force);
		}
	}

	/** The controls that show the launcher: the shells of the windows that have the launch menu. */
	public Control[] getControls() {
		List<Control> controls = new ArrayList<>();
		for (IWorkbenchWindow window : menus.keySet())
			if (window.getShell() != null && !window.getShell().isDisposed())
				controls.add(window.getShell());
		return controls.toArray(new Control[0]);
	}

	/** The launch menu of a window, filled from the items each time it shows. */
	public MenuManager getMenu(IWorkbenchWindow window) {
		return menus.computeIfAbsent(window, w -> {
			MenuManager menu = new MenuManager("&Launch", "launch");
			menu.setRemoveAllWhenShown(true);
			menu.addMenuListener(this::fill);
			return menu;
		});
	}

	/** Tells the listeners and, unless one takes it over, launches the item. */
	public void launch(LauncherContributionItem item, int accelerator) {
		LauncherEvent event = new LauncherEvent(item);
		for (ILauncherListener l : listeners)
			l.preLaunchItem(event);
		if (event.doIt)
			item.launch(accelerator);
		for (ILauncherListener l : listeners)
			l.postLaunchItem(event);
	}

	private void fill(IMenuManager menu) {
		Map<String, MenuManager> folders = new LinkedHashMap<>();
		for (IConfigurationElement f : elements("FolderItem")) {
			MenuManager folder = folders.computeIfAbsent(f.getAttribute("id"),
					id -> new MenuManager(f.getAttribute("label"), icon(f), id));
			for (IConfigurationElement s : f.getChildren("separator"))
				if (folder.find(s.getAttribute("name")) == null)
					folder.add(new Separator(s.getAttribute("name")));
		}
		List<Action> top = new ArrayList<>();
		for (LauncherContributionItem item : getItems()) {
			item.menuAboutToShow(menu);
			Action action = new Action(item.element.getAttribute("label"), icon(item.element)) {
				public void runWithEvent(Event event) {
					launch(item, event == null ? 0 : event.stateMask);
				}
			};
			action.setId(item.getId());
			String path = item.element.getAttribute("path");
			String[] parts = path == null ? new String[0] : path.split("/");
			MenuManager folder = parts.length > 0 ? folders.get(parts[0]) : null;
			if (folder == null)
				top.add(action);
			else if (parts.length > 1 && folder.find(parts[1]) != null)
				folder.appendToGroup(parts[1], action);
			else
				folder.add(action);
		}
		for (MenuManager folder : folders.values())
			if (folder.getSize() > 0)
				menu.add(folder);
		for (Action action : top)
			menu.add(action);
	}

	private LauncherContributionItem make(IConfigurationElement e) {
		if (e.getName().equals("urlLaunchItem")) {
			LauncherContributionItem item = new UrlLauncherContributionItem();
			item.init(e);
			return item;
		}
		for (IConfigurationElement type : elements("launchItemType")) {
			if (!type.getAttribute("name").equals(e.getAttribute("type")))
				continue;
			try {
				LauncherContributionItem item = (LauncherContributionItem) type.createExecutableExtension("class");
				item.init(e);
				return item;
			} catch (CoreException | ClassCastException x) {
				// a type declared where its class cannot be loaded: another declaration may serve
			}
		}
		log("no launch item type " + e.getAttribute("type") + " for " + e.getAttribute("id"), null);
		return null;
	}

	IHandler handler(String type) {
		for (IConfigurationElement h : elements("handler")) {
			if (!h.getAttribute("launcherItemTypeName").equals(type))
				continue;
			try {
				return (IHandler) h.createExecutableExtension("class");
			} catch (CoreException | ClassCastException x) {
				// as for the types
			}
		}
		return null;
	}

	/** The point's elements of the name (null: all), depth first in registry order. */
	private static List<IConfigurationElement> elements(String name) {
		List<IConfigurationElement> list = new ArrayList<>();
		for (IExtension x : RegistryFactory.getRegistry().getExtensionPoint(POINT).getExtensions())
			collect(x.getConfigurationElements(), name, list);
		return list;
	}

	private static void collect(IConfigurationElement[] elements, String name, List<IConfigurationElement> list) {
		for (IConfigurationElement e : elements) {
			if (name == null || name.equals(e.getName()))
				list.add(e);
			collect(e.getChildren(), name, list);
		}
	}

	private static ImageDescriptor icon(IConfigurationElement e) {
		String icon = e.getAttribute("iconUrl");
		if (icon == null || icon.isEmpty())
			return null;
		try {
			return ImageDescriptor.createFromURL(new URL(icon));
		} catch (MalformedURLException x) {
			return AbstractUIPlugin.imageDescriptorFromPlugin(e.getContributor().getName(), icon);
		}
	}

	static void log(String message, Throwable t) {
		ILog.of(Platform.getBundle("stubs.host")).warn(message, t);
	}
}
