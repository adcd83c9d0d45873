package com.ibm.lconn.client.base.common.platform;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.client.base.platform.extension.IPlatformData;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.framework.Bundle;

/**
 * <pre>
 * Builds the identification string (User-Agent) used by the Connections client code.
 * 
 * Format:
 * 
 *   IBM-LC-{Feature}+{Version}-{Platform}-{OS}
 *
 *      - A "managed setting" scope key, 'http.header.user.agent' in node com.ibm.lconn.client.base
 *        sets a custom User-Agent value for use by the APIs.
 *        
 *      - A "managed setting" scope key, 'http.header.user.agent.secure' in node com.ibm.lconn.client.base
 *        set to "yes" reduces the User-Agent value to just "IBM-LC".
 *
 *   {Feature} - defaults to "Base"; any '-' is replaced by '_'.
 *
 *   '+{Version}' - Optional feature version.
 *
 *   '-{Platform}' - Taken from a platform extension, else from the Bundle-Version of the Notes, Sametime
 *        or RCP plugin, else "Platform". Added by the API, not passed in.
 * 
 *   '-{OS}' - From System.getProperty("os.name"), else "OS". Looked up once and cached in a class var.
 * </pre>
 */
public class UserAgentHelper 
{
    
    public final static String PLATFORM_EXTENSION_POINT_ID = "com.ibm.lconn.client.base.PlatformExtension";
    
    // Feature Agent Values
    public final static String FEATURE_ACTIVITIES       = "Activities";
    public final static String FEATURE_BIZ_CARD         = "BizCard";
    public final static String FEATURE_FILES            = "Files";
    public final static String FEATURE_STATUS_UPDATES   = "StatusUpdates";

    // Default Feature Agent Value
    private final static String DEFAULT_FEATURE = "Base";

    // Default RCP platform Agent Value
    private final static String DEFAULT_PLATFORM = "Platform";

    // Default OS Agent Value
    private final static String DEFAULT_OS = "OS";
    
    // Separators used for the User-Agent.
    // - Features and platform versions replace the '-' char with '_'.
    private final static char SEPARATOR_COMPONENT = '-';
    private final static char SEPARATOR_VERSION = '+';
    private final static char SEPARATOR_REPLACEMENT = '_';

    // HeaderField Pre/Suffix Values
    private final static String USER_AGENT_PREFIX = "IBM-LC";
    
    // Partial Platform Agent Values
    private final static String NOTES_PREFIX        = "Notes";
    private final static String SAMETIME_PREFIX     = "Sametime";
    private final static String RCP_PREFIX          = "RCP";

    // Symbolic Plugin Values
    private final static String NOTES_BRANDING_PLUGIN_ID        = "com.ibm.notes.branding";
    private final static String SAMETIME_CORE_PLUGIN_ID         = "com.ibm.collaboration.realtime.core";
    private final static String RCP_BASE_PLUGIN_ID              = "com.ibm.rcp.base";
    
    // User-Agent managed setting property keys in "node" 'com.ibm.lconn.client.base'
    private final static String PROP_USERAGENT = "http.header.user.agent";
    private final static String PROP_SECURE_USERAGENT = "http.header.user.agent.secure";
    
    // Cached Platform value
    private static String _platform = null;

    // Cached OS value
    private static String _os = null;
    
    /**
     * <pre>
     * Gets the User-Agent value based on the supplied feature, followed by the platform and the OS.
     * 
     * @param feature before the platform name, optional
     * 
     * @return the appropriate User-Agent string
     */
    public static String getUserAgent(
        String feature ) {
        return getUserAgent( feature, null );
    }

