package com.ibm.lconn.client.bizcard.service;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.common.platform.ServiceMonitor;
import com.ibm.lconn.client.base.common.platform.Sha256Encoder;
import com.ibm.lconn.client.bizcard.Activator;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rcp.bizcard.api.IBusinessCardContent;
import com.ibm.rcp.bizcard.api.IBusinessCardLink;
import com.ibm.rcp.bizcard.data.BCDataImpl;
import com.ibm.rcp.bizcard.data.BCPersonIDimpl;
import com.ibm.rcp.bizcard.data.IBCData;
import com.ibm.rcp.bizcard.data.IBCPersonId;
import com.ibm.rcp.bizcard.internal.BusinessCardCache;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.socnet.client.base.LcAccount;
import com.ibm.socnet.client.base.atom.FeedException;
import com.ibm.socnet.client.base.atom.NetworkClient;
import com.ibm.socnet.client.base.atom.NetworkUrlClient;
import com.ibm.socnet.client.base.json.Json;
import com.ibm.socnet.client.base.json.JsonParser;
import com.ibm.socnet.client.base.preferences.ServiceFeedUtil;
import com.ibm.socnet.client.base.service.ServiceBase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * 
 * ProfileService class gets profile data and profile status messages. 
 *
 */
public class ProfileService extends ServiceBase {
	
	public static final String INVITE_TO_NETWORK_SUCCESS = "true";
	public static final String INVITE_TO_NETWORK_EXISTS = "exists";
	public static final String INVITE_TO_NETWORK_NO_PROFILES = "no_profiles";
	public static final String INVITE_TO_NETWORK_NO_SERVICE = "no_service";
	public static final String INVITE_TO_NETWORK_FAIL = "false";
	
	// We want to make sure we check this, but currently only once.
	private static boolean SERVICE_CHECK_COMPLETED = false;
	
	// The monitor that is used to periodically verify that the service is still up.
	private ServiceMonitor monitor;
	private ProfileLinks _links = null;
	
	// Preferences Keys
	private static boolean _hideProfileStatus = false;
	private static boolean _hideProfileStatusForSmartCloud = true;
	private static boolean _isSmartCloudAccount = false;

	/**
	 * Instantiates a new profile service.
	 */
	private ProfileService() {
		super("profiles");
		_links = new ProfileLinks(this);
		addPropertyChangeListener();
		_hideProfileStatus = Activator.getDefault().hideProfileStatus();
		logFine("Hide profile status is set to "+_hideProfileStatus);
		_hideProfileStatusForSmartCloud = Activator.getDefault().hideProfileStatusForSmartCloud();
	}

	/**
	 * Add listeners to preference change events
	 */
	private void addPropertyChangeListener(){
		
		// The Profiles, TAM and Activities listeners below are all registered inside this block,
		// so none of them exist when this plugin is absent.
		Plugin plugin = Platform.getPlugin("com.ibm.collaboration.realtime.people");
		if (plugin != null) {
			Preferences pref = plugin.getPluginPreferences();
			
			// Listen for changes in preferences specific to the Business Card
			pref.addPropertyChangeListener(new Preferences.IPropertyChangeListener() {
				public void propertyChange(Preferences.PropertyChangeEvent event) {
					if (event.getProperty().equals("refreshPerson")){
						String newValue = (String)event.getNewValue();
						if ( newValue != null && !newValue.equals("") ) {
							int x = newValue.indexOf(",");
							String stid = newValue.substring(0,x);
							String email = newValue.substring(x+1);
							IBCPersonId pid = new BCPersonIDimpl();
							pid.set("email", email);
							pid.set("stid", stid);
							// The cache key comes from the email, so the stid set above does not
							// affect which entry is removed. Only the in-memory entry is dropped,
							// and the file reflects it at the next store.
							ProfileService.getInstance().removeCachedProfileStatus(pid);
							// Reset the monitor since it has been working. 
							resetMonitor(false);
						}
					}
				}
			});
		
			//Listen for changes in the profiles server or TAM user
			Plugin socnetPlugin = Platform.getPlugin("com.ibm.socnet.client.base"); //$NON-NLS-1$
			final AbstractUIPlugin socnetUiPlugin = socnetPlugin instanceof AbstractUIPlugin
					? (AbstractUIPlugin) socnetPlugin : null;
			
			if (socnetUiPlugin != null) {
				socnetUiPlugin.getPreferenceStore().addPropertyChangeListener(new IPropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent event) {

						// The new value must be a Boolean or the cast throws. Setting the flag
						// back to false fires this listener again, and this check makes that
						// second pass do nothing.
						if (event.getProperty().equals("server.preference.changed") && ((Boolean)event.getNewValue()).booleanValue()) {
							ProfileService.getInstance().updateUrl(ProfileService.getInstance().getBaseUrl());
							// Reset the flag
							socnetUiPlugin.getPreferenceStore().setValue("server.preference.changed", false);
							
							// Delete the status cache file so that we don't display cached statuses from the previous server
							ProfileService.getInstance().deleteStatusCacheFile();
							// true adjusts the existing monitors to the new URL instead of
							// recreating them.
							resetMonitor(true);
						}
					}
				});
			}

			Plugin openActivitiesPlugin = Platform.getPlugin("com.ibm.openactivities.client.common");
			AbstractUIPlugin openActivitiesUiPlugin = null;
			if (openActivitiesPlugin instanceof AbstractUIPlugin) {
				openActivitiesUiPlugin = (AbstractUIPlugin) openActivitiesPlugin;
			}
			
