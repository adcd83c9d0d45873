/*
 * A static facade over a replaceable FeatureRetriever, which fetches gatekeeper feature statuses
 * for a request. The two-argument getFeatures is the core: it optionally keeps only enabled
 * statuses and absorbs failures, returning a list. getEnabledFeatures maps the enabled statuses to
 * their JS names, and getFeaturesAsJSON builds a name-to-enabled object, falling back to "{}" on
 * any error. The retriever is static, so the test setter changes it for all callers.
 */
package com.ibm.lconn.core.web.gatekeeper;

import com.ibm.json.java.JSONObject;
import com.ibm.lconn.core.gatekeeper.LCGatekeeperManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility to centralize the logic to get the UX flags and serialize as JSON.
 */
public class LCUXFeatures {
	private static String CLASS_NAME = LCUXFeatures.class.getName();
    private static Logger logger = Logger.getLogger(CLASS_NAME);
    
    /**
     * Shared by all threads and callers. Replacing it with setFeatureRetrieverForTest affects
     * every later lookup.
     */
    private static FeatureRetriever retriever = new FeatureRetriever();
    
    /**
     * Public API to get the set of enabled UX features for the given request.
     */
    public static Collection<String> getEnabledFeatures(final HttpServletRequest request) {
		if (logger.isLoggable(Level.FINE)) logger.entering(CLASS_NAME, "getEnabledFeatures(final HttpServletRequest request)", request);
		// Only enabled statuses come back, and the list is never null because the three-argument
		// method always builds a new one.
		Collection<LCGatekeeperManager.FeatureStatus> features = getFeatures(request, true);
		Collection<String> enabledFeatures = new ArrayList<String>(features.size());
		if (features != null) {
			for(LCGatekeeperManager.FeatureStatus status : features ) {
				enabledFeatures.add(status.getJSName());
			}
		}
		if (logger.isLoggable(Level.FINE)) logger.exiting(CLASS_NAME, "getEnabledFeatures(final HttpServletRequest request)", enabledFeatures);
		return enabledFeatures;
	}
    
    /**
     * Public API to get the set of UX features and status for the given request.
     */
    public static Collection<LCGatekeeperManager.FeatureStatus> getFeatures(final HttpServletRequest request) {
		if (logger.isLoggable(Level.FINE)) logger.entering(CLASS_NAME, "getFeatures(final HttpServletRequest request)", request);
		Collection<LCGatekeeperManager.FeatureStatus> features = getFeatures(request, false);
		if (logger.isLoggable(Level.FINE)) logger.exiting(CLASS_NAME, "getFeatures(final HttpServletRequest request)", features);
		return features;
	}

	/**
	 * Returns a new mutable list. The list is empty when the retriever returns null or throws. If
	 * an exception happens partway through the loop, the statuses added before it remain.
	 */
	public static Collection<LCGatekeeperManager.FeatureStatus> getFeatures(final HttpServletRequest request, boolean onlyEnabled) {
		if (logger.isLoggable(Level.FINE)) logger.entering(CLASS_NAME, "getFeatures(final HttpServletRequest request)", request);
		Collection<LCGatekeeperManager.FeatureStatus> features = new ArrayList<LCGatekeeperManager.FeatureStatus>();
		try {
    		Collection<LCGatekeeperManager.FeatureStatus> retrieved = retriever.getFeatures(request);
    		if (retrieved != null) {
    			for(LCGatekeeperManager.FeatureStatus status : retrieved ) {
    				// When onlyEnabled is false every status is kept, and when it is true disabled
    				// ones are dropped.
    				if(!onlyEnabled || status.isEnabled())
    					features.add(status);
    			}
    		} else {
    			logger.log(Level.SEVERE, "Null set of features");
    		}
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Failed to retrieve features", e);
    	}
		if (logger.isLoggable(Level.FINE)) logger.exiting(CLASS_NAME, "getFeatures(final HttpServletRequest request)", features);
		return features;
	}
    
    /**
     * 
     *  Returns the JSON string for all UX flags for a given request.  If formatted is true,
     *  the output is formatted.
     */
    public static String getFeaturesAsJSON(HttpServletRequest request, boolean formatted) {
        // Returned unchanged if anything in the try block throws, so callers always receive valid
        // JSON text.
        String serializedOutput = "{}";
        try {
            JSONObject outputObject = new JSONObject();
            Collection<LCGatekeeperManager.FeatureStatus> features = getFeatures(request);
            if (logger.isLoggable(Level.FINE)) logger.fine("Building JSON for " + features.size() + " features");
            if (features != null) {
	            for (LCGatekeeperManager.FeatureStatus status : features) { 
	            	String flagName = status.getJSName();
	            	boolean isEnabled = status.isEnabled();
	            	if (logger.isLoggable(Level.FINE)) logger.fine("Adding feature: [ " + flagName + " = " + isEnabled +" ]");
	                outputObject.put(flagName, isEnabled);
	            }
            }                
            // The formatted flag is passed straight to the serializer to choose indented or
            // compact output.
            serializedOutput = outputObject.serialize(formatted);
            if (logger.isLoggable(Level.FINE)) logger.fine("Returning JSON for features: " + serializedOutput);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to serialize UX flags as JSON", e);
        }
        return serializedOutput;
    }
    
    /** Purely for testing. */
    public static void setFeatureRetrieverForTest(FeatureRetriever retriever) {
    	LCUXFeatures.retriever = retriever;
    }
    
    /** Retrieves the UX feature status; replaceable for testing. */
    public static class FeatureRetriever {
        /**
         * Gatekeeper failures are logged as warnings and turned into an empty list, so callers see
         * no features rather than an exception.
         */
        public Collection<LCGatekeeperManager.FeatureStatus> getFeatures(final HttpServletRequest request) {
        	try {
        		return LCGatekeeperManager.getUXFeatureStatus(request);
        	} catch (Exception e) {
        		logger.log(Level.WARNING, "Failed to retrieve UX flags", e);
        		return Collections.emptyList();        		
        	}
        }
    }
    
}
