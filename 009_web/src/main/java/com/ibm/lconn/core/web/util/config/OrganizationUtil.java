package com.ibm.lconn.core.web.util.config;

import com.ibm.connections.directory.services.DSProviderFactory;
import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.lconn.core.util.ResourceBundleHelper;
import com.ibm.lconn.core.web.mt.TenantLookupFilter;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Resolves the current user's organization name from the tenant request attributes in multitenant
 * mode, or from the configured name otherwise.
 */
public class OrganizationUtil {

	private static final Log LOGGER = LogFactory.getLog(OrganizationUtil.class);

    /** Recognized Guest organization ids */
	public static final String LOTUS_LIVE_GUEST_ORG_ID = "0";
	private static final String LOTUS_LIVE_GUEST_ORG_ID_VARIANT = "org0";
    
    /**
     * Get the name of the Organization containing the current user
     *
     * @param request The HttpServletRequest for this user.
     * @return String name of organization if in Multitenant mode, else configured name.
     */
    public static String getOrganizationNameForCurrentUser(HttpServletRequest request) {
    	return getOrganizationNameForCurrentUser(request, true);
    }

    /**
     * In multitenant mode a name attribute already on the request wins. Without it the name is
     * looked up by id, and that branch never returns null. The flag only matters outside
     * multitenant mode.
     */
    public static String getOrganizationNameForCurrentUser(HttpServletRequest request, boolean appendSuffixToGenericName) {
        String orgName = null;
        VenturaConfigurationHelper config = VenturaConfigurationHelper.Factory.getInstance();
        if (config.isMultiTenant()) { // If we're in an online environment ..
            orgName = (String) request.getAttribute(TenantLookupFilter.ORGANIZATION_NAME_ATTRIBUTE);
            if (orgName == null) {
                String orgId = (String) request.getAttribute(TenantLookupFilter.ORGANIZATION_ID_ATTRIBUTE);
                // TODO: handle the 'Unknown (theId)' string in the callers..
                try {
                    DSObject org = DSProviderFactory.INSTANCE.getProfileProvider().findOrganizationByID(orgId);
                    if (org != null) {
                        return org.get_name();
                    }
                } catch (Throwable t) {
					if (LOGGER.isErrorEnabled()) {
						LOGGER.error("Failure looking up organization name", t);
					}
                }
                // Reached when the lookup found nothing or failed. A missing id attribute gives
                // "Unknown Organization (null)".
                return "Unknown Organization (" + orgId + ")";
            }
        } else {
            // get the configured organization name, falling back to the generic name
            orgName = config.getOrgName();
            // With the flag false, an empty configured name is returned unchanged, which may be
            // null or "".
            if (StringUtils.isEmpty(orgName) && appendSuffixToGenericName) {
            	ResourceBundleHelper bundle = new ResourceBundleHelper("com.ibm.lconn.core.web.resources.resources-general", request.getLocale());
            	orgName = bundle.getString("generic.organization.name");
            }
        }

        return orgName;
    }
        
    /**
     * Get the label for the "My Organization Communities" link in the global popup, which involves the current user's organization.
     * 
     * @param request The HttpServletRequest for this user.
     * @return label String, or null if this link should not appear
     */
    public static String getMyOrganizationCommunitiesForCurrentUser(HttpServletRequest request) {
        String orgName = null;
        String label = null;
        VenturaConfigurationHelper config = VenturaConfigurationHelper.Factory.getInstance();
        if (config.isMultiTenant()) { // If we're in an online environment ..
            orgName = (String) request.getAttribute(TenantLookupFilter.ORGANIZATION_NAME_ATTRIBUTE);
            if (orgName == null) {
                String orgId = (String) request.getAttribute(TenantLookupFilter.ORGANIZATION_ID_ATTRIBUTE);
                // The guest check runs only when no name attribute is present on the request.
                if (isLotusLiveGuestOrg(orgId)) {
                	return null; // simply hide the "My Organization Communities" link entirely for Guest user
                }
                // TODO: handle the 'Unknown (theId)' string in the callers..
                try {
                    DSObject org = DSProviderFactory.INSTANCE.getProfileProvider().findOrganizationByID(orgId);
                    if (org != null) {
                    	orgName = org.get_name();
                    }
                } catch (Throwable t) {
					if (LOGGER.isErrorEnabled()) {
						LOGGER.error("Failure looking up organization name", t);
					}
                }
            }
        } else {
            // get the configured organization name
            orgName = config.getOrgName();
        }
        
        ResourceBundleHelper bundle = new ResourceBundleHelper("com.ibm.lconn.core.web.resources.resources-general", request.getLocale());
        if (StringUtils.isEmpty(orgName)) {
        	label = bundle.getString("label.my.org.communities.generic");
        } else {
        	label = bundle.getString("label.my.org.communities", orgName);
        }

        return label;
    }
    
    /**
     * Null is never a guest id. The match is exact and case-sensitive, so "ORG0" is not treated as
     * a guest.
     */
    public static boolean isLotusLiveGuestOrg(String orgId) {
    	if (orgId == null) {
    		return false;
    	} else {
    		// the Guest organization id may be either "0" or "org0"
    		return orgId.equals(LOTUS_LIVE_GUEST_ORG_ID) || orgId.equals(LOTUS_LIVE_GUEST_ORG_ID_VARIANT);
    	}
    }
}
