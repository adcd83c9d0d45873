/*
 * Builds the Connections bookmarks for the launcher from the user's Connections accounts and
 * registers them as an XML contribution in the Eclipse extension registry. scheduleAddRemoveJob
 * runs a delayed background job that registers the preference and launcher listeners, then loads
 * the bookmark XML from the cache file or builds it from the accounts and caches it, and finally,
 * on the UI thread, removes the "More..." item. accountsChanged and userLogout undo this: they
 * remove every contribution made under this class's contributor, delete the cache, reset the XML
 * generator and put the "More..." bookmark back. The singleton and the itemsAdded flag, guarded by
 * synchronized methods, keep one set of items in the registry between these calls.
 */
package com.ibm.lconn.client.launcher;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.common.platform.ConnectionsXpdAccounts;
import com.ibm.lconn.client.service.LCDelegate;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.rcp.ui.browser.launcher.BrowserLauncher;
import com.ibm.rcp.ui.launcher.ILauncherListener;
import com.ibm.rcp.ui.launcher.LauncherContributionItem;
import com.ibm.rcp.ui.launcher.LauncherEvent;
import com.ibm.rcp.ui.launcher.LauncherManager;
import com.ibm.rcp.ui.launcher.UrlLauncherContributionItem;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.progress.UIJob;

public class Extensions {
	
	/**
	 * Created lazily by getInstance under the class lock, so every caller shares one instance and
	 * its itemsAdded flag.
	 */
	private static Extensions instance = null;
	
	/**
	 * generateExtensionsXML appends to this generator, and removeExtensionFromRegistry replaces it
	 * with a new instance, so a rebuild after logout starts from a fresh generator.
	 */
	private XMLGenerator xmlGenerator = null;
	
	private ServerPreferenceChangeListener serverPreferenceChangeListener = null;
	
	private Logger LOGGER = Logger.getLogger(this.getClass().getPackage().getName());
	
	private ILauncherListener launcherListener;
	
	/** Whether the items are in the registry: Startup and the Activator both add them at start. */
	private boolean itemsAdded = false;
	
	synchronized static Extensions getInstance()
	{
		if (instance == null)
			instance = new Extensions();
		
		return instance;
	}
	
	private Extensions()
	{
		xmlGenerator = new XMLGenerator();
	}
	
	/**
	 * One Job object is created and reused, so the calls from the Activator and the folder item
	 * schedule the same job instead of each creating their own.
	 */
	Job addRemoveJob = null;
	private synchronized Job getAddRemoveJob()
	{
		if (addRemoveJob == null)
		{
			addRemoveJob = new Job("")
			{
				@Override
				protected IStatus run(IProgressMonitor monitor) 
				{
					addLaunchItemsAndRemoveMoreItem();
					return Status.OK_STATUS;
				}				
			};
			// System jobs are not shown in the progress views.
			addRemoveJob.setSystem(true);
		}
		
		return addRemoveJob;
	}
	
	public void scheduleAddRemoveJob()
	{
		AccountsHelper accountsHelper = AccountsHelper.getDefault();
		// Nothing is scheduled unless a Connections account exists and is enabled; the job then
		// starts after a 2000 ms delay.
		if (accountsHelper.isConnectionsAccountAvailable() && accountsHelper.isAccountEnabled()){
			this.getAddRemoveJob().schedule(2000);
		}
	}
	
	private void addLaunchItemsAndRemoveMoreItem()
	{
		try 
		{
			// If adding the items throws, the method returns here, and the "More..." item stays in
			// the launcher.
			Extensions.getInstance().addInitialLauncherItems();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return;
		}
		
		// Changing the launcher needs the UI thread, so this runs as a UIJob; it only acts once
		// the launcher has controls.
		UIJob job = new UIJob("") 
		{
			public IStatus runInUIThread(IProgressMonitor monitor) 
			{
				LauncherManager manager = LauncherManager.getInstance();
				Control[] controls = manager.getControls();
				if (controls != null && controls.length > 0)
				{
					LauncherContributionItem moreItem = manager.find("com.ibm.lconn.more.launch");
					manager.remove(moreItem);
					manager.update(true);
				}
				
				return Status.OK_STATUS;
			}
			
		};
		
		job.schedule();
	}
	
