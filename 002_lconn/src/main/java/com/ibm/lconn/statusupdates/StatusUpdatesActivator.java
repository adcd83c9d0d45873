package com.ibm.lconn.statusupdates;

import com.ibm.lconn.client.base.common.platform.PreferenceHelper;
import com.ibm.lconn.client.bizcard.service.ProfileService;
import com.ibm.lconn.client.bizcard.service.ProfileStatusNew;
import com.ibm.lconn.statusupdates.ui.SetStatusShell;
import com.ibm.lconn.statusupdates.ui.StatusUpdatrUI;
import com.ibm.lconn.statusupdates.ui.communities.ComMessages;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;


/**
 * The activator class controls the plug-in life cycle
 */
public class StatusUpdatesActivator extends AbstractUIPlugin {
	
	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.lconn.statusupdates"; //$NON-NLS-1$
	
	public static final String PROFILES_SERVER = "profiles"; //$NON-NLS-1$
	public static final String ALWAYS_ALL_ST = "alwaysSetAllST"; //$NON-NLS-1$
	public static final String SHOW_PROFILES_IN_BIZCARD = "showProfilesInBizcard"; //$NON-NLS-1$
	public static final String CHANGR_PREFERENCES = "ConnectionsPreferencePage"; //$NON-NLS-1$
	public final static String LAST_MESSAGE = "lastMessage"; //$NON-NLS-1$
	public final static String PAGE_SIZE = "pageSize"; //$NON-NLS-1$
	public static final String PROFILES_USER = "user"; //$NON-NLS-1$
	public final static String USE_ST_CREDS = "useSTCreds"; //$NON-NLS-1$
	public final static String HIDE_TOOL_TIP = "hideToolTip"; //$NON-NLS-1$
	public final static String SHOW_CHECKBOXES = "showChecks"; //$NON-NLS-1$
	public final static String LAST_MESSAGE_TIMESTAMP = "lastMessageTimestamp"; //$NON-NLS-1$

	/**
	 * Holds only the major server version. It stays 0 until the background job in start() has run,
	 * so readers must allow for 0.
	 */
	public static AtomicInteger _serverVersion = new AtomicInteger();
	
	public boolean log = false;	
	
	// The shared instance
	private static StatusUpdatesActivator plugin;
	
	private SortedSet statusUpdatrExts = null;
	
	public String versionStr;
	
	
	/**
	 * Until the resource bundle is loaded, the getResourceString(..) method returns the key.
	 * @see #getResourceString(String)
	 */
	private ResourceBundle resourceBundle;
	private Bundle bundle = null;
	
	private static Integer REFRESH_RATE_IN_MINUTES = null; 
	 
	
	/* Logging attr. */
    private static Logger _logger = Logger.getLogger(PLUGIN_ID);
    
    /* Image cache attr */

	private static Boolean DOWNLOAD_IMAGES_ENABLED = null;
    	       
    /* Debugging attr */
    private static boolean _loggingenabled = true; //set this one manually in the code for quick debugging.
    private static boolean _printthis = false; //set this one manually in the code for quick debugging.
    
	private static boolean isMacOS = false;
	
	private static boolean isLinux = false;
	