    /**
     * <pre>
     * Gets the User-Agent value based on the supplied feature and version, followed by the platform and the OS.
     * 
     * @param feature before the platform name, optional
     * @param version for the feature, optional
     * 
     * @return the appropriate User-Agent string
     */
    public static synchronized String getUserAgent(
        String feature,
        String version) {
    	// optional managed settings User-Agent node
    	String userAgent = null;
    	
        // Settings are re-read on every call, so a change to either managed key takes effect on
        // the next call. Only the platform and OS parts are cached.
        IEclipsePreferences node = new ManagedSettingsScope().getNode("com.ibm.lconn.client.base");
        String value = node.get(PROP_USERAGENT,null);
        if (value != null) {
            userAgent = value;
        }
        
    	// This check runs after the custom value, so "yes" wins over a custom User-Agent. A
    	// missing key reads as "no", and the comparison ignores case.
    	String secureValue = node.get(PROP_SECURE_USERAGENT, "no");
        if ("yes".equalsIgnoreCase(secureValue)) {
            // set User-Agent to just be "IBM-LC"
            userAgent = USER_AGENT_PREFIX;
        }
        
        // A custom or secure value is returned as is, and the feature and version arguments are
        // then ignored.
        if (userAgent == null) {
        
	        // Filled once per class load. It is never null afterwards, because getPlatform falls
	        // back to "Platform". The lock here does not cover direct calls to the public
	        // getPlatform and getOS.
	        if (_platform == null) {
	            getPlatform();
	        }
	
	        if (_os == null) {
	            getOS();
	        }
	        
	        if (feature == null) {
	            feature = DEFAULT_FEATURE;
	        }
	        
	        StringBuffer buffer = new StringBuffer(USER_AGENT_PREFIX);
	        
	        // feature processing -{value}
	        buffer.append(SEPARATOR_COMPONENT);
	        // Feature "Status-Updates", version "2.0", platform "Notes_8.5.2" and OS "Linux" give
	        // "IBM-LC-Status_Updates+2.0-Notes_8.5.2-Linux". Only the feature has '-' replaced;
	        // the OS name keeps any spaces.
	        buffer.append(feature.replace(SEPARATOR_COMPONENT, SEPARATOR_REPLACEMENT));
	
	        // version processing +{value}
	        if (version != null) {
	            buffer.append(SEPARATOR_VERSION);
	            // The version is appended unchanged, so a '-' in it stays and an empty version
	            // leaves a bare '+'.
	            buffer.append(version);
	        }
	
	        // platform processing -{value}
	        buffer.append(SEPARATOR_COMPONENT);
	        buffer.append(_platform);
	        
	        // os processing -{value}
	        buffer.append(SEPARATOR_COMPONENT);
	        buffer.append(_os);
	
	        userAgent = buffer.toString();
        }
        
        debug("getUserAgent", userAgent);

        return userAgent;
    }
    
    /**
     * Gets the native nickname for the RCP platform
     */
    public static void getPlatform() {

        String platform = null;

        // Sources are tried in this order and the first non-null wins: extension, Notes, Sametime,
        // RCP, then the default.
        platform = getExtensionPlatform();
 
        if (platform == null) {
            platform = getNotesPlatform();
        }

        if (platform == null) {
            platform = getSametimePlatform();
        }

        if (platform == null) {
            platform = getRcpPlatform();
        }

        if (platform == null) {
            platform = DEFAULT_PLATFORM;
        }
        
        _platform = platform;
    }
    
    /**
     * Gets the native nickname for the os platform
     */
    public static void getOS() {

        String os = System.getProperty("os.name");
        // An empty os.name is treated like a missing one.
        if ((os == null) || (os.length() < 1)) {
            os = DEFAULT_OS;
        }
        
        _os = os;
    }
    