	/**
	 * Adds the initial set of bookmarks during bootup.
	 */
	public synchronized void addInitialLauncherItems() throws Exception {
		// Listeners are registered before the items are added, so a server or user change made
		// afterwards triggers a rebuild.
		getServerChangedPreferenceListener().addPreferenceChangeListeners();
		LauncherManager.getInstance().addLauncherListener(getLauncherListener());
		addLauncherItems();
	}

	/**
	 * Returns the ILauncherListener.
	 * 
	 * @return
	 */
	private ILauncherListener getLauncherListener() 
	{	
		// Created once, so every registration passes the same listener object.
		if (launcherListener == null)
			launcherListener = new ILauncherListener()
			{
				@Override
				public void postLaunchItem(LauncherEvent event) 
				{	
				}

				@Override
				public void postLaunchItemInNewWindow(LauncherEvent event) 
				{				
				}

				@Override
				public void preLaunchItem(LauncherEvent event) 
				{
					LauncherContributionItem item = event.getLauncherContributionItem();
					if(item != null){
						String id = item.getId();
						if(id.startsWith("com.ibm.lconn."))
							if(item instanceof UrlLauncherContributionItem){
								// For URL items whose id starts with "com.ibm.lconn.", doIt is set
								// to false to cancel the launcher's own launch, and the URL is
								// opened by openUrl instead.
								event.doIt = false;
								openUrl(((UrlLauncherContributionItem)item).getUrl());
							}
					}
				}

				@Override
				public void preLaunchItemInNewWindow(LauncherEvent event) 
				{
					LauncherContributionItem item = event.getLauncherContributionItem();
					if(item != null){
						String id = item.getId();
						if(id.startsWith("com.ibm.lconn."))
							if(item instanceof UrlLauncherContributionItem){
								event.doIt = false;
								openUrl(((UrlLauncherContributionItem)item).getUrl());
							}
					}
				}
				
				// Reads the browser preference from the managed settings, defaulting to
				// "external"; "default", "external" and "embedded" pick the matching
				// BrowserLauncher call, and any other value opens nothing.
				private void openUrl(String url){
					String default_preference = "external";
					String preference_node = "com.ibm.lconn.client.base";
					String preference_attr = "connections.browser.preferences";
					IScopeContext scope = new ManagedSettingsScope();
					String preference = scope.getNode(preference_node).get(preference_attr,default_preference); //$NON-NLS-1$

					if (preference.equals("default")){ //$NON-NLS-1$
						BrowserLauncher.getLauncher().launchURLasDefault(url);
					}else if (preference.equals("external")){ //$NON-NLS-1$
						BrowserLauncher.getLauncher().launchURLasExternal(url);
					}else if (preference.equals("embedded")){ //$NON-NLS-1$
						BrowserLauncher.getLauncher().launchURLasEmbedded(url, null, null);
					}
				}
				
			};
				
		return launcherListener;
	}
	
	/**
	 * Adds the bookmarks to the launcher.
	 */
	private void addLauncherItems() throws Exception
	{
		// Stops a second add while the items from an earlier call are still registered.
		if (itemsAdded)
			return;
		// If a cache file exists, the account service is not queried; otherwise the items are
		// built from the accounts and the cache is written.
		if (ExtensionCache.cacheFileExists())
		{
			loadCachedExtensions();
		}
		else
		{
			createAndCacheExtensions();
		}
	}
	
