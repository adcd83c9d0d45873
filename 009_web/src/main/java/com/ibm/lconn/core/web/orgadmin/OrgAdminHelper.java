/*
 * Decides, once per instance, whether the current HTTP caller holds the "org-admin" role and which
 * organization that caller belongs to, and then answers permission checks that combine this cached
 * state with two gatekeeper feature flags. Each constructor runs init, which reads the role first
 * and, only for org admins, resolves the organization id. It reads the id from a request attribute
 * and falls back to a directory lookup by the remote user name. isOrgAdminRequest and isOrgAdmin
 * only read the fields init filled in, and both return false if the gatekeeper calls throw.
 */
package com.ibm.lconn.core.web.orgadmin;

import com.ibm.connections.directory.services.DSProvider;
import com.ibm.connections.directory.services.DSProviderFactory;
import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.connections.directory.services.exception.DSException;
import com.ibm.lconn.core.gatekeeper.LCGatekeeper;
import com.ibm.lconn.core.gatekeeper.LCSupportedFeature;
import com.ibm.lconn.core.web.mt.TenantLookupFilter;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.ibm.lconn.core.url.ThreadHttpRequest;

public class OrgAdminHelper {
    private static final String ORGID_ATTR = TenantLookupFilter.ORGANIZATION_ID_ATTRIBUTE;
    private static final Log LOGGER = LogFactory.getLog(OrgAdminHelper.class);
    /**
     * Static provider, fetched once at class load and shared by every instance; only init uses it,
     * for the directory fallback.
     */
    private static DSProvider _dsProvider = DSProviderFactory.INSTANCE.getProfileProvider();
    
    private HttpServletRequest request = null;
    
    // verify caller is org admin.
    private boolean isCallerOrgAdmin = false;
    
    // DSObject returned from WALZ/Directory
    private DSObject callerDSObject = null;
    
    // caller org id
    private String callerOrg = null;
    
    /**
     * For callers that cannot provide the request directly; the request is
     * read from ThreadHttpRequest.
     */
    public OrgAdminHelper() {
        // If ThreadHttpRequest yields null here, init returns at once and all fields keep their
        // defaults, so both checks return false.
        this.init(ThreadHttpRequest.get());
    }
    
    public OrgAdminHelper(HttpServletRequest request) {
        this.init(request);
    }
    
    /**
     * Runs once from a constructor; it fills isCallerOrgAdmin, callerOrg and callerDSObject in
     * that order, and the later checks rely on these values.
     */
    private void init(HttpServletRequest request) {
        this.request = request;
        // With no request the role stays false, which alone makes both public checks return false.
        if (request == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("OrgAdminHelper: no request passed into init() to get needed info." );
            }
            return;
        }
        
