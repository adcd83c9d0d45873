package com.ibm.lconn.core.entitlement;

import com.ibm.connections.directory.services.DSProviderFactory;
import com.ibm.connections.directory.services.data.DSObject;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class to work with cloud entitlement enablement checking..
 * 
 */
public class ConnectionsEntitlementHelper {

	private static final Log LOGGER = LogFactory
			.getLog(ConnectionsEntitlementHelper.class);
	private static ConnectionsEntitlementHelper INSTANCE = null;

	/**
	 * Threads created while a value is set inherit it. Pooled threads keep the value until
	 * remove(), so every set needs a matching remove at request end.
	 */
	private static InheritableThreadLocal<String> remoteLoginUserThreadLocal = new InheritableThreadLocal<String>();
	private static InheritableThreadLocal<String> remoteUserIdThreadLocal = new InheritableThreadLocal<String>();

	private static final String ENTITLEMENT_HELPER_CLASS = "entitlements.helpers.EntitlementHelper";
	private static final String ENTITLEMENT_GET_METHOD = "getEntitlements";
	private static final String ENTITLEMENT_GET_BY_SUBSCRIBER_ID_METHOD = "getSubscriberEntitlements";

	private static List<String> defaultEnabledServices = new ArrayList<String>();
	private static List<String> defaultSecuredEnabledServices = new ArrayList<String>();
	/**
	 * Built lazily from entitlementCheckServices and defaultEnabledServices.
	 */
	private static List<String> defaultEntitledServices = null;

	private static Class entitlementHelperClass = null;
	private static Method entitlementGetMethod = null;
	private static Method entitlementGetBySubscriberIdMethod = null;
	private static boolean entitlementHelperClassLoadAttempted = false;

	private static List<String> entitlementCheckServices = new ArrayList<String>();
	/**
	 * One entitlement may map to several comma-separated services, and several entitlements may
	 * map to the same service.
	 */
	private static Map<String, String> entitlementToServiceMap = new HashMap<String, String>();

	// Test user entitlements, if set
	private static Properties testUserEntitlementFromFile = null;

	private static boolean isLotusLive = false;
	private static boolean shouldHandleEntitlement = true;

	/**
	 * Either "all" (any case) or a comma-separated list of entitlement names.
	 */
	private static String ignoredEntitlements = null;

	/**
	 * initialize the entitlement service check list.
	 */
	public ConnectionsEntitlementHelper() {
		// init service list that needs to check entitlements. All other
		// services not in this list is treated as as always "entitled"
		entitlementCheckServices.add("activities");
		entitlementCheckServices.add("blogs");
		entitlementCheckServices.add("communities");
		entitlementCheckServices.add("dogear");
		entitlementCheckServices.add("files");
		entitlementCheckServices.add("forums");
		entitlementCheckServices.add("profiles");
		entitlementCheckServices.add("news");
		entitlementCheckServices.add("wikis");

		// map entitlements to these enabled services
		entitlementToServiceMap.put("bh_profiles", "profiles");
		entitlementToServiceMap.put("bh_contacts", "profiles");

		entitlementToServiceMap.put("bh_communities",
				"communities,blogs,wikis,forums");

		entitlementToServiceMap.put("bh_filer", "files");
		entitlementToServiceMap.put("bh_filer__allow_overage", "files");
		entitlementToServiceMap.put("bh_activities", "activities");
		entitlementToServiceMap.put("bh_activities__allow_overage",
				"activities");
		entitlementToServiceMap.put("lc_activities", "activities");

		entitlementToServiceMap.put("bh_blogs", "blogs");
		entitlementToServiceMap.put("bh_wikis", "wikis");
		entitlementToServiceMap.put("bh_dogear", "dogear");
		entitlementToServiceMap.put("bh_forums", "forums");
		entitlementToServiceMap.put("lc_news", "news");
	}

