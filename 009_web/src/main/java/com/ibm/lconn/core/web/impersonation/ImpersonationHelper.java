/*
 * Parses the X-LConn-RunAs request header into the identity of a user the caller wants to act as,
 * resolves that user and the caller through the profile directory provider, and decides per
 * organization whether impersonation is enabled. All of this happens once, in init, which both
 * constructors call; every later method only reads the fields init set. isImpersonationAllowed
 * combines that per-request flag with the static role list from setupImpersonationRoles and an
 * organization match among caller, impersonated user and content. The identity getters prefer the
 * directory record and fall back to raw header values only outside multi-tenant configuration and
 * only when fallback was not turned off.
 */
package com.ibm.lconn.core.web.impersonation;

import com.ibm.connections.directory.services.DSProvider;
import com.ibm.connections.directory.services.DSProviderFactory;
import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.connections.directory.services.exception.DSException;
import com.ibm.connections.mtconfig.ConfigEngine;
import com.ibm.connections.mtconfig.interfaces.ConfigEngineNotReadyException;
import com.ibm.connections.mtconfig.interfaces.IConfigEngine;
import com.ibm.lconn.core.gatekeeper.LCGatekeeper;
import com.ibm.lconn.core.gatekeeper.LCSupportedFeature;
import com.ibm.lconn.core.web.exception.InvalidImpersonationException;
import com.ibm.lconn.core.web.exception.InvalidUserImpersonationException;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.ibm.lconn.core.url.ThreadHttpRequest;

/**
 * This class provides access to the impersonation information as found in the
 * headers. It encapsulates the logic used to find the impersonated user's
 * information and also includes a number of provided policies.
 * 
 * The behavior of this class is influenced by static methods within this class.
 */

public class ImpersonationHelper {

    /**
     * Header whose comma-separated tokens carry the key=value pairs below; when it is absent or
     * empty, init leaves every instance field at its default.
     */
    public static final String RUNAS_HEADER 				= "X-LConn-RunAs";
    /**
     * Each prefix is matched only at position 0 of a trimmed token, and the rest of the token
     * becomes the value.
     */
    public static final String RUNAS_HEADER_USERID			= "userid=";
    public static final String RUNAS_HEADER_USEREMAIL		= "useremail=";
    public static final String RUNAS_HEADER_USERNAME		= "username=";
    public static final String RUNAS_HEADER_USERORG			= "userorg=";
    public static final String RUNAS_HEADER_EXCLUDEROLE 	= "excludeRole=";
    public static final String RUNAS_HEADER_FALLBACK		= "fallback=";
    public static final String RUNAS_HEADER_FALLBACKUSEREMAIL		= "fallbackUseremail=";
    /**
     * Read only when the run-as-for gatekeeper feature is enabled for the impersonated user's
     * organization.
     */
    public static final String RUNAS_FOR_HEADER  			= "X-LConn-RunAs-For";
    private static final Log LOGGER                 =  LogFactory.getLog(ImpersonationHelper.class);
    
	/**
	 * Resolved once at class load and shared by all instances; it serves the user-by-id,
	 * user-by-email and caller-by-principal lookups.
	 */
	private static DSProvider _dsProvider = DSProviderFactory.INSTANCE.getProfileProvider();
	/**
	 * Shared across instances; init checks it for null before asking it for the per-organization
	 * policy.
	 */
	private static IConfigEngine configEngine = ConfigEngine.getInstance();
	/**
	 * Static, yet reassigned by every init that reaches the policy check.
	 */
	private static VenturaConfigurationProvider vcp = null;

	// This is set once at the beginning so it should be thread safe without synchronization
	private static String[] roles = new String[0];
	
	public enum RunAsFor 
	{
		MIGRATION, 
		APPLICATION;
		
		/**
		 * Trims and upper-cases the text, so " application " gives APPLICATION; null or any
		 * unknown text gives MIGRATION rather than an exception.
		 */
		public static RunAsFor fromString(String str) {
		    if (str != null) {
		        try {
		        	return RunAsFor.valueOf(str.trim().toUpperCase());
		        } catch (IllegalArgumentException ex) {
		        }
		    }
		    return MIGRATION;
		}
	}

