/*
 * Answers questions about the cloud deployment this web code runs in and reads values from
 * SharedSettings. The two deployment checks read the DeploymentModel generic property through a
 * VenturaConfigurationHelper that is fetched once and kept in a static field. The SharedSettings
 * getters return null unless a class probe at load time found SharedSettings on the classpath.
 * getCurrentUser reads the WebSphere run-as subject instead. The encoded token and the profile
 * update and photo sync URLs are built on top of the plain token and shared-service lookups.
 */
package com.ibm.lconn.core.web.util;

import com.ibm.config.shared.SharedSettings;
import com.ibm.ventura.internal.config.exception.VenturaConfigHelperException;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.auth.WSSubject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.Principal;
import java.util.Iterator;
import java.util.Properties;

import javax.security.auth.Subject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LotusLiveHelper {

    private static Log log = LogFactory.getLog(LotusLiveHelper.class);

    private static final String GENERIC_PROPERTY_DEPLOYMENT_MODEL = "DeploymentModel";
    private static final String DEPLOYMENT_MODEL_SMARTCLOUD = "SmartCloud";

    /**
     * The header name and the parameter name share the value "s2stoken"; PARAM_S2STOKEN is also
     * the SharedSettings property key that getS2SToken reads.
     */
    public static final String HEADER_S2S_TOKEN = "s2stoken";

    public static final String PARAM_S2STOKEN = "s2stoken";
    public static final String PARAM_ONBEHALFOF ="onBehalfOf";

    private static final String CLASS_SHAREDSETTINGS = "com.ibm.config.shared.SharedSettings";

    /**
     * Fetched lazily by both deployment checks and shared between them; it stays null while the
     * factory keeps throwing, so each later call tries the factory again.
     */
    private static VenturaConfigurationHelper vch = null;

    /**
     * Set once by the static block below; each SharedSettings getter checks it first and returns
     * before any SharedSettings call when the class was not found.
     */
    public static final boolean isAvailable;
    static {
        // sniff for availability of the SharedSettings class...
        boolean isAvailableVar = false;
        try {
            // Loading the class by name is the probe: a ClassNotFoundException here means no
            // SharedSettings support.
            Class.forName(CLASS_SHAREDSETTINGS);
            isAvailableVar = true;
        } catch (ClassNotFoundException e) {
            isAvailableVar = false;
        }
        isAvailable = isAvailableVar;
    }

    // Update props
    public static final String PROP_PROFILE_UPDATE_URL = "scProfile_Update";
    public static final String PROP_PHOTO_SYNC_URL = "scProfile_sync";


    /**
     * True only when DeploymentModel equals SmartCloud ignoring case, so "smartcloud" also counts;
     * false when no helper can be had, the generic properties are empty or the key is absent.
     */
    public static boolean isLotusLiveEnabled() {
        if (null == vch) {
            try {
                vch = VenturaConfigurationHelper.Factory.getInstance();
            } catch (VenturaConfigHelperException e) {
                // ignore.
            }
        }

        if (vch == null) {
            return false;
        }

        Properties genericProps = vch.getGenericProperties();
        if (!genericProps.isEmpty()) {
            String model = genericProps.getProperty(GENERIC_PROPERTY_DEPLOYMENT_MODEL);
            if (null != model) {
                return model.equalsIgnoreCase(DEPLOYMENT_MODEL_SMARTCLOUD);
            }
        }
        return false;
    }

    /**
     * Same lookup as isLotusLiveEnabled but compares with MultiTenant, so for any one
     * DeploymentModel value at most one of the two checks is true.
     */
    public static boolean isMultiTenantEnabled() {
        if (null == vch) {
            try {
                vch = VenturaConfigurationHelper.Factory.getInstance();
            } catch (VenturaConfigHelperException e) {
                // ignore.
            }
        }

        if (vch == null) {
            return false;
        }

        Properties genericProps = vch.getGenericProperties();
        if (!genericProps.isEmpty()) {
            String model = genericProps.getProperty(GENERIC_PROPERTY_DEPLOYMENT_MODEL);
            if (null != model) {
                return model.equalsIgnoreCase("MultiTenant");
            }
        }
        return false;
    }

    /**
     * Retrieves the s2s token.
     * If the SharedSettings class is not available, returns null.
     */
    public static String getS2SToken() {
        if (!isAvailable) {
            return null;
        }
        String s2sToken = null;
        SharedSettings ss = SharedSettings.getInstance();
        s2sToken = ss.getProperty(PARAM_S2STOKEN);

        // Only whether the token is null is logged, never the token itself.
        if (log.isDebugEnabled()) {
            log.debug("retrieved S2SToken: " + ((s2sToken == null) ? "null" : "value removed"));
        }
        return s2sToken;
    }

    /**
     * URL-encodes the token as UTF-8 so it can be placed in a query string; returns null when
     * there is no token. UTF-8 is a charset every Java platform must support, so the catch is not
     * reached in practice.
     */
    public static String getEncodedS2SToken() {
        String s2sToken = getS2SToken();

        if (s2sToken == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s2sToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String getProfilePhotoUrl() {
        if (!isAvailable) {
            return null;
        }

        String profilePhotoUrl = null;
        SharedSettings ss = SharedSettings.getInstance();
        // Reads the key "profilePhoto" directly rather than going through getSharedServiceURL.
        profilePhotoUrl = ss.getSharedServiceURL("profilePhoto");

        if (log.isDebugEnabled()) {
            log.debug("retrieved profilePhotoUrl: " + ((profilePhotoUrl == null) ? "null" : profilePhotoUrl));
        }

        return profilePhotoUrl;
    }

    /**
     * Takes the first principal of the run-as subject and keeps what follows the first slash:
     * "realm/jdoe" gives "jdoe", and a name with no slash gives indexOf -1 plus 1 = 0, so the
     * whole name. Returns null when the subject cannot be read, has no principals or the name is
     * null.
     */
    public static String getCurrentUser() {
        String principalName = null;
        Subject subject = null;
        try {
            subject = WSSubject.getRunAsSubject();
        } catch (WSSecurityException e) {
            // A failed lookup is logged and then treated the same as having no subject.
            log.warn("Failed to get runAs subject", e);
        }
        if (subject != null) {
            Iterator<Principal> it = subject.getPrincipals(Principal.class).iterator();
            if (it.hasNext()) {
                Principal p = (Principal) it.next();
                principalName = p.getName();
                if (log.isDebugEnabled()) {
                    log.debug("Current principal name is " + principalName);
                }
                if (principalName != null) {
                    return principalName.substring(principalName.indexOf('/') + 1) ;
                }
            }
        }
        return null;
    }

    public static String getProfileUpdateURL() {
        if (!isAvailable) {
            return null;
        }

        String profileUpdateURL = null;
        profileUpdateURL= getSharedServiceURL(PROP_PROFILE_UPDATE_URL);
        if (log.isDebugEnabled()) {
            log.debug("retrieved Profile update url: " + ((profileUpdateURL == null) ? "null" : profileUpdateURL));
        }
        return profileUpdateURL;
    }

    public static String getPhotoSyncURL() {
        if (!isAvailable) {
            return null;
        }

        String photoSyncURL = null;
        photoSyncURL= getSharedServiceURL(PROP_PHOTO_SYNC_URL);
        if (log.isDebugEnabled()) {
            log.debug("retrieved Profile photo sync url: " + ((photoSyncURL == null) ? "null" : photoSyncURL));
        }

        return photoSyncURL;

    }

    /**
     * General shared-service URL lookup by key; null when SharedSettings is absent or has no such
     * URL.
     */
    public static String getSharedServiceURL(String propName) {
        if (!isAvailable) {
            return null;
        }

        String sharedServiceURL = null;
        SharedSettings ss = SharedSettings.getInstance();
        sharedServiceURL= ss.getSharedServiceURL(propName);

        if (log.isDebugEnabled()) {
            log.debug("retrieved Profile photo sync url: " + ((sharedServiceURL == null) ? "null" : sharedServiceURL));
        }

        return sharedServiceURL;
    }

    /**
     * Two-level lookup by service and property name, logged as "svc.prop"; null when
     * SharedSettings is absent.
     */
    public static String getSharedServiceProperty(String svcName, String propName) {
        if (!isAvailable) {
            return null;
        }

        String val = SharedSettings.getInstance().getSharedServiceProperty(svcName, propName);
        if (log.isDebugEnabled()) {
            log.debug("Retrieved SharedService property '"+svcName+"."+propName+"': "+
                    ((val==null)? "null" : val));
        }
        return val;
    }
}
