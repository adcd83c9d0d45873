package com.ibm.lconn.core.util;

import com.ibm.lconn.core.io.LConnIOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utilities for getting build information
 */
public class Build {
	
    private static final Logger log = Logger.getLogger(Build.class.getName());

    
    /**
     * The build.properties properties file contains the build level and stream values for this build of Core.
     */
    private static final String BUILD_PROPERTIES = "/com/ibm/lconn/core/util/build.properties";
    
    /*
     * Property keys in build.properties
     */
    private static final String RELEASE_KEY = "build.release.version";
    private static final String RELEASE_SPECIAL_KEY = "build.release.special";
    private static final String BUILD_KEY = "build.level";
    private static final String STREAM_KEY = "build.release";
    
    /**
     * The appbuild.properties properties file holds the build and stream values of an application.
     * 
     * If the file exists, then we assume that it is for the installed app, and use the properties in it.
     * If the file does not exist, then we use the build and stream from the core jars build.properties.
     * 
     */
    private static final String APP_BUILD_PROPERTIES = "/com/ibm/lconn/core/util/appbuild.properties";
    
    /*
     * Static values
     */
    private static final String release;
    private static final String releaseSpecial;
	private static final String build;
	private static final String stream;
	/**
	 * coreBuild and coreStream always hold the core file values or their defaults. build and
	 * stream are the effective values, equal to the core ones unless appbuild.properties sets
	 * them.
	 */
	private static final String coreBuild;
	private static final String coreStream;
	
	static {
	    // Both loads share this stream variable and one Properties instance. Each try closes its
	    // own stream in finally before the variable is reused for the next file.
	    InputStream is = null;
	    Properties props = new Properties();

	    try {  // Core build.properties

	        is = Build.class.getResourceAsStream(BUILD_PROPERTIES);
	        if(is != null) {
	            props.load(is);
	        } else {
	            if(log.isLoggable(Level.FINER)) {
	                log.logp(Level.FINER, Build.class.getName(), "<clinit>", "The properties file '" + BUILD_PROPERTIES + "' was not found on the classpath");
	            }
	        }
	    } catch(IOException x) {
	        log.logp(Level.WARNING, Build.class.getName(), "<clinit>", "The properties file '" + BUILD_PROPERTIES + "' could not be loaded", x);
	    } catch(RuntimeException x) {
	        // Catch any RT exceptions loading the props so the static initializer does not fail
	        log.logp(Level.WARNING, Build.class.getName(), "<clinit>", "The properties file '" + BUILD_PROPERTIES + "' could not be loaded", x);
	    } finally {
	        LConnIOUtils.closeQuietly(is);
	    }
	    
	    // Get values from the core build.properties
	    
        release = props.getProperty(RELEASE_KEY, "0.0.0.0");
        // Release and release special are read only from the core file; appbuild.properties never
        // overrides them. Missing keys fall back to placeholder values, so these getters never
        // return null.
        releaseSpecial = props.getProperty(RELEASE_SPECIAL_KEY, "");
	    coreBuild = props.getProperty(BUILD_KEY, "00000000.0000");
	    coreStream = props.getProperty(STREAM_KEY, "UNKNOWN");
	    
	    // Emptied so that keys from the core file cannot look as if appbuild.properties had set
	    // them. Build and stream below must come from the application file or fall back to the
	    // core fields.
	    props.clear();  // Clear it out
	    
	    try {  // Application appbuild.properties

	        is = Build.class.getResourceAsStream(APP_BUILD_PROPERTIES);
            // Lookup order is the class's own loader with an absolute path first, then the thread
            // context loader. A null context loader raises a NullPointerException, which the
            // RuntimeException handler treats like a missing file, so the core values are used.
            if(is == null) {
	            if(log.isLoggable(Level.FINER)) {
	                log.logp(Level.FINER, Build.class.getName(), "<clinit>", "The properties file '" + APP_BUILD_PROPERTIES + "' was not found on the Build.class classloader");
	            }
	            // ClassLoader resource names are absolute and must not start with '/'
	            is = Thread.currentThread().getContextClassLoader().getResourceAsStream(APP_BUILD_PROPERTIES.substring(1));
	        }
	        
	        if(is == null) {
	            if(log.isLoggable(Level.FINER)) {
	                log.logp(Level.FINER, Build.class.getName(), "<clinit>", "The properties file '" + APP_BUILD_PROPERTIES + "' was not found on the thread context classloader");
	            }
	        } else {
	            props.load(is);
	        }
	    } catch(IOException x) {
	        log.logp(Level.WARNING, Build.class.getName(), "<clinit>", "The properties file '" + APP_BUILD_PROPERTIES + "' could not be loaded", x);
	    } catch(RuntimeException x) {
	        // Catch any RT exceptions loading the props so the static initializer does not fail
	        log.logp(Level.WARNING, Build.class.getName(), "<clinit>", "The properties file '" + APP_BUILD_PROPERTIES + "' could not be loaded", x);
	    } finally {
	        LConnIOUtils.closeQuietly(is);
	    }
	    
	    // Use values from the app appbuild.properties.  If not found, just use core values
	    
	    build = props.getProperty(BUILD_KEY, coreBuild);
        stream = props.getProperty(STREAM_KEY, coreStream);
	}
	
	public static String getRelease() {
		return release;
	}
	
	public static String getReleaseSpecial() {
		return releaseSpecial;
	}
	
	public static String getStream() {
		return stream;
	}
	
	public static String getBuild() {
		return build;
	}
	
	public static String getCoreStream() {
	    return coreStream;
	}

	public static String getCoreBuild() {
        return coreBuild;
	}
}