	/**
	 * The first call builds the instance. Its constructor fills the shared static check list and
	 * entitlement map; before that both are empty.
	 */
	public static ConnectionsEntitlementHelper INSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new ConnectionsEntitlementHelper();
		}
		return INSTANCE;
	}

	/**
	 * Load and get the EntitlementHelper class methods. this should only called
	 * once in cloud env.
	 */
	private void loadConnectionsEntitlementHelperClass() {
		try {

			if (entitlementHelperClass == null) {
				// The flag is set before the load, so a failed load is not retried. Every later
				// cloud lookup then yields null entitlements.
				entitlementHelperClassLoadAttempted = true;
				entitlementHelperClass = Class.forName(ENTITLEMENT_HELPER_CLASS);
				if (null != entitlementHelperClass) {

					// A null parameter-type array selects the no-argument overload. It is later
					// invoked with a null target, so it must be static.
					entitlementGetMethod = entitlementHelperClass.getMethod(
							ENTITLEMENT_GET_METHOD, (Class[]) null);

					Class[] paramTypes = new Class[] { String.class };
					entitlementGetBySubscriberIdMethod = entitlementHelperClass
							.getMethod(ENTITLEMENT_GET_BY_SUBSCRIBER_ID_METHOD,
									paramTypes);
				}
			}
		} catch (Exception e) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("ConnectionsEntitlementHelper, failed to load EntitlementHelper class, Caught exception = "
						+ e);

				e.printStackTrace();
			}
		} catch (Error e) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("ConnectionsEntitlementHelper, failed to load EntitlementHelper class: Caught error = "
						+ e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return Returns TRUE if this environment is set with test user
	 *         entitlement info from a given file path
	 */
	public boolean isTestUserEntitlement() {
		return (testUserEntitlementFromFile != null);
	}

	/**
	 * Method to set condition for running on Lotus Live (aka cloud) environment
	 * 
	 * @param isLotusLive
	 *            -- true => cloud environment, false => on-premise environment
	 */
	public void setIsLotusLive(boolean isLotusLive) {
		ConnectionsEntitlementHelper.isLotusLive = isLotusLive;
	}

	/**
	 * Method to control handling of user entitlement check -- usually, control
	 * with a value in LCC.xml
	 * 
	 * @param shouldHandle
	 *            -- true => should handle user entitlement check if running on
	 *            LotusLive, false => shouldn't check user entitlement even if
	 *            running on lotuslive.
	 */
	public void setShouldHandleEntitlement(boolean shouldHandle) {
		ConnectionsEntitlementHelper.shouldHandleEntitlement = shouldHandle;
	}

	/**
	 * For cloud env, Conn MT services should just use the value returned from
	 * this method to determine if user entitlement should be checked.
	 */
	public boolean getShouldHandleEntitlement() {
		return shouldHandleEntitlement;
	}

	/**
	 * Set the ignored entitlements (in comma separated string format) to
	 * indicate which entitlements are to be igored when doing checks in the
	 * code.
	 * 
	 * @param ignoredEntitlements
	 */
	public void setIgnoredEntitlements(String ignoredEntitlements) {
		ConnectionsEntitlementHelper.ignoredEntitlements = ignoredEntitlements;
	}

	/**
	 * Get the ignored entitlements if there's non. Example "all" means that all
	 * entitlements should be ignored (always returns no/false), anything else
	 * means that specific entitlements (comma separated) will be ignored.
	 */
	public String getIgnoredEntitlements() {
		return ignoredEntitlements;
	}

	public boolean shouldHandleUserEntitlement() {
		// A loaded test file enables handling even off cloud. Both paths still require
		// shouldHandleEntitlement.
		return (isLotusLive && shouldHandleEntitlement)
				|| (testUserEntitlementFromFile != null && shouldHandleEntitlement);
	}

	/**
	 * Set the default list of services returned from LCC.xml, to be used ONLY
	 * in an non Lotuslive environment
	 */
	public void setDefaultEnabledServices(List<String> services) {
		// Appends rather than replaces, so repeated calls accumulate entries.
		ConnectionsEntitlementHelper.defaultEnabledServices.addAll(services);
	}

	/**
	 * Set the default list of services returned from LCC.xml, to be used ONLY
	 * in an non LotusLive environment
	 */
	public void setDefaultSecuredEnabledServices(List<String> services) {
		ConnectionsEntitlementHelper.defaultSecuredEnabledServices
				.addAll(services);
	}

	/**
	 * Set server side the current user ID in a ThreadLocal, to help cache
	 * "earlier new accounts can only be created with specific service
	 * entitlement(s)" logic from getting the current logged in user entitlement
	 * info from BSS for multiple times during the life cycle of one single
	 * request processing.
	 * 
	 * @param userName
	 *            -- this is the userId, either GUID-based or canonical name
	 */
	public void setRemoteUserThreadLocal(String userName) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("ConnectionsEntitlementHelper: setting current user in ThreadLocal: "
					+ userName);
		}
		remoteLoginUserThreadLocal.set(userName);
	}

	/**
	 * Get the current userName from the ThreadLocal for current processing
	 * thread.
	 * 
	 * @return @{code null} -- no current user set or current request isn't for
	 *         authenticated user
	 */
	public String getRemoteUserThreadLocal() {
		String name = remoteLoginUserThreadLocal.get();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("ConnectionsEntitlementHelper: getting current user in ThreadLocal: "
					+ name);
		}
		return name;
	}

	/**
	 * Remove the remote user UUID from the ThreadLocal, for use in the service
	 * filter class, to clear the ThreadLocal at the end of the processing...
	 */
	public void removeRemoteUserThreadLocal() {
		remoteLoginUserThreadLocal.remove();
	}

	/**
	 * Set server side the current user ID in a ThreadLocal, to help cache
	 * "earlier new accounts can only be created with specific service
	 * entitlement(s)" logic from getting the current logged in user entitlement
	 * info from BSS for multiple times during the life cycle of one single
	 * request processing.
	 * 
	 * @param userId
	 *            -- this is the userId, either GUID-based or canonical name
	 */
	public void setRemoteUserIdThreadLocal(String userId) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("ConnectionsEntitlementHelper: setting current userId in ThreadLocal: "
					+ userId);
		}
		remoteUserIdThreadLocal.set(userId);
	}

	/**
	 * Get the current userId from the ThreadLocal for current processing
	 * thread.
	 * 
	 * @return @{code null} -- no current user set or current request isn't for
	 *         authenticated user
	 */
	public String getRemoteUserIdThreadLocal() {
		String userId = remoteUserIdThreadLocal.get();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("ConnectionsEntitlementHelper: getting current userId in ThreadLocal: "
					+ userId);
		}
		return userId;
	}

	/**
	 * Remove the remote user UUID from the ThreadLocal, for use in the service
	 * filter class, to clear the ThreadLocal at the end of the processing...
	 */
	public void removeRemoteUserIdThreadLocal() {
		remoteUserIdThreadLocal.remove();
	}

	/**
	 * For a given list of entitlments, convert them to a list of applications
	 * names, using the internal service names.
	 * 
	 * @param entitlemens
	 *            --> string list of entitlements.
	 * @return -> a list of service names
	 */
	private List<String> getServicesFromEntitlements(String entitlemens) {

		List<String> returnServices = new ArrayList<String>();
		// split drops empty tokens, so "bh_blogs,,lc_news" gives two entries. It returns null for
		// null input, so callers must pass non-null.
		String[] entitlementArray = StringUtils.split(entitlemens, ',');

		// convert the entitlements to enabled services list
		Set<String> entitledSvcSet = new HashSet<String>();
		// Example: "bh_communities, bh_blogs" gives communities, blogs, wikis and forums; blogs is
		// added only once. Unknown entitlements are skipped. List order follows the HashSet, so it
		// is unspecified.
		for (int i = 0; i < entitlementArray.length; i++) {
			String svcStr = null;
			String entitlement = StringUtils.trimToNull(entitlementArray[i]);
			if (entitlement != null) {
				// Keys are matched after trimming, and case-sensitively.
				svcStr = entitlementToServiceMap.get(StringUtils
						.trim(entitlementArray[i]));
			}

			if (svcStr != null) {
				String[] cur = StringUtils.split(svcStr, ',');
				// since entitledSvcSet is a Set, there are no duplicated
				// adds...
				entitledSvcSet.addAll(Arrays.asList(cur));
			}
		}

		returnServices.addAll(entitledSvcSet);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getServicesFromEntitlements: entitlemens = "
					+ entitlemens + ", returning services: " + returnServices);
		}
		return returnServices;
	}

	/**
	 * @return @{code List<String>} - list of the config enabled services that
	 *         need to do entitlement check ***Make sure that all services not
	 *         in this list should always return "TRUE"
	 */
	private List<String> getDefaultEntitledServices() {
		// Computed once, on first use. Later setDefaultEnabledServices calls do not change it.
		// Example: check list contains files, defaults are [files, search], result is [files].
		if (defaultEntitledServices == null) {
			defaultEntitledServices = new ArrayList<String>();

			Iterator<String> iter = entitlementCheckServices.iterator();
			while (iter.hasNext()) {
				String service = iter.next();
				if (defaultEnabledServices.contains(service)) {
					defaultEntitledServices.add(service);
				}
			}
		}

		return defaultEntitledServices;
	}

	/**
	 * Check to see if user entitlement checking is needed
	 * 
	 * @return whether we should check user enablement from the given context.
	 *         this iss the first method to call before calling any other
	 *         service's entitlement checking methods.
	 */
	public boolean shouldCheckUserEntitlement(String serviceName) {
		boolean returnVal = false;
		// Services outside the check list return false here, meaning no check is needed and the
		// service counts as entitled.
		if (this.shouldHandleUserEntitlement()
				&& entitlementCheckServices.contains(serviceName)) {

			String entitlementString = null;

			if (this.isTestUserEntitlement()) { // for unit testing purpose
				String testUser = this.getRemoteUserThreadLocal();
				String entitlements = this
						.getTestEntitlementsForUser(testUser);

				returnVal = ((testUser != null) && (entitlements != null));

			} else if (this.isLotusLive) {
				entitlementString = this.getCurrentCloudUserEntitlements();
				returnVal = (entitlementString != null);
			}
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("ConnectionsEntitlementHelper: shouldCheckUserEntitlement for service: "
					+ serviceName + ", returning: " + returnVal);
		}
		return returnVal;
	}

	/**
	 * Check to see if user entitlement checking is needed
	 * 
	 * @return whether we should check user enablement from the given context.
	 *         this iss the first method to call before calling any other
	 *         service's entitlement checking methods.
	 */
	public boolean shouldCheckUserEntitlement(String serviceName, String userId,
			String orgId) {
		boolean returnVal = false;
		if (this.shouldHandleUserEntitlement()
				&& entitlementCheckServices.contains(serviceName)) {
			String entitlementString = null;

			if (this.isTestUserEntitlement()) { // for unit testing purpose
				String testUser = this.getRemoteUserThreadLocal();
				String entitlements = this
						.getTestEntitlementsForUser(testUser);

				returnVal = ((testUser != null) && (entitlements != null));

			} else {
				// When asking about the request's own user, the cloud answer decides. For any
				// other user this returns true without a lookup, because
				// isServiceEntitled(service, userId) resolves them through the directory. orgId is
				// only logged.
				if ((userId != null)
						&& userId.equals(this.getRemoteUserIdThreadLocal())) {
					returnVal = shouldCheckUserEntitlement(serviceName);

				} else { // needs to check via BSS call
					returnVal = true;
				}
			}
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("ConnectionsEntitlementHelper: shouldCheckUserEntitlement for service: "
					+ serviceName
					+ ", userId = "
					+ userId
					+ ", orgId = "
					+ orgId + ", returning: " + returnVal);
		}
		return returnVal;
	}

	/**
	 * Set the test user entitlement info from property file...basically to
	 * faking the entitlktin info from the property file.
	 * 
	 * @param fileName
	 */
	public void setTestUserEntitlementFromPropertyFile(String fileName) {
		boolean isDebug = LOGGER.isDebugEnabled();
		try {

			if (isDebug) {
				LOGGER.debug("Loading user entitlement info from a file: "
						+ fileName);
			}
			// The file loads only once. Later calls with another name are ignored unless an
			// earlier load failed and reset this to null.
			if (testUserEntitlementFromFile == null) {
				testUserEntitlementFromFile = new Properties();

				if (isDebug) {
					LOGGER.debug("Loading file inputstream to Properties...");
				}
				testUserEntitlementFromFile.load(new FileInputStream(fileName));

				if (isDebug) {
					LOGGER.debug("Properties file loaded: "
							+ testUserEntitlementFromFile);
				}
			}
		} catch (Exception e) {
			LOGGER.info(" Failed to load the user entitlement from file: "
					+ fileName + ", ex = " + e);
			// Discard any partial load so isTestUserEntitlement stays false after a failure.
			testUserEntitlementFromFile = null;
		}
	}

	/**
	 * 
	 * @return current loggedin user entitlement info from BSS
	 */
	private String getCurrentCloudUserEntitlements() {
		String entitlements = null;
		boolean isDebug = LOGGER.isDebugEnabled();

		try {
			if (isDebug) {
				LOGGER.debug("Try to get entitlement from ThreadLocal via invoke() method: "
						+ ENTITLEMENT_GET_METHOD
						+ ", in class: "
						+ ENTITLEMENT_HELPER_CLASS);
			}

			// The helper class is loaded lazily on the first cloud lookup.
			if (entitlementHelperClassLoadAttempted == false) {
				loadConnectionsEntitlementHelperClass();
			}

			if (entitlementGetMethod != null) {
				// Called as a static, no-argument method. A non-String result fails the cast, is
				// caught below, and leaves entitlements null.
				entitlements = (String) entitlementGetMethod.invoke(null);
			} else {
				if (isDebug) {
					LOGGER.debug("No entitlement GET method available!");
				}

			}
			if (isDebug) {
				LOGGER.debug("Got entitlement from ThreadLocal via invoke method: "
						+ entitlements);
			}
		} catch (Exception e) {
			LOGGER.error("ConnectionsEntitlementHelper.getCurrentCloudUserEntitlements: Failed to invoke "
					+ ENTITLEMENT_GET_METHOD + " method, exception = " + e);
		} catch (Error e) {
			LOGGER.error("ConnectionsEntitlementHelper.getCurrentCloudUserEntitlements: Failed to invoke "
					+ ENTITLEMENT_GET_METHOD + " method, Caught error = " + e);
		}
		if (isDebug) {
			LOGGER.debug("ConnectionsEntitlementHelper.getCurrentCloudUserEntitlements: returning = "
					+ entitlements);
		}
		return entitlements;
	}

	/**
	 * Test only method to mock the entitlement for user with the given user id
	 *
	 * @param userId
	 *            -- the testuser GUID
	 * @return the mock entitlement for the given user from the entitlement
	 *         file, or null if no user is given or the user isn't set up
	 */
	private String getTestEntitlementsForUser(String userId) {
		String entitlements = null;
		boolean isDebug = LOGGER.isDebugEnabled();

		if (userId != null) {
			// Callers reach this only in test mode, so the Properties is non-null. The key is the
			// user id; the value is a comma-separated entitlement list.
			entitlements = (String) testUserEntitlementFromFile
					.getProperty(userId);
		}
		if (isDebug) {
			LOGGER.debug("getTestEntitlementsForUser: testUser = " + userId
					+ ", returning: " + entitlements);
		}
		return entitlements;
	}

	/**
	 * Given a service and a list of entitlements, see if this service is
	 * entitled
	 * 
	 * @param serviceName
	 * @param entitlementString
	 */
	private boolean isEntitlementContainService(String serviceName,
			String entitlementString) {
		boolean returnVal = false;

		if (entitlementString != null) {
			List<String> services = getServicesFromEntitlements(entitlementString);
			if (services.contains(serviceName) == true) {
				returnVal = true;
			}
		}
		return returnVal;
	}

	/**
	 * @param userId
	 *            - canonical name
	 * @return string of the user entitlements
	 */
	private String getEntitlementsFromDirectoryService(String userId) {
		String entitlements = null;
		DSObject result = null;
		boolean isDebug = LOGGER.isDebugEnabled();

		if (isDebug) {
			LOGGER.debug("Try to call Directory Service to get entitlements, with userId = "
					+ userId);
		}

		try {
			// Any failure is swallowed and logged only at debug. Null then reads as "no
			// entitlements".
			result = DSProviderFactory.INSTANCE.getProfileProvider().searchUserByExactIdMatch(userId);
			if (result != null) {
				entitlements = result.get_entitlements();
			}
		} catch (Exception e) {
			if (isDebug) {
				LOGGER.debug("ConnectionsEntitlementHelper: failed to make DS call: ex = "
						+ e);
			}
		}
		if (isDebug) {
			LOGGER.debug("From Directory Service call, got entitlements for userId = "
					+ userId + ", entitlements = " + entitlements);
		}
		return entitlements;
	}

	/**
	 * @param userId
	 *            -- canonical name or the login name?
	 * @return the string of entitlements for this user, taken from the current
	 *         user's ThreadLocal or from the Directory Service.
	 */
	private String getEntitlementsFromBSSByUserId(String userId) {
		boolean isDebug = LOGGER.isDebugEnabled();
		String returnVal = null;

		if (isDebug) {
			LOGGER.debug("getEntitlementsFromBSSByUserId: " + userId);
		}

		if (entitlementHelperClassLoadAttempted == false) {
			loadConnectionsEntitlementHelperClass();
		}

		try {
			// first, check if the requested user is the same as the LoggedinUser
			// for the existing request
			if ((userId != null)
					&& userId.equals(this.getRemoteUserIdThreadLocal())) {
				if (isDebug) {
					LOGGER.debug("requested userId is the same as the current user. Skipping calling BSS...");
				}

				// get current loggedin user entitlement and return...
				returnVal = getCurrentCloudUserEntitlements();

				if ((returnVal == null) && isDebug) {
					LOGGER.debug("ThreadLocal doesn't have the entitlements info. Returing all default services!");
				}
			}

			// now, if userId is different than the current user, try to get the
			// new user.
			if ((userId != null) && (returnVal == null)) {
				returnVal = getEntitlementsFromDirectoryService(userId);
			}
		} catch (Exception e) {
			LOGGER.debug("Failed to invoke method: "
					+ ENTITLEMENT_GET_BY_SUBSCRIBER_ID_METHOD + ", ex = " + e);
		}
		return returnVal;
	}

	/**
	 * Check to see if a service is entitled for the current authenticated user.
	 * This method should first call "shouldCheckUserEntitlement(serviceName)"
	 *
	 * @param serviceName
	 *            -- internal service name
	 * @return true if the user is entitled to access this service otherwise
	 *         false.
	 */
	public boolean isServiceEntitled(String serviceName)
			throws ConnectionsEntitlementException {
		boolean returnVal = false;
		boolean isDebug = LOGGER.isDebugEnabled();

		String entitlementString = null;

		if (isDebug) {
			LOGGER.debug("isServiceEntitled for service = " + serviceName);
		}

		// Test mode is checked first, so file entitlements apply even when shouldHandleEntitlement
		// is false. The user comes from the login thread-local, not a parameter.
		if (this.isTestUserEntitlement()) { // for unit testing purpose
			if (isDebug) {
				LOGGER.debug("Testing purpose: isServiceEntitled?...");
			}

			entitlementString = this
					.getTestEntitlementsForUser(this.getRemoteUserThreadLocal());
		} else if (this.shouldHandleUserEntitlement() == false) { // this will
																	// be true
																	// if
																	// LotusLive
																	// is
																	// false.
			if (isDebug) {
				LOGGER.debug("No entitlement handling needed, returning default value fom LCC.xml...");
			}
			// service is entitled by default
			returnVal = this.defaultEnabledServices.contains(serviceName);
		} else {// LotusLive envionrment
			if (isDebug) {
				LOGGER.debug("For Cloud environment, isServiceEntitled?...");
			}
			entitlementString = this.getCurrentCloudUserEntitlements();
		}

		if (isDebug) {
			LOGGER.debug("Found entitlements: " + entitlementString);
		}

		// Null entitlements outside the default branch leave false, so the service is not
		// entitled.
		if (null != entitlementString) {
			returnVal = this.isEntitlementContainService(serviceName,
					entitlementString);
		}

		if (isDebug) {
			LOGGER.debug("isServiceEntitled for service: " + serviceName
					+ "? returning: " + returnVal);
		}
		return returnVal;
	}

	/**
	 * Check to see if a service is entitled for the current authenticated user.
	 * This method should first call "shouldCheckUserEntitlement(serviceName)"
	 *
	 * @param serviceName
	 *            -- internal service name
	 * @param userId
	 *            -- the userId for entitlement checking
	 * @return true if the user is entitled to access this service otherwise
	 *         false.
	 */
	public boolean isServiceEntitled(String serviceName, String userId)
			throws ConnectionsEntitlementException {
		boolean returnVal = false;
		boolean isDebug = LOGGER.isDebugEnabled();

		if (isDebug) {
			LOGGER.debug("isServiceEntitled for service = " + serviceName
					+ ", userId = " + userId);
		}
		String entitlementString = null;

		if (this.isTestUserEntitlement()) { // for unit testing purpose
			if (isDebug) {
				LOGGER.debug("Testing purpose: isServiceEntitled?...");
			}
			entitlementString = this
					.getTestEntitlementsForUser(this.getRemoteUserThreadLocal());
		} else if (this.shouldHandleUserEntitlement() == false) {// this will be
																	// true if
																	// LotusLive
																	// is false.
			if (isDebug) {
				LOGGER.debug("No entitlement handling needed, returning default value fom LCC.xml...");
			}
			// service is entitled by default

			returnVal = this.defaultEnabledServices.contains(serviceName);
		} else { // else, running on cloud
			if (isDebug) {
				LOGGER.debug("Cloud envionrment, retrieving entitlements from BSS...");
			}

			entitlementString = getEntitlementsFromBSSByUserId(userId);
		}

		if (null != entitlementString) {
			returnVal = this.isEntitlementContainService(serviceName,
					entitlementString);
		}

		if (isDebug) {
			LOGGER.debug("isServiceEntitled for service: " + serviceName
					+ ", userId = " + userId + "? returning: " + returnVal);
		}
		return returnVal;
	}

	/**
	 * Check to see if a service is entitled for the current authenticated user.
	 * This method should first call "shouldCheckUserEntitlement(serviceName)"
	 *
	 * @param serviceName
	 *            -- internal service name
	 * @param userId
	 *            -- the userId for entitlement checking
	 * @param orgId
	 *            *-- the organization of the userId -- this shall be Null in
	 *            multitenancy always!
	 * @return true if the user is entitled to access this service otherwise
	 *         false.
	 */
	public boolean isServiceEntitled(String serviceName, String userId,
			String orgId) throws ConnectionsEntitlementException {
		boolean isDebug = LOGGER.isDebugEnabled();
		if (isDebug) {
			LOGGER.debug("isServiceEntitled for service = " + serviceName
					+ ", userId = " + userId + ", orgId = " + orgId);
		}

		boolean returnVal;
		// orgId does not affect the result; it is only logged.
		returnVal = isServiceEntitled(serviceName, userId);

		if (isDebug) {
			LOGGER.debug("isServiceEntitled for service? = " + serviceName
					+ ", userId = " + userId + ", orgId = " + orgId
					+ ", returning: " + returnVal);
		}
		return returnVal;
	}

	/**
	 * Get the list of entitled services for the current authenticated user list
	 * of enabled service For config enabled services, if it isn't part of the
	 * list returned by this method, it should be treated as "TRUE" in the UI,
	 * for nav etc.
	 *
	 * @return a list of enabled services for this user.
	 */
	public List<String> getEntitledServices()
			throws ConnectionsEntitlementException {
		List<String> retServices = new ArrayList<String>();
		boolean isDebug = LOGGER.isDebugEnabled();

		String entitlementString = null;

		if (isDebug) {
			LOGGER.debug("getEnabledServices for the current user...");
		}

		if (this.isTestUserEntitlement()) { // for unit testing purpose
			if (isDebug) {
				LOGGER.debug("Testing purpose, getting test entitlements.");
			}
			entitlementString = this
					.getTestEntitlementsForUser(this.getRemoteUserThreadLocal());
		} else if (this.shouldHandleUserEntitlement() == false) {// this will be
																	// true if
																	// running
																	// on
																	// LotusLive
																	// is false.
			if (isDebug) {
				LOGGER.debug("No entitlement handling needed, returning default value fom LCC.xml...");
			}
			// return ONLY the config enabled entitled services for the
			// "onpremise" environment.
			retServices = this.getDefaultEntitledServices();
		} else { // else, running on cloud
			if (isDebug) {
				LOGGER.debug("For Cloud environment, getting entitlements from threadlocal...");
			}

			entitlementString = this.getCurrentCloudUserEntitlements();
		}

		if (isDebug) {
			LOGGER.debug("Found entitlements: " + entitlementString);
		}

		// In the cloud branch, null entitlements yield an empty list.
		if (null != entitlementString) {
			retServices = this.getServicesFromEntitlements(entitlementString);
		}

		if (isDebug) {
			LOGGER.debug("getEntitledServices (for current logged in user), returning: "
					+ retServices);
		}
		return retServices;
	}

	/**
	 * Get the list of entitled services for the given authenticated user.
	 *
	 * @param userid
	 *            -- the userId for entitlement checking
	 *
	 * @return a list of enabled services for this user.
	 */
	public List<String> getEntitledServicesByUserId(String userid)
			throws ConnectionsEntitlementException {
		List<String> retServices = new ArrayList<String>();
		boolean isDebug = LOGGER.isDebugEnabled();

		String entitlementString = null;

		if (isDebug) {
			LOGGER.debug("getEntitledServicesByUserId: for userId = " + userid);
		}

		if (this.isTestUserEntitlement()) { // for unit testing purpose
			if (isDebug) {
				LOGGER.debug("Testing purpose, getting user's entitlements from properties file...");
			}
			// Unlike getEntitledServices, test mode here looks up the given user id, not the
			// thread-local user.
			entitlementString = this.getTestEntitlementsForUser(userid);
		} else if (this.shouldHandleUserEntitlement() == false) { // this will
																	// be true
																	// if
																	// LotusLive
																	// is false.

			if (isDebug) {
				LOGGER.debug("No entitlement handling needed, returning default value fom LCC.xml...");
			}
			// return ONLY the config enabled entitled services for the
			// "onpremise" environment.
			retServices = this.getDefaultEntitledServices();
		} else {// else, running on cloud
			if (isDebug) {
				LOGGER.debug("For Cloud environment, getEntitledServicesByUserId...");
			}
			// Uses the current user's request entitlements when ids match, otherwise the
			// directory.
			entitlementString = this.getEntitlementsFromBSSByUserId(userid);
		}

		if (null != entitlementString) {
			retServices = this.getServicesFromEntitlements(entitlementString);
		}
		if (isDebug) {
			LOGGER.debug("getEntitledServicesByUserId: userId = " + userid
					+ ", returning: " + retServices);
		}
		return retServices;
	}

	/**
	 * Get the list of entitled services for the given authenticated user.
	 *
	 * @param userid
	 *            -- the userId for entitlement checking
	 * @param orgId
	 *            -- the organization of the userId -- this shall be Null in
	 *            multitenancy always!
	 * @return a list of enabled services for this user.
	 */
	public List<String> getEntitledServicesByUserId(String userid, String orgId)
			throws ConnectionsEntitlementException {
		List<String> retServices = new ArrayList<String>();
		boolean isDebug = LOGGER.isDebugEnabled();

		if (isDebug) {
			LOGGER.debug("getEntitledServicesByUserId, for userId = " + userid
					+ ", orgId = " + orgId);
		}

		// orgId does not affect the result; it is only logged.
		retServices = getEntitledServicesByUserId(userid);

		if (isDebug) {
			LOGGER.debug("getEntitledServicesByUserId, for userId = " + userid
					+ ", orgId = " + orgId + "returning: " + retServices);
		}
		return retServices;
	}

	/**
	 * @param strList
	 *            -- comma separated string to be turned into a List object.
	 * @param entitlement
	 *            - - the vallue to check to see if the value is contained in
	 *            the list.
	 */
	public boolean containsEntitlement(String strList, String entitlement) {
		boolean returnVal = false;
		boolean isDebug = LOGGER.isDebugEnabled();

		// A null list or null entitlement is always false.
		if ((strList == null) || (entitlement == null)) {
			returnVal = false;
		} else {

			String[] entitlementArray = StringUtils.split(strList, ',');

			// convert the entitlements to enabled services list
			Set<String> entitledList = new HashSet<String>();
			for (int i = 0; i < entitlementArray.length; i++) {
				String entitlementStr = StringUtils
						.trimToNull(entitlementArray[i]);
				if (entitlementStr != null) {
					entitledList.add(entitlementStr);
				}
			}

			// Tokens are trimmed and empty ones dropped. Example: " a , b" contains "b" but not
			// "B".
			returnVal = entitledList.contains(entitlement);

			if (isDebug) {
				LOGGER.debug("Does entitlements contain this entitlement? entitlements = "
						+ strList
						+ ", entitlement = "
						+ entitlement
						+ ", retval = " + returnVal);
			}
		}
		return returnVal;
	}

	/**
	 * Check if the given user has the entitlement
	 * 
	 * @param entitlement
	 * @param userId
	 * @param orgId
	 * @return whether the entitlement is part of the user's list of
	 *         entitlements.
	 */
	public boolean hasEntitlement(String entitlement, String userId,
			String orgId) throws ConnectionsEntitlementException {
		boolean result = false;
		boolean isDebug = LOGGER.isDebugEnabled();

		if (isDebug) {
			LOGGER.debug("Entering hasEntitlement() check: entitlement = "
					+ entitlement + ", userId = " + userId + ", orgId = "
					+ orgId);
		}

		// check if this entitlement is supposed to be ignored.
		if ((this.ignoredEntitlements != null)
				&& (this.ignoredEntitlements.equalsIgnoreCase("all") || this
						.containsEntitlement(this.ignoredEntitlements,
								entitlement))) {

			if (isDebug) {
				LOGGER.debug("Ignore checking for this entitlement: "
						+ entitlement + ", based on ignoredEntitlements = "
						+ this.ignoredEntitlements + ", returning default: "
						+ result);
			}
			return result;
		}

		String entitlementString = null;
		if (this.isTestUserEntitlement()) { // for unit testing purpose
			if (isDebug) {
				LOGGER.debug("Testing purpose: hasEntitlement?...");
			}

			entitlementString = this.getTestEntitlementsForUser(userId);
		} else if (this.shouldHandleUserEntitlement() == false) {
			if (isDebug) {
				LOGGER.debug("No entitlement handling needed, always returning false for any entitlement!");
			}
			result = false;
		} else { // else, running on cloud
			if (isDebug) {
				LOGGER.debug("Cloud envionrment, checking entitlements, retrieving entitlements from BSS...");
			}

			entitlementString = getEntitlementsFromBSSByUserId(userId);
		}

		if (isDebug) {
			LOGGER.debug("Found entitlements for userId: " + userId
					+ ", entitlements = " + entitlementString);
		}

		if (null != entitlementString) {
			result = this.containsEntitlement(entitlementString, entitlement);
		}

		if (isDebug) {
			LOGGER.debug("hasEntitlement ? = " + entitlement + ", userId = "
					+ userId + ", orgId = " + orgId + ", returning: " + result);
		}
		return result;
	}

	/**
	 * Caches the current login user's entitlements (from the request's cloud entitlements) on the
	 * user's directory entry, so later lookups of that user by id need no further call.
	 * 
	 * @param user
	 *            -- the directory entry of the current login user
	 */
	public void cacheCurrentEntitlementsInDirectoryService(DSObject user) {
		String entitlements = getCurrentCloudUserEntitlements();
		if ((user != null) && (entitlements != null)) {
			user.set_entitlements(entitlements);
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("cacheCurrentEntitlementsInDirectoryService: user = " + user
					+ ", entitlements = " + entitlements);
		}
	}
}