			if (openActivitiesUiPlugin != null) {
				openActivitiesUiPlugin.getPreferenceStore().addPropertyChangeListener(new IPropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent event) {

						// This reacts to any change of this key, whatever its new value.
						if (event.getProperty().equals("Activity.connect_prop")) {
							ProfileService.getInstance().updateUrl(ProfileService.getInstance().getBaseUrl());
							// Delete the status cache file so that we don't display cached statuses from the previous server
							ProfileService.getInstance().deleteStatusCacheFile();
							resetMonitor(true);
						}
					}
				});
			}
		}
	}

	/**
	 * Get the current monitor
	 * @return ServiceMonitor
	 */
	synchronized private ServiceMonitor getServiceMonitor() {
		// The monitor is created lazily. While no monitor URL is known it stays null,
		// serviceIsAvailable reports false, and creation is retried on the next call.
		if (monitor == null) {
			String url = getServiceMonitorUrl();
			if (url != null) {
				monitor = ServiceMonitor.getInstance("profiles", url);
				monitor.init();
			}
		}
		return monitor;
	}

	/**
	 * Reset the monitor with the current service url
	 * @param modifyPreExistingMonitor  true if the current monitor should be modified, otherwise it is re created.
	 */
	synchronized private void resetMonitor(boolean modifyPreExistingMonitor) {
		// This resets every ServiceMonitor, not only the profiles one.
		ServiceMonitor.resetAllMonitors(modifyPreExistingMonitor);
	}

	/**
	 * True if the profiles service is available or can be verified
	 * @return boolean
	 */
	protected boolean serviceIsAvailable() {
		boolean result = false;
		// If we could just assume that we could always reach this account, we would not need a monitor.
		// However, users may enter the wrong user/pass or even point the pref to a nonexistent server.
		if (getServiceMonitor() != null) {
			result = getServiceMonitor().isAvailable();
		}
		return result;
	}

	/**
	 * Marks the profiles service as unavailable
	 */
	protected void setServiceUnavailable() {
		if (getServiceMonitor() != null) {
			getServiceMonitor().setAvailable(false);
		}
	}

	/**
	 * True if the profiles service is available and the accounts have been created
	 * @return boolean
	 */
	protected boolean serviceIsAvailableAndAccountsAreCreated() {
		createAccountsIfNeeded();
		return serviceIsAvailable();
	}

	public List searchProfiles(String searchString, int pageSize) {
		if (!serviceIsAvailable()) {
			return null;
		}

		String serverURL = getBaseUrl();
		String tmpurl = null;
		if (serverURL == null || serverURL.length() == 0) {
			return null;
		}

		String eserachStr = null;
		try {
			eserachStr = URLEncoder.encode(searchString, "UTF-8"); //$NON-NLS-1$
		} catch (java.io.UnsupportedEncodingException err) {
			Logger logger = Activator.getLogger();
			if (logger.isLoggable(Level.FINE)) {
				LogRecord rec = new LogRecord(Level.FINE, "err.getting.profile");
				rec.setResourceBundle(logger.getResourceBundle());
				rec.setThrown(err);
				rec.setParameters(new Object[] { serverURL });
				logger.log(rec);
			}
			return null;
		}

		if (searchString.indexOf('@') == -1) {
			tmpurl = serverURL + "/atom/search.do?userid=" + eserachStr; //$NON-NLS-1$
		} else {
			tmpurl = serverURL + "/atom/search.do?email=" + eserachStr; //$NON-NLS-1$
		}

		if (pageSize > 0) {
			tmpurl += "&ps=" + pageSize; //$NON-NLS-1$
		}

		return null;
	}

	/**
	 * Gets the profile data for the given person.
	 * @return the profile information, or null if it could not be retrieved
	 */
	public IBCData getProfile(IBCPersonId pid) {
		if (!serviceIsAvailable()) {
			return null;
		}

		String tmpurl = ""; //$NON-NLS-1$

		try {
			// email should be URL encoded
			String eserachStr = null;
			Object email = pid.get("email");
			// The email is preferred and notesId is the fallback. With hidden email on, the
			// lowercase SHA-256 hash is sent as mcode instead of the address.
			if (email instanceof String) {
				// Generate and URL the user's e-mail address
				if (!isHiddenEmail()) {
					eserachStr = URLEncoder.encode((String)email, "UTF-8"); //$NON-NLS-1$
					tmpurl = "/json/profile.do?email=" + eserachStr + "&lang=en"; //$NON-NLS-1$

				} else {
					// Generate and URL the user's email hash (if user is opted out of showing their e-mail address).
					eserachStr = Sha256Encoder.hashLowercaseStringUTF8((String)email, true).toLowerCase();
					tmpurl = "/json/profile.do?mcode=" + eserachStr + "&lang=en"; //$NON-NLS-1$
				}
			} else {
				Object notesId = pid.get("notesId"); //$NON-NLS-1$
				if (notesId instanceof String) {
					// Generate and URL the user's entered notes id address
					if (!isHiddenEmail()) {
						eserachStr = URLEncoder.encode((String)notesId, "UTF-8");
						tmpurl = "/json/profile.do?email=" + eserachStr + "&lang=en";

					} else {
						// Generate and URL the user's notes id hash (opted out)
						eserachStr = Sha256Encoder.hashLowercaseStringUTF8((String) notesId, true).toLowerCase();
						tmpurl = "/json/profile.do?mcode=" + eserachStr + "&lang=en"; //$NON-NLS-1$
					}
				}
			}
			// There is an error if there is no valid url to query with
			if (eserachStr == null) {
				return null;
			}

			Json json = getJsonData(tmpurl);
			IBCData content = loadCard(json);
			if (content == null) {
				return null;
			}
			// A missing value stays null.
			String userId = content.get("userId") == null ? null : "" + content.get("userId");
			String lowerCaseEmail = content.get("email") == null ? null : ("" + content.get("email")).toLowerCase();
			BusinessCardCache businessCardCache = BusinessCardCache.getInstance();

			if(_isSmartCloudAccount){
				// Only SmartCloud responses replace the card's link list.
				Json links = (Json)json.get("X_bizCardServiceLinks");
				_links.setLinkList(links);
			}
			if (userId != null && lowerCaseEmail != null) {
				// Only the first user id seen for an address is kept in the map.
				if (businessCardCache.getUserIdFromMap(lowerCaseEmail) == null) {
					businessCardCache.addToEmailToMap(lowerCaseEmail, userId);
				}
			}
			return content;

		} catch (Exception err) {
			// log the exception, but return null so it is handled the same as feeds
			// that do not exist or return valid data
			setServiceUnavailable();
			Logger logger = Activator.getLogger();

			if (logger.isLoggable(Level.FINE)) {
				LogRecord rec = new LogRecord(Level.FINE, "err.getting.profile");
				rec.setResourceBundle(logger.getResourceBundle());
				rec.setThrown(err);
				rec.setParameters(new Object[] { tmpurl });
				logger.log(rec);
			}
			return null;
		}
	}

	/**
	 * Maps profile's JSON element names to the IBCData names.
	 * @param json
	 * @return
	 */
	private IBCData loadCard(Json json) {
		if (json == null) {
			return null;
		}
		BCDataImpl content = new BCDataImpl();
		
		loadSetting(content, "name", json, "fn"); //$NON-NLS-1$ //$NON-NLS-2$
		loadSetting(content, "title", json, "title"); //$NON-NLS-1$ //$NON-NLS-2$
		loadSetting(content, "org", json, "org"); //$NON-NLS-1$ //$NON-NLS-2$
		loadSetting(content, "role", json, "employeeTypeDesc"); //$NON-NLS-1$ //$NON-NLS-2$
		loadSetting(content, "tel", json, "tel/work"); //$NON-NLS-1$ //$NON-NLS-2$
		loadSetting(content, "email", json, "email/internet"); //$NON-NLS-1$ //$NON-NLS-2$
		loadSetting(content, "region", json, "adr/work/region"); //$NON-NLS-1$ //$NON-NLS-2$
		loadSetting(content, "locality", json, "adr/work/locality"); //$NON-NLS-1$ //$NON-NLS-2$
		loadSetting(content, "countryName", json, "adr/work/country_name"); //$NON-NLS-1$ //$NON-NLS-2$
		loadSetting(content, "officeBuilding", json, "X_building_name"); //$NON-NLS-1$ //$NON-NLS-2$
		loadSetting(content, "floor", json, "X_building_floor"); //$NON-NLS-1$ //$NON-NLS-2$
		loadSetting(content, "uid", json, "uid"); //$NON-NLS-1$ //$NON-NLS-2$
		loadSetting(content, "userId", json, "X_lconn_userid"); //$NON-NLS-1$ //$NON-NLS-2$
		loadSetting(content, "office", json, "X_office"); //$NON-NLS-1$ //$NON-NLS-2$
		loadSetting(content, "profilestatus", json, "status_content");
		
		// Profile cards get the same truncation as fetched statuses.
		if(content.get("profilestatus")!= null)
			content.set("profilestatus", truncateStatusUpdate(content.get("profilestatus").toString()));
		
		// Profiles always returns a link for the photo,
		// so only set it when there is an image
		Object obj = json.get("photo");
		if (obj instanceof String) {

			String tmp = (String) obj;
			
			// This is only checked when photo is a String. Other types leave photoUri unset.
			if(tmp.indexOf("key=&") == -1)// skip the link to the blank placeholder image
				content.set("photoUri", tmp);
		}
		return content;
	}

	/**
	 * Makes a GET call to the profiles service with the endpoint information provided, and parses the reposnse for JSON elements. 
	 * @param endpointInfo
	 * @return
	 */
	public Json getJsonData(String endpointInfo) {
		createAccountsIfNeeded();
		Account account = AccountsHelper.getDefault().getProfilesAccount();
		if (account == null) {
			return null;
		}

		String urlstr = account.getProperty("server");

		// A server value shorter than 4 characters is treated as unset.
		if (urlstr == null || urlstr.length() < 4) {
			return null;
		}

		urlstr = urlstr + endpointInfo;
		urlstr = AccountsHelper.adjustApiEndpoint(urlstr);

		try {
			InputStream is = new NetworkUrlClient().getInputStream(urlstr);
			try {
				JsonParser jp = new JsonParser(is);
				return jp.parse();
			} finally {
				if (is != null) {
					is.close();
				}
			}
		} catch (FeedException err) {
			setServiceUnavailable();

			Throwable t = err.getCause();
			// The cause chain is walked so a refused connection wrapped at any depth logs a
			// warning. The method still returns null below.
			while (t != null) {
				if (t instanceof ConnectException) {
					if (((ConnectException) t).getMessage().startsWith(
							"Connection refused: connect")) //$NON-NLS-1$
					{
						Logger logger = Activator.getLogger();
						LogRecord rec = new LogRecord(Level.WARNING,
						"error.contacting.profile.server");
						rec.setResourceBundle(logger.getResourceBundle());
						rec.setMessage("Can not connect to profiles server check your server name, user name, and password for " + urlstr);
						logger.log(rec);
					}
				}
				t = t.getCause();
			}
		} catch (NullPointerException npe) {
			setServiceUnavailable();

			Throwable t = npe.getCause();
			while (t != null) {
				if (t instanceof ConnectException) {
					if (((ConnectException) t).getMessage().startsWith("Connection refused: connect")) //$NON-NLS-1$
					{
						Logger logger = Activator.getLogger();
						LogRecord rec = new LogRecord(Level.WARNING, "error.contacting.profile.server");
						rec.setResourceBundle(logger.getResourceBundle());
						rec.setMessage("Can not connect to profiles server check your server name, user name, and password for " + urlstr);
						logger.log(rec);
					}
				}
				t = t.getCause();
			}
		} catch (Exception err) {
			setServiceUnavailable();
			Logger logger = Activator.getLogger();
			if (logger.isLoggable(Level.FINE)) {
				LogRecord rec = new LogRecord(Level.FINE, "err.getting.profile");
				rec.setResourceBundle(logger.getResourceBundle());
				rec.setThrown(err);
				rec.setParameters(new Object[] { urlstr });
				logger.log(rec);
			}
			return null;
		}
		// FeedException and NullPointerException end here with null after marking the service
		// unavailable.
		return null;
	}

	/**
	 * Checks for available Profiles account, if one is not already available and hasn't been created and the Profiles Service is available, then an account should be created.
	 */
	private void createAccountsIfNeeded() {
		// This runs at most once after the base plugin has initialized. The flag is set whether or
		// not the service map had to be loaded.
		if (com.ibm.socnet.client.base.Activator.INIT_EXEC && !SERVICE_CHECK_COMPLETED) {
			if (!AccountsHelper.isAccoutAvailable("profiles") && ServiceFeedUtil.isServiceDeployed("profiles")) {

				SERVICE_CHECK_COMPLETED = true;
				
				// The service map is reloaded only when no profiles account exists yet but the
				// service is deployed.
				ServiceFeedUtil.loadServiceMap();
			}
			SERVICE_CHECK_COMPLETED = true;
		}
	}

	/**
	 * Non-String and empty values are skipped, so the card keeps no key for them. Kept values are
	 * HTML-unescaped.
	 */
	private void loadSetting(BCDataImpl content, String key1, Json aJSON, String key2) {
		Object obj = aJSON.get(key2);
		if (obj instanceof String) {
			String tmp = (String) obj;
			if (tmp.length() > 0) {
				content.set(key1, StringEscapeUtils.unescapeHtml(tmp));
			}
		}
	}

	/**
	 * Makes up the url to a link that can be used to perform a search
	 * @param key search String
	 * @return url String that can be used to perform a search
	 */
	public String getQueryUrl(String key) {
		String serverURL = getBaseUrl();

		// Only null is rejected. An empty base URL still yields a relative-looking query URL.
		if (serverURL == null) {
			return null;
		}

		String eserachStr = null;
		try {
			eserachStr = URLEncoder.encode(key, "UTF-8"); //$NON-NLS-1$
		} catch (java.io.UnsupportedEncodingException err) {
			Logger logger = Activator.getLogger();
			if (logger.isLoggable(Level.FINE)) {
				LogRecord rec = new LogRecord(Level.FINE, "err.getting.profile");
				rec.setResourceBundle(logger.getResourceBundle());
				rec.setThrown(err);
				rec.setParameters(new Object[] { serverURL });
				logger.log(rec);
			}
			return null;
		}

		return serverURL + "/html/simpleSearch.do?searchFor=" + eserachStr + "&searchBy=email";
	}
	
	public void updateUrl(String serverURL) {
		_links.updateUrl(serverURL);
	}

	
	public void updateAccount(LcAccount account) {
		updateUrl(account.getUrl());
	}
	
	public IBusinessCardLink[] getLinks() {
		if (_links != null) {
			if(_isSmartCloudAccount) 
				return _links.getLinksSmartCloud();
			return _links.getLinks();
		}
		return null;
	}
	
	public void updateLinks(IBusinessCardLink[] links, Map linksChecks)  throws UnsupportedEncodingException {
		if (_links != null) {
			_links.updateLinks(links, linksChecks);
		}
	}

	/**
	 * Keep this after the static flag initializers above. Static initializers run in textual
	 * order, so moving it higher would let their defaults overwrite the values the constructor
	 * reads from Activator.
	 */
	private static ProfileService _profileService = new ProfileService();

	/**
	 * Singleton instance of this class
	 * 
	 * @return
	 */
	public static ProfileService getInstance() {
		// refresh the value of isSmartCloudAccount for getLinks()
		_isSmartCloudAccount = AccountsHelper.getDefault().isSmartCloudAccount();
		return _profileService;
	}
	
	protected String getOAuthSafeMonitorUrl() {
		createAccountsIfNeeded();

		Account account = AccountsHelper.getDefault().getFilesAccount();

		if (account == null) {
			return null;
		}

		// Gets this information from the Files account, since OAuth uses the same base server url
		String serverURL = account.getProperty("server");
		return serverURL+"/oauth/api/introspection";
	}

	public String getBaseUrl() {
		createAccountsIfNeeded();

		Account account = AccountsHelper.getDefault().getProfilesAccount();

		if (account == null) {
			return null;
		}

		return account.getProperty("server");
	}

	public String getAuthUrl() {
		createAccountsIfNeeded();

		Account account = AccountsHelper.getDefault().getProfilesAccount();

		if (account == null) {
			return null;
		}

		return account.getProperty("authserver");
	}

	/**
	 * Gets the url used by the service monitor. Without OAuth this is the identity feed
	 * (/core/identity) of the deployment config server, otherwise the OAuth introspection endpoint.
	 * @return
	 */
	public String getServiceMonitorUrl() {
		createAccountsIfNeeded();
		
		String urlstr = "";
		
		// Without OAuth, the lookup order is the deploymentConfig (or deploymentConfig_ssl) server
		// plus /core/identity, then authserver, then the profiles server.
		if(!AccountsHelper.isOAuth()){
			String identityEndpoint = "/core/identity";
			
			String deployString = "deploymentConfig";
			if (AccountsHelper.useSSL()) {
				deployString += "_ssl";
			}
			Account deploymentConfigAccount = AccountsManagerFactory.getAccountsManager().getAccountByName(deployString);

			if (deploymentConfigAccount != null) {
				urlstr = deploymentConfigAccount.getProperty("server");
				urlstr += identityEndpoint;
			}
			
			if(urlstr == null || urlstr.isEmpty()){
				urlstr = getAuthUrl();
				if (urlstr == null || urlstr.trim().equals(""))
				{
					urlstr = getBaseUrl();
				}
			}
			
			return AccountsHelper.adjustApiEndpoint(urlstr);
		}else{
			return getOAuthSafeMonitorUrl();
		}
	}

	/** this is the name we are sending to Profiles
	 * 
	 * @return
	 */
	public String getUserName() {
		createAccountsIfNeeded();

		Account account = AccountsHelper.getDefault().getProfilesAccount();

		if (account == null) {
			return null;
		}

		String userName = account.getProperty("username");
		// When the account has a parent, the parent's username replaces the child's. An empty
		// result falls back to the helper's user name.
		if( account.getParent() != null){
			account = AccountsManagerFactory.getAccountsManager().getAccount(account.getParent());
			userName = account.getProperty("username");
		}
		
		if (userName == null || userName.isEmpty()) {
			userName = AccountsHelper.getDefault().getUserName();
		}

		return userName;

	}

	/** this is the password we are sending to Profiles
	 * 
	 * @return
	 */
	public char[] getPassword() {
		createAccountsIfNeeded();

		Account account = AccountsHelper.getDefault().getProfilesAccount();

		if (account == null) {
			return null;
		}

		char[] pass = account.getAccountPassword();
		// The parent's password replaces the child's whenever a parent exists.
		if( account.getParent() != null){
			account = AccountsManagerFactory.getAccountsManager().getAccount(account.getParent());
			pass = account.getAccountPassword();
		}
		
		return pass;

	}
	
	public boolean isDominoSSO(){
		createAccountsIfNeeded();

		boolean isSSO = false;
		Account account = AccountsHelper.getDefault().getProfilesAccount();

		if (account == null) {
			return isSSO;
		}

		if( account.getParent() != null){
			account = AccountsManagerFactory.getAccountsManager().getAccount(account.getParent());
			// Only a parent account's dominosso property counts. Boolean(String) is true only for
			// "true", ignoring case, and anything else gives false.
			isSSO = new Boolean(account.getProperty("dominosso"));
		}
		
		return isSSO;

	}

	public void setBaseUrl(String url) {
	}
	
	public IBCData getProfileStatus(IBCPersonId pid) {
		if (_hideProfileStatus) {
			return null;
		}

		String tmpurl = ""; //$NON-NLS-1$
		Account account = AccountsHelper.getDefault().getProfilesAccount();

		String urlstr = null;

		try {
			String eserachStr = null;
			Object email = pid.get("email");
			// Before getting the status, check if we already have it cached by looking in the Status Cache first. If it is there, we don't have to go get it.
			String cachedStatus = getCachedProfileStatus(pid);
			if (cachedStatus != null) {
				cachedStatus = truncateStatusUpdate(cachedStatus);
				BCDataImpl content = new BCDataImpl();
				// A cached blank means "no status" and yields an empty card rather than null.
				if(!cachedStatus.equals("")){
					content.set("profilestatus", cachedStatus);
				}
				return content;
			}
			
			if(!serviceIsAvailable()){
				return null; // Cached status not available and the status server is not available
			}
			IBCData content = null;
			// If this is a SmartCloud account we need to use a different service
			// to fetch the status
			if(_isSmartCloudAccount){
				// When this preference is on, SmartCloud statuses are never fetched, although
				// cached ones above are still returned.
				if(_hideProfileStatusForSmartCloud){
					return null;
				}
				BusinessCardCache businessCardCache = BusinessCardCache.getInstance();
				JsonParser jp = null;
				String lowerCaseEmail = String.valueOf(email).toLowerCase();
				Json json = null;
				String userId = businessCardCache.getUserIdFromMap(lowerCaseEmail);
				IBusinessCardContent card = null;
				
				// The user id comes from the email map first, then from the business card cache.
				// The lookup is abandoned when neither source has one.
				if (userId == null) {
					card = businessCardCache.getFromCache (pid);
					if (card != null && card.getContent().get("userId") != null) {
						userId = String.valueOf(card.getContent().get("userId"));
					}
					// Only add entries of a userId we actually got back.
					if (userId != null && !userId.isEmpty()) {
						businessCardCache.addToEmailToMap(lowerCaseEmail, userId);
					} else {
						return null;
					}
				}
				
				tmpurl = "/connections/opensocial/basic/rest/ublog/" + userId + "?count=1"; //$NON-NLS-1$
				urlstr = account.getProperty("server");
				urlstr += tmpurl;
				
				urlstr = AccountsHelper.adjustApiEndpoint(urlstr);
				NetworkClient client = new NetworkUrlClient();
				InputStream is = client.getInputStream(urlstr);
				try {
				if(is != null){
					jp = new JsonParser(is);
					json = jp.parse();
					Json statuses = (Json) json.get("list");
					List status_list = statuses.getList();
					if (status_list.isEmpty()) {
						putCachedProfileStatus(pid, "");
						return null;
					}
					// Only the first entry is read, matching count=1 in the request.
					Json statusInfo = (Json) status_list.get(0);
					cachedStatus = (String) statusInfo.get("content");
					if (cachedStatus == null) {
						return null;
					}
					content = new BCDataImpl();
					content.set("profilestatus", cachedStatus);
				} else {
					// If the input stream is null then we didn't get a status message and we should put a
					// blank status message in the cache so we dont try to get the status
					// again until the update time interval passes.
					putCachedProfileStatus(pid, "");
					// A blank entry stops refetching for this person until the update interval
					// passes.
					return null;
				}
				} finally {
					if (is != null) {
						is.close();
					}
				}
				
			} else {
				
				
				if (email instanceof String) {
					// Generate and URL the user's e-mail address
					eserachStr = URLEncoder.encode((String) email, "UTF-8");
					// With hidden email on, the same encoded address is sent as the userid
					// parameter.
					if (!isHiddenEmail()) {
						tmpurl = "/atom/mv/thebuzz/entry/status.do?email=" + eserachStr;
					} else {
						tmpurl = "/atom/mv/thebuzz/entry/status.do?userid=" + eserachStr; 
					}
				} else {
					Object notesId = pid.get("notesId");
					if (notesId instanceof String) {
						// Generate and URL the user's entered notes id address
						eserachStr = URLEncoder.encode((String) notesId, "UTF-8");
						if (!isHiddenEmail()) {
							tmpurl = "/atom/mv/thebuzz/entry/status.do?email=" + eserachStr;
						} else {
							tmpurl = "/atom/mv/thebuzz/entry/status.do?userid=" + eserachStr; 
						}
					}
				}
				// There is an error if there is no valid url to query with
				if (eserachStr == null) {
					return null;
				}
				
				if (account == null) {
					return null;
				}
				
				urlstr = account.getProperty("server");
				if (urlstr == null || urlstr.length() < 4) {
					return null;
				}
				
				urlstr = urlstr + tmpurl;
				
				urlstr = AccountsHelper.adjustApiEndpoint(urlstr);
				NetworkClient client = new NetworkUrlClient();
				InputStream is = client.getInputStream(urlstr);
				Json aJSON = null;
				try {
				if(is != null){
					JsonParser jp = new JsonParser(is);
					aJSON = jp.parse();
				} else {
					// If the input stream is null then we didn't get a status message and we should put a
					// blank status message in the cache so we dont try to get the status
					// again until the update time interval passes.
					putCachedProfileStatus(pid, "");
					return null;
				}
				} finally {
					if (is != null) {
						is.close();
					}
				}
				content = loadCard(aJSON);
				cachedStatus = ((String) content.get("profilestatus"));
			}
			// The status is truncated before caching, so the cache holds the displayed form.
			cachedStatus = truncateStatusUpdate(cachedStatus);
			if(content != null )
				putCachedProfileStatus(pid, cachedStatus == null ? "" : cachedStatus);
			else
				putCachedProfileStatus(pid, "");
			return content;
		} catch (FeedException err) {
			// An unknown user is cached as blank and does not mark the service unavailable.
			if (err.getCause().toString().indexOf("UserDoesNotExist") > -1){
				// if we get nothing back, put an empty string in the cache
				putCachedProfileStatus(pid, "");
				return null;
			}
			
			setServiceUnavailable();

			Throwable t = err.getCause();
			while (t != null) {
				if (t instanceof ConnectException) {
					if (((ConnectException) t).getMessage().startsWith(
							"Connection refused: connect")) //$NON-NLS-1$
					{
						Logger logger = Activator.getLogger();
						LogRecord rec = new LogRecord(Level.WARNING,
						"error.contacting.profile.server");
						rec.setResourceBundle(logger.getResourceBundle());
						rec
						.setMessage("Can not connect to profiles server check your server name, user name, and password for " + urlstr);
						logger.log(rec);
					}
				}
				t = t.getCause();
			}
			// A blank is cached after other feed failures too, so the next lookup does not retry
			// before the interval.
			putCachedProfileStatus(pid, "");
		} catch (NullPointerException npe) {

			Throwable t = npe.getCause();
			while (t != null) {
				if (t instanceof ConnectException) {
					setServiceUnavailable();
					if (((ConnectException) t).getMessage().startsWith(
							"Connection refused: connect")) //$NON-NLS-1$
					{
						Logger logger = Activator.getLogger();
						LogRecord rec = new LogRecord(Level.WARNING,
						"error.contacting.profile.server");
						rec.setResourceBundle(logger.getResourceBundle());
						rec
						.setMessage("Can not connect to profiles server check your server name, user name, and password for " + urlstr);
						logger.log(rec);
					}
				}
				t = t.getCause();
			}

		} catch (Exception err) {
			// Unlike the feed-failure path, nothing is cached here, so the next call retries.
			setServiceUnavailable();
			Logger logger = Activator.getLogger();
			LogRecord rec = new LogRecord(Level.FINE, "err.getting.profile");
			rec.setResourceBundle(logger.getResourceBundle());
			rec.setThrown(err);
			rec.setParameters(new Object[] { tmpurl });
			logger.log(rec);
			return null;

		}
		return null;
	}

	private String truncateStatusUpdate(String cachedStatus) {
		if(cachedStatus == null)
			return null;
		boolean didTruncate = false;
		// from Preferences
		int max = 0;
		int min = 0;

		// A setting of 0 or less turns truncation off. Otherwise the text is cut at the first
		// space between max and max+20, or at max+20 if there is no space there. With max 10 and a
		// 40-character status with its first space at index 14, the result is the first 14
		// characters plus " ...".
		int profile_statusupdate_MAX_LENGTH = new ManagedSettingsScope().getNode("com.ibm.lconn.client.bizcard").getInt(
				"profile.statusupdate.max.length", 0);
		if(profile_statusupdate_MAX_LENGTH > 0){
			max = profile_statusupdate_MAX_LENGTH;
			min = Math.min(cachedStatus.length(), max +20);
			didTruncate = true;
		}
		
		// A status no longer than max is returned unchanged.
		if(didTruncate && cachedStatus.length() > max){
			int count = min;
			// cut at the first space after max, otherwise at min
			for(int i = max; i < min; i++){
				if(cachedStatus.charAt(i) == ' '){
					count = i;
					break;
				}
			}
			String subStr = cachedStatus.substring(0, count);
			cachedStatus = subStr + " ...";
		}
		
		return cachedStatus;
	}

	public String inviteToNetwork(IBCPersonId pid, String msg) {
		String tmpurl = ""; //$NON-NLS-1$
		Account account = AccountsHelper.getDefault().getProfilesAccount();

		// A missing account and a server value shorter than 4 characters both report that there is
		// no profiles service.
		if (account == null) {
			return INVITE_TO_NETWORK_NO_PROFILES;
		}

		String urlstr = account.getProperty("server");

		if (urlstr == null || urlstr.length() < 4) {
			return INVITE_TO_NETWORK_NO_PROFILES;
		}

		try {
			// email should be URL encoded
			String eserachStr = null;
			Object email = pid.get("email");
			if (email instanceof String) {
				eserachStr = URLEncoder.encode((String) email, "UTF-8");
				tmpurl = "/atom/connections.do?email=" + eserachStr + "&connectionType=colleague";

			} else {
				Object notesId = pid.get("notesId");
				if (notesId instanceof String) {
					eserachStr = URLEncoder.encode((String) notesId, "UTF-8");
					tmpurl = "/atom/connections.do?email=" + eserachStr + "&connectionType=colleague";
				}
			}
			// There is an error if there is no valid url to query with
			if (eserachStr == null) {
				// A person with neither email nor notesId cannot be invited.
				return INVITE_TO_NETWORK_FAIL;
			}

			urlstr = urlstr + tmpurl;
			urlstr = AccountsHelper.adjustApiEndpoint(urlstr);

			NetworkClient client = new NetworkUrlClient();
			// The message is XML-escaped, so markup in it cannot break the entry.
			String xml = "<entry xmlns=\"http://www.w3.org/2005/Atom\" "+
						 "xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">\n"+
						 "<category term=\"connection\" scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" />\n"+
						 "<category term=\"colleague\" scheme=\"http://www.ibm.com/xmlns/prod/sn/connection/type\" />\n"+
						 "<category term=\"pending\" scheme=\"http://www.ibm.com/xmlns/prod/sn/status\" />\n"+		
						 "<content type=\"html\">"+StringEscapeUtils.escapeXml(msg)+"</content>\n"+
						 "</entry>";

			client.postFeed(urlstr, new ByteArrayInputStream(xml.getBytes("UTF-8")));

			return INVITE_TO_NETWORK_SUCCESS;
		} catch (FeedException err) {

			Throwable t = err.getCause();
			while (t != null) {
				if (t instanceof ConnectException) {
					if (((ConnectException) t).getMessage().startsWith(
							"Connection refused: connect")) //$NON-NLS-1$
					{
						Logger logger = Activator.getLogger();
						LogRecord rec = new LogRecord(Level.WARNING,
						"error.contacting.profile.server");
						rec.setResourceBundle(logger.getResourceBundle());
						rec.setMessage("Can not connect to profiles server check your server name, user name, and password for " + urlstr);
						logger.log(rec);
						// A refused connection reports the service as unreachable rather than a
						// plain failure.
						return INVITE_TO_NETWORK_NO_SERVICE;
					}
				} else if(t instanceof FeedException){
					// Feed errors with these message prefixes are reported as an invitation that
					// already exists.
					if(t.getMessage().startsWith("CLFRN1168E:")
							||t.getMessage().startsWith("CLFRN1120E:")){
						Activator.getLogger().log(Level.FINE, t.getMessage());
						return INVITE_TO_NETWORK_EXISTS;
					}
				}
				t = t.getCause();
			}
			// Any other feed failure, including one with no matching cause, is a plain failure.
			return INVITE_TO_NETWORK_FAIL;
		} catch (Exception err) {
			Logger logger = Activator.getLogger();
			LogRecord rec = new LogRecord(Level.FINE, "err.getting.profile");
			rec.setResourceBundle(logger.getResourceBundle());
			rec.setThrown(err);
			rec.setParameters(new Object[] { tmpurl });
			logger.log(rec);
			return INVITE_TO_NETWORK_FAIL;
		}

	}


	/**
	 * This lock is held while properties is created or dropped, so a load and a delete do not
	 * interleave.
	 */
	Object propertiesLock = new Object();
	
	Properties properties = null;
	
	/**
	 * The file is loaded on first use. After deleteStatusCacheFile sets properties to null, the
	 * next call reloads from disk, which is then empty.
	 */
	private Properties getProperties(){
		synchronized (propertiesLock) {
			if(properties == null){
				properties = new Properties();
				loadProperties(properties);
			}
		}
		return properties;
	}
	
	private void loadProperties(Properties props)
	{
		File cacheStore = new File(Activator.getDefault().getStateLocation().toFile(), statusCacheFileName);
		if (cacheStore.exists())
		{
			try
			{
				// Any load failure, such as a format mismatch from a changed log level, leaves the
				// cache empty.
				InputStream in = getFileInputStream(cacheStore);
				try {
					props.load(in);
				} finally {
					in.close();
				}
				logFine("Loaded Profiles status cache entries from:"+cacheStore.getAbsolutePath());
			} catch (Exception ex1) {
			}
		}
	}
	
	private void storeProperties(Properties props)
	{
		File cacheStore = new File(Activator.getDefault().getStateLocation().toFile(), statusCacheFileName);
		try {
			OutputStream out = getFileOutputeStream(cacheStore);
			props.store(out, "ProfilesStatusCache");
			// closing finishes the gzip stream, so the file can be read back
			out.close();
			logFine("Saved Profiles status cache entries from:"+cacheStore.getAbsolutePath());
		} catch (Exception ex2) {
		}
	}
	
	private InputStream getFileInputStream(File cacheStore) throws Exception{
		InputStream backingInput = new BufferedInputStream(new FileInputStream(cacheStore));
		
		//if we are in debug mode store the property file in non gzipped format
		if(shouldBeReadable()){
			return backingInput;
		}
		// Whether the file is gzipped depends on the log level at the moment of reading or
		// writing. A file written at one level and read at another fails to load, and
		// loadProperties ignores that failure, which leaves an empty cache.
		try {
			return new GZIPInputStream(backingInput);
		} catch (Exception e) {
			backingInput.close();
			throw e;
		}
	}
	
	private OutputStream getFileOutputeStream(File cacheStore) throws Exception{
		OutputStream backingOutput = new BufferedOutputStream(new FileOutputStream(cacheStore));
		if(shouldBeReadable()){			
			return backingOutput;			
		}
		return new GZIPOutputStream(backingOutput);
	}
	
	private void deleteStatusCacheFile(){
		synchronized (propertiesLock) {
			// Remove the Status Cache File store and the loaded entries.
			File cacheStore = new File(Activator.getDefault().getStateLocation().toFile(), statusCacheFileName);
			if(cacheStore.exists())
				cacheStore.delete();
			if(properties != null)
				properties.clear();
			properties = null;
		}
	}
	
	final String statusCacheFileName = "status_cache";
	
	/**
	 * Search for the value corresponding to the Profile Status StatusCache Key.
	 * @param pid
	 * @return Profile Status from cache
	 */
	private String getCachedProfileStatus(IBCPersonId pid) {
		String preferenceKey = getPreferenceKey(pid);
		Properties props = getProperties();
		String result = null;
	
		if(props != null && preferenceKey != null){
			String preferenceValue = null;
			preferenceValue = props.getProperty(preferenceKey);
			
			if(preferenceValue != null){
				Long lastAccessTime = getAccessTimeFromCacheString(preferenceValue);
				if(lastAccessTimeIsBeforeTheUpdateInterval(lastAccessTime)){
					// A cached value is "time:status", so everything after the first separator is
					// the status. For example, "213:Away: back soon" yields "Away: back soon",
					// because the time part never contains ':'.
					result = preferenceValue.substring(preferenceValue.indexOf(CACHE_ACCESS_VALUE_SEPARATOR) + 
							CACHE_ACCESS_VALUE_SEPARATOR.length(), preferenceValue.length());

					if (Activator.getLogger().isLoggable(Level.FINE))
					{
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(lastAccessTime.longValue());
						SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
						String accessTimeString = sdf.format(calendar.getTime());
						if(result != null && !result.equals(""))
							logFine("Getting "+preferenceKey+"'s status message,\""+result+"\", from the cache. Last time the status was retrieved: "+accessTimeString);
						else
							logFine("Getting a blank status message for "+preferenceKey+", the last time status was retrieved: "+accessTimeString);
					}
				}
				else{
					logFine("Interval time passed for "+preferenceKey+". Ignoring cache value and getting new status");					
				}
			}
		}

		return result;
	}	
	
	public void removeCachedProfileStatus(IBCPersonId pid) {
		
		String preferenceKey = getPreferenceKey(pid);
		Properties props = getProperties();
	
		if(props != null){
			props.remove(preferenceKey);
			logFine("Removing "+preferenceKey+"'s status from the cache");
		}
	}
	
	
	private Long getAccessTimeFromCacheString(String preferenceValue) {
		Long result = null;
		if(preferenceValue != null){
			// Every value written by putCachedProfileStatus holds the separator. Without one,
			// indexOf returns -1 and substring throws.
			result = Long.valueOf(preferenceValue.substring(0,preferenceValue.indexOf(CACHE_ACCESS_VALUE_SEPARATOR)));
		}
		return result;
	}

	private boolean lastAccessTimeIsBeforeTheUpdateInterval(Long lastAccessTime){
		if(lastAccessTime != null){
			long currentSystemTime = System.currentTimeMillis();
			long millisecondsSinceTheUpdateWasMade = currentSystemTime - lastAccessTime;
			// A cached value is only used while it is younger than the configured update interval.
			if(millisecondsSinceTheUpdateWasMade < Activator.getDefault().getProfileStatusUpdateIntervalInMilliseconds())
				return true;
			else 
				return false;
		}
		else{
			return false; // The absence of the lastAccessTime means that this status was never cached.
		}
		
	}
	
	
	//format for value is "(lastAccessTime)""CACHE_ACCESS_VALUE_SEPARATOR""(status message)"
	// e.g. 213:This is my status message.
	private final String CACHE_ACCESS_VALUE_SEPARATOR = ":";
	
	private void putCachedProfileStatus(IBCPersonId pid, String msg){
		String preferenceKey = getPreferenceKey(pid);
		Properties props = getProperties();
	
		if(props != null && preferenceKey != null){
			Long currentTime = new Long(System.currentTimeMillis());
			// The timestamp written here is what both expiry and trimming order by.
			String preferenceValue = currentTime + CACHE_ACCESS_VALUE_SEPARATOR + msg;
			
			logFine("Putting "+preferenceKey+"'s status message,\""+msg+"\", into the cache");
			props.put(preferenceKey, preferenceValue);

			checkCacheSizeAndTrimIfNeeded();
			// Otherwise the file is written only when storeStatusCache is called.
			if(Activator.getDefault().shouldStoreStatusCacheAfterEveryUpdate())
				storeStatusCache();
		}
	}
	
	private void checkCacheSizeAndTrimIfNeeded() {
		Properties props = getProperties();
		long profileStatusNumberOfEntries = Activator.getDefault().getNumberOfStatusCacheEntries();
		// The trim fires only when size goes above the limit, so the cache can hold exactly the
		// limit.
		if(props != null && props.size() > profileStatusNumberOfEntries){
			logFine("Profiles Status cache needs to be cleared");
			List statusCacheMap = getSortedListOfAccessTimeToID();
			removeOldEntriesFromCache(statusCacheMap);
			statusCacheMap.clear();
			statusCacheMap = null;
		}
	}
	
	private List getSortedListOfAccessTimeToID(){
		List cacheKeysAndTimes = new ArrayList();
		Properties props = getProperties();
		
		if(props != null){
			Set cacheKeys = props.keySet();
			Iterator cacheKeysIterator = cacheKeys.iterator();
			while(cacheKeysIterator.hasNext()){
				String preferenceKey = (String)cacheKeysIterator.next();
				String preferenceValue = props.getProperty(preferenceKey);

				final Long accessTime = getAccessTimeFromCacheString(preferenceValue);
				// These are sorted as strings, so "time:key" orders oldest first only while all
				// times have the same digit count, as millisecond clock values of the same
				// magnitude do.
				String statusAndTime = accessTime + CACHE_ACCESS_VALUE_SEPARATOR + preferenceKey;
				cacheKeysAndTimes.add(statusAndTime);
			}
		}
		
		Collections.sort(cacheKeysAndTimes);
		return cacheKeysAndTimes;
	}
	
	private void removeOldEntriesFromCache(List cacheMapInTimeOrder){
		// Remove the oldest quarter of the cached entries.
		int percentageToReduceBy = 4;
		// For example, 101 entries remove 25, the oldest by the sort above. Fewer than 4 entries
		// remove none. This only runs once size exceeds the configured limit.
		int count = (getProperties().size()/percentageToReduceBy);
		
		Iterator it = cacheMapInTimeOrder.iterator();
		while(it.hasNext()){
			Object statusAndTime = it.next();
			logFine(statusAndTime.toString());
		}
		
		List mapToRemove = cacheMapInTimeOrder.subList(0, count);
		Properties props = getProperties();

		Iterator iter = mapToRemove.iterator();
		while(iter.hasNext()){
			String statusTimePair = (String)iter.next();
			// The time part has no ':', so the key after the first separator comes back whole,
			// even an address that contains ':'.
			String statusID = statusTimePair.substring(statusTimePair.indexOf(CACHE_ACCESS_VALUE_SEPARATOR) + CACHE_ACCESS_VALUE_SEPARATOR.length(), statusTimePair.length());
			props.remove(statusID);
			logFine("Removing "+statusID+"'s status from the cache");
		}
	}
	
	private String getPreferenceKey(IBCPersonId pid){
		String preferenceKey = null;
		Object email = pid.get("email");
		// notesId is the fallback key. With neither email nor notesId, the key is null and get and
		// put skip the cache.
		if(email == null){
			Object notesId = pid.get("notesId");
			email = notesId;
		}
			
		
		if(email != null){
			if (shouldBeReadable()){
				preferenceKey = email.toString();
			}
			else{
				// With FINE logging off, the key is the address's String hashCode, so two
				// addresses with the same hash share one entry, and case differences give
				// different keys. Entries written at one log level are not found at the other,
				// because the key form changes with it.
				preferenceKey = Long.toString(email.hashCode());				
			}
		}
		return preferenceKey;
	}

	/**
	 * Have the cache be human readable only when log.fine is enabled 
	 * @return
	 */
	private boolean shouldBeReadable() {
		// FINE logging switches both the cache key form and the file compression.
		Logger logger = Activator.getLogger();
		return logger.isLoggable(Level.FINE);
	}
	
	private void logFine(String string) {
		Logger logger = Activator.getLogger();
		if (logger.isLoggable(Level.FINE))
			logger.fine(string);		
	}
	
	
	public void storeStatusCache()
	{			
		// nothing loaded or put in this session: the stored file stays as it is
		if (properties != null)
			storeProperties(properties);
	}


	private boolean isHiddenEmail() {
		IEclipsePreferences prefs = new InstanceScope().getNode("com.ibm.lconn.client.base");
		return prefs.getBoolean("hiddenEmail", false);
	}

	public boolean isSpnegoAuth() {
		createAccountsIfNeeded();
		
		boolean isSpnegoAuth = false;
		Account account = AccountsHelper.getDefault().getProfilesAccount();

		if (account == null) {
			return isSpnegoAuth;
		}

		// Only a parent account's auth type counts. An account without a parent is never reported
		// as SPNEGO.
		if( account.getParent() != null){
			account = AccountsManagerFactory.getAccountsManager().getAccount(account.getParent());
			String type = account.getAuthType();
			
			if(type != null)
				isSpnegoAuth = type.equals("TAM-SPNEGO") || type.equals("OS-CRED");
			else 
				isSpnegoAuth = false;
		}
		
		return isSpnegoAuth;
	}
}
