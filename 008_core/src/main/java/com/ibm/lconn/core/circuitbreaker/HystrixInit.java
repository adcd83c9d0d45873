/*
 * Decides once per JVM whether the circuit breaker is on, and when it is, wires Hystrix
 * configuration and the custom concurrency strategy. isEnabled reads hystrix-config.properties
 * from the cell's configuration directory, and may let a WAS variable override it. init depends on
 * isEnabled: it layers classpath defaults and the polled cell file onto the Archaius composite
 * configuration, then registers LCHystrixConcurrencyStrategy. The static flags enabled and
 * initialized are shared state, guarded by synchronized on both methods.
 */
package com.ibm.lconn.core.circuitbreaker;

import com.ibm.websphere.management.AdminServiceFactory;
import com.netflix.config.ConcurrentCompositeConfiguration;
import com.netflix.config.ConcurrentMapConfiguration;
import com.netflix.config.DynamicConfiguration;
import com.netflix.config.DynamicPropertyFactory;
import com.netflix.config.DynamicURLConfiguration;
import com.netflix.hystrix.Hystrix;
import com.netflix.hystrix.contrib.metrics.eventstream.HystrixMetricsStreamServlet;
import com.netflix.hystrix.strategy.HystrixPlugins;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * This class lazily determines whether the circuit breaker is enabled and
 * initializes the Hystrix configuration.
 * 
 */
public class HystrixInit {
    /**
     * Used as the polling interval for re-reading the cell configuration file.
     */
    private static final int DELAY_MILLIS = 5000;				// file scan delay
    private static final int INITIAL_DELAY_MILLIS = 5000;       // file scan delay

    /**
     * The logger has a resource bundle, so strings such as info.cb.enabled are message keys, not
     * literal text.
     */
    private static final Logger logger = Logger.getLogger(
    		HystrixInit.class.getCanonicalName(), "com.ibm.lconn.core.circuitbreaker.circuitbreaker");
    
    private static final String HYSTRIX_CONFIG_FILE = "hystrix-config.properties";

    
    /**
     * Becomes true only after init has finished every step, so a failed init is tried again on the
     * next call.
     */
    private static boolean initialized = false;
    /**
     * Null means not yet decided; once set, isEnabled returns the cached value without reading the
     * file again.
     */
    private static Boolean enabled = null;
    
    
    public static synchronized boolean isEnabled() {
    	
    	if (enabled == null) {
    	
	        try {            
	        	// Set to false before anything is read, so any Throwable in the block below leaves
	        	// the breaker disabled.
	        	enabled = new Boolean(false);
	        	
	            logger.finest( "trying to locate and open " + HYSTRIX_CONFIG_FILE );
	    
	    		File hystrixConfig = getLCCHystrixConfig(); // try to locate the file
	    		if ((hystrixConfig != null) && (hystrixConfig.exists())) {
	    
	    			logger.finest( "parsing properties" );
	    			
	    			Properties hystrixConfigProps = new Properties();
	    			FileInputStream hystrixConfigIn = new FileInputStream(hystrixConfig);
	    			try {
	    				hystrixConfigProps.load(hystrixConfigIn);
	    			} finally {
	    				hystrixConfigIn.close();
	    			}
	    			
	    			// A missing key or any value other than "true" (case-insensitive) disables the
	    			// breaker.
	    			boolean hystrixEnabled = 
	    					Boolean.parseBoolean(hystrixConfigProps.getProperty("hystrix.enabled", "false"));
	    
		    		if (hystrixEnabled) {
		
	            		logger.finest("hystrix is enabled via hystrix configuration file");
		    			// From here the breaker is on unless the WAS variable below resolves to
		    			// something else.
		    			enabled = new Boolean(true);
		
		                try {
		                	 
		                    // Loaded by reflection, so a missing class only lands in the catch and
		                    // the file setting stands.
		                    Class<?> venturaConfigVarClass = Class.forName( "com.ibm.ventura.internal.config.VenturaConfigVariable", true,
		                    		HystrixInit.class.getClassLoader());
		                    Constructor<?> constructor = venturaConfigVarClass.getConstructor();
		                    Object vc = constructor.newInstance();
		                    Method m = venturaConfigVarClass.getMethod("resolve", String.class );
		                    String enabledValue = (String)m.invoke( vc, "${CONNECTIONS_USE_CIRCUITBREAKER}" );
		                    // A resolved value that is empty, or that equals the bare variable
		                    // name, is ignored. Otherwise Boolean.valueOf decides, so a file with
		                    // hystrix.enabled=true and a variable value of "false" disables the
		                    // breaker.
		                    if ((enabledValue != null) && (!enabledValue.isEmpty()) && (!enabledValue.equals("CONNECTIONS_USE_CIRCUITBREAKER"))) {
		                    	logger.log( Level.FINEST, "Found WAS Variable CONNECTIONS_USE_CIRCUITBREAKER with value of " + enabledValue );
		                    	enabled = Boolean.valueOf( enabledValue );
		                    }
		                }
		                catch (Throwable t) {
		                    logger.log( Level.FINEST, "error trying to load VenturaConfigVariable class: " + t.toString(), t );
		                }
		    			
		    		}	    		
		    		else {
		    			if (logger.isLoggable( Level.FINEST )) logger.finest("hystrix config found, circuit breaker is disabled");
		    		}
	    			
	    		} 
	    		else {
	    			if (logger.isLoggable( Level.FINEST )) logger.finest("hystrix config not found, circuit breaker is disabled");
	    		}
	    		
	            
	        } catch (Throwable t) {
	        	logger.info("disabling circuit breaker, error reading " + 
	        			HYSTRIX_CONFIG_FILE + "(" + t + ")" );
	        }
	        
	        if (enabled) {
	        	logger.info("info.cb.enabled");
	        } else {
	        	logger.info("info.cb.disabled");
	        }
    	}	        
        return enabled;        
    }
    