    private HttpServletRequest request = null;
    /**
     * Stays false unless init passes the policy check, so a request without the header is never
     * allowed.
     */
    private boolean isImpersonationAllowed = false;
    private boolean useHeaderInfo = true;  // If it is MT env, no retrieve anything from here.
    
    private String userid = null;
    private String useremail = null;
    private String username = null;
    private String userorg = null;
    /**
     * Starts as an empty array, so getExcluedRole never returns null even when the header is
     * missing.
     */
    private String[] excludeRoles =  new String[] {};

    private DSObject dsObject = null;
    private DSObject callerDSObject = null;
    /**
     * Organization of the caller, taken from the caller's directory record; it stays null when
     * that record was not found.
     */
    private String callerOrg = null;
    
    /**
     * Only the exact value false, in any case, turns this off; any other fallback= value leaves it
     * true.
     */
    private boolean isFallback = true; 
    private String fallbackUseremail = null;
    private DSObject fallbackDsObject = null;
    private RunAsFor runAsFor = null;
    private boolean isRunAsForEnabled = false;
    
    /**
     * Set as soon as a non-empty header is seen, whether or not any user was then resolved or
     * allowed.
     */
    private boolean isImpersonationRequest = false;
    

    
	/**
	 * Creates a new ImpersonationHelper using ThreadHttpRequest as the
	 * HttpServletRequest to get the runas header from to determine if personation is allowed.
	 */
    public ImpersonationHelper() {
    	init(ThreadHttpRequest.get());
    	
    }
    
	/**
	 * Creates a new ImpersonationHelper using the supplied request
	 * as the HttpServletRequest to get the runas header from to determine if personation is allowed.
	 * 
	 * @param request to get the runas header from to determine if impersonation is allowed
	 */
    public ImpersonationHelper(HttpServletRequest request) {
    	init(request);
    }
    
    /**
     * Reports only that the RunAs header was present and non-empty; it says nothing about policy
     * or roles.
     */
    public boolean IsValidImpersonationRequest(){
    	return isImpersonationRequest;
    }
    
