/*
 * Answers two global settings from static caches: whether an organization may share externally,
 * read once per org from the directory service's profile provider, and whether users can follow
 * content, read once from generic properties. Both the provider and the helper are fetched when
 * the class loads, and values cached here are not refreshed by this class.
 */
package com.ibm.lconn.core.web.util.config;

import com.ibm.connections.directory.services.DSProvider;
import com.ibm.connections.directory.services.DSProviderFactory;
import com.ibm.connections.directory.services.data.DSConstants;
import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.connections.directory.services.exception.DSException;
import com.ibm.lconn.core.util.RWHashMap;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GlobalConfiguration {

    private static final DSProvider dsProvider = DSProviderFactory.INSTANCE
            .getProfileProvider();

    private static final VenturaConfigurationHelper vcHelper = VenturaConfigurationHelper.Factory
            .getInstance();

    /**
     * Keyed by orgId and only ever added to, so an org's answer is fixed after its first lookup.
     */
    private static final RWHashMap<String, Boolean> _sharingIntentByOrgCache = new RWHashMap<String, Boolean>();
    
    /**
     * Null means the property has not been read yet.
     */
    private static Boolean canFollow = null;
    private static final String FOLLOW_PROP = "usersCanFollowContent";

    private static final String sourceClass = GlobalConfiguration.class
            .getName();
    private static final Logger log = Logger.getLogger(sourceClass);

    /**
     * @param orgId
     *            - The global orgUid for this tenant
     * @param defaultShareIntent
     *            - the value used when no policy object is found for the org
     * @return - a boolean indicating whether the caller is allowed to perform
     *         the requested sharing of external data. The result is cached
     *         per org.
     */
    public static boolean canOrganizationShareExternally(String orgId,
            boolean defaultShareIntent) throws DSException {
        boolean traceOn = log.isLoggable(Level.FINER);
        if (traceOn) {
            log.entering(sourceClass, "canOrganizationShareExternally", orgId);
            log.logp(Level.FINER, sourceClass,
                    "canOrganizationShareExternally",
                    "searching for cache hit on org " + orgId);
        }
        Boolean canShare = _sharingIntentByOrgCache.get(orgId);
        // A null from the cache marks a miss, because stored values are never null.
        if (null == canShare) {
            if (traceOn)
                log.logp(Level.FINER, sourceClass,
                        "canOrganizationShareExternally",
                        "Cache miss, checking Waltz");
            DSObject obj = dsProvider.searchDSObjectByExactIdMatch(orgId,
                    16);
            if (traceOn)
                log.logp(Level.FINER, sourceClass,
                        "canOrganizationShareExternally",
                        "policy object returned is " + obj);
            if (null == obj) {
                // The caller's default is cached too, so if the first call for an org passes
                // false, later calls passing true still get false while no policy object exists.
                canShare = defaultShareIntent;
            } else {
                // Only the exact string "1" grants sharing; a missing attribute or any other value
                // yields false.
                canShare = ("1".equals(obj
                        .getExtValue(DSConstants.ATTRIBUTE_TYPE_IBM_LIVE_SHARING_INTENT)) ? true
                        : false);
            }
            _sharingIntentByOrgCache.put(orgId, canShare);
        } else {
            if (traceOn)
                log.logp(Level.FINER, sourceClass,
                        "canOrganizationShareExternally", "Cache hit");
        }
        if (traceOn)
            log.exiting(sourceClass, "canOrganizationShareExternally", canShare);
        return canShare;
    }

    public static boolean usersCanFollowContent() {
        if (canFollow == null)
            canFollow = Boolean.valueOf(vcHelper.getGenericProperties().getProperty(FOLLOW_PROP, Boolean.TRUE.toString()));
        return canFollow;
    }
    
}