	/**
	 * Reads the extensions from the cached file.
	 * 
	 * @throws Exception
	 */
	private void loadCachedExtensions() throws Exception
	{
		String extensions = ExtensionCache.readCacheFile();

		try
		{
			// Cached contents are not registered while LCDelegate._accountsRecreated is set.
			// Registry errors are logged.
			if (!LCDelegate._accountsRecreated)
			{
				addExtensionToRegistry(extensions);
				// itemsAdded is set only after registering, so when LCDelegate._accountsRecreated
				// skips registration, a later call tries again.
				itemsAdded = true;
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Adding cached launcher items failed", ex);
		}
	}
	
	/**
	 * Retrieves the account information. Builds and saves the launch extension
	 * points in the bookmark cache.
	 * 
	 * @throws Exception
	 */
	private void createAndCacheExtensions() throws Exception
	{
		List accountsList = null;

		// SmartCloud or 8.5.1-style child accounts are tried first; if that finds none, the fixed
		// list of older account names is used.
		if (AccountsHelper.getDefault().isSmartCloudAccount())
		{
			accountsList = getChildrenAccountsForSmartCloud();
		}
		else
		{
			accountsList = getChildrenAccountsFor851();
		}

		if(accountsList == null || accountsList.size()==0)
		{
			accountsList = getChildrenAccountsForPriorTo851();
		}

		// With no accounts, nothing is registered or cached and itemsAdded stays false.
		if (accountsList != null && accountsList.size()>0)
		{
			String extensions = this.generateExtensionsXML(accountsList);	
			addExtensionToRegistry(extensions);
			itemsAdded = true;
			// The cache is written after the registry add, so the next start takes the
			// loadCachedExtensions path.
			ExtensionCache.saveCacheFile(extensions);
		}
	}
	
	/**
	 * Keeps the children of the Connections parent account (matched by parent UID), skips names
	 * containing "blogs" or "wikis", and filters by SSL. Example: if the parent's requireSSL is
	 * "false", "profiles" is kept and "profiles_ssl" is dropped; with any other value, including a
	 * missing one, only names containing "ssl" are kept.
	 */
	private List<Account> getChildrenAccountsForSmartCloud()
	{
		List<Account> list = new ArrayList<Account>();
		String connectionsParentID = ConnectionsXpdAccounts.getAccountName();
		Account parent =  AccountsManagerFactory.getAccountsManager().getAccountByName(connectionsParentID);

		List allAccounts = AccountsManagerFactory.getAccountsManager().getAllAccounts();
		if (parent != null && allAccounts != null)
		{
			for (Object accountObject : allAccounts)
			{
				Account account = (Account) accountObject;
				String accountParentUID = account.getParent();
				String accountName = account.getName();
				if (accountParentUID != null && accountParentUID.equals(parent.getUID()))
				{
					String name = account.getName();
					if (name.contains("blogs")||name.contains("wikis")){
						// skip the blogs and wikis accounts
						continue;
					}

					// Only child accounts matching the parent's SSL setting are added.
					String isSecured = parent.getProperty("requireSSL");
					if("false".equals(isSecured)){
						if(accountName!=null && accountName.indexOf("ssl")==-1)
							list.add(account);
					}else
						if(accountName!=null && accountName.indexOf("ssl")!=-1)
							list.add(account);
				}
			}
		}

		return list;   		
	} 

	/**
	 * Same child and SSL filtering as the SmartCloud variant, without skipping blogs and wikis.
	 */
	private List getChildrenAccountsFor851()
	{
		List list = new ArrayList();
		String connectionsParentID = ConnectionsXpdAccounts.getAccountName();
		Account parent =  AccountsManagerFactory.getAccountsManager().getAccountByName(connectionsParentID);

		List allAccounts = AccountsManagerFactory.getAccountsManager().getAllAccounts();
		boolean smartcloudAccount = AccountsHelper.getDefault().isSmartCloudAccount();
		if (parent != null && allAccounts != null)
		{
			for (Object accountObject : allAccounts)
			{
				Account account = (Account) accountObject;
				String accountParentUID = account.getParent();
				String accountName = account.getName();
				if (accountParentUID != null && accountParentUID.equals(parent.getUID()))
				{
					// Only child accounts matching the parent's SSL setting are added.
					String isSecured = parent.getProperty("requireSSL");
					if("false".equals(isSecured)){
						if(accountName!=null && accountName.indexOf("ssl")==-1)
							list.add(account);
					}else
						if(accountName!=null && accountName.indexOf("ssl")!=-1)
							list.add(account);
				}
			}
		}

		return list;

	}

	private List getChildrenAccountsForPriorTo851()
	{
		//Add one item per account
		List list = new ArrayList();

		// Each name is looked up directly; names with no matching account are left out.
		String[] names = {"Activities","profiles","blogs","dogear","bookmarks","communities"};
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			Account account =  AccountsManagerFactory.getAccountsManager().getAccountByName(name);
			if (account != null)
				list.add(account);
		}	

		return list;

	}