    /**
     * Fills every instance field in a fixed order: parse the header, look up the impersonated user
     * and the caller, check the organization policy, then read the run-as-for header.
     */
    private void init(HttpServletRequest request) {
    	this.request = request;
		String headerVal = this.request.getHeader(RUNAS_HEADER);
		boolean isConditionSatisfied = headerVal != null && ! headerVal.isEmpty();
		if (isConditionSatisfied) {
			isImpersonationRequest = true;
			List<String> excludeRolesList = new ArrayList<String>();
			// StringTokenizer skips empty tokens. For "userid=abc, excludeRole=admin
			// ,fallback=false" the trimmed tokens are userid=abc, excludeRole=admin and
			// fallback=false. A repeated key overwrites the earlier value, and tokens matching no
			// prefix are ignored.
			StringTokenizer tokenizer = new StringTokenizer(headerVal, ",");
			while (tokenizer.hasMoreTokens()) {
				String item = tokenizer.nextToken().trim();
				String pattern = RUNAS_HEADER_USEREMAIL;
				int beginIdx = item.indexOf(pattern);
				if (beginIdx == 0) {
					useremail = item.substring(beginIdx + pattern.length());
					continue;
				}
				pattern = RUNAS_HEADER_USERID;
				beginIdx = item.indexOf(pattern);
				if (beginIdx == 0) {
					userid = item.substring(beginIdx + pattern.length());
					continue;
				}
				pattern = RUNAS_HEADER_USERNAME;
				beginIdx = item.indexOf(pattern);
				if (beginIdx == 0) {
					username = item.substring(beginIdx + pattern.length());
					continue;
				}
				pattern = RUNAS_HEADER_USERORG;
				beginIdx = item.indexOf(pattern);
				if (beginIdx == 0) {
					userorg = item.substring(beginIdx + pattern.length());
					continue;
				}
				// The fallback= prefix cannot match fallbackUseremail= tokens, because there the
				// character after "fallback" is U, not =.
				pattern = RUNAS_HEADER_FALLBACK;
				beginIdx = item.indexOf(pattern);
				if (beginIdx == 0) {
					String bString = item.substring(beginIdx + pattern.length());
					if("false".equalsIgnoreCase(bString)) {
						isFallback = false;
					}
					continue;
				}
				pattern = RUNAS_HEADER_FALLBACKUSEREMAIL;
				beginIdx = item.indexOf(pattern);
				if (beginIdx == 0) {
					fallbackUseremail = item.substring(beginIdx + pattern.length());
					continue;
				}
				pattern = RUNAS_HEADER_EXCLUDEROLE;
				beginIdx = item.indexOf(pattern);
				if (beginIdx == 0) {
					// Only excludeRole values are trimmed after the prefix; empty roles are
					// dropped and repeats are kept in header order.
					String role = item.substring(beginIdx + pattern.length()).trim();
					if(role.length() > 0) {
						excludeRolesList.add(role);
					}
				}
			}
			excludeRoles = excludeRolesList.toArray(new String[excludeRolesList.size()]);
			
			// A header carrying only username or userorg skips every directory lookup, leaving
			// dsObject, callerDSObject and callerOrg null.
			boolean gotUserIdentifier = (userid != null && userid.length() > 0)
					|| (useremail != null && useremail.length() > 0);			
			
			if(gotUserIdentifier) {
				try {
					// userid is tested only for null, so a userid that is present but empty still
					// takes precedence over useremail.
					if (userid != null) {
						dsObject = _dsProvider.findUserByID(userid, userorg);
						if (LOGGER.isDebugEnabled())
							LOGGER.debug("ImpsersonationHelper: Retrieve DSObject using userid: "+userid);                 
					} else if (useremail != null) {
 						dsObject = _dsProvider.findUserByEmail(useremail, userorg);
						if (LOGGER.isDebugEnabled())
							LOGGER.debug("ImpsersonationHelper: Retrieve DSObject using useremail: "+useremail);                
					}
					// The fallback email is tried only when the primary lookup found nothing,
					// fallback is not disabled and fallbackUseremail was supplied; it is searched
					// in the same userorg.
					if (dsObject == null && isFallback && fallbackUseremail != null) {
						dsObject = _dsProvider.findUserByEmail(fallbackUseremail, userorg);
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("ImpsersonationHelper: dsObject is null : " + (dsObject == null) + " isFallback:"+isFallback);
						}
						LOGGER.debug("ImpsersonationHelper: Retrieve DSObject using fallbackUseremail: "+fallbackUseremail);     
					}
					String caller = request.getRemoteUser(); // it could return null.
					// The caller is looked up with no organization; if no record is found,
					// callerOrg stays null and isImpersonationAllowed later returns false.
					callerDSObject = _dsProvider.findUserByPrincipal(caller, null);
					if ( callerDSObject != null){
						callerOrg = callerDSObject.get_orgid();
					}
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("ImpsersonationHelper: Retrieve caller DSObject using login: " + caller);
					}
				} catch (DSException ex) {
					if (LOGGER.isErrorEnabled())
						LOGGER.error("ImpsersonationHelper: ERROR when Retrieve DSObject: " + ex.getLocalizedMessage(),ex);
					
				}
			}