	/**
	 * The constructor
	 */
	public StatusUpdatesActivator() {
		plugin = this;
		bundle = Platform.getBundle(PLUGIN_ID);
		try {
			// If the bundle has no resource bundle it stays null and getResourceString returns
			// keys unchanged.
			resourceBundle = Platform.getResourceBundle(bundle);
		} catch (MissingResourceException e) {
			Logger logger = getLogger();
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "error.su.client.plugin.missingresource", e); //$NON-NLS-1$
			}
			resourceBundle = null;
		}
	
	// If OS detection fails, both flags stay false and the Windows paths are used.
	try {	
		isMacOS = Platform.getOS().equalsIgnoreCase(Platform.OS_MACOSX);
		isLinux = isUnix();		
	} catch (Exception exc){
		
	}
	}



	/* (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		// Set again here as well as in the constructor, so getDefault() returns the instance that
		// was started.
		plugin = this;
		
    	versionStr = (String)getBundle().getHeaders().get("Bundle-Version"); //$NON-NLS-1$
    	
    	// determine the server version in the background

    	Job pJob = new Job("get user's network update and the LC server verion number") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				 String  svrVersion = null;
				 ManagedSettingsScope mses = new ManagedSettingsScope();
				 // force.uimode set to "v3" or "v4" overrides the server; unset or "default" asks
				 // the server, except on Notes 851 or earlier, which is always treated as 3.0.1.
				 String  fVersion = mses.getNode("com.ibm.lconn.statusupdates").get("force.uimode","default"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				 if( fVersion == null || !(fVersion.equals("v3") || fVersion.equals("v4")) ) { //$NON-NLS-1$ //$NON-NLS-2$
					 //not set or default.. version should be from server..
					 if (PreferenceHelper.getNotesVersion() <= 851){
						 svrVersion = "3.0.1"; //$NON-NLS-1$
					 } else {
						svrVersion = ProfileStatusNew.getServerVersionFromConfig();
						if( svrVersion == null ) svrVersion ="4.0.0"; //$NON-NLS-1$
					 }

				 } else {
					 //its set to some valid versions
					 if (fVersion.equals("v3")) { //$NON-NLS-1$
						 svrVersion = "3.0.1"; //$NON-NLS-1$
					 } else if (fVersion.equals("v4") ) { //$NON-NLS-1$
						 svrVersion = "4.0.0"; //$NON-NLS-1$
					 }
				 }
				 
				 // The major version is the text before the first dot, e.g. "4.0.0" gives 4 and
				 // "3.0.1" gives 3; svrVersion must contain a dot here.
				 String majVersion = svrVersion.substring(0,svrVersion.indexOf(".")); //$NON-NLS-1$
			     StatusUpdatesActivator._serverVersion.set(Integer.parseInt(majVersion));
			     printthis("server version from activator .. " + StatusUpdatesActivator._serverVersion); //$NON-NLS-1$
				return Status.OK_STATUS;
			}
		};
		pJob.setPriority(Job.INTERACTIVE);
		pJob.setSystem(true);
		pJob.schedule();
		 
		
		// load the extensions, in a background job except on Mac OS

		if (isMacOS){
			// On Mac OS the extensions are loaded before start() returns. Elsewhere a background
			// job loads them (getStatusUpdatrExtensions loads them at once when asked first).
			loadStatusUpdatrs();
		} else {
			Job loadExts = new Job("loadExts") { //$NON-NLS-1$
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					loadStatusUpdatrs();	
					return Status.OK_STATUS;
				}
			};
			loadExts.setSystem(true);
			loadExts.schedule();
		}

		// we also need to create the systray item..
    	if (SetStatusShell.getTrayItem() == null || SetStatusShell.getTrayItem().isDisposed()){
    		SetStatusShell.createTrayItem();
    	}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// The shared instance is cleared before the superclass stops, so getDefault() returns null
		// while shutdown runs.
		plugin = null;
		super.stop(context);
		if (SetStatusShell.getTrayItem() != null){
			SetStatusShell.getTrayItem().dispose();
		}		
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static StatusUpdatesActivator getDefault() {
		return plugin;
	}
	
	public String getProfilesServer() {
		return ProfileService.getInstance().getBaseUrl();
	}
	
	public String getProfilesUser() {
		return ProfileService.getInstance().getUserName();
	}
	
	public char[] getProfilesPass() {
		return ProfileService.getInstance().getPassword();
	}
	
	public boolean isDominoSSO(){
		return ProfileService.getInstance().isDominoSSO();
	}
	
	public Integer getRefreshRateInMinutes(){
		// The rate is read once and cached statically for the life of the process.
		if (REFRESH_RATE_IN_MINUTES == null){
    	 ManagedSettingsScope mses = new ManagedSettingsScope();
    	 String  rateVal = mses.getNode("com.ibm.lconn.statusupdates").get("refresh.rate.in.minutes","15"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    	 
    	 if (rateVal != null && !rateVal.equals("")){ //$NON-NLS-1$
    	     REFRESH_RATE_IN_MINUTES = new Integer(Integer.parseInt(rateVal));
    	     boolean valid = ( REFRESH_RATE_IN_MINUTES.intValue() > 0? true : false );
    	     // Rates of 1 to 4 are raised to 5 minutes. Zero or negative values are kept as read,
    	     // and an empty setting leaves the result null.
    	     if( REFRESH_RATE_IN_MINUTES.intValue() < 5 && valid ) REFRESH_RATE_IN_MINUTES = new Integer(5); //have a min of 5 minutes..
    	 }
		}
    	 return REFRESH_RATE_IN_MINUTES;
	}
	
	
	private synchronized void loadStatusUpdatrs(){
		if (statusUpdatrExts != null){
			return;
		}
//		 statically load the SU extensions here -- much faster for on demand retrieval elsewhere.
		   	
	    	IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.lconn.statusupdates.statusUpdatr"); //$NON-NLS-1$
	    	if (point == null){
	    		return;
	    	}

	    	IExtension [] extensions = point.getExtensions();
	    	if (extensions == null){
	    		return;
	    	}
		    //this is where we instantiate SU extensions 	    	
	    	for (int i = 0; i < extensions.length; i++){
	    		IConfigurationElement[] elements = extensions[i].getConfigurationElements();
	    		
	    		for (int j = 0; j < elements.length; j++){
	    			StatusUpdatrExtension statusUpdatrExt = 
	    				new StatusUpdatrExtension(elements[j].getAttribute("id"),elements[j].getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$

	    			// attempt to create the statusUpdatr extension
	    			try {
	    				// If the class cannot be created the extension is still added, with a null
	    				// status updatr.
	    				statusUpdatrExt.setStatusUpdatr((StatusUpdatr) elements[j].createExecutableExtension("class")); //$NON-NLS-1$ 
	    			} catch (Throwable t){
	    				t.printStackTrace();
	    			}

	    			// attempt to create the status updater UI extension
	    			String uiClass = elements[j].getAttribute("uiClass"); //$NON-NLS-1$
	    			if (uiClass != null && uiClass.length() > 0){
	    				try {
	    					statusUpdatrExt.setStatusUpdatrUI((StatusUpdatrUI) elements[j].createExecutableExtension("uiClass")); //$NON-NLS-1$ 
	    				} catch (Throwable t){
	    					t.printStackTrace();
	    				}
	    			}

	    			// attempt to create the status updater auth extension
	    			String authClass = elements[j].getAttribute("authClass"); //$NON-NLS-1$
	    			if (authClass != null && authClass.length() > 0){
	    				try {
	    					statusUpdatrExt.setStatusUpdatrAuth((StatusUpdatrAuth) elements[j].createExecutableExtension("authClass")); //$NON-NLS-1$ 
	    				} catch (Throwable t){
	    					t.printStackTrace();
	    				}
	    			}

	    			// retrieve any feedr extensions
	    			IConfigurationElement[] feedrs = elements[j].getChildren("feedr"); //$NON-NLS-1$
	    			if (feedrs != null){
		    			for (int k = 0; k < feedrs.length; k++){
		    				
		    				// retrieve the name and url of the feedr
			    			final String name = feedrs[k].getAttribute("name"); //$NON-NLS-1$
			    			final String url = feedrs[k].getAttribute("url"); //$NON-NLS-1$
			    			
				    		// attempt to instantiate the feedr extension, if supplied
			    			String feedrClass = feedrs[k].getAttribute("class"); //$NON-NLS-1$
			    			// A feedr with no class attribute becomes a plain feedr that only
			    			// reports the name and url from its declaration.
			    			if (feedrClass == null || feedrClass.length() <= 0) {
			    				StatusUpdatrFeedr feedr = new StatusUpdatrFeedr(){
									public String getFeedName() {
										return name;
									}
									public String getFeedUrl() {
										return url;
									}
				    			};
				    			
				    			// The auth extension is created before the feedrs so every feedr
				    			// of this extension can be given it; reordering these steps would
				    			// leave feedrs without auth.
				    			if (statusUpdatrExt.getStatusUpdatrAuth() != null){
				    				feedr.setAuth(statusUpdatrExt.getStatusUpdatrAuth());
				    			}
				    			
			    				statusUpdatrExt.addFeedr(feedr);	
				    			continue;		    				
			    			}
			    			
		    				try {
		    					StatusUpdatrFeedr feedr = (StatusUpdatrFeedr) feedrs[k].createExecutableExtension("class"); //$NON-NLS-1$
				    			
				    			if (statusUpdatrExt.getStatusUpdatrAuth() != null){
				    				feedr.setAuth(statusUpdatrExt.getStatusUpdatrAuth());
				    			}
		    					statusUpdatrExt.addFeedr(feedr);	
		    				} catch (Throwable t){
		    					t.printStackTrace();
		    				}
		    					    				
		    			}
	    			}
	    			
	    			if (statusUpdatrExts == null){
	    				// Extensions are ordered and deduplicated by name only: a second extension
	    				// with the same name as one already added is not stored.
	    				statusUpdatrExts = Collections.synchronizedSortedSet(new TreeSet(new Comparator(){

							public int compare(Object o1, Object o2) {
				    			return ((StatusUpdatrExtension)o1).getName().compareTo(((StatusUpdatrExtension)o2).getName());
							}
							
							
							public boolean equals(Object arg0) {
								return super.equals(arg0);
							}
	    				}));
	    			}
	    			statusUpdatrExts.add(statusUpdatrExt);
	    		}    			    			   		
	    	}
	}

	/**
	 * @return Returns the statusUpdatr extensions, null if there are none
	 */
	public StatusUpdatrExtension [] getStatusUpdatrExtensions(){
		// the view asks for them while they may still be loading in the background
		loadStatusUpdatrs();
		if (statusUpdatrExts == null){
			return null;
		}
		// Returns a new array in name order each call, so callers may modify it without affecting
		// the set.
		return (StatusUpdatrExtension[]) statusUpdatrExts.toArray(new StatusUpdatrExtension[statusUpdatrExts.size()]);
	}

	/**
	 * @param statusUpdateStr the entry to post
	 * @return returns the status update job, which will set the status of all extension
	 * status updatrs, or null if there are no extensions. The job is not scheduled;
	 * callers should call job.schedule().
	 */
	public Job getSetStatusJob(final String statusUpdateStr){ 
		if (statusUpdatrExts == null){
			return null;
		}
		
		Object [] exts = statusUpdatrExts.toArray();
		StatusUpdatr [] _statusUpdatrs = new StatusUpdatr[exts.length];
		
		int index = 0;
		for (Iterator it = Arrays.asList(exts).iterator(); it.hasNext();){
			// The array follows name order and holds null for any extension whose status updatr
			// could not be created.
			_statusUpdatrs[index++] = ((StatusUpdatrExtension) it.next()).getStatusUpdatr();
		}
		
		return getSetStatusJob(statusUpdateStr, _statusUpdatrs);
	}
	
	/**
	 * @param statusUpdateStr the entry to post
	 * @param updatrs the status updatrs to post the status to.
	 * @return returns the status update job, which will set the status of all of the specified
	 * status updatrs, or null if updatrs is null. The job is not scheduled;
	 * callers should call job.schedule().
	 */
	public Job getSetStatusJob(final String statusUpdateStr, final StatusUpdatr [] updatrs){ 

		if (updatrs == null){
			return null;
		}

		Job job = new Job(getResourceString("str.su.job.name.postEntry")) { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				// Each updatr is tried in turn; a failure, including a null entry, is printed and
				// the rest still run. The job reports OK in every case.
				for (int i = 0; i < updatrs.length; i++){
					try {
						updatrs[i].setStatus(statusUpdateStr);
					} catch (Throwable t){
						
						System.err.println(t.getLocalizedMessage());
						t.printStackTrace();
					}
				}
				
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		return job;		
	}
	
	
    public static String processKeys( String input, String Type) {
    	// Text after "#k:" is a comma list of types that must not receive this status, e.g. "Hi
    	// #k:st,fb" with Type "FB" gives null, and with Type "x" gives "Hi ". Without a key list
    	// the input comes back unchanged.
    	String[] status = input.split("#k:"); //$NON-NLS-1$
    	
    	if ( status.length < 2 ) {
    		
    		return input;
    	}
    	
    	input = status[0];
    	String[] keys = status[1].split(","); //$NON-NLS-1$
    	for ( int i = 0 ; i < keys.length ; i++ ) {
    		if ( keys[i].equalsIgnoreCase(Type) ) {
    			
    			return null;
    		}
    	}
    	
    	return input;
    }
 
    public String getFeedUrl(String userid){
    	if (statusUpdatrExts == null){
    		return null;
    	}

    	for (Iterator it = Arrays.asList(statusUpdatrExts.toArray()).iterator(); it.hasNext();){
    		StatusUpdatrExtension statusUpdatr = (StatusUpdatrExtension) it.next();
    		StatusUpdatrFeedr [] feedrs = statusUpdatr.getFeedrs();
    		if (feedrs == null){
    			continue;
    		}

    		for (int i = 0; i < feedrs.length; i++){
    		    	// Returns the first non-null URL, searching extensions in name order and
    		    	// feedrs in the order they were added.
    		    	String str = feedrs[i].getFeedUrl(userid);
    		    	if ( str != null)
        			return str;
    		}
    		
    	}
    	return null;    	
    }
    
	/**
	 * @param feedUrl the feed url for which the feedr is to be searched
	 * @return Returns the feedr for the specified feed url, null if none is found
	 */
    public StatusUpdatrFeedr getFeedr(String feedUrl){
    	if (statusUpdatrExts == null){
    		return null;
    	}

    	if (feedUrl == null){
    		return null;
    	}

    	for (Iterator it = Arrays.asList(statusUpdatrExts.toArray()).iterator(); it.hasNext();){
    		StatusUpdatrExtension statusUpdatr = (StatusUpdatrExtension) it.next();
    		StatusUpdatrFeedr [] feedrs = statusUpdatr.getFeedrs();
    		if (feedrs == null){
    			continue;
    		}

    		for (int i = 0; i < feedrs.length; i++){
    			String str = feedrs[i].getFeedUrl();
    			// Requires an exact, case-sensitive match. The first match in name order wins.
    			if (str != null && str.equals(feedUrl)){
    				return feedrs[i];
    			}
    		}
    		
    	}
    	return null;    	
    }

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or the key itself if the resource is not found.
	 */
	public static String getResourceString(String key) {
		
		// while the resource bundle is not loaded yet, the key itself is returned
		ResourceBundle rb = StatusUpdatesActivator.getDefault().getResourceBundle();
		try {
			// A null bundle or a missing key yields the key itself, so callers always get a
			// non-null string for a non-null key.
			if (rb == null) return key; //error message during startup will look different
			String result = rb.getString(key);
			return result != null ? result : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}
	
	/**
	 * Returns a formatted string from the plugin's resource
	 * bundle, where the formatting uses the argument
	 * given. Returns the key itself if the key is not
	 * found.
	 * @see java.text.MessageFormat
	 */
	public static String getResourceString(String key, String arg) {
		// When the key is not found, the key text itself is used as the format pattern.
		return MessageFormat.format(getResourceString(key), arg);
	}

	/**
	 * Returns a formatted string from the plugin's resource
	 * bundle, where the formatting uses the arguments given.
	 * Returns the key itself if the key is not found.
	 * @see java.text.MessageFormat
	 */
	public static String getResourceString(String key, String arg0, String arg1) {
		return MessageFormat.format(getResourceString(key), arg0, arg1);
	}

	/**
	 * Returns a formatted string from the plugin's resource
	 * bundle, where the formatting uses the arguments given.
	 * Returns the key itself if the key is not found.
	 * @see java.text.MessageFormat
	 */
	public static String getResourceString(String key, String arg0, String arg1, String arg2) {
		return MessageFormat.format(getResourceString(key), arg0, arg1, arg2);
	}

	/**
	 * @return Returns the plugin's resource bundle
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public static Logger getLogger(){
		if (_logger == null){
			_logger = Logger.getLogger(PLUGIN_ID);
		}
		return _logger;
	}
	
	/**
	 * @return false if the managed setting "download.image.enabled" is "false", true otherwise
	 */
	public Boolean isDownloadImageEnabled(){
		if (DOWNLOAD_IMAGES_ENABLED == null){
			try {
				ManagedSettingsScope mses = new ManagedSettingsScope();
			   	
			   	 String  cacheSize = mses.getNode("com.ibm.lconn.statusupdates").get("download.image.enabled","true"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			    
			   	 // Only "false", in any case, disables downloads. Any other value, or an error
			   	 // reading the setting, enables them, and the answer is cached.
			   	 if (cacheSize != null && cacheSize.toLowerCase().equals("false")) { //$NON-NLS-1$
			   		 DOWNLOAD_IMAGES_ENABLED = new Boolean(false);
			   	 } else {
			   		 DOWNLOAD_IMAGES_ENABLED = new Boolean(true);
			   	 }
			 
					 
			} catch (Exception exc){
				DOWNLOAD_IMAGES_ENABLED = new Boolean(true);
			}				
		}
		return DOWNLOAD_IMAGES_ENABLED;
	}


	/**
	 * @return true if spnego authentication is enabled for the profiles server
	 */
    public boolean isSpnegoAuth(){
	    	return ProfileService.getInstance().isSpnegoAuth();
    }

    
    /**Returns the URL of the specified resource under web directory in this activator instance
	 * @param resourceName the resource name, e.g "js/fullStatusFeed.js" (relative path to the web directory)
	 * @return the file URL of the resource
	 * @throws IOException
	 */
	public URL getWebResource(String resourceName) throws IOException {
		// For a packaged bundle, toFileURL extracts the resource to the file system so it has a
		// real file URL.
		return FileLocator.toFileURL(getBundle().getResource("web/" + resourceName)); //$NON-NLS-1$
	}
	
	/**
	 * @param path the relative path of the image requested, using '/' as the path separator and relative to the root of this plug-in.
	 * @return the image descriptor of the icon at the given path
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	
	/**
	 * Gets the image for the given key from the plugin's image registry,
	 * creating and registering it if needed. The caller should not
	 * call dispose() on the Image instance.
	 * @param key the image key
	 * @return the reference (NOT a copy) to the image instance
	 * associated with the key, or null if none could be created
	 */
	public static Image getImage(String key) {
		// Returns null after stop(), since stop() clears the shared instance.
		if (plugin == null) return null;
		Image image = plugin.getImageRegistry().get(key);
		if (image != null) return image;
		// The descriptor key depends on the default orientation, but the image is cached under the
		// plain key, so the first lookup fixes it.
		ImageDescriptor id = getImageDescriptor(
			ComMessages.getImageKey(key, Window.getDefaultOrientation() != SWT.RIGHT_TO_LEFT)
		);
		if (id != null){
			image = id.createImage();
			plugin.getImageRegistry().put(key, image);
			return image;
		}
		return null; 
	}
	
	
	/**
	 * @param msg the message to print to console
	 */
	public static void printthis(String msg){
		// Both switches are fixed in code. Console output needs _printthis, and FINE logging needs
		// _loggingenabled.
		if (_printthis){
			System.err.println(msg);
		}
		if (_loggingenabled && _logger.isLoggable(Level.FINE)){
			_logger.fine("Trace: "+ msg); //$NON-NLS-1$
		}
	}
	
	/**
	 * @return the directory where the temp folder gets created..
	 */
	public String getTempDirectory(){
		String tempDir = System.getProperty("user.home") + File.separator+"temp"; //$NON-NLS-1$ //$NON-NLS-2$
		// auto create our temp directory, if needed..
		File tf = new File(tempDir);
		// Only the last directory level is created. The path is returned even if it could not be
		// created.
		if (!tf.exists()){
			tf.mkdir();
		}
		
		return tempDir;
	}
	

	    public  void getImageByExtension(String extension ) {
		
	    	if ( StatusUpdatesActivator.getDefault().getImageRegistry().get(extension) == null) {
		    	// On Linux the lookup runs later in a UI job, so the image may not be in the
		    	// registry when this method returns.
		    	if (isLinux ) {
		    		getLinuxImageByExtension(extension);
		    	} else {
					Program program = Program.findProgram(extension);
					if ( program != null ){
			    		ImageData newIm = program.getImageData();
			    		if ( newIm != null) {
	
				    		Image image =ImageDescriptor.createFromImageData(newIm).createImage();
				    		StatusUpdatesActivator.getDefault().getImageRegistry().put(extension, image);
				    		
				    		saveImage(newIm,extension);
			    			}
	 
					} else {
						// no program found for the extension, fall back to the default icon
						try {
							Image myImage = getDefaultIconImage(extension);
							if ( myImage != null) {
								saveImage(myImage.getImageData(), extension);
							}
						} catch (Exception exc){
							
						}
					}
		    	}
	    	}		
		
		}

    public void getLinuxImageByExtension(final String extension){
    	 UIJob job = new UIJob("Find program"){ //$NON-NLS-1$
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
		    				
				Image image = null;
				
				
				Program program = Program.findProgram(extension);
				if (program != null) {
					ImageData newImage = program.getImageData();
					if (newImage != null) {
						image = ImageDescriptor.createFromImageData(newImage).createImage();
						StatusUpdatesActivator.getDefault().getImageRegistry().put(extension, image);
						saveImage(newImage, extension);
						}
				}else{
					try {
						image = getDefaultIconImage(extension);
						if (image != null) {
							saveImage(image.getImageData(), extension);
						}
					} catch (Exception exc){
						
					}
				}
				
				return Status.OK_STATUS;
			}
    		
    	};
    	job.schedule();
    }
    
    /**
     * This method returns true is an image already exists in the icon cache. false if not.
     * @return
     * 	Boolean 	true if image exists in cache. false if not.
     */
    public boolean doesImagealreadyexist(String extension) {
    	
    	if ( StatusUpdatesActivator.getDefault().getImageRegistry().get(extension) == null) {
    		return false;
    	} 
    		return true;
	}
    
    /**
     * saveImage draws the image over a background whose first pixel is the
     * transparent colour and saves the result as a jpg in the web directory,
     * named after the extension.
     * 
     * @param imageData 	The image to save.
     * @param extension		The extension used as file name.
     */
    public void saveImage(ImageData imageData,String extension) {
		ImageLoader oFileLoader = new ImageLoader();

        int imageWidth = imageData.width;
        int imageHeight = imageData.height;

        Image tmpImage = new Image(null, imageWidth, imageHeight);
        ImageData	newImageData = tmpImage.getImageData();
        // The blank background's top-left pixel colour is marked transparent before the icon is
        // drawn over it.
        newImageData.transparentPixel = newImageData.getPixel(0,0);
        tmpImage.dispose();

        Image oImageBack = new Image(null, newImageData);
        Image oImageFront = new Image(null, imageData);

        GC oGC = new GC(oImageBack);
	    oGC.drawImage(oImageFront, 0, 0);
	    oGC.dispose();

		// Save the image to a file
		oFileLoader.data = new ImageData[] {oImageBack.getImageData()};
		oImageBack.dispose();
		oImageFront.dispose();
		String path = "";
		try {
			path = getDefault().getWebResource("StatusUpdate.html").toString(); //$NON-NLS-1$
			String intial = "file:/"; //$NON-NLS-1$
			if (isMacOS || isLinux){
				intial = "file:"; //$NON-NLS-1$
			}
			// Strips the URL scheme to get a file path: "file:/C:/x" becomes "C:/x" on Windows,
			// while "file:/home/x" becomes "/home/x" on Mac OS and Linux.
			path = path.substring(intial.length());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The web directory is the path up to, but not including, the separator before
		// "StatusUpdate.html".
		String webDir = path.substring(0, path.indexOf("StatusUpdate.html") -1); //$NON-NLS-1$
		String imagePath = webDir+"/"+extension+"."+"jpg"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (_loggingenabled && _logger.isLoggable(Level.FINE)){
			_logger.fine("saveImage location: "+imagePath); //$NON-NLS-1$
		}
		printthis("location was "+imagePath); //$NON-NLS-1$
		oFileLoader.save(imagePath, SWT.IMAGE_JPEG);    	
      }
    
	

    public static Image getIconImage(String key) {
    	
    	Image image = getDefault().getImageRegistry().get(key);
		if (image != null) return image;
    	
    	// The bundle value is a file name under the plug-in's icons folder.
    	String value = getDefault().resourceBundle.getString(key);
		if (value != null){
			String path = getDefault().getBundle().getEntry("/").toExternalForm(); //$NON-NLS-1$
			path += "icons/"+value; //$NON-NLS-1$
			URL url = null;
			try {
				url = new URL(path);
				if (url == null) return null;

				ImageDescriptor id = ImageDescriptor.createFromURL(url);
				getDefault().getImageRegistry().put(key, id);
				return getDefault().getImageRegistry().get(key);
			} catch (MalformedURLException e) {
				Logger logger = getLogger();
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "err.generic", e); //$NON-NLS-1$
				}
			}
		}
		return null;
    }
    
    public static Image getDefaultIconImage(String key) {
    	
    	Image image = getDefault().getImageRegistry().get(key);
		if (image != null) return image;
    	
    	String name = "Default_16.png"; //$NON-NLS-1$
		if (name != null){
			String path = getDefault().getBundle().getEntry("/").toExternalForm(); //$NON-NLS-1$
			path += "/icons/"+name; //$NON-NLS-1$
			URL url = null;
			try {
				url = new URL(path);
				if (url == null) return null;

				ImageDescriptor id = ImageDescriptor.createFromURL(url);
				// The default icon is registered under the caller's key, so later lookups for that
				// key return it directly.
				getDefault().getImageRegistry().put(key, id);
				return getDefault().getImageRegistry().get(key);
			} catch (MalformedURLException e) {
				Logger logger = getLogger();
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "err.generic", e); //$NON-NLS-1$
				}
			}
		}
		return null;
    }
    
    private boolean isUnix() {
	    String os = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$

	    // Matches for example "linux" through "nux". Mac OS names match neither pattern.
	    if (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0 ) { //$NON-NLS-1$ //$NON-NLS-2$
	    	return true;
	    }
	    else {
	    	return false;		    	
		}

	}

}