        // The role is checked before anything else so that callers who are not admins never
        // trigger the attribute read or the directory lookup; callerOrg stays null for them.
        isCallerOrgAdmin = request.isUserInRole("org-admin");
        
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("OrgAdminHelper: is Caller in Role ['org-admin']: " + isCallerOrgAdmin );
        }
        
        // if caller is not orgadmin, shortcut by just not doing other operation.
        if (!isCallerOrgAdmin) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("OrgAdminHelper: caller is not an org-admin, no need to get further information in init()." );
            }
            return;
        }
         
        // get org id.
        callerOrg = (String) request.getAttribute(ORGID_ATTR);
        
        // An empty id is handled the same as a missing one. If the lookup below then fails or
        // finds nobody, callerOrg keeps that empty or null value.
        if (callerOrg == null || callerOrg.isEmpty()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("OrgAdminHelper: Unable to retrieve Caller Org from attribute set by TenantLookupFilter, start to get DSObject from WALZ" ); 
            }
            String login =  request.getRemoteUser();
            try {
                callerDSObject =  _dsProvider.findUserByPrincipal(login, null);
                if (callerDSObject != null) {
                    // A found user with no org id gets the literal "a" as its org.
                    callerOrg = (callerDSObject.get_orgid() != null) ? callerDSObject.get_orgid() : "a";
                }
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("OrgAdminHelper: Retrieve caller DSObject using login: " + login);
                    LOGGER.debug("OrgAdminHelper: Caller Org: " + callerOrg);
                }
            } catch (DSException e) {
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error("OrgAdminHelper: ERROR when Retrieve DSObject: " + e.getLocalizedMessage(), e);
                }
            }
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("OrgAdminHelper: Retrieve Caller Org from attribute set by TenantLookupFilter: " +  callerOrg);
            }
        }
    }

    /**
     * Return true if the caller is an org-admin and both gatekeeper features are enabled.
     * @return
     */
    public boolean isOrgAdminRequest() {
        
        // initialize to false
        boolean result = false;

        // Both flags must be on: the extended feature globally and the base feature for the
        // caller's org. For example, role true, global true, org flag false gives false.
        try{
            // both new and old gatekeeper are enabled.
            boolean enabledGlobally = LCGatekeeper.isEnabledGlobally(LCSupportedFeature.CONNECTIONS_ORG_ADMIN_FULL_PRIVILEGES_EXTENDED);
            boolean enabled = LCGatekeeper.isEnabled(LCSupportedFeature.CONNECTIONS_ORG_ADMIN_FULL_PRIVILEGES, callerOrg);
            boolean isGKTrue = enabledGlobally && enabled;
    
            // Unlike isOrgAdmin, this check does not compare organizations, so it only says
            // whether the caller acts as an admin of their own org.
            result =  (isCallerOrgAdmin  && isGKTrue);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("OrgAdminHelper.isOrgAdminRequest -  Caller is in role ['org-admin']: " +  isCallerOrgAdmin);
                LOGGER.debug("OrgAdminHelper.isOrgAdminRequest -  Caller Org: " +  callerOrg);
                LOGGER.debug("OrgAdminHelper.isOrgAdminRequest -  GK['CONNECTIONS_ORG_ADMIN_FULL_PRIVILEGES_EXTENDED'] enabled for globale: " +  enabledGlobally);
                LOGGER.debug("OrgAdminHelper.isOrgAdminRequest -  GK['CONNECTIONS_ORG_ADMIN_FULL_PRIVILEGES'] enabled for org[" + callerOrg + "]: " +  enabled);
                LOGGER.debug("OrgAdminHelper.isOrgAdminRequest -  is org admin:" +  result);
            }
        }catch(Exception e){
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("OrgAdminHelper.isOrgAdminRequest: Failed to call Gatekeeper"); 
            }
        }
        return result;
    }
    
    /*
     * @return true if it is an orgadmin request AND caller org == content org.
     */
    public boolean isOrgAdmin(String contentOrg) {
        // initialize to false
        boolean result = false;
        
        try{
            // check if both new and old gatekeeper is enabled.
            boolean enabledGlobally = LCGatekeeper.isEnabledGlobally(LCSupportedFeature.CONNECTIONS_ORG_ADMIN_FULL_PRIVILEGES_EXTENDED);
            boolean enabled = LCGatekeeper.isEnabled(LCSupportedFeature.CONNECTIONS_ORG_ADMIN_FULL_PRIVILEGES, callerOrg);
            boolean isGKTrue = enabledGlobally && enabled;
    
            // The null check comes before equals so that an unresolved callerOrg gives false
            // instead of a NullPointerException; a null contentOrg also gives false. For example,
            // callerOrg "x" with contentOrg "y" is false even when the role and both flags are
            // true.
            result =  (isCallerOrgAdmin && (callerOrg != null) &&  callerOrg.equals(contentOrg) && isGKTrue);
            
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("OrgAdminHelper.isOrgAdmin -  Caller is in role ['org-admin']: " +  isCallerOrgAdmin);
                LOGGER.debug("OrgAdminHelper.isOrgAdmin -  Caller Org: " +  callerOrg);
                LOGGER.debug("OrgAdminHelper.isOrgAdmin -  Content Org:" +  contentOrg);
                LOGGER.debug("OrgAdminHelper.isOrgAdmin -  GK['CONNECTIONS_ORG_ADMIN_FULL_PRIVILEGES_EXTENDED'] enabled for globale: " +  enabledGlobally);
                LOGGER.debug("OrgAdminHelper.isOrgAdmin -  GK['CONNECTIONS_ORG_ADMIN_FULL_PRIVILEGES'] enabled for org[" + callerOrg + "]: " +  enabled);
                LOGGER.debug("OrgAdminHelper.isOrgAdmin -  is org admin:" +  result);
            }
        }catch(Exception e){
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("OrgAdminHelper.isOrgAdmin: Failed to call Gatekeeper"); 
            }
        }
        return result;
    }

}