    /**
     * Gets the platform from another plugin
     * 
     * @return nickname for the platform
     */
    public static String getExtensionPlatform() {
        // Get the extension registry
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        if ( registry == null ) {
            return null;
        }
     
        // Get the extension point
        IExtensionPoint extensionPoint = registry.getExtensionPoint( PLATFORM_EXTENSION_POINT_ID );
        if ( extensionPoint == null ) {
            return null;
        }
     
        // Get each configuration element
        IConfigurationElement[] elements = extensionPoint.getConfigurationElements();
        if ( ( elements == null ) || (elements.length == 0 ) ) {
            return null;
        }
     
        for ( int i = 0; i < elements.length; i++ ) {
            try {
                // A new instance of each contributed class is created on every lookup. A failed
                // instance or one of the wrong type is skipped. The first IPlatformData is
                // returned as is, without '-' replacement. If it returns null, the bundle
                // fallbacks run.
                Object extension = elements[ i ].createExecutableExtension("class");
                if ( !( extension instanceof IPlatformData ) ) {
                    continue;
                }

                // is an instance of IPlatformData, return platform value
                IPlatformData platformData = (IPlatformData)extension;
                return platformData.getPlatformVersion();
            } catch ( CoreException ce ) {
                continue;
            }                  
        }
        
        // no elements with a PlatformData instance 
        return null;
    }
    
    /**
     * Gets the Notes platform. 
     * 
     * @return nickname for the Notes platform, of form Notes_[version]
     */
    public static String getNotesPlatform() {

        String platform = null;
        
        // Get the version from the Bundle-Version of the Notes branding plugin.
        String notesVersion = getVersionString(NOTES_BRANDING_PLUGIN_ID);
        if (notesVersion != null) {
            // Bundle-Version "1.0-beta" gives "Notes_1.0_beta"; '-' is replaced so it cannot be
            // read as a component separator.
            platform = NOTES_PREFIX + SEPARATOR_REPLACEMENT + notesVersion.replace(SEPARATOR_COMPONENT, SEPARATOR_REPLACEMENT);
        }

        return platform;
    }

    /**
     * Gets the Sametime platform. 
     * 
     * @return nickname for the Sametime platform, of form Sametime_[version]
     */
    public static String getSametimePlatform() {

        String platform = null;
        
        // Get the version from the Bundle-Version of the Sametime core plugin.
        String sametimeVersion = getVersionString(SAMETIME_CORE_PLUGIN_ID);
        if (sametimeVersion != null) {
            platform = SAMETIME_PREFIX + SEPARATOR_REPLACEMENT + sametimeVersion.replace(SEPARATOR_COMPONENT, SEPARATOR_REPLACEMENT);
        }

        return platform;
    }

    /**
     * Gets the base RCP platform. 
     * 
     * @return nickname for the RCP platform, of form RCP_[version]
     */
    public static String getRcpPlatform() {

        String platform = null;
        
        // Get the version from the Bundle-Version registered by the RCP base plugin
        String rcpVersion = getVersionString(RCP_BASE_PLUGIN_ID);
        if (rcpVersion != null) {
            platform = RCP_PREFIX + SEPARATOR_REPLACEMENT + rcpVersion.replace(SEPARATOR_COMPONENT, SEPARATOR_REPLACEMENT);
        }
        
        return platform;
    }

    private static String getVersionString(String bundle) {
        if (bundle == null) {
            return null;
        }
        
        String version = null;
        
        Bundle localBundle = Platform.getBundle(bundle);
        if (localBundle != null) {
            // An empty locale asks for the raw, unlocalized manifest headers. A missing header
            // gives null, so the next source is tried.
            version = (String) localBundle.getHeaders("").get("Bundle-Version");
        }
        return version;
    }
    
    /**
     * Logs a string message to the active Activator logger if there is one, else it appends into common stdout log.
     * 
     * @param methodName
     * @param description
     */
    private static void debug(
        String methodName,
        String description) {

        Logger logger = Activator.getLogger();
        // Without an Activator logger, such as when run from main, every message goes to stdout
        // whatever its level.
        if (logger == null) {
            // Print to current outstream.
            System.out.println("UserAgentHelper::" + methodName + ": " + description);
        }
        else if (logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, "UserAgentHelper", methodName, description);
        }
        
        return;
    }

    /**
     * Simple method to print the User-Agent with mock feature and version.
     * 
     * @param args None.
     */
    public static void main (
        String[] args ) {
        
        String test = "Feature"; 
        String version = "1.0"; 
        System.out.println(getUserAgent(test, version));
        
    	return;
    } // End Main

}