		try {
			vcp = VenturaConfigurationProvider.Factory.getInstance();  
			// In multi-tenant mode the getters stop using header values, and the policy is read
			// for the impersonated user's organization.
			if (vcp.isMultiTenantConfigEngineEnabled()) {
				useHeaderInfo = false;
				// Without an organization id both isImpersonationAllowed and isRunAsForEnabled
				// stay false.
				if (dsObject == null || dsObject.get_orgid() == null || dsObject.get_orgid().isEmpty()) {
					if (LOGGER.isDebugEnabled())
						LOGGER.debug("ImpsersonationHelper: Unable to initialize the config. can not finde the user organization id");
				} else {
						boolean enableImpersonation_configEngine = false;
						boolean enableImpersonation_Gatekeeper = false;
	
						if (configEngine == null) {
							if (LOGGER.isDebugEnabled())
								LOGGER.debug("ImpsersonationHelper: ConfigEngine.getInstance() returns null");
						} else {
							try {
								String strText = configEngine.getConfigurationValue("allow.impersonation", dsObject.get_orgid());
								// parseBoolean yields false for null or anything other than true
								// in any case, so a missing setting counts as disabled.
								enableImpersonation_configEngine = Boolean.parseBoolean(strText);
								if (LOGGER.isDebugEnabled()) {
									LOGGER.debug("ImpsersonationHelper: Organization ID to check policy: "+dsObject.get_orgid());
								    if (null != strText) {
								        LOGGER.debug("ImpsersonationHelper: configEngine.getConfigurationValue() returned value: " + strText);
								    }
								    else {
								        LOGGER.debug("ImpsersonationHelper: configEngine.getConfigurationValue() returned value: " + "NULL");
								    }
								}   
	
							} 
							catch (ConfigEngineNotReadyException ex) {
								if (LOGGER.isDebugEnabled())
									LOGGER.debug("ImpsersonationHelper: Failed to call config engine, ConfigEngineNotReadyException thrown");
	
							}
						}
	
						try {
							// Any exception from the gatekeeper is caught, so a failed check
							// simply leaves this flag false.
							enableImpersonation_Gatekeeper = LCGatekeeper.isEnabled(LCSupportedFeature.CONNECTIONS_ENABLE_IMPERSONATION, dsObject.get_orgid());
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug("ImpsersonationHelper: Organization ID to check Gatekeeper: "+dsObject.get_orgid());
								LOGGER.debug("ImpsersonationHelper: enableImpersonation_Gatekeeper returned value: " + enableImpersonation_Gatekeeper);

							}  
						}
						catch (Exception ex) {
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug("ImpsersonationHelper: Failed to call Gatekeeper");
							}
						}
	
						// Either source is enough: a config value of false together with an
						// enabled gatekeeper feature still allows impersonation.
						isImpersonationAllowed = (enableImpersonation_configEngine || enableImpersonation_Gatekeeper) ;
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("ImpsersonationHelper: Organization ID to check policy: " + dsObject.get_orgid());
							if (isImpersonationAllowed) {
								LOGGER.debug("ImpsersonationHelper: Impersonation policy check PASSED");
							} 
							else {
								LOGGER.debug("ImpsersonationHelper: Impersonation policy check FAILED");
							}       
						}
						
