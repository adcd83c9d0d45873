package com.ibm.lconn.core.util;

import java.io.File;

public enum EnvironmentType {

    /**
     * WebSphere application server
     */
    WEBSPHERE,
    /**
     * Tomcat application server
     */
    TOMCAT,
    /**
     * Some other environment
     */
    OTHER;
    
    private static EnvironmentType environment;
    static {
        boolean testEnv = false;
        // WebSphere is checked first, so it wins when both properties are set. The test flag is
        // only set under WebSphere, when the working directory path contains runtimes, a
        // separator, then base.
        if(System.getProperty("was.install.root") != null) {
            environment = WEBSPHERE;
            if(new File(".").getAbsolutePath().indexOf("runtimes"+File.separatorChar+"base") != -1) {
                testEnv = true;
            }
        } else if(System.getProperty("catalina.home") != null) {
			environment = TOMCAT;
		} else {
			environment = OTHER;
		}
        // Assigning here is legal although the field is declared below, and it must happen exactly
        // once.
        radWasTestEnv = testEnv;
    }
    
    public final static EnvironmentType getType() {
        return environment;
    }
        
    // Static indicator of a test env rooted in the WAS appserver
	private static final boolean radWasTestEnv;    
    public final static boolean isRadWasTestEnv() {
    	return radWasTestEnv;
    }
}
