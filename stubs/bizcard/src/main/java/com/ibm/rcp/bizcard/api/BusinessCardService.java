// Stand-in for the desktop host's business-card aggregator: for a person it asks every provider
// registered at the extension point com.ibm.rcp.bizcard.provider for the content and links (kept in
// the BusinessCardCache when the provider says so) and the live status, in a job, and hands the
// merged content to the open cards (BusinessCardCore) on the UI thread. Providers report later
// status changes to its ContentListener. Links open through the registered IUtilities.
package com.ibm.rcp.bizcard.api;

import com.ibm.rcp.bizcard.data.BCDataImpl;
import com.ibm.rcp.bizcard.data.IBCData;
import com.ibm.rcp.bizcard.data.IBCPersonId;
import com.ibm.rcp.bizcard.internal.BusinessCardCache;
import com.ibm.rcp.bizcard.internal.BusinessCardCore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class BusinessCardService {
	public static final String POINT = "com.ibm.rcp.bizcard.provider";

	private static List<IBusinessCardContentProvider> providers;
	private static IUtilities utilities;
	/** The open cards of each person (cache key). */
	private static final Map<String, List<BusinessCardCore>> open = new ConcurrentHashMap<>();
	/** The last content handed to each person's cards. */
	private static final Map<String, IBusinessCardContent> shown = new ConcurrentHashMap<>();

	private static final ContentListener LISTENER = (person, content, provider) -> {
		IBusinessCardContent now = shown.get(BusinessCardCache.key(person));
		if (now != null)
			deliver(person, merge(now, content, true));
	};

	/** Opens the person's content on the card: from the cache at once, then from the providers. */
	public static void initPerson(final BusinessCardCore core, final IBCPersonId person, BusinessCardConfig cfg) {
		final IBusinessCardContent cached = BusinessCardCache.getInstance().getFromCache(person);
		core.init(person, cached, cfg);
		String key = BusinessCardCache.key(person);
		if (key == null)
			return;
		open.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(core);
		new Job("Business card") {
			protected IStatus run(IProgressMonitor monitor) {
				IBusinessCardContent c = cached;
				for (IBusinessCardContentProvider p : providers()) {
					if (c == null) {
						IBusinessCardContent got = p.getContent(person, LISTENER);
						if (got != null && got.updateCache())
							BusinessCardCache.getInstance().put(person, got);
						c = merge(c, got, false);
					}
					c = merge(c, p.getLiveStatus(person, LISTENER), true);
				}
				deliver(person, c);
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	public static void close(IBCPersonId person, BusinessCardCore core) {
		String key = BusinessCardCache.key(person);
		List<BusinessCardCore> cores = key == null ? null : open.get(key);
		if (cores == null || !cores.remove(core) || !cores.isEmpty())
			return;
		open.remove(key);
		shown.remove(key);
		for (IBusinessCardContentProvider p : providers())
			p.close(person);
	}

	public static void clearCache(IBCPersonId person) {
		BusinessCardCache.getInstance().remove(person);
	}

	public static void openUrl(String url) {
		if (utilities() != null)
			utilities().openUrl(url);
	}

	private static void deliver(IBCPersonId person, final IBusinessCardContent content) {
		String key = BusinessCardCache.key(person);
		List<BusinessCardCore> cores = open.get(key);
		if (content == null || cores == null)
			return;
		shown.put(key, content);
		Display.getDefault().asyncExec(() -> {
			for (BusinessCardCore core : cores)
				core.updateContent(content);
		});
	}

	/** The base content with the other's values (all, or only the status) laid over it. */
	private static IBusinessCardContent merge(IBusinessCardContent base, IBusinessCardContent other, boolean statusOnly) {
		if (other == null || other.getContent() == null)
			return base;
		BCDataImpl data = new BCDataImpl();
		if (base != null && base.getContent() != null)
			data.getMap().putAll(base.getContent().getMap());
		IBCData o = other.getContent();
		if (statusOnly)
			data.set("profilestatus", o.get("profilestatus"));
		else
			data.getMap().putAll(o.getMap());
		IBusinessCardLink[] links = base == null ? null : base.getLinks();
		if (!statusOnly && other.getLinks() != null)
			links = other.getLinks();
		final IBusinessCardLink[] l = links;
		return new IBusinessCardContent() {
			public IBCData getContent() {
				return data;
			}

			public IBusinessCardLink[] getLinks() {
				return l;
			}

			public boolean updateCache() {
				return false;
			}
		};
	}

	static synchronized List<IBusinessCardContentProvider> providers() {
		if (providers == null) {
			providers = new ArrayList<>();
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(POINT)) {
				try {
					if (e.getAttribute("class") != null)
						providers.add((IBusinessCardContentProvider) e.createExecutableExtension("class"));
					if (e.getAttribute("utilities") != null)
						utilities = (IUtilities) e.createExecutableExtension("utilities");
				} catch (CoreException ex) {
					Platform.getLog(BusinessCardService.class).log(ex.getStatus());
				}
			}
		}
		return providers;
	}

	static IUtilities utilities() {
		providers();
		return utilities;
	}
}