	/**
	 * The XML is built in a fixed order: start tag, home item, sorted child items, end tag; the
	 * result is logged at FINE.
	 */
	private String generateExtensionsXML(List accounts)
	{
		xmlGenerator.addExtensionXMLStart();

		this.addLaunchItemForHomePage(accounts);
		this.addLaunchItemsForChildrenAccounts(accounts);
		
		xmlGenerator.addExtensionXMLEnd();
		String extensions = xmlGenerator.toString();
		this.logFine(extensions);

		return extensions;
	}
	
	private void addLaunchItemForHomePage(List accounts)
	{
		// This removes the home account from the caller's list, so
		// addLaunchItemsForChildrenAccounts does not list it a second time.
		Account homePageAccount = this.getHomePageAccount(accounts);
		if (homePageAccount != null)
		{
			// Remove the home page account from the list, as, later we will add all to the Launch Drawer, except home!
			int pos = accounts.indexOf(homePageAccount);
			accounts.remove(pos);
			String displayName = homePageAccount.getName();
			String URL = (String)homePageAccount.getProperty("server");

			xmlGenerator.addHomeLaunchItem(displayName,URL);
		}
	}
	
	private void addLaunchItemsForChildrenAccounts(List accounts)
	{
		// Sorted case-insensitively by the display name from xmlGenerator. Accounts without one
		// (no launcher item) go last, so that the order is a total one.
		Collections.sort(accounts, new AccountComparator());
		
		// Each remaining account becomes one launcher item built from its name and its "server"
		// property.
		Iterator it = accounts.iterator();
		while (it.hasNext())
		{
			Account account = (Account) it.next();
			String displayName = account.getName();
			String URL = (String)account.getProperty("server");
			xmlGenerator.addLaunchItem(displayName,URL);
		}		
			
	}
	
	/**
	 * Pairs that are not both Account objects, or whose display names are both null, compare as 0.
	 * Example: a display name against null gives -1, so the named account sorts first.
	 */
	private class AccountComparator implements Comparator
	{
		public int compare(Object o1, Object o2) 
		{	
			int compare = 0;
			
			if ((o1 instanceof Account) && (o2 instanceof Account))
			{
				String displayName1 = xmlGenerator.getAccountDisplayName(((Account)o1).getName());
				String displayName2 = xmlGenerator.getAccountDisplayName(((Account)o2).getName());
				
				if (displayName1 != null && displayName2 != null)
					compare = displayName1.compareToIgnoreCase(displayName2);
				else if (displayName1 != null || displayName2 != null)
					compare = displayName1 != null ? -1 : 1;
			}
			
			return compare;
		}
		
	}
	
	
	/**
	 * Returns the Home page account if any from the account list.
	 * 
	 * @param accounts
	 * @return
	 */
	private Account getHomePageAccount(List accounts)
	{
		// Returns the first "homepage" or "homepage_ssl" account in list order and skips null
		// entries; the result is null if neither is present.
		Account returnAccount = null;
		
		Iterator it = accounts.iterator();
		while (it.hasNext())
		{
			Account account = (Account) it.next();	
			
			if (account == null)
				continue;
			
			String name = account.getName();
			// Check if non SSL
			if (name.equals("homepage"))
			{
				returnAccount = account;
				break;
			}
			// Check if SSL
			if (name.equals("homepage_ssl"))
			{
				returnAccount = account;
				break;
			}
		}
		
		return returnAccount;
	}
	