    public static void reset() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "HystrixInit.reset()");
        }
    	// Shuts down the metrics stream and resets Hystrix, but leaves enabled and initialized
    	// unchanged, so a later init call does no setup again.
    	HystrixMetricsStreamServlet.shutdown();
    	Hystrix.reset();
    }
    
    public static synchronized void init()
    {        
    	// isEnabled runs only when initialized is false; once setup has succeeded, the cached flag
    	// alone settles the condition.
    	if ((!initialized) && (isEnabled())){
	    	
    		if (logger.isLoggable( Level.FINEST )) logger.finest("entering HystrixInit.init()");
    		
    		// Calling getInstance makes Archaius build its backing configuration if it has not yet
    		// done so, before that configuration is read below.
    		DynamicPropertyFactory.getInstance();
    		Object backingConfig = DynamicPropertyFactory.getBackingConfigurationSource();
    		
    		// The cast below to ConcurrentCompositeConfiguration assumes the default Archaius
    		// setup; any other setup is logged as an error and init stays incomplete.
    		if (DynamicPropertyFactory.isInitializedWithDefaultConfig()) {
    			try {
    		        ConcurrentCompositeConfiguration config = (ConcurrentCompositeConfiguration)backingConfig;
    		        if (logger.isLoggable( Level.FINE )){
    		        	List<String> names = config.getConfigurationNameList();
    		        	logger.log(Level.FINE, "BEFORE: "+names.toString());
    		        }
    		        
    		        ClassLoader loader = HystrixInit.class.getClassLoader();
    		        // Defaults are loaded from a classpath resource and added under a fixed name,
    		        // ahead of the cell file.
    		        URL hystrixDefaults = loader.getResource("com/ibm/ventura/internal/config/HystrixDefault.properties");
    		        PropertiesConfiguration defaultConfig = new PropertiesConfiguration( hystrixDefaults );
    		        ConcurrentMapConfiguration inConfig = new ConcurrentMapConfiguration(defaultConfig);
    		        config.addConfiguration(inConfig, "IC-Default-Hystrix-Config");
    		        
    		        if (logger.isLoggable( Level.FINE )){
    		        	List<String> names = config.getConfigurationNameList();
    		        	logger.log(Level.FINE, "With Connections static properties: "+names.toString());
    		        }
    		        
    		        URL url = null;
    				try {
    					url = getLCCHystrixConfig().toURL();
    					if (url != null){ 				
    						// After an initial 5000 ms, the cell file is polled every 5000 ms, so
    						// edits to it take effect without a restart.
    						DynamicConfiguration config1 = new DynamicURLConfiguration(INITIAL_DELAY_MILLIS, DELAY_MILLIS, false, 
    										new String[] {url.toURI().toURL().toString()});                    
    						logger.log( Level.FINE, "Adding Connections hystrix configuration: " + config1.getSource());
    						DynamicPropertyFactory.initWithConfigurationSource(config1);
    						config.addConfiguration(config1);
    					}
    				} catch (URISyntaxException e) {
    					logger.log(Level.WARNING, "warn.failed.init.props", e);
    				} catch (MalformedURLException e) {
    					logger.log(Level.WARNING, "warn.failed.init.props", e);
    				}
    				
    		        if (logger.isLoggable( Level.FINE )){
    		        	List<String> names = config.getConfigurationNameList();
    		        	logger.log(Level.FINE, "With LCC dynamic properties added "+names.toString());
    		        }
    		        
    		        // register the customized concurrency strategy
    				HystrixPlugins.getInstance().registerConcurrencyStrategy(new LCHystrixConcurrencyStrategy());
    				
    				// If a ConfigurationException is thrown, the flag stays false.
    				initialized = true;
    			} catch (ConfigurationException e){
    				logger.log(Level.SEVERE, "warn.failed.init.props", e);
    			}
    		}else {
    			logger.log(Level.SEVERE, "err.no.default");
    		}
    	}
    }
        
    private static File getLCCHystrixConfig() throws MalformedURLException {
    	// Without the was.install.root property, no file lookup is attempted and null is returned.
    	if (System.getProperty("was.install.root") != null) { 
    		String LocalInstall = System.getProperty("user.install.root");
    		String cellName = AdminServiceFactory.getAdminService().getCellName();
    		String lccConfigRootDir =
    				LocalInstall + File.separator + "config" + File.separator + "cells" + 
    						File.separator + cellName;
    		// Example path:
    		// <user.install.root>/config/cells/<cell>/LotusConnections-config/hystrix-config.properties.
    		File f = new File(lccConfigRootDir + File.separator + "LotusConnections-config" +
    				File.separator + HYSTRIX_CONFIG_FILE);
    		if (f.exists()){
    			return f;
    		} else
    			logger.log(Level.FINE, "No overriding configuration file found, checked for "+f.getAbsolutePath());
    	}else {
    		logger.log(Level.FINE, "was.install.root environment variable not defined");
    	}
    	return (File) null;
    }
}