						try
						{
							// Checked independently of the impersonation decision above, so
							// run-as-for can be enabled even when impersonation is not allowed.
							isRunAsForEnabled = LCGatekeeper.isEnabled(LCSupportedFeature.CONNECTIONS_ENABLE_IMPERSONATION_RUNAS_FOR, dsObject.get_orgid());
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug("ImpsersonationHelper: Organization ID to check Gatekeeper: "+dsObject.get_orgid());
								LOGGER.debug("ImpsersonationHelper: isRunAsForEnabled returned value: " + isRunAsForEnabled);

							}  
						}
						catch (Exception ex) {
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug("ImpsersonationHelper: Failed to call Gatekeeper");
							}
						}
					}
			} else {
				// Outside multi-tenant mode the organization policy always passes here; the role
				// and organization checks in isImpersonationAllowed still apply.
				isImpersonationAllowed = true;
				
	    		try
	    		{
	    			isRunAsForEnabled = LCGatekeeper.isEnabled(LCSupportedFeature.CONNECTIONS_ENABLE_IMPERSONATION_RUNAS_FOR, dsObject.get_orgid());
	    			if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("ImpsersonationHelper: Organization ID to check Gatekeeper: "+dsObject.get_orgid());
						LOGGER.debug("ImpsersonationHelper: isRunAsForEnabled returned value: " + isRunAsForEnabled);

					}  
	    		}
	    		catch (Exception ex) { // dsObject or the gatekeeper could be null here
	    			if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("ImpsersonationHelper: Failed to call Gatekeeper");
					}
	    		}
			}
		} catch (VenturaConfigException e) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("ImpsersonationHelper: Unable to initialize the config.");
			// Rethrown unchecked, so a configuration failure makes the constructor itself fail.
			throw new RuntimeException(e);
		}
		
		if (isRunAsForEnabled)
		{
			// When the gate is on but the header is missing, fromString gives MIGRATION; when the
			// gate is off, runAsFor stays null.
			runAsFor = RunAsFor.fromString(this.request.getHeader(RUNAS_FOR_HEADER));
		}
		}
    }

	/**
	 * Allows for setting of the roles that are expected to be visible via 
	 * HttpServletRequest.isUserInRole. This should be called before any instances
	 * of ImpersonationHelper are created.
	 * 
	 * @param roles allowed to initiate an impersonation request
	 */
	public static void setupImpersonationRoles(String[] roles) {
		// The array reference is stored as given and shared by every instance created afterwards;
		// the default is an empty array.
		ImpersonationHelper.roles = roles;
	}
	
	/**
	 * This returns true if impersonation is allowed for the given content item.
	 * 
	 * Any one of the following conditions is false would return false, 
	 * otherwise true.
	 *  1. The caller should have one of the roles specified via setupImpersonationRoles.
	 *  2. The caller should be in the same tenant as the impersonated user. 
	 *  3. The caller's tenant should match the tenant of the content item.
	 * A caller with one of the roles whose dsobject has no orgid is always allowed.
	 *  
	 * @param contentOrgId the content item's organization id
	 * @return true if impersonation is allowed
	 */
	public boolean isImpersonationAllowed(String contentOrgId) {

		boolean isOrgAllowed = false;
		// This gate holds the init result: no header, no resolved organization, or a failed policy
		// check all end here.
		if (! isImpersonationAllowed) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("ImpsersonationHelper: isImpersonationAllowed: false. "
						   + "This is not a validate impersonation request, or the organization does not enable impersonation policy");
           }
			return false;
		}

		// simply loop through and look for a role that matches
		boolean hasRole = false;
		// With the default empty roles array no caller has a role, so the method returns false.
		for (String role : roles) {
			if (request.isUserInRole(role)) {
				hasRole = true;
				break;
			}
		}
		if (hasRole) {
			String impersonatorOrgId = null;
			// a caller whose dsobject carries no orgid is always allowed
			if (callerDSObject != null && callerDSObject.get_orgid() == null){
				// This shortcut skips both organization comparisons and the content organization
				// entirely.
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("ImpsersonationHelper: isImpersonationAllowed: true, dsobject of caller do not contain orgid");
	           }
				return true;
			}
			
			if (contentOrgId == null || contentOrgId.isEmpty()) {
			}
			
			// In multi-tenant mode with no resolved user, impersonatorOrgId stays null, so the
			// equality check below fails.
			if (null != dsObject) {
				impersonatorOrgId = dsObject.get_orgid();
			}
			else if (useHeaderInfo) {
				impersonatorOrgId = userorg;  
			}
			if (callerOrg == null) isOrgAllowed = false; 
			else {
				// All three organizations must match: caller a, impersonated user a and content b
				// gives false, and a null contentOrgId always gives false.
				isOrgAllowed = callerOrg.equals(impersonatorOrgId) && callerOrg.equals(contentOrgId);
			}
			
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("ImpsersonationHelper: isImpersonationAllowed: " + isOrgAllowed + "," + "caller orgid:" + callerOrg + " impersonator org:"+ impersonatorOrgId +" content Org:" + contentOrgId);
			}
		}
		else {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("ImpsersonationHelper: isImpersonationAllowed: false, the caller do not have right to do impersonation");
			}
		}
		return isOrgAllowed;
	}

	/**
	 * see getImpersonatedUserEmail, this method is not required.
	 */
	@Deprecated
	public boolean isImpersonation() {
		// Always returns false, whatever the header contained.
		return false;
	}

	public String getImpersonatedUserDirectoryId() throws InvalidUserImpersonationException, InvalidImpersonationException{
		String directoryId = null;
		// The record comes from init, so this getter and the three after it all follow one
		// pattern: directory value first, then the fallback rules.
		DSObject impersonatedUserDSObject = getImpersonatedUserDSObject();
		if (null != impersonatedUserDSObject) {
			directoryId = impersonatedUserDSObject.get_id();
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("ImpsersonationHelper: Retrieve directoryId from dsobject, directoryId: "+directoryId);
		} else {
			// Without a resolved user, a header carrying fallback=false turns every identity
			// getter into InvalidUserImpersonationException.
			if(!isFallback) { 
				throw new InvalidUserImpersonationException();
			}
			if (useHeaderInfo) {
				if (userid == null) {
					if (LOGGER.isDebugEnabled())
						LOGGER.debug("ImpsersonationHelper: Can not find directoryId from DSObject or 'X-LConn-RunAS' header.");
					// Header fallback needs an explicit userid; a header that named only useremail
					// ends up here.
					throw new InvalidImpersonationException(); 
				}
				
				directoryId = userid;
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("ImpsersonationHelper: Retrieve directoryId from 'X-LConn-RunAS' header, directoryId: "+directoryId);
			} else {
				// In multi-tenant mode a missing user yields null without an exception.
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("ImpsersonationHelper: Retrieve directoryId Fail, dsobject for the impersonator does not exist. ");
			}
			
		}
			
		return directoryId;
	}

	public String getImpersonatedUserDisplayName() throws InvalidUserImpersonationException, InvalidImpersonationException{
		String displayName = null;
		DSObject impersonatedUserDSObject = getImpersonatedUserDSObject();
		if (null != impersonatedUserDSObject) {
			displayName = impersonatedUserDSObject.get_name();
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("ImpsersonationHelper: Retrieve displayName from dsobject, displayName: "+displayName);
		} else {
			if(!isFallback) { 
				throw new InvalidUserImpersonationException();
			}
			if (useHeaderInfo) {
				if (username == null) {
					if (LOGGER.isDebugEnabled())
						LOGGER.debug("ImpsersonationHelper: Can not find displayName from DSObject or 'X-LConn-RunAS' header.");
					throw new InvalidImpersonationException(); 
				}
				
				displayName = username;
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("ImpsersonationHelper: Retrieve displayName from 'X-LConn-RunAS' header, displayName: "+displayName);
			}
			else {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("ImpsersonationHelper: Retrieve displayName Fail, dsobject for the impersonator does not exist. ");
			}
			
		}
			
		return displayName;
	}

	public String getImpersonatedUserTenantid() throws InvalidUserImpersonationException, InvalidImpersonationException {
		String tenantId = null;
		DSObject impersonatedUserDSObject = getImpersonatedUserDSObject();
		if (null != impersonatedUserDSObject) {
			tenantId = impersonatedUserDSObject.get_orgid();
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("ImpsersonationHelper: Retrieve tenantid from dsobject, tenantid: "+tenantId);
		} else {
			if(!isFallback) { 
				throw new InvalidUserImpersonationException();
			}
			if (useHeaderInfo) {
				// Unlike the id and display-name getters, a missing userorg returns null here
				// instead of throwing.
				tenantId = userorg;
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("ImpsersonationHelper: Retrieve tenantid from 'X-LConn-RunAS' header, tenantid: "+tenantId);
			} else {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("ImpsersonationHelper: Retrieve tenantid Fail, dsobject for the impersonator does not exist. ");
			}
			
		}
			
		return tenantId;
	}
	
	
	public String getImpersonatedUserEmail() throws InvalidUserImpersonationException, InvalidImpersonationException {
		String email = null;
		DSObject impersonatedUserDSObject = getImpersonatedUserDSObject();
		if (null != impersonatedUserDSObject) {
			email = impersonatedUserDSObject.get_email();
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("ImpsersonationHelper: Retrieve email from dsobject, tenantid: "+email);
		} else {
			if(!isFallback) { 
				throw new InvalidUserImpersonationException();
			}
			if (useHeaderInfo) {
				// A missing useremail returns null here; no InvalidImpersonationException is
				// thrown.
				email = useremail;
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("ImpsersonationHelper: Retrieve email from 'X-LConn-RunAS' header, tenantid: "+email);
			} else {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("ImpsersonationHelper: Retrieve email Fail, dsobject for the impersonator does not exist. ");
			}
			
		}
			
		return email;
	}

	public DSObject getImpersonatedUserDSObject() throws InvalidUserImpersonationException, InvalidImpersonationException {
		// Returns the record resolved in init, which is null when no lookup ran or none matched;
		// nothing in this body throws.
		return dsObject;
	}

	public String[] getExcluedRole() {
		// Returns the same internal array each time, in header order.
		return excludeRoles;
	}
	
	public boolean isRunAsForEnabled()
	{
		return isRunAsForEnabled;
	}
	
	public RunAsFor getRunAsFor()
	{
		// Null unless the run-as-for feature was enabled during init.
		return runAsFor;
	}
}