	/**
	 * Only removes the items and restores "More..."; account items are added again by a later
	 * scheduleAddRemoveJob.
	 */
	public synchronized void accountsChanged() throws Exception
	{
		this.userLogout();
	}
	
	public synchronized void userLogout() throws Exception
	{
		logFine("User logged out, removing bookmarks...");

		// Removal comes first, because the "More..." bookmark is added through the same
		// contributor, and removing afterwards would take it out too.
		this.removeExtensionFromRegistry();
		logFine("Adding \"More...\" bookmark back...");
		this.addMoreBookmark();
		
		// The launcher is refreshed on the UI thread, and only if it has controls.
		UIJob job = new UIJob("") 
		{
			public IStatus runInUIThread(IProgressMonitor monitor) 
			{
				LauncherManager manager = LauncherManager.getInstance();
				Control[] controls = manager.getControls();
				if (controls != null && controls.length > 0)
				{
					manager.update(true);
				}
				
				return Status.OK_STATUS;
			}
			
		};
		
		job.schedule();
	}
	
	
	private void addExtensionToRegistry(String extensionXMLContents) throws Exception
	{
		// The XML is registered as UTF-8 bytes with persist set to false, so the registry does not
		// persist the contribution; a false result is only logged, not thrown.
		byte[] extensionsArray = extensionXMLContents.getBytes("UTF-8");
		ByteArrayInputStream bis = new ByteArrayInputStream(extensionsArray);

		IContributor contributor = ContributorFactorySimple.createContributor(this);

		IExtensionRegistry registry = RegistryFactory.getRegistry();

		boolean result = registry.addContribution(bis,contributor,false,null, null, null);
		if (result == false)
		{
			logFine("Adding launcher items wasn't successful");
		}
		else
		{
			logFine("Added Launcher extensions");
		}

	}
	
	/**
	 * Removes the extensions added by connections from registry.
	 * @throws Exception
	 */
	private void removeExtensionFromRegistry() throws Exception
	{
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		// The contributor is built from this instance in the same way as in
		// addExtensionToRegistry, so the lookup finds the items and the "More..." bookmark added
		// there.
		IContributor contributor = ContributorFactorySimple.createContributor(this);
		
		IExtension[] extensions = registry.getExtensions(contributor);
		
		if (extensions != null)
		{
			for (int i = 0; i < extensions.length; i++)
			{
				registry.removeExtension(extensions[i], null);
			}
		}
		
		// Clearing the flag, the cache and the generator makes the next addLauncherItems rebuild
		// from the current accounts instead of the old cache.
		itemsAdded = false;
		ExtensionCache.removeCacheFile();
		xmlGenerator = new XMLGenerator();
	}
	
	/**
	 * Adds the more bookmark extension to the registry.
	 */
	private void addMoreBookmark() throws Exception
	{
		this.addExtensionToRegistry(xmlGenerator.getMoreLinkXML());
	}
	
	/**
	 * Returns the Preference Change Listener.
	 * 
	 * @return
	 */
	private ServerPreferenceChangeListener getServerChangedPreferenceListener()
	{
		// Created once and bound to this instance, so preference changes call accountsChanged on
		// the shared Extensions.
		if (serverPreferenceChangeListener == null)
			this.serverPreferenceChangeListener = new ServerPreferenceChangeListener(this);

		return serverPreferenceChangeListener;
	}
	
	/**
	 * Writes the message to the log file.
	 * 
	 * @param msg
	 */
	private void logFine(String msg)
	{
		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.fine(msg);
	}
}
